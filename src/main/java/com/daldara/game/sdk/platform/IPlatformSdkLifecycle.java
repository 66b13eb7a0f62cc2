/*
 * Hooks an adapter receives for the host Activity's lifecycle, back presses, new intents, activity
 * results and permission results. Each method takes the activity first, mirroring the Android
 * callback of the same name.
 */
package com.daldara.game.sdk.platform;

import android.app.Activity;
import android.content.Intent;

public interface IPlatformSdkLifecycle {

    void onCreate(Activity mActivity, Intent intent);

    void onStart(Activity mActivity);

    void onResume(Activity mActivity);

    void onRestart(Activity mActivity);

    void onPause(Activity mActivity);

    void onStop(Activity mActivity);

    void onDestroy(Activity mActivity);

    void onBackPressed(Activity mActivity);

    void onNewIntent(Activity mActivity, Intent intent);

    void onActivityResult(Activity mActivity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity mActivity, int requestCode, String[] permissions, int[] grantResults);
}
