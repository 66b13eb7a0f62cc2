/*
 * Shows the SDK's splash screen. When the splash ends, it starts the game activity named in the
 * app's JumpGameActivity meta-data and then finishes.
 */
package com.daldara.game.sdk.platform.quick;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.quicksdk.QuickSdkSplashActivity;

public class SplashActivity extends QuickSdkSplashActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When started on top of an existing task, for example on a relaunch from the launcher, it
        // closes at once instead of showing a second splash.
        if (!isTaskRoot()) {
            finish();
        }
    }

    @Override
    public void onSplashStop() {
        jump();
    }

    private void jump() {
        String jumpGameActivity = "";
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            //获取key
            Object value = appInfo.metaData == null ? null : appInfo.metaData.get("JumpGameActivity");
            // Missing meta-data and a missing key both give the empty string.
            jumpGameActivity = value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("SplashActivity", "PackageManager.NameNotFoundException");
        }
        // A class name that fails to load is only logged, but the splash still finishes. An empty
        // name keeps the splash open and shows a centered toast.
        if (!TextUtils.isEmpty(jumpGameActivity)) {
            try {
                Class<?> activityClass = Class.forName(jumpGameActivity);
                startActivity(new Intent(SplashActivity.this, activityClass));
            } catch (ClassNotFoundException e) {
                Log.d("SplashActivity", "ClassNotFoundException");
            }
            finish();
        } else {
            Toast toast = Toast.makeText(this, "JumpGameActivity不能为空", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
        }
    }

    @Override
    public int getBackgroundColor() {
        return 0;
    }
}
