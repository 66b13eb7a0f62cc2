/*
 * Float-window click handler that posts an OpenUIRun for the stored activity to the main looper on
 * each click, so the SDK screen opens on the UI thread whichever thread reports the click.
 */
package com.sdk.tysdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.sdk.tysdk.interfaces.OnFloatViewClickListener;
import com.sdk.tysdk.run.OpenUIRun;

class OpenUIClickListener implements OnFloatViewClickListener {
    final TYSDKManager manager;
    final Activity activity;

    OpenUIClickListener(TYSDKManager manager, Activity activity) {

        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void onClick() {
        new Handler(Looper.getMainLooper()).post(new OpenUIRun(activity));
    }
}
