/*
 * Stores image bytes in a SQLite table keyed by image URL, through the mWritableDatabase handle
 * inherited from BaseTable. insertData acts as an upsert: it first asks isImageExists whether the
 * URL already has a row, then either inserts a new row or rewrites the matching rows.
 * getImageModel reads the first matching row back into an ImageModel, and deleteData removes rows
 * by URL. Each query closes its cursor in a finally block via closeCursor.
 */
package com.dalbetix.calendar.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.dbydx.application.BaseApplication;
import com.dbydx.database.BaseTable;
import com.dbydx.model.IModel;
import com.dalbetix.calendar.model.ImageModel;

import java.util.ArrayList;

/**
 * DB table to store Images
 * 
 */
public class ImageTable extends BaseTable {

	protected static final String CN_PRIMARY_KEY = "p_key";
	protected static final String CN_IMG_URL = "img_url";
	protected static final String CN_IMG_DATA = "img_data";
	public static final String IMAGE_TABLE = "image_table";
	/**
	 * The URL column has no unique constraint, so insertData's existence check is what stops a
	 * second row for the same URL.
	 */
	public static final String CREATE_IMAGE_TABLE = "create table "
			+ IMAGE_TABLE + " ( " + CN_PRIMARY_KEY
			+ " integer primary key autoincrement, " + CN_IMG_URL + " text,"
			+ CN_IMG_DATA + " blob )";
	public static final String DROP_IMAGE_TABLE = "drop table if exists "
			+ IMAGE_TABLE;

	public ImageTable(BaseApplication pBaseApplication) {
		super(pBaseApplication, IMAGE_TABLE);
	}

	/*
	 * (non-Javadoc)
	 * @see com.dbydx.database.BaseTable#insertData(com.dbydx.model.IModel)
	 */
	@Override
	public Object insertData(IModel pModel) {
		// The cast runs before the try block, so a model that is not an ImageModel throws
		// ClassCastException to the caller instead of returning false.
		ImageModel imageModel = (ImageModel) pModel;
		boolean success = false;
		ContentValues contentValues = getContentValues(pModel);
		String[] selectionArgs = { imageModel.getImageUrl() };
		try {
			// insert returns the new row id or -1 and update returns the changed-row count, so ">
			// 0" turns both into a success flag.
			if (!isImageExists(imageModel.getImageUrl()))
				success = mWritableDatabase.insert(IMAGE_TABLE, null,
						contentValues) > 0;
			else success = mWritableDatabase.update(IMAGE_TABLE, contentValues, CN_IMG_URL
					+ "=?", selectionArgs) > 0;

		} catch (Exception e) {
			// Database errors are only logged, and the boxed Boolean false is returned.
			Log.e(IMAGE_TABLE, "error in updating", e);
		}
		return success;
	}

	private ContentValues getContentValues(IModel pModel) {
		ImageModel imageModel = (ImageModel) pModel;
		ContentValues contentValues = new ContentValues();
		contentValues.put(CN_IMG_URL, imageModel.getImageUrl());
		contentValues.put(CN_IMG_DATA, imageModel.getImgData());
		return contentValues;
	}

	/*
	 * (non-Javadoc)
	 * @see com.dbydx.database.BaseTable#deleteData(java.lang.Object)
	 */
	@Override
	public boolean deleteData(Object pUrl) {
		// A null pUrl throws NullPointerException here; the result is true only when at least one
		// row was deleted.
		String[] selectionArgs = { pUrl.toString() };
		return (mWritableDatabase.delete(IMAGE_TABLE, CN_IMG_URL + "=?", selectionArgs) > 0);
	}

	/*
	 * (non-Javadoc)
	 * @see com.dbydx.database.BaseTable#getAllData()
	 */
	@Override
	public ArrayList<IModel> getAllData() {
		return null;
	}

	/**
	 * Returns true when any row has this URL; on a query error it returns false, which makes
	 * insertData try an insert.
	 */
	private boolean isImageExists(String pUrl) {
		boolean isExists = false;
		Cursor cur = null;
		try {
			String whereClause = CN_IMG_URL + " =?";
			String[] whereArgs = { pUrl };
			cur = mWritableDatabase.query(true, IMAGE_TABLE, null, whereClause,
					whereArgs, null, null, null, null);
			isExists = cur.moveToNext();
		} catch (Exception e) {
			Log.e(IMAGE_TABLE, "isImageExists()", e);
		}finally{
			closeCursor(cur);
		}
		return isExists;
	}

	public ImageModel getImageModel(String pUrl) {
		String whereClause = CN_IMG_URL + " =?";
		String[] whereArgs = { pUrl };
		// This query sits outside the try, so a failure here reaches the caller, while read errors
		// below are caught.
		Cursor cur = mWritableDatabase.query(true, IMAGE_TABLE, null, whereClause,
				whereArgs, null, null, null, null);
		ImageModel imageModel = null;
		try {
			// Only the first matching row is used; no match leaves the result null.
			if (cur.moveToNext()) {
				imageModel = new ImageModel();
				imageModel.setImageUrl(cur.getString(cur
						.getColumnIndex(CN_IMG_URL)));
				imageModel.setImgData(cur.getBlob(cur
						.getColumnIndex(CN_IMG_DATA)));
			}
		} catch (Exception e) {
			Log.e(IMAGE_TABLE, "error in populating ImageModel", e);
			// A read failure returns null, the same as when no row matches.
			imageModel = null;
		}finally{
			closeCursor(cur);
		}
		return imageModel;
	}

}
