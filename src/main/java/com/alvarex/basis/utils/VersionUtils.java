package com.alvarex.basis.utils;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

/**
 * Calls whose form depends on the API level of the device.
 */
public class VersionUtils {

	/**
	 * setBackground exists only from API 16; older devices take setBackgroundDrawable.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public static void SetViewBackground(View view, Drawable background) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(background);
		} else {
			view.setBackgroundDrawable(background);
		}
	}
}
