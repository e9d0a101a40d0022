/*
 * Converts between epoch milliseconds and calendar dates in the default time zone, building
 * midnights with Calendar and parsing or formatting with SimpleDateFormat. To rebuild a midnight
 * from getDateFields, subtract 1 from its month before passing it to getMidNightMillis.
 */
package com.dbydx.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dates in local time; months are 0-based as in Calendar.MONTH.
 */
public class DateTimeUtils {

	/**
	 * Local midnight of today plus the given number of days.
	 */
	public static long getMidNightMillis(int pDaysFromToday) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// Adding calendar days rather than multiples of 86400000 ms keeps the result at local
		// midnight across a daylight-saving change; e.g. -1 gives yesterday's midnight.
		calendar.add(Calendar.DAY_OF_MONTH, pDaysFromToday);
		return calendar.getTimeInMillis();
	}

	/**
	 * Local midnight of that day; the month runs from 0 to 11.
	 */
	public static long getMidNightMillis(int pYear, int pMonth, int pDay) {
		Calendar calendar = Calendar.getInstance();
		// clear zeroes every time field so only the date counts; the calendar stays lenient, so
		// (2013, 0, 32) rolls over to 1 February 2013.
		calendar.clear();
		calendar.set(pYear, pMonth, pDay);
		return calendar.getTimeInMillis();
	}

	public static String getFormattedDate(long pMillis, String pPattern) {
		// A new formatter per call, so callers on different threads never share one; output
		// follows the default locale and time zone.
		return new SimpleDateFormat(pPattern, Locale.getDefault()).format(pMillis);
	}

	/**
	 * Local midnight of an ISO 8601 extended date (yyyy-MM-dd).
	 */
	public static long parseExtendedDate(String pDate) {
		// Locale.US keeps the expected digits fixed whatever the device's locale.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		// Non-lenient parsing rejects out-of-range fields, e.g. "2013-02-30", instead of rolling
		// them into March.
		format.setLenient(false);
		try {
			return format.parse(pDate).getTime();
		} catch (ParseException e) {
			// Wraps the checked ParseException in an unchecked one, so callers need no try block.
			throw new IllegalArgumentException("Not a yyyy-MM-dd date: " + pDate, e);
		}
	}

	/**
	 * Year, month (1 to 12) and day of the given time.
	 */
	public static int[] getDateFields(long pMillis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(pMillis);
		return new int[] { calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH) };
	}
}
