/*
 * Shows a toast at once; pDuration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
 */
package com.dbydx.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void showToast(Context pContext, String pMessage, int pDuration) {
		Toast.makeText(pContext, pMessage, pDuration).show();
	}
}
