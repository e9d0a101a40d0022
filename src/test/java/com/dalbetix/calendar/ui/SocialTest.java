package com.dalbetix.calendar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.dalbetix.calendar.R;
import com.dalbetix.calendar.TestSupport;
import com.dalbetix.calendar.constants.AppSettings;
import com.dalbetix.calendar.model.DateModel;
import com.dalbetix.calendar.ui.activity.DateActivity;
import com.dalbetix.calendar.ui.activity.SettingsActivity;
import com.dalbetix.calendar.ui.activity.SocialSharingActivity;
import com.facebook.Facebook;
import com.facebook.IntentResult;
import com.twitter.TwitterApp;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {

	private final Application mApp = RuntimeEnvironment.getApplication();
	private Dialog mShareDialog;
	private SocialSharingActivity mSharing;

	@Before
	public void setUp() {
		Facebook.POSTS.clear();
		TwitterApp.TWEETS.clear();
		TestSupport.importData();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the calendar and taps its share icon. */
	private void openShareDialog() {
		DateActivity date = Robolectric.buildActivity(DateActivity.class).setup().get();
		idle();
		date.findViewById(R.id.img_share).performClick();
		idle();
		mShareDialog = ShadowDialog.getLatestDialog();
	}

	private void click(int pId) {
		mShareDialog.findViewById(pId).performClick();
		idle();
	}

	/** Starts the screen that the last tap asked for. */
	private <T extends Activity> T startNext(Class<T> pClass) {
		Intent intent = shadowOf(mApp).getNextStartedActivity();
		assertEquals(pClass.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(pClass, intent).setup().get();
		idle();
		return activity;
	}

	/** Ticks the services in a new share dialog and shares. */
	private void share(boolean pFacebook, boolean pTwitter) {
		openShareDialog();
		if (pFacebook) {
			click(R.id.txv_chbx_facebook);
		}
		if (pTwitter) {
			click(R.id.txv_chbx_twitter);
		}
		click(R.id.btn_share);
		mSharing = startNext(SocialSharingActivity.class);
	}

	/** Types the account name into a sign-in dialog and taps Log in, or Cancel without a name. */
	private static void signIn(Dialog pDialog, String pName) {
		AlertDialog dialog = (AlertDialog) pDialog;
		if (pName == null) {
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		} else {
			((EditText) dialog.findViewById(android.R.id.edit)).setText(pName);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		idle();
	}

	private String responseStatus() {
		View area = mShareDialog.findViewById(R.id.relative_response_area);
		return area.getVisibility() != View.VISIBLE ? null
				: ((TextView) mShareDialog.findViewById(R.id.txv_response_status)).getText().toString();
	}

	private static String text(Activity pActivity, int pId) {
		TextView view = (TextView) pActivity.findViewById(pId);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	@Test
	public void sharesTheDayToFacebookAndTwitter() {
		openShareDialog();
		click(R.id.btn_share);
		assertEquals(mApp.getString(R.string.no_selection), ShadowToast.getTextOfLatestToast());

		// Signed out of both: Twitter's sign-in comes once Facebook's part has ended.
		share(true, true);
		int shown = ShadowDialog.getShownDialogs().size();
		signIn(ShadowDialog.getLatestDialog(), "anna");
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		signIn(ShadowDialog.getLatestDialog(), "anna_tw");
		assertSharedToBoth();

		// Signed in to Twitter only: the tweet waits for Facebook's sign-in.
		Robolectric.buildActivity(IntentResult.class).setup();
		Facebook.POSTS.clear();
		TwitterApp.TWEETS.clear();
		share(true, true);
		assertTrue(TwitterApp.TWEETS.isEmpty());
		signIn(ShadowDialog.getLatestDialog(), "anna");
		assertSharedToBoth();
	}

	private void assertSharedToBoth() {
		DateModel day = mSharing.getIntent().getParcelableExtra("dateModel");
		String details = day.getDestinationName() + ", Best time to visit: " + day.getPrefVisitTime();
		assertEquals(details + "\n" + day.getDescription(), Facebook.POSTS.get(0));
		assertEquals(1, TwitterApp.TWEETS.size());
		assertTrue(TwitterApp.TWEETS.get(0).startsWith(details + ", "));
		assertTrue(TwitterApp.TWEETS.get(0).length() <= 140);
		assertEquals(mApp.getString(R.string.share_success), responseStatus());
		assertTrue(mSharing.isFinishing());
	}

	@Test
	public void duplicateTweetIsRefused() {
		share(false, true);
		signIn(ShadowDialog.getLatestDialog(), "anna_tw");
		assertEquals(mApp.getString(R.string.share_success), responseStatus());

		// Signed in now: the same day goes straight to the service, which refuses it.
		share(false, true);
		assertEquals("Dupicate tweet is not allowed.", ShadowToast.getTextOfLatestToast());
		assertEquals(mApp.getString(R.string.share_failure), responseStatus());
		assertEquals(1, TwitterApp.TWEETS.size());
	}

	@Test
	public void cancelledSignInFailsAndCancelledShareShowsNoResponse() {
		// back to sharing from the query form by a left fling, then cancelled: nothing listens on
		openShareDialog();
		click(R.id.btn_send_query);
		View root = mShareDialog.findViewById(R.id.linear_dialog_root);
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 10, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 10, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, 10, 0));
		assertEquals(View.VISIBLE, mShareDialog.findViewById(R.id.btn_share).getVisibility());
		click(R.id.btn_cancel);
		assertFalse(shadowOf(mApp).hasReceiverForIntent(new Intent("com.mmt.calendar.action_share_response")));

		share(true, false);
		signIn(ShadowDialog.getLatestDialog(), null);
		assertEquals(mApp.getString(R.string.share_failure), responseStatus());
		assertTrue(mSharing.isFinishing());

		share(false, true);
		signIn(ShadowDialog.getLatestDialog(), null);
		assertEquals(null, responseStatus());
		assertTrue(mSharing.isFinishing());

		share(false, true);
		mSharing.findViewById(R.id.btn_cancel_share).performClick();
		idle();
		assertEquals(null, responseStatus());
		assertTrue(mSharing.isFinishing());
		assertTrue(Facebook.POSTS.isEmpty() && TwitterApp.TWEETS.isEmpty());
	}

	@Test
	public void settingsLogInAndOut() throws InterruptedException {
		openShareDialog();
		click(R.id.img_settings);
		SettingsActivity settings = startNext(SettingsActivity.class);
		String loggedIn = mApp.getString(R.string.logged_in_as);

		settings.findViewById(R.id.fbLogoutBtn).performClick();
		signIn(ShadowDialog.getLatestDialog(), "anna");
		settings.findViewById(R.id.twitterLogoutBtn).performClick();
		signIn(ShadowDialog.getLatestDialog(), "anna_tw");
		// Closed and opened again: the new screen logs out the saved session.
		settings.findViewById(R.id.img_close).performClick();
		assertTrue(settings.isFinishing());
		click(R.id.img_settings);
		settings = startNext(SettingsActivity.class);
		assertEquals(loggedIn, text(settings, R.id.txv_facebook_status));
		assertEquals("anna", text(settings, R.id.fbUser));
		assertEquals(loggedIn, text(settings, R.id.txv_twitter_status));
		assertEquals("anna_tw", text(settings, R.id.twitterUser));
		assertEquals(mApp.getString(R.string.logout), text(settings, R.id.fbLogoutBtn));

		settings.findViewById(R.id.fbLogoutBtn).performClick();
		settings.findViewById(R.id.twitterLogoutBtn).performClick();
		SharedPreferences fbSession = mApp.getSharedPreferences(AppSettings.FACEBOOK_APP_ID, 0);
		for (int i = 0; i < 100 && fbSession.contains("accessToken"); i++) {
			Thread.sleep(20);
		}
		idle();
		assertFalse(fbSession.contains("accessToken"));
		assertEquals(mApp.getString(R.string.login_on_fb), text(settings, R.id.txv_facebook_status));
		assertEquals(null, text(settings, R.id.fbUser));
		assertEquals(mApp.getString(R.string.login_on_twitter), text(settings, R.id.txv_twitter_status));
		assertEquals(null, text(settings, R.id.twitterUser));
		assertEquals(mApp.getString(R.string.login), text(settings, R.id.twitterLogoutBtn));

		// The next Log in asks for the account name again.
		int shown = ShadowDialog.getShownDialogs().size();
		settings.findViewById(R.id.fbLogoutBtn).performClick();
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void intentResultLogsOutSavedSessionOrAsksForLogin() {
		openShareDialog();
		click(R.id.img_settings);
		startNext(SettingsActivity.class).findViewById(R.id.fbLogoutBtn).performClick();
		signIn(ShadowDialog.getLatestDialog(), "anna");

		IntentResult result = Robolectric.buildActivity(IntentResult.class).setup().get();
		assertEquals("Logout Done", ShadowToast.getTextOfLatestToast());
		assertTrue(result.isFinishing());
		click(R.id.img_settings);
		SettingsActivity settings = startNext(SettingsActivity.class);
		assertEquals(mApp.getString(R.string.login_on_fb), text(settings, R.id.txv_facebook_status));

		result = Robolectric.buildActivity(IntentResult.class).setup().get();
		assertEquals("No Access token,Please login again", ShadowToast.getTextOfLatestToast());
		assertFalse(result.isFinishing());
	}
}
