/*
 * Drives the break-out list, the about screen and the reminder chain over data imported from the
 * bundled files, plus rows inserted relative to today. Reminder tests follow alarm to notification
 * to BreakOutActivity through Robolectric's shadow alarm and notification managers, firing alarms
 * by hand instead of waiting for the time to come.
 */
package com.dalbetix.calendar.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbetix.calendar.R;
import com.dalbetix.calendar.TestSupport;
import com.dalbetix.calendar.database.BreakOutTable;
import com.dalbetix.calendar.model.BreakOutModel;
import com.dalbetix.calendar.receiver.BackgroundTaskReceiver;
import com.dalbetix.calendar.ui.activity.AboutUsActivity;
import com.dalbetix.calendar.ui.activity.BreakOutActivity;
import com.dalbetix.calendar.ui.activity.DateActivity;
import com.dbydx.application.BaseApplication;
import com.dbydx.utils.DateTimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BreakOutTest {

	private final Application mApp = RuntimeEnvironment.getApplication();

	@Test
	public void breakOutsFromAlarmTimeScrollToMonthAndOpenQueryForm() {
		TestSupport.importData();
		// 27 March 2013 (month 2) as the alarm time, passed the same way a notification passes it.
		Intent intent = new Intent(mApp, BreakOutActivity.class)
				.putExtra("alarmTime", DateTimeUtils.getMidNightMillis(2013, 2, 27));
		BreakOutActivity activity = Robolectric.buildActivity(BreakOutActivity.class, intent)
				.setup().get();
		// Lets posted work, such as scrolling to the month, run before the list is read.
		shadowOf(getMainLooper()).idle();
		ListView list = (ListView) activity.findViewById(R.id.listview_breakouts);

		// Holi ends on 27 Mar and stays; January, February and Republic Day are gone.
		assertEquals(16, list.getCount());
		assertEquals("Beaches of Goa", ((BreakOutModel) list.getItemAtPosition(0)).getTitle());
		// getChildAt counts rows on screen, not adapter positions, so this reads the second
		// visible row.
		TextView holiStart = (TextView) list.getChildAt(1).findViewById(R.id.txv_start_date);
		TextView holiEnd = (TextView) list.getChildAt(1).findViewById(R.id.txv_end_date);
		assertEquals("23 27", holiStart.getText() + " " + holiEnd.getText());
		// Months whose break-outs are all gone are disabled, and the alarm's month is selected.
		assertFalse(activity.findViewById(R.id.month_jan_txt).isEnabled());
		assertFalse(activity.findViewById(R.id.month_feb_txt).isEnabled());
		assertTrue(activity.findViewById(R.id.month_mar_txt).isEnabled());
		assertTrue(activity.findViewById(R.id.month_mar_txt).isSelected());

		// Clicking a month moves the selection and scrolls its first break-out to the top of the
		// list.
		activity.findViewById(R.id.month_aug_txt).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(activity.findViewById(R.id.month_aug_txt).isSelected());
		assertFalse(activity.findViewById(R.id.month_mar_txt).isSelected());
		int first = list.getFirstVisiblePosition();
		assertEquals("Tea gardens of Darjeeling",
				((BreakOutModel) list.getItemAtPosition(first)).getTitle());

		// Clicks the first visible row with its adapter position, which must open the query dialog
		// with the destination field shown.
		list.performItemClick(list.getChildAt(0), first, first);
		shadowOf(getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(dialog.findViewById(R.id.edt_destination).isShown());
	}

	@Test
	public void aboutOpensFromCalendarAndCloses() {
		TestSupport.importData();
		DateActivity dateActivity = Robolectric.buildActivity(DateActivity.class).setup().get();
		// The about icon starts AboutUsActivity; the started intent is then used to build that
		// activity.
		dateActivity.findViewById(R.id.img_about_us).performClick();
		Intent started = shadowOf(dateActivity).getNextStartedActivity();
		assertEquals(AboutUsActivity.class.getName(), started.getComponent().getClassName());

		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, started).setup().get();
		about.findViewById(R.id.img_close).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void launchSetsReminderWhoseNotificationOpensBreakOuts() throws Exception {
		TestSupport.importData();
		// Starts at midnight three days ahead, later than every imported 2013 row, so it is the
		// next start.
		long start = DateTimeUtils.getMidNightMillis(3);
		insertBreakOut(start, "Weekend in Coorg", "");

		// Creating the calendar screen schedules the reminder at that start.
		Robolectric.buildActivity(DateActivity.class).setup();
		shadowOf(getMainLooper()).idle();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(start, alarm.getTriggerAtMs());

		// fireAlarm delivers the alarm's pending intent at once, which posts the notification.
		alarms().fireAlarm(alarm);
		shadowOf(getMainLooper()).idle();
		Notification notification = notifications().get(0);
		assertEquals(mApp.getString(R.string.app_name),
				notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Weekend in Coorg", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.ic_launcher, notification.getSmallIcon().getResId());

		// Sending the content intent must start BreakOutActivity with the same start as its
		// alarmTime.
		notification.contentIntent.send();
		Intent opened = shadowOf(mApp).getNextStartedActivity();
		assertEquals(BreakOutActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(start, opened.getLongExtra("alarmTime", 0));
	}

	@Test
	public void reminderTakesNextStartAfterNowAndReplacesEarlierAlarm() throws Exception {
		TestSupport.importData();
		// Only 2013 break-outs: none ahead, no alarm.
		launch();
		assertNull(alarms().peekNextScheduledAlarm());

		// Nine days ahead, later than every 2013 row, so this launch schedules an alarm for it.
		insertBreakOut(DateTimeUtils.getMidNightMillis(9), "Later", "");
		launch();
		// Already started, still running: skipped. The nearer start replaces the alarm at day 9.
		insertBreakOut(DateTimeUtils.getMidNightMillis(-1), "Ongoing", "");
		// Four days ahead with an empty title and the event name set, for the notification text
		// check below.
		insertBreakOut(DateTimeUtils.getMidNightMillis(4), "", "Onam");
		launch();
		assertEquals(1, alarms().getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(DateTimeUtils.getMidNightMillis(4), alarm.getTriggerAtMs());

		// Without a title the notification names the event.
		alarms().fireAlarm(alarm);
		shadowOf(getMainLooper()).idle();
		assertEquals("Onam", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
	}

	/**
	 * Sends the explicit broadcast that BackgroundTaskReceiver handles for this action, then idles
	 * so it runs; each call reruns the reminder choice over the current rows.
	 */
	private void launch() {
		mApp.sendBroadcast(new Intent(mApp, BackgroundTaskReceiver.class)
				.setAction("com.dalbetix.custom.launchInBackground"));
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Stores a row spanning three days from pStart, 3 × 86400000 = 259200000 ms, with the event
	 * name and title as given and every other field fixed.
	 */
	private void insertBreakOut(long pStart, String pTitle, String pEventName) {
		new BreakOutTable((BaseApplication) mApp).insertData(new BreakOutModel(true, 0, pStart,
				pStart + 3 * 86400000L, pEventName, "", pTitle, ""));
	}

	/**
	 * Shadow of the application's AlarmManager, used to read and fire scheduled alarms.
	 */
	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) mApp.getSystemService(AlarmManager.class));
	}

	/**
	 * Every notification posted so far; the tests read the first.
	 */
	private java.util.List<Notification> notifications() {
		return shadowOf((NotificationManager) mApp.getSystemService(NotificationManager.class))
				.getAllNotifications();
	}
}
