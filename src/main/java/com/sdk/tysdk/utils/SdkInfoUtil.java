/*
 * Writes the game's package name, its version name (empty when missing) and its app label into the
 * private tysdk_info preferences under package, gamever and gamename.
 */
package com.sdk.tysdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** Keeps the game's own facts (package, version, name) in the SDK's preferences. */
public class SdkInfoUtil {
    private static final String PREFS = "tysdk_info";

    public static void configAndSavaeData(Activity activity) {
        String version = "";
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            version = info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
            // our own package is always there
        }
        // apply writes to disk in the background; readers in this process see the new values at
        // once.
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("package", activity.getPackageName())
                .putString("gamever", version)
                .putString("gamename", String.valueOf(activity.getApplicationInfo().loadLabel(activity.getPackageManager())))
                .apply();
    }
}
