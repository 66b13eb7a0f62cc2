/*
 * Collects the device and app facts once from an activity and copies them into a request parameter
 * map under fixed keys.
 */
package com.sdk.tysdk.utils;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.Serializable;
import java.util.Map;

/** The device facts sent with every request. */
public class DeviceMsg implements Serializable {
    public final String deviceId;
    public final String model;
    public final String brand;
    public final String osVersion;
    public final String packageName;
    public final String screen;

    public DeviceMsg(Activity activity) {
        String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing Android ID becomes the empty string, so putTo never stores null under device.
        deviceId = id == null ? "" : id;
        model = Build.MODEL;
        brand = Build.BRAND;
        osVersion = Build.VERSION.RELEASE;
        packageName = activity.getPackageName();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Size in pixels as width x height, e.g. "1080x2340"; the two follow the current
        // orientation, so landscape swaps them.
        screen = dm.widthPixels + "x" + dm.heightPixels;
    }

    public void putTo(Map<String, String> params) {
        params.put("device", deviceId);
        params.put("model", model);
        params.put("brand", brand);
        // The release gets a prefix: "13" is sent as "android 13".
        params.put("os", "android " + osVersion);
        params.put("package", packageName);
        params.put("screen", screen);
    }
}
