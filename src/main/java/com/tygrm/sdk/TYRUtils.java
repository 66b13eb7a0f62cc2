package com.tygrm.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Small helpers of the TY game layer: stored message times, orientation, the game's name.
 */
public class TYRUtils {
    private static final String PREFS = "tygrm_sdk";

    /** The time stored under key (0 when none); above 0 means a new message is waiting. */
    public static long getIsBlockNewMsgTime(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(key, 0L);
    }

    public static boolean isLand(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** The app's label. */
    public static String getGameName(Activity activity) {
        return String.valueOf(activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
    }
}
