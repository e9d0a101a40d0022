// Stand-in for the Facebook client library's session: no Facebook service is contacted; posts
// are kept in memory.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

import android.content.SharedPreferences;

/**
 * A Facebook session, valid while its token is the one saved by its FBLoginManager and has not
 * expired.
 */
public class Facebook {

	/** Every message posted, oldest first. */
	public static final List<String> POSTS = new ArrayList<String>();

	private final FBLoginManager mManager;
	private final String mAccessToken;

	public Facebook(FBLoginManager pManager, String pAppId, String pAccessToken) {
		mManager = pManager;
		mAccessToken = pAccessToken;
	}

	public boolean sessionIsValid() {
		SharedPreferences session = mManager.getSession();
		return mAccessToken.length() > 0 && mAccessToken.equals(session.getString("accessToken", ""))
				&& System.currentTimeMillis() < Long.parseLong(session.getString("expireTime", "0"));
	}

	/**
	 * Posts the message to the user's wall.
	 */
	public void post(String pMessage) throws EasyFacebookError {
		if (!sessionIsValid()) {
			throw new EasyFacebookError("The session is not valid.");
		}
		POSTS.add(pMessage);
	}
}
