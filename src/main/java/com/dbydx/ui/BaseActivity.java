/*
 * Lets worker threads, such as a controller's deliver, pass a Response to the screen:
 * runOnUiThread runs updateUi at once on the main thread and posts it from any other.
 */
package com.dbydx.ui;

import android.app.Activity;

import com.dbydx.network.Response;

/**
 * Base of the app's screens: answers reach updateUi on the main thread.
 */
public abstract class BaseActivity extends Activity {

	protected abstract void updateUi(Response pResponse);

	/**
	 * Runs updateUi on the main thread, whatever thread calls it.
	 */
	public void handleUiUpdate(final Response pResponse) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateUi(pResponse);
			}
		});
	}
}
