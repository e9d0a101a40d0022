/*
 * Settings screen where one button per network toggles between logging in and logging out,
 * depending on the stored state. Facebook state is the user name saved under "Fb_User", and an
 * empty name means logged out. Twitter state is whether mTwitterApp holds an access token and a
 * non-empty user name. Each change to a network's state ends in the matching update method, which
 * rewrites that network's status text, user label and button text. Messages in showResponse drive
 * a progress dialog and refresh the Facebook status.
 */
package com.dalbetix.calendar.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dbydx.network.Response;
import com.dbydx.utils.StringUtils;
import com.facebook.FBLoginManager;
import com.dalbetix.calendar.R;
import com.dalbetix.calendar.constants.AppSettings;
import com.dalbetix.calendar.ui.widget.CustomDialog;
import com.twitter.TwitterApp;

/**
 * Represents the settings screen and provides the functionality for social
 * login and logout.
 * 
 */
public class SettingsActivity extends BaseSocialActivity implements View.OnClickListener {

	/**
	 * Tag for every log line written by this screen.
	 */
	private static String LOG_TAG = "SettingsActivity";
	/**
	 * Cached copy of "Fb_User" set by updateFacebookLoginStatus; its emptiness decides whether the
	 * Facebook button logs in or out.
	 */
	private String mFbUserName;
	private TextView mFbMsgTxv;
	private TextView mTwitterMsgTxv;
	private Button mFacebookBtn;
	private Button mTwitterBtn;
	private TextView mFbUser;
	private TextView mTwitterUser;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setting activity layout file
		setContentView(R.layout.activity_social_logout);

		mFbMsgTxv = (TextView) findViewById(R.id.txv_facebook_status);
		mFbUser = (TextView) findViewById(R.id.fbUser);
		mFacebookBtn = (Button) findViewById(R.id.fbLogoutBtn);
		mFacebookBtn.setOnClickListener(this);

		// Runs only after the Facebook views are found, because it writes to them.
		updateFacebookLoginStatus();

		mTwitterMsgTxv = (TextView) findViewById(R.id.txv_twitter_status);
		mTwitterUser = (TextView) findViewById(R.id.twitterUser);
		mTwitterBtn = (Button) findViewById(R.id.twitterLogoutBtn);
		mTwitterBtn.setOnClickListener(this);

		updateTwitterLoginStatus();

		findViewById(R.id.img_close).setOnClickListener(this);

		// Created after the status update, so the status shown at start comes from shared
		// preferences alone.
		mFbManager = new FBLoginManager(this, R.layout.activity_social_logout,
				AppSettings.FACEBOOK_APP_ID, AppSettings.permissions);
	}

	@Override
	protected void updateUi(Response pResponse) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_close:
			finish();
			break;
		case R.id.fbLogoutBtn:
			// Facebook button is used for both log in and log out depending on
			// state.

			if (!StringUtils.isNullOrEmpty(mFbUserName)) {
				// LogOut from Facebook.
				setSharedPrefValue("Fb_User", "");
				// Now modify UI
				updateFacebookLoginStatus();

				// Logout runs off the UI thread; the preference and UI are already cleared before
				// it starts, and exceptions are only printed.
				new Thread(new Runnable() {
					public void run() {
						try {
							mFbManager.logout(mFacebook);
						} catch (Exception e) {
							e.printStackTrace();

						}
					}
				}).start();
			} else {
				// Log in to Facebook.
				mFacebookLoginOnly = true;
				// The flag is set before shareFacebook so that it is already in place when the
				// login path reads it.
				shareFacebook();
			}
			break;

		case R.id.twitterLogoutBtn:
			// Twitter button is used for both log in and log out depending on
			// state.
			if (mTwitterApp.hasAccessToken()) {
				// Resetting the token makes hasAccessToken false, so the refresh shows the
				// logged-out texts.
				mTwitterApp.resetAccessToken();
				updateTwitterLoginStatus();
			} else {
				showTwitterLoginDialog();
			}
			break;
		}
	}

	public void showTwitterLoginDialog() {
		// Error, completion and back all refresh the Twitter status, so the screen reflects
		// whatever token state authorization left.
		TwitterApp.TwDialogListener twDialogListener = new TwitterApp.TwDialogListener() {
			@Override
			public void onError(String value) {
				Log.e(LOG_TAG, "onError():" + value);
				updateTwitterLoginStatus();
			}

			@Override
			public void onComplete(String value) {
				Log.i(LOG_TAG, "onComplete(): "+value);
				updateTwitterLoginStatus();
			}

			@Override
			public void onBackPressed() {
				Log.i(LOG_TAG, "onBackPressed()");
				
				updateTwitterLoginStatus();
			}
		};

		mTwitterApp.authorize(twDialogListener);
	}

	@Override
	protected void showResponse(Message msg) {
		super.showResponse(msg);
		try {
			// get event_type in 'arg1'
			int eventType = msg.arg1;

			// Message object in 'obj'
			String _msgObjStr = (String) msg.obj;
			
			// Reads the event type from arg1 and any text from obj; a non-String obj throws
			// ClassCastException, which the catch logs.
			switch (eventType) {
			case 103:
				// Event 103 shows the progress dialog with a message.
				showDialog(CustomDialog.PROGRESS_DIALOG_WITH_MESSAGE);
				break;
			case 333:
				// Event 333 only stores the text for the dialog; nothing is shown here.
				mDialogMessage = _msgObjStr;
				break;
			case 106:
				// Event 106 removes the progress dialog and then re-reads the stored Facebook user
				// name.
				removeDialog(CustomDialog.PROGRESS_DIALOG_WITH_MESSAGE);
				updateFacebookLoginStatus();
				break;
			case 100:
				// Event 100 clears the stored user name but does not refresh the UI.
				setSharedPrefValue("Fb_User","");
				break;
			default:
				break;
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "showResponse()" + e);
		}

	}

	/*********************** Ui Helpers ***********************/
	private void updateFacebookLoginStatus() {
		// Defaults to empty, so a missing key is shown as logged out.
		mFbUserName = mSharedPref.getString(
				"Fb_User", "");
		// control Button text & TextView as per the stored Facebook user name
		if (mFbUserName.length() > 0) {
			mFbMsgTxv.setText(getString(R.string.logged_in_as));
			mFbUser.setVisibility(View.VISIBLE);
			mFbUser.setText(mFbUserName);
			mFacebookBtn.setText(getString(R.string.logout));
		} else {
			mFbMsgTxv.setText(getString(R.string.login_on_fb));
			mFbUser.setVisibility(View.GONE);
			mFacebookBtn.setText(getString(R.string.login));
		}
	}

	private void updateTwitterLoginStatus() {
		// Both a token and a non-empty user name are needed; a token without a name still shows
		// the logged-out texts.
		if (mTwitterApp.hasAccessToken() && !StringUtils.isNullOrEmpty(mTwitterApp.getUsername())) {
			mTwitterMsgTxv.setText(getString(R.string.logged_in_as));
			mTwitterUser.setVisibility(View.VISIBLE);
			mTwitterUser.setText(mTwitterApp.getUsername());
			mTwitterBtn.setText(getString(R.string.logout));
		} else {
			mTwitterMsgTxv.setText(getString(R.string.login_on_twitter));
			mTwitterUser.setVisibility(View.GONE);
			mTwitterBtn.setText(getString(R.string.login));
		}
	}
}
