/*
 * Each method opens the named file in private mode and reads one key, falling back to the caller's
 * default when the key is absent, or writes one key.
 */
package com.dbydx.persistence;

import android.content.Context;

/**
 * Reads and writes single values in a named preferences file.
 */
public class SharedPrefsUtils {

	public static boolean getSharedPrefBoolean(Context pContext, String pFile, String pKey,
			boolean pDefault) {
		return pContext.getSharedPreferences(pFile, Context.MODE_PRIVATE).getBoolean(pKey, pDefault);
	}

	public static void setSharedPrefBoolean(Context pContext, String pFile, String pKey,
			boolean pValue) {
		// commit writes to disk before returning, blocking the calling thread; its boolean result
		// is dropped.
		pContext.getSharedPreferences(pFile, Context.MODE_PRIVATE).edit().putBoolean(pKey, pValue)
				.commit();
	}

	public static String getSharedPrefString(Context pContext, String pFile, String pKey,
			String pDefault) {
		return pContext.getSharedPreferences(pFile, Context.MODE_PRIVATE).getString(pKey, pDefault);
	}

	public static void setSharedPrefString(Context pContext, String pFile, String pKey,
			String pValue) {
		pContext.getSharedPreferences(pFile, Context.MODE_PRIVATE).edit().putString(pKey, pValue)
				.commit();
	}
}
