/*
 * Stores break-out periods and events in one SQLite table and reads them back as BreakOutModel
 * lists. insertData goes through getContentValues, which maps each model field to a column and
 * turns the event flag into 1 or 0. The list readers build one model per row and turn that flag
 * back into a boolean. Both list readers share one query sorted by period start, and
 * getRemainingBreakOuts only adds a filter on period end.
 */
package com.dalbetix.calendar.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.dbydx.application.BaseApplication;
import com.dbydx.database.BaseTable;
import com.dbydx.model.IModel;
import com.dalbetix.calendar.model.BreakOutModel;

import java.util.ArrayList;

public class BreakOutTable extends BaseTable{

	public static final String BREAKOUT_TABLE = "break_out_table";

	// ---------------
	// Column Names
	// ---------------
	protected static final String CN_PRIMARY_KEY = "p_key";
	protected static final String CN_TITLE = "title";
	protected static final String CN_MONTH_INDEX = "month_index";
	protected static final String CN_PERIOD_END = "period_end";
	protected static final String CN_PERIOD_START = "period_start";
	/**
	 * Every list query uses this order, so results come back with the earliest period start first.
	 */
	private static final String SORT_ORDER = CN_PERIOD_START + " ASC";
	protected static final String CN_EVENT_NAME = "event_name";
	protected static final String CN_EVENT_DATE = "event_date";
	protected static final String CN_IS_EVENT = "is_event";
	protected static final String CN_DEAL_URL = "deal_url";

	/**
	 * Period columns hold millisecond values and is_event holds 1 or 0, in the form
	 * getContentValues writes them.
	 */
	public static final String CREATE_BREAKOUT_TABLE = "create table "
			+ BREAKOUT_TABLE + " ( "
			+ CN_PRIMARY_KEY + " integer primary key autoincrement, "
			+ CN_TITLE + " text, "
			+ CN_MONTH_INDEX + " integer, "
			+ CN_PERIOD_END + " integer, "
			+ CN_PERIOD_START + " integer, "
			+ CN_EVENT_NAME + " text, "
			+ CN_EVENT_DATE + " text, "
			+ CN_IS_EVENT + " integer, "
			+ CN_DEAL_URL + " text"
			+ " )";

	public static final String DROP_BREAKOUT_TABLE = " drop table if exists "
			+ BREAKOUT_TABLE;

	public BreakOutTable(BaseApplication pBaseApplication) {
		super(pBaseApplication,BREAKOUT_TABLE);
	}
	@Override
	public Object insertData(IModel model) {
		Boolean isRowsInserted = false;
		try {
			ContentValues values = getContentValues(model);
			isRowsInserted = mWritableDatabase.insert(BREAKOUT_TABLE, null, values) > 0;
		} catch (Exception e) {
			Log.e(BREAKOUT_TABLE, "error in updating", e);
			isRowsInserted = false;
		}
		return isRowsInserted;
	}

	private ContentValues getContentValues(IModel pModel) {
		BreakOutModel model = (BreakOutModel)pModel;
		ContentValues values = new ContentValues();
		values.put(CN_PERIOD_END, model.getPeriodEnd());
		values.put(CN_EVENT_DATE, model.getEventDate());
		values.put(CN_EVENT_NAME, model.getEventName());
		values.put(CN_MONTH_INDEX, model.getMonthIndex());
		values.put(CN_PERIOD_START, model.getPeriodStart());
		values.put(CN_TITLE, model.getTitle());
		values.put(CN_IS_EVENT, model.isEvent() ? 1 : 0);
		values.put(CN_DEAL_URL, model.getDealUrl());
		return values;
	}

	@Override
	public boolean deleteData(Object pPrimaryKey) {
		return false;
	}

	@Override
	public ArrayList<IModel> getAllData() {
		return getAllData(null,null);
	}

	/**
	 * Keeps only rows whose period ends at or after the given millisecond value, so periods that
	 * ended before it are left out; the value is passed as a string bind argument.
	 */
	public ArrayList<IModel> getRemainingBreakOuts(long pMidNightMillis) {
		String selection = CN_PERIOD_END + " >= ?";
		String[] selectionArgs = new String[] { pMidNightMillis+"" };
		return getAllData(selection, selectionArgs);
	}

	/**
	 * A null selection and null arguments return every row. A failure while reading rows is logged
	 * and the rows built so far are returned. The cursor is closed either way.
	 */
	public ArrayList<IModel> getAllData(String selection,String[] selectionArgs) {
		Cursor cursor = mWritableDatabase.query(true, BREAKOUT_TABLE, null,
				selection, selectionArgs, null, null, SORT_ORDER, null);
		
		ArrayList<IModel> breakOutList = new ArrayList<IModel>();
		try {
			while (cursor.moveToNext()) {
				BreakOutModel model = new BreakOutModel();
				model.setEventDate(cursor.getString(cursor.getColumnIndex(CN_EVENT_DATE)));
				model.setEventName(cursor.getString(cursor.getColumnIndex(CN_EVENT_NAME)));
				model.setMonthIndex(cursor.getInt(cursor.getColumnIndex(CN_MONTH_INDEX)));
				model.setPeriodEnd(cursor.getLong(cursor.getColumnIndex(CN_PERIOD_END)));
				model.setPeriodStart(cursor.getLong(cursor.getColumnIndex(CN_PERIOD_START)));
				model.setTitle(cursor.getString(cursor.getColumnIndex(CN_TITLE)));
				// Any stored value other than 1 reads back as false.
				model.setEvent(cursor.getInt(cursor.getColumnIndex(CN_IS_EVENT)) == 1);
				model.setDealUrl(cursor.getString(cursor.getColumnIndex(CN_DEAL_URL)));
				breakOutList.add(model);
			}
		} catch (Exception e) {
			Log.e(BREAKOUT_TABLE, "error in populating BreakOutModel" + e);
		}finally{
			closeCursor(cursor);
		}
		return breakOutList;
	}

}
