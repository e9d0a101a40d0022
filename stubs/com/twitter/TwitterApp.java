// Stand-in for the Twitter client: a plain dialog asks for the account name; no Twitter service is
// contacted; tweets are kept in memory.
package com.twitter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

/**
 * Signs the user in to Twitter and tweets. The access token is saved in the preferences.
 */
public class TwitterApp {

	/** Every status tweeted, oldest first. */
	public static final List<String> TWEETS = new ArrayList<String>();

	private final Activity mActivity;
	private final SharedPreferences mSession;

	public interface TwDialogListener {
		public void onComplete(String pValue);

		public void onError(String pValue);

		public void onBackPressed();
	}

	public TwitterApp(Activity pActivity) {
		mActivity = pActivity;
		mSession = pActivity.getSharedPreferences("twitter_session", Context.MODE_PRIVATE);
	}

	public boolean hasAccessToken() {
		return mSession.contains("accessToken");
	}

	public void resetAccessToken() {
		mSession.edit().clear().commit();
	}

	public String getUsername() {
		return mSession.getString("username", "");
	}

	/**
	 * Asks for the account name. Log in saves a token and calls onComplete with the name; an empty
	 * name calls onError; Cancel or back call onBackPressed.
	 */
	public void authorize(final TwDialogListener pListener) {
		final EditText name = new EditText(mActivity);
		name.setId(android.R.id.edit);
		new AlertDialog.Builder(mActivity).setTitle("Twitter").setMessage("Account name").setView(name)
				.setPositiveButton("Log in", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface pDialog, int pWhich) {
						String userName = name.getText().toString().trim();
						if (userName.length() == 0) {
							pListener.onError("An account name is needed.");
							return;
						}
						mSession.edit().putString("accessToken", UUID.randomUUID().toString())
								.putString("username", userName).commit();
						pListener.onComplete(userName);
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface pDialog, int pWhich) {
						pDialog.cancel();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface pDialog) {
						pListener.onBackPressed();
					}
				}).show();
	}

	/**
	 * Tweets pStatus; a status already tweeted is refused as a duplicate.
	 */
	public void updateStatus(String pStatus, TwDialogListener pListener) {
		if (TWEETS.contains(pStatus)) {
			pListener.onError("Status is a duplicate.");
		} else {
			TWEETS.add(pStatus);
			pListener.onComplete(pStatus);
		}
	}
}
