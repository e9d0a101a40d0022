/*
 * Lazily opens one writable SQLite database for the whole app through DatabaseHelper. The helper
 * builds the date, break-out and image tables from the statements those table classes publish.
 */
package com.dbydx.application;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalbetix.calendar.database.BreakOutTable;
import com.dalbetix.calendar.database.DateTable;
import com.dalbetix.calendar.database.ImageTable;

/**
 * The app's Application: owns the SQLite database that every table writes through.
 */
public class BaseApplication extends Application {

	private static final String DATABASE_NAME = "calendar.db";
	/**
	 * Raising this runs onUpgrade on the next open, which drops all three tables and their rows.
	 */
	private static final int DATABASE_VERSION = 1;

	private SQLiteDatabase mWritableDatabase;

	/**
	 * Synchronized, so threads calling at the same time share one connection instead of each
	 * opening their own.
	 */
	public synchronized SQLiteDatabase getWritableDatabase() {
		if (mWritableDatabase == null) {
			mWritableDatabase = new DatabaseHelper(this).getWritableDatabase();
		}
		return mWritableDatabase;
	}

	/**
	 * Creates the date, break-out and image tables; an upgrade drops and creates them again.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context pContext) {
			super(pContext, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase pDatabase) {
			pDatabase.execSQL(DateTable.CREATE_DATE_TABLE);
			pDatabase.execSQL(BreakOutTable.CREATE_BREAKOUT_TABLE);
			pDatabase.execSQL(ImageTable.CREATE_IMAGE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase pDatabase, int pOldVersion, int pNewVersion) {
			// The old and new versions are not consulted; every upgrade starts again from empty
			// tables.
			pDatabase.execSQL(DateTable.DROP_DATE_TABLE);
			pDatabase.execSQL(BreakOutTable.DROP_BREAKOUT_TABLE);
			pDatabase.execSQL(ImageTable.DROP_IMAGE_TABLE);
			onCreate(pDatabase);
		}
	}
}
