package com.sdk.tysdk.db.shareprefreneces;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's saved settings: init status, auto (quick) login, the session token. */
public class PreferencesUtils {
    private static final String PREFS = "tysdk_prefs";

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean getInitStatus(Context context) {
        return sp(context).getBoolean("init_status", false);
    }

    public static void setInitStatus(Context context, boolean ok) {
        sp(context).edit().putBoolean("init_status", ok).apply();
    }

    public static boolean getisShowQuikLogin(Context context) {
        return sp(context).getBoolean("quick_login", false);
    }

    public static void setisShowQuikLogin(Context context, boolean show) {
        sp(context).edit().putBoolean("quick_login", show).apply();
    }

    public static String getToken(Context context) {
        return sp(context).getString("token", null);
    }

    public static void setToken(Context context, String token) {
        sp(context).edit().putString("token", token).apply();
    }
}
