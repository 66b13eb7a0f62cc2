/*
 * Keeps device-wide SDK settings in the private preferences file ll_sdk_settings, apart from the
 * user session. Day-limited prompts store today's date as yyyy-MM-dd text and compare it with the
 * current date. A prompt therefore counts as shown only until the local date changes.
 */
package com.daldara.game.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's device-wide settings in SharedPreferences: device id, splash image URLs and the
 * once-a-day prompts.
 */
public class UtilSharedPreferences {

    private static final String PREFS_NAME = "ll_sdk_settings";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_SPLASH_P = "splash_p";
    private static final String KEY_SPLASH_H = "splash_h";
    private static final String KEY_FLOAT_PERMISSION_DAY = "float_permission_day";
    private static final String KEY_IDENTIFY_NOTIFY_DAY = "identify_notify_day_";
    private SharedPreferences mPreferences;

    private UtilSharedPreferences(Context context) {
        // The application context is used, so an activity passed in is not held here.
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** A light view of the app's preferences; every call reads and writes the same file. */
    public static UtilSharedPreferences getInstance(Context context) {
        return new UtilSharedPreferences(context);
    }

    public String getDeviceId() {
        return mPreferences.getString(KEY_DEVICE_ID, "");
    }

    public void savaDeviceId(Context context, String deviceId) {
        mPreferences.edit().putString(KEY_DEVICE_ID, deviceId).apply();
    }

    public String getSplashPicUrl(boolean portrait) {
        // Portrait picks splash_p and landscape picks splash_h. It is empty when no URL was saved.
        return mPreferences.getString(portrait ? KEY_SPLASH_P : KEY_SPLASH_H, "");
    }

    public void setSplashPicUrl(boolean portrait, String url) {
        mPreferences.edit().putString(portrait ? KEY_SPLASH_P : KEY_SPLASH_H, url).apply();
    }

    /** True when the overlay permission prompt was already shown today. */
    public boolean getDayFloatPermissionShow() {
        // This is a plain string compare. A value saved on an earlier day no longer matches, so
        // the result turns false once the local date changes.
        return today().equals(mPreferences.getString(KEY_FLOAT_PERMISSION_DAY, ""));
    }

    public void saveDayFloatPermissionShow() {
        mPreferences.edit().putString(KEY_FLOAT_PERMISSION_DAY, today()).apply();
    }

    public void saveDayIdentifyNotify(String account) {
        // Each account has its own key: account abc writes identify_notify_day_abc, so one
        // account's day does not mark another's.
        mPreferences.edit().putString(KEY_IDENTIFY_NOTIFY_DAY + account, today()).apply();
    }

    private String today() {
        // Locale.US keeps the digits the same whatever the device language, so saved and fresh
        // values compare equal. A new formatter is made on each call, so no SimpleDateFormat is
        // shared between threads.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
