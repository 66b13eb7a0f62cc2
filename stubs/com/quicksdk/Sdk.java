package com.quicksdk;

/* STAND-IN for QuickSDK's Sdk entry (init, exit, lifecycle); see QuickSDK for what the stand-in does. */

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Sdk {

    private static final Sdk INSTANCE = new Sdk();
    private final List<String> lifecycleCalls = new ArrayList<>();
    private String nextInitFailure;

    public static Sdk getInstance() {
        return INSTANCE;
    }

    /** Succeeds for a non-empty product code and key, fails otherwise. */
    public void init(Activity activity, final String productCode, final String productKey) {
        final QuickSDK sdk = QuickSDK.getInstance();
        final String failure = TextUtils.isEmpty(productCode) || TextUtils.isEmpty(productKey)
                ? "productCode或productKey为空" : nextInitFailure;
        nextInitFailure = null;
        QuickSDK.post(() -> {
            if (failure == null) {
                sdk.initNotifier.onSuccess();
            } else {
                sdk.initNotifier.onFailed(failure, "init");
            }
        });
    }

    /** Test hook: the next init fails with this message (as when the channel's server is down). */
    public void failNextInit(String message) {
        nextInitFailure = message;
    }

    /** The user confirms the channel's exit dialog. */
    public void exit(Activity activity) {
        QuickSDK.post(() -> QuickSDK.getInstance().exitNotifier.onSuccess());
    }

    /** The lifecycle calls received so far, by name (test hook; a test may clear it). */
    public List<String> lifecycleCalls() {
        return lifecycleCalls;
    }

    public void onCreate(Activity activity) {
        lifecycleCalls.add("onCreate");
    }

    public void onStart(Activity activity) {
        lifecycleCalls.add("onStart");
    }

    public void onResume(Activity activity) {
        lifecycleCalls.add("onResume");
    }

    public void onRestart(Activity activity) {
        lifecycleCalls.add("onRestart");
    }

    public void onPause(Activity activity) {
        lifecycleCalls.add("onPause");
    }

    public void onStop(Activity activity) {
        lifecycleCalls.add("onStop");
    }

    public void onDestroy(Activity activity) {
        lifecycleCalls.add("onDestroy");
    }

    public void onNewIntent(Intent intent) {
        lifecycleCalls.add("onNewIntent");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        lifecycleCalls.add("onActivityResult");
    }
}
