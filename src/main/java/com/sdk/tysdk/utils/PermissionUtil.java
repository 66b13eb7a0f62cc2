package com.sdk.tysdk.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/** The storage permission the SDK keeps its data with. */
public class PermissionUtil {
    private static final String[] STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    public static boolean canREAD_WRITE(Activity activity) {
        if (activity == null) {
            return false;
        }
        for (String p : STORAGE) {
            if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Asks for storage access (the answer comes to the activity's onRequestPermissionsResult). */
    public static void requestPermissions_EXTERNAL_STORAGE(Activity activity, int requestCode) {
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !canREAD_WRITE(activity)) {
            activity.requestPermissions(STORAGE, requestCode);
        }
    }
}
