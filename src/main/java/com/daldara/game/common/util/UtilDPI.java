package com.daldara.game.common.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * dp to pixel conversion and screen size.
 */

public class UtilDPI {

	/**
	 * Converts dp to pixels.
	 */
	public static int getInt(Context context, int dp) {
		return dip2px(context, dp);
	}

	/**
	 * Converts dp to pixels, rounded to the nearest pixel.
	 */
	public static int dip2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	/**
	 * Returns the short side of the screen in pixels, whatever the current orientation.
	 */
	public static int getScreenWidth(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return Math.min(metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * Returns the long side of the screen in pixels, whatever the current orientation.
	 */
	public static int getScreenHeight(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return Math.max(metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * Returns the size in sp, the unit TextView.setTextSize(float) takes, so the caller's value is
	 * scaled once by TextView itself.
	 */
	public static float getTextSize(Context context, int size) {
		return size;
	}
}
