/*
 * Asks the connectivity service for the active network; getActiveNetworkInfo returns null when
 * there is none, which reads as offline just like a network that exists but is not yet connected.
 */
package com.dbydx.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityUtils {

	/**
	 * True when there is an active, connected network.
	 */
	public static boolean isNetworkEnabled(Context pContext) {
		ConnectivityManager manager = (ConnectivityManager) pContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
