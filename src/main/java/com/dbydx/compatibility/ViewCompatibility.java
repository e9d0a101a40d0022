/*
 * Reaches View.setLayerType by reflection, so the same code runs where the method or its constants
 * are absent.
 */
package com.dbydx.compatibility;

import android.graphics.Paint;
import android.util.Log;
import android.view.View;

/**
 * Calls View methods that older platforms lack, through reflection.
 */
public class ViewCompatibility {

	/**
	 * Sets the layer type named by a View constant, such as "LAYER_TYPE_SOFTWARE"; a platform
	 * without layer types is left as it is.
	 */
	public static void setLayerType(View pView, String pLayerTypeName, Paint pPaint) {
		try {
			// The constant is static, so getInt reads it with a null receiver.
			int layerType = View.class.getField(pLayerTypeName).getInt(null);
			View.class.getMethod("setLayerType", int.class, Paint.class).invoke(pView, layerType,
					pPaint);
		} catch (Exception e) {
			// Any lookup or invocation failure is logged and ignored.
			Log.i("ViewCompatibility", "setLayerType() not available: " + e);
		}
	}
}
