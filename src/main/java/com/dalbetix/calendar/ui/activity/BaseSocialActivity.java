/*
 * Shares a day to Facebook and Twitter in a fixed sequence. onLoad builds the post text, and
 * shareFacebook either reuses the saved session or starts FBLoginManager's login. The
 * LoginListener callbacks then post, report and end Facebook's part, which hands over to Twitter.
 * Every step reports through sendEvent, so showResponse runs later on the thread that created
 * mHandler. A subclass must set mFbManager in its onCreate, because onPostCreate runs afterwards
 * to restore the saved session and shareFacebook uses the manager directly.
 */
package com.dalbetix.calendar.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dbydx.network.Response;
import com.facebook.EasyFacebookError;
import com.facebook.FBLoginManager;
import com.facebook.Facebook;
import com.facebook.LoginListener;
import com.dalbetix.calendar.constants.AppSettings;
import com.dalbetix.calendar.model.DateModel;
import com.dalbetix.calendar.ui.widget.CustomDialog;
import com.twitter.TwitterApp;

/**
 * Base of the screens that log in to Facebook and Twitter and share a day there. Facebook events
 * reach showResponse through mHandler with the event code in arg1: 103 a call started, 106 it
 * ended, 104 post done, 105 post failed, 100 the session is gone, 333 a message text in obj.
 */
public abstract class BaseSocialActivity extends MmtBaseActivity implements LoginListener {

	protected FBLoginManager mFbManager;
	/** The saved Facebook session, once the screen has its mFbManager and such a session exists. */
	protected Facebook mFacebook;
	protected boolean mFacebookLoginOnly;
	/**
	 * Holds "Fb_User", the name of the Facebook user logged in, beside the session that it names
	 * (the preferences named by the app ID), so that ending the session ends the name too.
	 */
	protected SharedPreferences mSharedPref;
	protected String mDialogMessage;
	protected boolean mFbChecked;
	protected boolean mTwitterChecked;
	protected boolean mFbPostSuccess;
	protected boolean mTweetSuccess;
	protected String mDestiShortDetails;
	protected String mDestiDescription;
	protected Handler mHandler;
	protected TwitterApp mTwitterApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same preferences file holds the saved accessToken that savedSession reads.
		mSharedPref = getSharedPreferences(AppSettings.FACEBOOK_APP_ID, MODE_PRIVATE);
		// Created on the thread running onCreate, so sendEvent calls from any thread are handled
		// there, in the order they were sent.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message pMsg) {
				showResponse(pMsg);
			}
		};
		mTwitterApp = new TwitterApp(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (mFbManager != null && mSharedPref.contains("accessToken")) {
			mFacebook = savedSession();
		}
	}

	private Facebook savedSession() {
		return new Facebook(mFbManager, mFbManager.getAppID(), mSharedPref.getString("accessToken", ""));
	}

	public void setSharedPrefValue(String pKey, String pValue) {
		// commit writes synchronously, so the value is on disk when this returns.
		mSharedPref.edit().putString(pKey, pValue).commit();
	}

	/**
	 * Handles a Facebook event sent to mHandler; subclasses pick the codes they show.
	 */
	protected void showResponse(Message pMsg) {
	}

	private void sendEvent(int pEventType, String pText) {
		// arg1 carries the event code and obj the optional text; what and arg2 are always 0.
		mHandler.obtainMessage(0, pEventType, 0, pText).sendToTarget();
	}

	@Override
	protected Dialog onCreateDialog(int pId) {
		// Activity keeps the dialog it gets for an id, so mDialogMessage has to be set before that
		// id is first shown.
		CustomDialog customDialog = new CustomDialog(pId, this);
		customDialog.setData(mDialogMessage);
		return customDialog.createCustomDialog();
	}

	/**
	 * Keeps the day's text and shares it to each service ticked; with both, Twitter's part starts
	 * once Facebook's part has ended.
	 */
	protected void onLoad(DateModel pDateModel) {
		// A destination X with visit time Y gives "X, Best time to visit: Y"; loginSuccess posts
		// this followed by the description.
		mDestiShortDetails = pDateModel.getDestinationName() + ", Best time to visit: "
				+ pDateModel.getPrefVisitTime();
		mDestiDescription = pDateModel.getDescription();
		if (mFbChecked) {
			shareFacebook();
		} else if (mTwitterChecked) {
			shareTwitter();
		}
	}

	/**
	 * Logs in to Facebook unless the saved session is valid, then posts the day unless
	 * mFacebookLoginOnly.
	 */
	protected void shareFacebook() {
		// Built from the token in preferences, not from mFacebook, so each share checks the stored
		// session again.
		Facebook facebook = savedSession();
		if (facebook.sessionIsValid()) {
			loginSuccess(facebook);
		} else {
			mFbManager.login();
		}
	}

	/**
	 * Tweets the day; the sharing screen does the work.
	 */
	protected void shareTwitter() {
	}

	protected void sendShareResponseBroadcast() {
		sendShareResponseBroadcast(false);
	}

	/**
	 * Tells the share dialog how the posts went, then closes the sharing screen.
	 */
	protected void sendShareResponseBroadcast(boolean pCancelled) {
		sendBroadcast(new Intent("com.mmt.calendar.action_share_response").putExtra("fb_post_status", mFbPostSuccess)
				.putExtra("tweet_status", mTweetSuccess).putExtra("IS_SHARE_CANCELLED", pCancelled));
		Response response = new Response();
		response.setDataType(1000);
		response.setResponseObject(2);
		handleUiUpdate(response);
	}

	@Override
	public void loginSuccess(Facebook pFacebook) {
		mFacebook = pFacebook;
		// The user name comes from the preferences named by the manager's app ID.
		setSharedPrefValue("Fb_User",
				getSharedPreferences(mFbManager.getAppID(), MODE_PRIVATE).getString("username", ""));
		// 103 goes out before the post, so listeners see the call start even when the post fails.
		sendEvent(103, null);
		if (!mFacebookLoginOnly) {
			try {
				mFacebook.post(mDestiShortDetails + "\n" + mDestiDescription);
				sendEvent(104, null);
			} catch (EasyFacebookError e) {
				// A failed post sends its message as 333, then 105.
				sendEvent(333, e.getMessage());
				sendEvent(105, null);
			}
		}
		facebookPartEnded();
	}

	@Override
	public void loginFail() {
		// A login-only attempt reports no post failure, only the end of Facebook's part.
		if (!mFacebookLoginOnly) {
			sendEvent(105, null);
		}
		facebookPartEnded();
	}

	/**
	 * Ends Facebook's part of the share; Twitter's part starts then, when it was ticked too.
	 */
	private void facebookPartEnded() {
		sendEvent(106, null);
		if (mTwitterChecked) {
			shareTwitter();
		}
	}

	@Override
	public void logoutSuccess() {
		sendEvent(100, null);
	}
}
