/*
 * Keeps one row of destination content per day, matched in practice on the dateMillis column, and
 * reads it back as DateModel objects. insertOrUpdate is the bulk entry point: for each model it
 * either inserts, or, when a row with the same dateMillis exists, updates through updateDate.
 * updateDate first reads the old row so that checkAndDeleteImage can drop an image-table entry
 * that no day still uses. getDateModel serves exact lookups and, through the sentinels 0 and -1,
 * the earliest and latest stored day; getFirstDateToShow combines these to choose the starting
 * day.
 */
package com.dalbetix.calendar.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.dbydx.application.BaseApplication;
import com.dbydx.database.BaseTable;
import com.dbydx.model.IModel;
import com.dbydx.utils.DateTimeUtils;
import com.dalbetix.calendar.model.DateModel;

import java.util.ArrayList;

public class DateTable extends BaseTable {

	public static final String DATE_TABLE = "date_table";

	// ---------------
	// Column Names
	// ---------------
	protected static final String CN_PRIMARY_KEY = "p_key";
	protected static final String CN_DATE_MILLIS = "dateMillis";
	protected static final String CN_DATA_VER = "data_ver";
	protected static final String CN_DESCRIPTION = "description";
	protected static final String CN_DESTINATION_NAME = "destination_name";
	protected static final String CN_IMG_URL = "img_url";
	protected static final String CN_PREF_VISIT_TIME = "pref_visit_time";
	protected static final String CN_PHOTO_CREDIT = "photo_credit";
	protected static final String CN_HOLIDAY_TYPE = "holiday_type";

	public static final String CREATE_DATE_TABLE = "create table " + DATE_TABLE
			+ " ( " + CN_PRIMARY_KEY + " integer primary key autoincrement, "
			+ CN_DATE_MILLIS
			+ " integer,"
			+ CN_DATA_VER
			+ " text,"
			+ CN_DESCRIPTION
			+ " text,"
			+ CN_DESTINATION_NAME
			+ " text,"
			+ CN_IMG_URL
			+ " text,"
			+ CN_PREF_VISIT_TIME
			+ " text,"
			+ CN_PHOTO_CREDIT
			+ " text," + CN_HOLIDAY_TYPE + " text )";
	
	public static final String DROP_DATE_TABLE = "drop table if exists "
			+ DATE_TABLE;

	public DateTable(BaseApplication pBaseApplication) {
		super(pBaseApplication,DATE_TABLE);
	}

	/**
	 * Uses non-short-circuit &, so every model is still written after a failure, and the result is
	 * true only if all writes succeed; an empty list returns true. When getCount() returns -1,
	 * each model is inserted without an existence check; any other count goes through isDateExists
	 * per model. An exception, such as a failed Boolean cast, is logged and gives false.
	 */
	public boolean insertOrUpdate(ArrayList<DateModel> pDateModelList) {
		try {
			boolean isRowsInserted = true;
			if(getCount() == -1){
				for (DateModel dateModel : pDateModelList) {
					isRowsInserted = isRowsInserted & (Boolean)insertData(dateModel);
				}
			}else{
				for (DateModel dateModel : pDateModelList) {
					if (isDateExists(dateModel.getDateMillis())) {
						isRowsInserted = isRowsInserted & updateDate(dateModel);
					} else {
						isRowsInserted = isRowsInserted & (Boolean)insertData(dateModel);
					}
				}
			}
			return isRowsInserted;
		} catch (Exception e) {
			Log.e(DATE_TABLE, "error in insertOrUpadte", e);
			return false;
		}
	}

	/**
	 * Matches on dateMillis only. Image cleanup runs after the update for the image that the day
	 * held before it, and its failures do not change the returned result.
	 */
	private boolean updateDate(DateModel dateModel) {
		boolean isUpdateSuccessfull = true;
		ContentValues values = getContentValues(dateModel);
		String whereClause = CN_DATE_MILLIS + "=?";
		String[] whereArgs = new String[] { dateModel.getDateMillis() + "" };

		// Read before the update so the image URL the day held until now is still known.
		DateModel storedDateModel = getDateModel(dateModel.getDateMillis());
		try {
			isUpdateSuccessfull = mWritableDatabase.update(DATE_TABLE, values,whereClause, whereArgs) > 0;
			// Runs only after the update, so the lookup of the old URL no longer sees this day's
			// row unless the new URL is the same; in that case, or when another day shares the
			// URL, the image is kept.
			checkAndDeleteImage(storedDateModel);
		} catch (Exception e) {
			Log.e(DATE_TABLE, "error in updating", e);
			isUpdateSuccessfull = false;
		}
		return isUpdateSuccessfull;
	}

	/**
	 * A null image URL makes the query throw; that is logged and nothing is deleted.
	 */
	private void checkAndDeleteImage(DateModel pDateModel) {
		String[] selectionArgs = new String[] { pDateModel.getImageUrl() };
		Cursor cursor = null;
		try{
			// Queries this date table, not the image table, for any day that still uses the URL.
			cursor = mWritableDatabase.query(mTableName, null, CN_IMG_URL + "=?", selectionArgs, null,null, null);
			// the image is no longer referenced by any date, so drop it from the image table
			if(!cursor.moveToNext()){
				mWritableDatabase.delete(ImageTable.IMAGE_TABLE, ImageTable.CN_IMG_URL + "=?", selectionArgs);
			}
		}catch(Exception e){
			Log.e(DATE_TABLE, "error in checkAndDeleteImage", e);
		}finally{
			closeCursor(cursor);
		}
	}

