/*
 * Converts dp to pixels through the display density, e.g. 10 dp at density 1.5 gives 15.0 px, and
 * renders a view into a bitmap without it being on screen.
 */
package com.dbydx.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.View.MeasureSpec;

public class UiUtils {

	public static float getPixels(Context pContext, int pDp) {
		return pDp * pContext.getResources().getDisplayMetrics().density;
	}

	/**
	 * Measures and lays the view out at that size and draws it into a new bitmap.
	 */
	public static Bitmap getBitmapFromView(View pView, int pWidth, int pHeight) {
		// EXACTLY specs force the given size, and layout has to follow before draw, or the view
		// and its children have no bounds to draw into.
		pView.measure(MeasureSpec.makeMeasureSpec(pWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(pHeight, MeasureSpec.EXACTLY));
		pView.layout(0, 0, pWidth, pHeight);
		Bitmap bitmap = Bitmap.createBitmap(pWidth, pHeight, Bitmap.Config.ARGB_8888);
		pView.draw(new Canvas(bitmap));
		return bitmap;
	}
}
