/*
 * Logs the user out of Facebook when created: it reads an access token saved in the private
 * preferences named by the app ID, and if one exists and its session is valid, asks FBLoginManager
 * to log out. The activity closes only when logoutSuccess is called; the other listener callbacks
 * and updateUi do nothing.
 */
package com.facebook;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import com.dbydx.network.Response;
import com.dalbetix.calendar.R;
import com.dalbetix.calendar.constants.AppSettings;
import com.dalbetix.calendar.ui.activity.BaseSocialActivity;

public class IntentResult extends BaseSocialActivity implements LoginListener {
	Button logout;
	ProgressDialog waitspinner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 FBLoginManager fbManager = new FBLoginManager(this,
				 R.layout.activity_social_sharing, AppSettings.FACEBOOK_APP_ID,
				  AppSettings.permissions);

		// The preferences file is named by the app ID, so the token is looked up per app; a
		// missing token yields the empty-string default.
		SharedPreferences savedSession = getSharedPreferences(fbManager.getAppID(),
				Context.MODE_PRIVATE);
		String accessToken = savedSession.getString("accessToken", "");
		
		//To check whether the access token has already been saved or not
		if(!accessToken.equals(""))
		{
			Facebook facebook = new Facebook(fbManager, fbManager.getAppID(), accessToken);
			// A saved token whose session is not valid shows no message and leaves the activity
			// open.
			if (facebook.sessionIsValid()) {
				try {
					fbManager.logout(facebook);
				} catch (EasyFacebookError e) {
					Toast.makeText(this, "Error in logging out",
							Toast.LENGTH_LONG).show();
				}
		
			}
		}
		else
		{
			Toast.makeText(this, "No Access token,Please login again",
					Toast.LENGTH_LONG).show();
		}

	}

	 @Override
	 protected void updateUi(Response result) { }

	@Override
	public void loginSuccess(Facebook facebook) {
	}

	@Override
	public void loginFail() {
	}

	@Override
	public void logoutSuccess() {
		Toast.makeText(this, "Logout Done", Toast.LENGTH_LONG).show();
		finish();
	}
	
}
