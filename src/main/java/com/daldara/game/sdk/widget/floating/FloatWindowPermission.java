package com.daldara.game.sdk.widget.floating;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Asks for the overlay ("draw over other apps") permission that the floating button needs. Below
 * Android 6.0 the permission is granted at install, so nothing is asked.
 */
public class FloatWindowPermission {

    private static FloatWindowPermission sInstance;
    private FloatingDialog mFloatingDialog;

    private FloatWindowPermission() {
    }

    public static synchronized FloatWindowPermission getInstance() {
        if (sInstance == null) {
            sInstance = new FloatWindowPermission();
        }
        return sInstance;
    }

    /**
     * Shows FloatingDialog when the overlay permission is missing: cancel closes it, the settings
     * button opens this app's overlay permission screen and closes it.
     */
    public void checkFloatWindowPermission(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity)) {
            return;
        }
        // A dialog left showing by an activity that is gone does not stop this one asking.
        if (mFloatingDialog != null && mFloatingDialog.isShowing() && mFloatingDialog.getOwnerActivity() == activity) {
            return;
        }
        final FloatingDialog dialog = new FloatingDialog(activity, new FloatingDialog.OnFloatingDialogListener() {
            @Override
            public void floatingSettingType(int settingType) {
                if (settingType == FloatingDialog.FLOATING_SETTING_TYPE_COMMIT) {
                    openOverlaySettings(activity);
                }
                if (mFloatingDialog != null) {
                    mFloatingDialog.dismiss();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (mFloatingDialog == dialog) {
                    mFloatingDialog = null;
                }
            }
        });
        dialog.setOwnerActivity(activity);
        mFloatingDialog = dialog;
        dialog.show();
    }

    private void openOverlaySettings(Activity activity) {
        Uri packageUri = Uri.parse("package:" + activity.getPackageName());
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageUri));
    }
}
