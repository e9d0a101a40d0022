/*
 * Checks DateTable, BreakOutTable and DefaultDateData rules directly on the database, each test
 * starting from an empty table. Test days are built relative to today's midnight so results hold
 * on any run date, while the imported data is fixed to 2013.
 */
package com.dalbetix.calendar.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import com.dalbetix.calendar.TestSupport;
import com.dalbetix.calendar.model.BreakOutModel;
import com.dalbetix.calendar.model.DateModel;
import com.dbydx.application.BaseApplication;
import com.dbydx.model.IModel;
import com.dbydx.utils.DateTimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DatabaseRulesTest {

	/**
	 * One table object per test instance, over the application's writable database.
	 */
	private final BaseApplication mApp = (BaseApplication) RuntimeEnvironment.getApplication();
	private final DateTable mDateTable = new DateTable(mApp);

	/**
	 * Only the date and description vary, so assertions tell rows apart by description.
	 */
	private static DateModel day(int pDaysFromToday, String pDescription) {
		return new DateModel(DateTimeUtils.getMidNightMillis(pDaysFromToday), "1.0", "img.jpg",
				pDescription, "Place", "All year", "credit", "DOM");
	}

	private void store(DateModel... pDays) {
		mDateTable.insertOrUpdate(new ArrayList<DateModel>(Arrays.asList(pDays)));
	}

	@Test
	public void firstDateToShowClampsTodayIntoTheStoredDays() {
		// An empty table has no day to show, so null.
		assertNull(mDateTable.getFirstDateToShow());
		// today before the stored days: the first one
		store(day(2, "first"), day(3, "second"));
		assertEquals("first", mDateTable.getFirstDateToShow().getDescription());
		// today stored: today
		store(day(0, "today"));
		assertEquals("today", mDateTable.getFirstDateToShow().getDescription());
	}

	@Test
	public void firstDateToShowAfterTheStoredDaysIsTheLast() {
		store(day(-5, "old"), day(-3, "newest"));
		assertEquals("newest", mDateTable.getFirstDateToShow().getDescription());
	}

	@Test
	public void insertOrUpdateReplacesAStoredDay() {
		// Same midnight twice: the date acts as the key, so the second store replaces the first.
		store(day(1, "old text"));
		store(day(1, "new text"));
		assertEquals(1, mDateTable.getCount());
		assertEquals("new text",
				mDateTable.getDateModel(DateTimeUtils.getMidNightMillis(1)).getDescription());
	}

	@Test
	public void remainingBreakOutsKeepOneEndingToday() {
		BreakOutTable table = new BreakOutTable(mApp);
		table.insertData(new BreakOutModel(true, 0, DateTimeUtils.getMidNightMillis(-3),
				DateTimeUtils.getMidNightMillis(-1), "gone", "", "", ""));
		table.insertData(new BreakOutModel(true, 0, DateTimeUtils.getMidNightMillis(-2),
				DateTimeUtils.getMidNightMillis(0), "kept", "", "", ""));
		// With today's midnight as the limit, the row that ended yesterday drops and the one
		// ending exactly today stays, so an end equal to the limit still counts as remaining.
		ArrayList<IModel> remaining = table.getRemainingBreakOuts(DateTimeUtils.getMidNightMillis(0));
		assertEquals(1, remaining.size());
		assertEquals("kept", ((BreakOutModel) remaining.get(0)).getEventName());
	}

	@Test
	public void monthRowsSpanTheirWholeMonth() {
		TestSupport.importData();
		// Both stay 0 unless a matching month row exists, so a missing row fails the checks below.
		long januaryEnd = 0, decemberEnd = 0;
		for (IModel model : new BreakOutTable(mApp).getAllData()) {
			BreakOutModel breakOut = (BreakOutModel) model;
			if (!breakOut.isEvent() && breakOut.getMonthIndex() == 0) {
				januaryEnd = breakOut.getPeriodEnd();
			} else if (!breakOut.isEvent() && breakOut.getMonthIndex() == 11) {
				decemberEnd = breakOut.getPeriodEnd();
			}
		}
		// Months are 0-based here: (2013, 0, 31) is 31 January and (2013, 11, 31) is 31 December,
		// each at local midnight.
		assertEquals(DateTimeUtils.getMidNightMillis(2013, 0, 31), januaryEnd);
		assertEquals(DateTimeUtils.getMidNightMillis(2013, 11, 31), decemberEnd);
	}

	@Test
	public void defaultDataSeedsOnlyAnEmptyTable() {
		android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).get();
		store(day(1, "own day"));
		// One stored day stops the seeding entirely; only after the raw delete below empties the
		// table do the 16 built-in days go in.
		DefaultDateData.populateDefaultDateData(activity);
		assertEquals(1, mDateTable.getCount());
		mApp.getWritableDatabase().delete(DateTable.DATE_TABLE, null, null);
		DefaultDateData.populateDefaultDateData(activity);
		assertEquals(16, mDateTable.getCount());
	}

	@Test
	public void availableDateMapsTheDayOfMonthOntoTheBuiltInDays() {
		// 16 May 2013 (month 4) maps to the first built-in day and 31 July 2013 (month 6) to the
		// sixteenth.
		assertEquals(DefaultDateData.DATE_DATA[0].getDateMillis(),
				DefaultDateData.getAvailableDateMillis(DateTimeUtils.getMidNightMillis(2013, 4, 16)));
		assertEquals(DefaultDateData.DATE_DATA[15].getDateMillis(),
				DefaultDateData.getAvailableDateMillis(DateTimeUtils.getMidNightMillis(2013, 6, 31)));
	}
}
