/*
 * Writes info-level log lines under the BelvaZo tag; a null message prints "null".
 */
package com.belvazo.msdk;

import android.util.Log;

/**
 * 框架基础：日志
 */
public class BaseBelvaZoCore {

    public static final String TAG = "BelvaZo";

    public static void sendLog(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
