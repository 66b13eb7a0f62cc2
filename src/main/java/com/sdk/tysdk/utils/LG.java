package com.sdk.tysdk.utils;

import android.util.Log;

/** The SDK's log: written only when isdebug is on. */
public class LG {
    public static boolean isdebug = false;
    public static boolean pugLog = false;

    public static void e(String tag, String msg) {
        if (isdebug) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
