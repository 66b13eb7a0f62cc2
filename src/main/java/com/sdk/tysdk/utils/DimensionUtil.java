/*
 * Converts dp to pixels by the screen density, rounded to the nearest pixel: 48dp at density 2.75
 * gives 132.5, truncated to 132.
 */
package com.sdk.tysdk.utils;

import android.content.Context;

public class DimensionUtil {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
