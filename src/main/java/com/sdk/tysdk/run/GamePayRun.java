/*
 * Starts TYSDKActivity on its pay page with the order in the intent.
 */
package com.sdk.tysdk.run;

import android.app.Activity;
import android.content.Intent;

import com.sdk.tysdk.bean.TYPayParam;
import com.sdk.tysdk.ui.TYSDKActivity;

/** Opens the pay page for the order. */
public class GamePayRun implements Runnable {
    private final Activity activity;
    private final TYPayParam param;

    public GamePayRun(Activity activity, TYPayParam param) {
        this.activity = activity;
        this.param = param;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity, TYSDKActivity.class);
        intent.putExtra(TYSDKActivity.EXTRA_PAGE, TYSDKActivity.PAGE_PAY);
        // TYSDKActivity reads this back with getSerializableExtra and casts it to TYPayParam, so
        // the order must survive serialization.
        intent.putExtra(TYSDKActivity.EXTRA_PARAM, param);
        activity.startActivity(intent);
    }
}