	/**
	 * True when at least one row has exactly this dateMillis; a query failure is logged and
	 * treated as not found.
	 */
	private boolean isDateExists(long pDateMillis) {
		String[] selectionArgs = new String[] { pDateMillis + "" };
		Cursor dateCursor = null;
		try {
			dateCursor = mWritableDatabase.query(mTableName, null, CN_DATE_MILLIS + "=?", selectionArgs, null, null, null);
			return dateCursor.moveToNext();
		} catch (Exception e) {
			Log.e(DATE_TABLE, "error in isDateExist", e);
		} finally{
			closeCursor(dateCursor);
		}
		return false;
	}

	@Override
	public Object insertData(IModel pModel) {
		// The cast sits outside the try, so a model of another type throws ClassCastException to
		// the caller instead of returning false.
		DateModel model = (DateModel)pModel;
		Boolean isRowsInserted = false;

		ContentValues values = getContentValues(model);

		try {
			isRowsInserted = mWritableDatabase.insert(DATE_TABLE, null, values) > 0;
		} catch (Exception e) {
			Log.e(DATE_TABLE, "error in inserting", e);
			isRowsInserted = false;
		}
		return isRowsInserted;
	}

	private ContentValues getContentValues(IModel pModel) {
		DateModel model = (DateModel)pModel;
		ContentValues values = new ContentValues();
		values.put(CN_DATE_MILLIS, model.getDateMillis());
		values.put(CN_DESCRIPTION, model.getDescription());
		values.put(CN_DESTINATION_NAME, model.getDestinationName());
		values.put(CN_DATA_VER, model.getDataVersion());
		values.put(CN_IMG_URL, model.getImageUrl());
		values.put(CN_PREF_VISIT_TIME, model.getPrefVisitTime());
		values.put(CN_PHOTO_CREDIT, model.getPhotoCredit());
		values.put(CN_HOLIDAY_TYPE, model.getHolidayType());
		return values;
	}

	@Override
	public boolean deleteData(Object pPrimaryKey) {
		return false;
	}

	/**
	 * Returns null when no row matches or a read fails. Because 0 and -1 are sentinels, a row
	 * stored with either of those dateMillis values cannot be fetched by exact match.
	 */
	public DateModel getDateModel(long pDateMillis) {
		DateModel dateModel = null;
		Cursor dateCursor = null;
		try {
			// 0 selects the earliest stored date, -1 the latest one
			if(pDateMillis == 0 || pDateMillis == -1){
				String orderBy = CN_DATE_MILLIS;
				if(pDateMillis == -1){
					orderBy+=" DESC";
				}
				String limit = "1";
				// For -1 the order becomes "dateMillis DESC", so the single row allowed by the
				// limit is the latest day; for 0 it stays ascending and gives the earliest.
				dateCursor = mWritableDatabase.query(DATE_TABLE, null, null, null, null, null, orderBy, limit);
			}else{
				String selection = CN_DATE_MILLIS + " = ?";
				String[] selectionArgs = new String[] { pDateMillis + "" };
				dateCursor = mWritableDatabase.query(DATE_TABLE, null, selection, selectionArgs, null, null, null);
			}
			// Only the first matching row is read, even if several share the same dateMillis.
			if (dateCursor.moveToNext()) {
				dateModel = new DateModel();
				dateModel.setDataVersion(dateCursor.getString(dateCursor.getColumnIndex(CN_DATA_VER)));
				dateModel.setDateMillis(dateCursor.getLong(dateCursor.getColumnIndex(CN_DATE_MILLIS)));
				dateModel.setDescription(dateCursor.getString(dateCursor.getColumnIndex(CN_DESCRIPTION)));
				dateModel.setDestinationName(dateCursor.getString(dateCursor.getColumnIndex(CN_DESTINATION_NAME)));
				dateModel.setImageUrl(dateCursor.getString(dateCursor.getColumnIndex(CN_IMG_URL)));
				dateModel.setPrefVisitTime(dateCursor.getString(dateCursor.getColumnIndex(CN_PREF_VISIT_TIME)));
				dateModel.setPhotoCredit(dateCursor.getString(dateCursor.getColumnIndex(CN_PHOTO_CREDIT)));
				dateModel.setHolidayType(dateCursor.getString(dateCursor.getColumnIndex(CN_HOLIDAY_TYPE)));
			}
		} catch (Exception e) {
			Log.e(DATE_TABLE,"getDateModel(" +pDateMillis+")", e);
			dateModel = null;
		}finally{
			closeCursor(dateCursor);
		}
		return dateModel;
	}

	@Override
	public ArrayList<IModel> getAllData() {
		return null;
	}
	
	/**
	 * Example: with days D1 to D16 stored and the midnight value at or before D1, D1 is returned.
	 * With it after D1 and an exact row for it, that row is returned; after D1 with no exact row,
	 * the latest stored day. Returns null only when no earliest row is found. The exact lookup
	 * needs the stored dateMillis to equal the midnight value to the millisecond.
	 */
	public DateModel getFirstDateToShow(){
		long todaysMidNightMillis = DateTimeUtils.getMidNightMillis(0);
		// earliest stored date
		DateModel dateModel = getDateModel(0);
		if(dateModel == null){
			return null;
		}else{
			long dateMillis = dateModel.getDateMillis();
			// today is later than the earliest stored date
			if(todaysMidNightMillis > dateMillis){
				//looking ahead for todays holiday
				DateModel todaysHolidayDateModel = getDateModel(todaysMidNightMillis);
				if(todaysHolidayDateModel != null){
					return todaysHolidayDateModel;
				}else{
					// Today's holiday is not found so returning last holiday
					DateModel lastDateModel = getDateModel(-1);
					if(lastDateModel != null){
						return lastDateModel;
					}
				}
			}
		}
		return dateModel;
	}

}
