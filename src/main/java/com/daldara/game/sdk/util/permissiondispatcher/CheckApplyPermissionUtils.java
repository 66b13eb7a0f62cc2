/*
 * Checks a set of permissions through CheckPermission and reports the outcome to the caller's
 * PermissionListener. When they are granted, any denial prompt still showing is closed before
 * onPermissionGranted runs. When they are denied, a non-cancelable dialog names the needed
 * permissions, and its button opens this app's system settings page. One static dialog is shared
 * across calls, so repeated denials on the same activity reuse the visible prompt.
 */
package com.daldara.game.sdk.util.permissiondispatcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;

public class CheckApplyPermissionUtils {
    /**
     * The prompt of the last denial. A denial builds a new one unless this one is still showing on
     * the same activity.
     */
    private static AlertDialog checkAndPermissionDialog;
    public static void checkAndPermission(final Activity activity, String[] permissionList, final String permissionsName, final PermissionListener listener){
        PermissionItem permissionItem = new PermissionItem(permissionList);
        CheckPermission.instance(activity).check(permissionItem, new com.daldara.game.sdk.util.permissiondispatcher.PermissionListener() {
            @Override
            public void permissionGranted() {
                Log.d("checkAndPermission", "获取到权限时执行正常业务逻辑--onPermissionGranted()");
                // A prompt left over from an earlier denial is closed here, so that it does not
                // stay on screen after the user has granted access.
                if (checkAndPermissionDialog != null && checkAndPermissionDialog.isShowing()){
                    checkAndPermissionDialog.dismiss();
                }
                listener.onPermissionGranted(activity);

            }
            @Override
            public void permissionDenied() {
                Log.d("checkAndPermission", "权限被拒绝时给用户友好提示--permissionDenied()");
                // A finishing activity cannot host a dialog, so in that case nothing is shown and
                // the listener is not called.
                if(activity != null && !activity.isFinishing()) {
                    // A new prompt is built if none exists, if the last one was closed, or if its
                    // base context is a different activity.
                    if (checkAndPermissionDialog == null || !checkAndPermissionDialog.isShowing()
                            || ((ContextWrapper) checkAndPermissionDialog.getContext()).getBaseContext() != activity){
                        checkAndPermissionDialog = new AlertDialog.Builder(activity).setCancelable(false).setTitle("温馨提示").setMessage("需要\n" + permissionsName+"\n才能正常使用,请在设置中授权！")
                                .setPositiveButton("去授权",null)
                                .show();
                    }
                    // The click handler is attached after show(), because getButton returns null
                    // before that. Handling the click here keeps the dialog open, so it still
                    // blocks the app while the user goes to settings.
                    checkAndPermissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.startActivity(getAppDetailSettingIntent(activity));
                        }
                    });
                    listener.onPermissionDialog(checkAndPermissionDialog);
                }
            }
        });
    }
    private static Intent getAppDetailSettingIntent(Context context) {
        Intent localIntent = new Intent();
        // NEW_TASK is added so that the settings screen opens in a task of its own.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        return localIntent;
    }
    /**
     * The caller gets the shown dialog through onPermissionDialog and can close it when it needs
     * to.
     */
    public interface PermissionListener{
        void onPermissionGranted(Activity activity);
        void onPermissionDialog(AlertDialog dialog);
    }
}
