/*
 * Passes each Response from any thread to updateUi by posting it to a main-looper Handler; the
 * owner cuts off late answers through the one SyncAgent it shares.
 */
package com.dbydx.ui.widget;

import android.os.Handler;
import android.os.Looper;

import com.dbydx.network.Response;

/**
 * A screen that is not an activity. Its answers reach updateUi on the main thread while its sync
 * agent is valid; the answers of requests dropped with setValid(false) are ignored.
 */
public abstract class BaseScreen {

	private final SyncAgent mSyncAgent = new SyncAgent();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	protected abstract void updateUi(Response pResponse);

	public SyncAgent getSyncAgent() {
		return mSyncAgent;
	}

	public void handleUiUpdate(final Response pResponse) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Checked when the posted task runs, not when it is posted, so setValid(false)
				// also drops answers already queued.
				if (mSyncAgent.isValid()) {
					updateUi(pResponse);
				}
			}
		});
	}

	/**
	 * Tells whether the screen still waits for the answers of its requests.
	 */
	public static class SyncAgent {

		/**
		 * volatile, so a value written on one thread is seen by the main thread's check.
		 */
		private volatile boolean mValid = true;

		public boolean isValid() {
			return mValid;
		}

		public void setValid(boolean pValid) {
			mValid = pValid;
		}
	}
}
