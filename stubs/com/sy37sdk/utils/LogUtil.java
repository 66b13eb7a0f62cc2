/*
 * Stand-in for the com.sy37sdk.utils helpers (an outside library): logging to logcat.
 */
package com.sy37sdk.utils;

import android.util.Log;

public class LogUtil {

    public static void i(String msg) {
        Log.i("sqsdk", String.valueOf(msg));
    }
}
