/*
 * Gives each table subclass the application's writable database and its table name, plus a row
 * count and a cursor close that tolerates null; subclasses build insert, delete and read-all on
 * those two fields.
 */
package com.dbydx.database;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dbydx.application.BaseApplication;
import com.dbydx.model.IModel;

import java.util.ArrayList;

/**
 * Base of the app's tables: holds the writable database and the table's name.
 */
public abstract class BaseTable {

	/**
	 * Fetched once in the constructor from the application, so every subclass instance works on
	 * that one handle.
	 */
	protected SQLiteDatabase mWritableDatabase;
	protected String mTableName;

	public BaseTable(BaseApplication pBaseApplication, String pTableName) {
		mWritableDatabase = pBaseApplication.getWritableDatabase();
		mTableName = pTableName;
	}

	/**
	 * Rows in the table, or -1 when counting fails.
	 */
	public int getCount() {
		try {
			// queryNumEntries returns a long, narrowed here to int; the -1 below keeps a failed
			// count apart from an empty table's 0.
			return (int) DatabaseUtils.queryNumEntries(mWritableDatabase, mTableName);
		} catch (Exception e) {
			Log.e(mTableName, "getCount()", e);
			return -1;
		}
	}

	protected void closeCursor(Cursor pCursor) {
		// Lets subclasses close in a finally block even when the query failed before any cursor
		// existed.
		if (pCursor != null) {
			pCursor.close();
		}
	}

	public abstract Object insertData(IModel pModel);

	public abstract boolean deleteData(Object pPrimaryKey);

	public abstract ArrayList<IModel> getAllData();
}
