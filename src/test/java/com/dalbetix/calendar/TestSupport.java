/*
 * Fills the database from the bundled data for tests that need it. The activity is only built, not
 * created, so it serves as a Context without running any screen, and it is returned to callers
 * that need one.
 */
package com.dalbetix.calendar;

import android.app.Activity;

import com.dalbetix.calendar.database.DefaultDateData;
import com.dalbetix.calendar.database.ExcelReader;

import org.robolectric.Robolectric;

/**
 * Shared steps of the tests.
 */
public class TestSupport {

	/**
	 * Imports the bundled spreadsheets the way SplashActivity does.
	 */
	public static Activity importData() {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		ExcelReader.saveDestinations(activity);
		DefaultDateData.populateDefaultDateData(activity);
		ExcelReader.saveBreakOuts(activity);
		return activity;
	}
}
