// Stand-in for the Facebook client library's login manager: a plain dialog asks for the account
// name; no Facebook service is contacted.
package com.facebook;

import java.util.UUID;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

/**
 * Logs the user of an activity (its LoginListener) in and out. The session is saved in the
 * preferences named by the app ID.
 */
public class FBLoginManager {

	private static final long SESSION_MILLIS = 60L * 24 * 60 * 60 * 1000;

	private final Activity mActivity;
	private final String mAppId;

	/**
	 * This stub ignores pLayoutId and pPermissions; the real manager shows that layout during
	 * login and asks Facebook for those permissions.
	 */
	public FBLoginManager(Activity pActivity, int pLayoutId, String pAppId, String[] pPermissions) {
		mActivity = pActivity;
		mAppId = pAppId;
	}

	public String getAppID() {
		return mAppId;
	}

	SharedPreferences getSession() {
		return mActivity.getSharedPreferences(mAppId, Context.MODE_PRIVATE);
	}

	/**
	 * Asks for the account name. Log in saves a new session and hands it to loginSuccess; Cancel,
	 * back or an empty name call loginFail.
	 */
	public void login() {
		final LoginListener listener = (LoginListener) mActivity;
		final EditText name = new EditText(mActivity);
		name.setId(android.R.id.edit);
		new AlertDialog.Builder(mActivity).setTitle("Facebook").setMessage("Account name").setView(name)
				.setPositiveButton("Log in", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface pDialog, int pWhich) {
						String userName = name.getText().toString().trim();
						if (userName.length() == 0) {
							listener.loginFail();
							return;
						}
						String accessToken = UUID.randomUUID().toString();
						getSession().edit().putString("accessToken", accessToken).putString("username", userName)
								.putString("expireTime", String.valueOf(System.currentTimeMillis() + SESSION_MILLIS))
								.commit();
						listener.loginSuccess(new Facebook(FBLoginManager.this, mAppId, accessToken));
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface pDialog, int pWhich) {
						pDialog.cancel();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface pDialog) {
						listener.loginFail();
					}
				}).show();
	}

	/**
	 * Ends the session of pFacebook and calls logoutSuccess.
	 */
	public void logout(Facebook pFacebook) throws EasyFacebookError {
		if (!pFacebook.sessionIsValid()) {
			throw new EasyFacebookError("No session to log out.");
		}
		getSession().edit().clear().commit();
		((LoginListener) mActivity).logoutSuccess();
	}
}
