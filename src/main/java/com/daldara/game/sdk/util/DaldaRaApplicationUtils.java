package com.daldara.game.sdk.util;

import android.app.Application;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.autosdf.AutoSdkPlugin;

/**
 * App-level start of the SDK, called from the game's Application.onCreate: loads the channel
 * plug-in named in the assets config and lets resources be found before initSDK.
 */
public class DaldaRaApplicationUtils {

    public static void onCreate(Application application) {
        UtilResources.initResourcesContext(application);
        AutoSdkPlugin.getInstance().init(application);
    }
}
