/*
 * Application subclass that runs QuickSdk's application setup and then the game SDK's own, logging
 * once both have run.
 */
package com.daldara.game.sdk.platform.quick;

import android.util.Log;

import com.quicksdk.QuickSdkApplication;
import com.daldara.game.sdk.util.DaldaRaApplicationUtils;

public class ChannelApplication extends QuickSdkApplication {

    @Override
    public void onCreate() {
        // The QuickSdk application setup runs before DaldaRaApplicationUtils.onCreate.
        super.onCreate();
        DaldaRaApplicationUtils.onCreate(this);
        Log.i("channelapplication", "QuickSdkApplication");
    }
}
