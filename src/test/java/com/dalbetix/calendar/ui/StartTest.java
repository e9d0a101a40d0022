package com.dalbetix.calendar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.dalbetix.calendar.database.BreakOutTable;
import com.dalbetix.calendar.database.DateTable;
import com.dalbetix.calendar.database.ExcelReader;
import com.dalbetix.calendar.R;
import com.dalbetix.calendar.ui.activity.DateActivity;
import com.dalbetix.calendar.ui.activity.OneTimeActivity;
import com.dalbetix.calendar.ui.activity.SplashActivity;
import com.dbydx.application.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private final Application mApp = (BaseApplication) RuntimeEnvironment.getApplication();

	/** Runs the launcher until it starts the next screen, and returns that intent. */
	private Intent launch() throws InterruptedException {
		return waitForNext(Robolectric.buildActivity(SplashActivity.class).setup());
	}

	private Intent waitForNext(ActivityController<SplashActivity> splash) throws InterruptedException {
		for (int i = 0; i < 600 && !splash.get().isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(splash.get().isFinishing());
		Intent next = shadowOf(mApp).getNextStartedActivity();
		assertNotNull(next);
		return next;
	}

	@Test
	public void freshInstallImportsDataAndOpensWelcomeThenCalendarAfterSkip() throws Exception {
		Intent next = launch();
		BaseApplication app = (BaseApplication) mApp;
		assertEquals(365, new DateTable(app).getCount());
		assertEquals(19, new BreakOutTable(app).getCount());
		assertEquals(OneTimeActivity.class.getName(), next.getComponent().getClassName());

		// the welcome flow: first screen, then skip
		OneTimeActivity welcome = Robolectric.buildActivity(OneTimeActivity.class, next).setup().get();
		welcome.findViewById(R.id.img_lets_get_started).performClick();
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.linear_one_time_second).getVisibility());
		welcome.findViewById(R.id.btn_skip).performClick();
		assertTrue(welcome.isFinishing());
		assertEquals(DateActivity.class.getName(),
				shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());

		next = launch();
		assertEquals(DateActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(365, new DateTable(app).getCount());
	}

	@Test
	public void splashRecreatedOrLeftWhileLoadingOpensTheNextScreenOnceOrNot() throws Exception {
		// turned while loading, which the import is held back for: one import, one welcome screen
		ActivityController<SplashActivity> splash;
		synchronized (ExcelReader.class) {
			splash = Robolectric.buildActivity(SplashActivity.class).setup();
			splash.recreate();
		}
		assertEquals(OneTimeActivity.class.getName(), waitForNext(splash).getComponent().getClassName());
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(mApp).getNextStartedActivity());
		assertEquals(19, new BreakOutTable((BaseApplication) mApp).getCount());

		// left while loading (back finishes it): nothing opens
		synchronized (ExcelReader.class) {
			Robolectric.buildActivity(SplashActivity.class).setup().get().finish();
		}
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(mApp).getNextStartedActivity());
	}
}
