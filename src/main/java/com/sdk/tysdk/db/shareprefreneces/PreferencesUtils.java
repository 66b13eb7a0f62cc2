package com.sdk.tysdk.db.shareprefreneces;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's saved settings: init status, auto (quick) login and its saved account, the session token. */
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

    /** The account of the last login or register, for quick login ("" when none). */
    public static String getAccount(Context context) {
        return sp(context).getString("account", "");
    }

    public static String getPassword(Context context) {
        return sp(context).getString("password", "");
    }

    public static void saveAccount(Context context, String account, String password) {
        sp(context).edit().putString("account", account).putString("password", password).apply();
    }
}
