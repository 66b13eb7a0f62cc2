/*
 * Checks runtime permissions and, when any is missing, starts PermissionActivity to ask. The
 * listener is kept in a static field until that activity calls onResult. Only one request is held
 * at a time: a second check before the first answer replaces the kept listener.
 */
package com.daldara.game.sdk.util.permissiondispatcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Checks runtime permissions and, when one is missing, asks Android for them through
 * PermissionActivity, then tells the listener whether all were granted.
 */
public class CheckPermission {

    private static PermissionListener mPendingListener;
    private Context mContext;

    private CheckPermission(Context context) {
        mContext = context;
    }

    public static CheckPermission instance(Context context) {
        return new CheckPermission(context);
    }

    public void check(PermissionItem item, PermissionListener listener) {
        // Below Android 6.0 permissions are granted at install. In that case, or when all are
        // already granted, the listener is told at once on the calling thread and no activity
        // starts.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || isGranted(mContext, item.getPermissions())) {
            listener.permissionGranted();
            return;
        }
        // The listener is stored statically because PermissionActivity reaches it through
        // onResult, not through this instance.
        mPendingListener = listener;
        Intent intent = new Intent(mContext, PermissionActivity.class);
        intent.putExtra(PermissionActivity.KEY_PERMISSIONS, item.getPermissions());
        if (!(mContext instanceof Activity)) {
            // Starting an activity from a non-activity context, such as the application, needs the
            // new-task flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }

    /**
     * Returns false at the first permission not granted. An empty array counts as granted.
     */
    static boolean isGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    static void onResult(boolean granted) {
        // The field is cleared before the call, so a repeated result finds null and is ignored.
        PermissionListener listener = mPendingListener;
        mPendingListener = null;
        if (listener == null) {
            return;
        }
        if (granted) {
            listener.permissionGranted();
        } else {
            listener.permissionDenied();
        }
    }
}
