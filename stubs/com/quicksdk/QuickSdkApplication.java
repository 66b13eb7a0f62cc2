package com.quicksdk;

/* STAND-IN for QuickSDK's Application base class; the stand-in needs no set-up of its own. */

import android.app.Application;

public class QuickSdkApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
