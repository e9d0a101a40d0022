package com.dalbetix.calendar.constants;

/**
 * App-wide settings.
 */
public class AppSettings {

	/** The app's ID with Facebook; it also names the preferences file of the saved session. */
	public static final String FACEBOOK_APP_ID = "calendar_facebook_app";

	/** What the app asks Facebook for: posting the day to the user's wall. */
	public static final String[] permissions = { "publish_stream" };

	/** Base address of the app's server; the default names this machine. */
	public static String SERVER_BASE_URL = "http://localhost:8089/";
}
