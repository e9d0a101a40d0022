/*
 * Drives break-out reminders in two steps through its own broadcasts. ACTION_LAUNCH reads the
 * remaining break-outs from the database and arms one RTC_WAKEUP alarm for the first that starts
 * after now. That alarm is an explicit broadcast back to this receiver with ACTION_ALARM, the
 * start time and a text. ACTION_ALARM then posts a notification; tapping it opens BreakOutActivity
 * with the same start time.
 */
package com.dalbetix.calendar.receiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dbydx.application.BaseApplication;
import com.dbydx.model.IModel;
import com.dbydx.utils.StringUtils;
import com.dalbetix.calendar.R;
import com.dalbetix.calendar.database.BreakOutTable;
import com.dalbetix.calendar.model.BreakOutModel;
import com.dalbetix.calendar.ui.activity.BreakOutActivity;

/**
 * On the launch broadcast, sets the alarm for the next break-out to start. When that alarm comes
 * back, posts a notification that opens the break-outs at its start.
 */
public class BackgroundTaskReceiver extends BroadcastReceiver {

	public static final String ACTION_LAUNCH = "com.dalbetix.custom.launchInBackground";
	/**
	 * Private, because only alarms built by setNextAlarm carry it, and they address this class by
	 * component.
	 */
	private static final String ACTION_ALARM = "com.dalbetix.custom.breakOutAlarm";
	public static final String EXTRA_ALARM_TIME = "alarmTime";
	private static final String EXTRA_TEXT = "text";

	@Override
	public void onReceive(Context pContext, Intent pIntent) {
		if (ACTION_LAUNCH.equals(pIntent.getAction())) {
			setNextAlarm(pContext);
		} else if (ACTION_ALARM.equals(pIntent.getAction())) {
			notifyBreakOut(pContext, pIntent);
		}
	}

	/**
	 * Sets the alarm at the start of the first break-out starting after now. The same PendingIntent
	 * every time makes AlarmManager replace the earlier alarm.
	 */
	private void setNextAlarm(Context pContext) {
		// One clock reading serves both the query and the test below, so both agree on what now
		// is.
		long now = System.currentTimeMillis();
		BreakOutTable breakOutTable = new BreakOutTable(
				(BaseApplication) pContext.getApplicationContext());
		// Rows come by ascending start, so the first one starting after now is the next.
		for (IModel model : breakOutTable.getRemainingBreakOuts(now)) {
			BreakOutModel breakOut = (BreakOutModel) model;
			// A break-out starting exactly now is skipped. With none later, no alarm is set and
			// any earlier one stays as it was.
			if (breakOut.getPeriodStart() > now) {
				String text = breakOut.getTitle();
				// An empty title falls back to the event name, so the notification always has some
				// text when either is set.
				if (StringUtils.isNullOrEmpty(text)) {
					text = breakOut.getEventName();
				}
				Intent alarm = new Intent(pContext, BackgroundTaskReceiver.class);
				alarm.setAction(ACTION_ALARM);
				alarm.putExtra(EXTRA_ALARM_TIME, breakOut.getPeriodStart());
				alarm.putExtra(EXTRA_TEXT, text);
				AlarmManager alarmManager = (AlarmManager) pContext
						.getSystemService(Context.ALARM_SERVICE);
				alarmManager.set(AlarmManager.RTC_WAKEUP, breakOut.getPeriodStart(),
						PendingIntent.getBroadcast(pContext, 0, alarm,
								PendingIntent.FLAG_UPDATE_CURRENT));
				return;
			}
		}
	}

	private void notifyBreakOut(Context pContext, Intent pAlarm) {
		Intent breakOuts = new Intent(pContext, BreakOutActivity.class);
		// A missing extra reads as 0.
		breakOuts.putExtra(EXTRA_ALARM_TIME, pAlarm.getLongExtra(EXTRA_ALARM_TIME, 0));
		Notification notification = new Notification.Builder(pContext)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(pContext.getString(R.string.app_name))
				.setContentText(pAlarm.getStringExtra(EXTRA_TEXT))
				.setContentIntent(PendingIntent.getActivity(pContext, 0, breakOuts,
						PendingIntent.FLAG_UPDATE_CURRENT))
				.setAutoCancel(true)
				.build();
		NotificationManager notificationManager = (NotificationManager) pContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 1 makes each new break-out notification replace the one before it.
		notificationManager.notify(1, notification);
	}
}
