package com.dalbetix.calendar.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.dbydx.network.Response;
import com.dalbetix.calendar.R;
import com.dalbetix.calendar.database.DefaultDateData;
import com.dalbetix.calendar.database.ExcelReader;
import com.dalbetix.calendar.persistence.AppSharedPrefs;

/**
 * Loads destinations and breakouts, then opens OneTimeActivity until the welcome flow is done, and
 * DateActivity after that.
 */
public class SplashActivity extends MmtBaseActivity {

	/** Set once this screen is gone, so that its loading thread opens nothing. */
	private volatile boolean mDestroyed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);

		// The loading runs off the main thread, so the splash layout can still be drawn.
		new Thread(new Runnable() {
			@Override
			public void run() {
				long splashStartedTime = SystemClock.elapsedRealtime();
				doBackGroundTasks();
				// Example: 300 ms of work means 700 ms of sleep. Work taking 1000 ms or more adds
				// no delay.
				long timeSpentInBgTasks = SystemClock.elapsedRealtime() - splashStartedTime;
				// keep the splash visible for at least one second
				if (timeSpentInBgTasks < 1000) {
					SystemClock.sleep(1000 - timeSpentInBgTasks);
				}

				// A splash left meanwhile opens nothing; one recreated opens the next screen from
				// its own thread.
				if (isFinishing() || mDestroyed) {
					return;
				}

				if (!AppSharedPrefs.isWelcomeFlowCompleted(SplashActivity.this)) {
					startActivity(new Intent(SplashActivity.this, OneTimeActivity.class));
				} else {
					startActivity(new Intent(SplashActivity.this, DateActivity.class));
				}
				// Finishing removes the splash, so going back from the next screen does not return
				// here.
				finish();
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDestroyed = true;
	}

	@Override
	protected void updateUi(Response response) {

	}

	/**
	 * do the back ground tasks here..
	 * */
	private void doBackGroundTasks() {
		Log.i("SplashActivity", "doBackGroundTasks() started.");
		// Destinations are saved before breakouts.
		ExcelReader.saveDestinations(this);
		Log.i("SplashActivity", "saveDestinations() finished.");
		DefaultDateData.populateDefaultDateData(this);
		ExcelReader.saveBreakOuts(this);
		Log.i("SplashActivity", "saveBreakOuts() finished.");
	}
}
