/*
 * Reads Facebook and Twitter flags and a DateModel from the launching intent, starts a spinning
 * image, and passes the DateModel to onLoad. Results come back through showResponse for Facebook
 * and through the Twitter listener callbacks. Each finished or failed share ends in
 * sendShareResponseBroadcast(). The cancel button, the back key and backing out of Twitter login
 * call it with true instead. Both Twitter calls are queued on mHandler rather than run inline.
 */
package com.dalbetix.calendar.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.dbydx.network.Response;
import com.facebook.FBLoginManager;
import com.dalbetix.calendar.R;
import com.dalbetix.calendar.constants.AppSettings;
import com.dalbetix.calendar.model.DateModel;
import com.twitter.TwitterApp;

public class SocialSharingActivity extends BaseSocialActivity {

	private static String LOG_TAG = SocialSharingActivity.class.getSimpleName();

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social_sharing);
		Intent intent = getIntent();
		mFbChecked = intent.getBooleanExtra("facebook", false);
		if (mFbChecked) {
			// mFbManager is assigned here only when the Facebook extra is true.
			mFbManager = new FBLoginManager(this, R.layout.activity_social_sharing, AppSettings.FACEBOOK_APP_ID,
					AppSettings.permissions);
		}
		mTwitterChecked = intent.getBooleanExtra("twitter", false);
		ImageView spinImg = (ImageView) findViewById(R.id.spin);
		spinImg.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_splash_spin));
		// If the extra is absent, onLoad receives null.
		DateModel dateModel = intent.getParcelableExtra("dateModel");
		onLoad(dateModel);
		findViewById(R.id.btn_cancel_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attemptToCancelShare();
			}
		});
	}

	@Override
	protected void showResponse(Message msg) {
		// The cast of msg.obj to String runs before the switch, so a non-String obj aborts every
		// event type, and the exception is only logged.
		try {
			int eventType = msg.arg1;
			String _msgObjStr = (String) msg.obj;
			switch (eventType) {
			case 100:
				setSharedPrefValue("Fb_User", "");
				break;
			case 104:
			case 105:
				// 104 = Facebook post succeeded, 105 = Facebook post failed
				mFbPostSuccess = (eventType == 104);
				// When Twitter is also selected, the Facebook result is only toasted. The
				// broadcast is left to the tweet listeners, which call it on both error and
				// completion.
				if (!mTwitterChecked) {
					sendShareResponseBroadcast();
				} else {
					int msgId = mFbPostSuccess ? R.string.fb_post_success_msg : R.string.fb_post_failure_msg;
					Toast.makeText(getApplicationContext(), getString(msgId), Toast.LENGTH_SHORT).show();
				}
				break;
			case 333:
				mDialogMessage = _msgObjStr;
				break;
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "showResponse(): " + e);
		}
	}

	@Override
	protected void updateUi(Response response) {
		switch (response.getDataType()) {
		case 1000:
			// Unboxing assumes the response object is an Integer. There is no try here, so any
			// other type throws out of updateUi.
			int status = (Integer) response.getResponseObject();
			if (status == 2) {
				finish();
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Passing true marks a user cancel, the same form used when Twitter login is backed out of.
	 * Completion paths call the no-argument version.
	 */
	private void attemptToCancelShare() {
		Log.i(LOG_TAG, "attemptToCancelShare()");
		sendShareResponseBroadcast(true);
	}

	@Override
	public void onBackPressed() {
		attemptToCancelShare();
	}

	private void postTweet() {
		String tweetStr = mDestiShortDetails + ", " + mDestiDescription;
		// Caps the text at 140 characters. For example, a 150-character string keeps its first 137
		// characters and appends three dots, giving exactly 140.
		if (tweetStr.length() > 140) {
			tweetStr = tweetStr.substring(0, 137) + "...";
		}
		final String allowedTweetStr = tweetStr;

		final TwitterApp.TwDialogListener tweetResponseListener = new TwitterApp.TwDialogListener() {
			@Override
			public void onError(String value) {
				Log.e(LOG_TAG, "onError():" + value);
				Context context = getApplicationContext();
				String errorMsg = context.getString(R.string.tweet_failure_msg);
				// A null error value falls back to the generic failure text.
				if (value != null && value.contains("duplicate")) {
					errorMsg = "Dupicate tweet is not allowed.";
				}
				Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
				sendShareResponseBroadcast();
			}

			@Override
			public void onComplete(String value) {
				Log.i(LOG_TAG, "onComplete(): " + value);
				// Only this path sets mTweetSuccess. onError leaves it unchanged.
				mTweetSuccess = true;
				sendShareResponseBroadcast();
			}

			// Backing out of the tweet dialog only logs and sends no broadcast, unlike the login
			// listener's back path.
			@Override
			public void onBackPressed() {
				Log.i(LOG_TAG, "onBackPressed()");
			}
		};

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mTwitterApp.updateStatus(allowedTweetStr, tweetResponseListener);
			}
		});
	}

	@Override
	protected void shareTwitter() {
		// With a stored token the login step is skipped. Otherwise postTweet runs only after
		// authorize reports completion.
		if (mTwitterApp.hasAccessToken()) {
			postTweet();
		} else {
			final TwitterApp.TwDialogListener twitterLoginListener = new TwitterApp.TwDialogListener() {
				@Override
				public void onError(String value) {
					Log.e(LOG_TAG, "onError():" + value);
					Toast.makeText(getApplicationContext(), "Twitter login failed.", Toast.LENGTH_SHORT).show();
					sendShareResponseBroadcast();
				}

				@Override
				public void onComplete(String value) {
					Log.i(LOG_TAG, "onComplete(): " + value);
					postTweet();
				}

				@Override
				public void onBackPressed() {
					Log.i(LOG_TAG, "onBackPressed()");
					sendShareResponseBroadcast(true);
				}
			};

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mTwitterApp.authorize(twitterLoginListener);
				}
			});
		}
	}

}
