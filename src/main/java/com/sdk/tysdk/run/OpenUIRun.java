/*
 * Starts TYSDKActivity showing the user centre.
 */
package com.sdk.tysdk.run;

import android.app.Activity;
import android.content.Intent;

import com.sdk.tysdk.ui.TYSDKActivity;

/** Opens the user centre. */
public class OpenUIRun implements Runnable {
    private final Activity activity;

    public OpenUIRun(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity, TYSDKActivity.class);
        // Any page value other than the pay page makes TYSDKActivity open MineFragment, so no
        // order extra is needed.
        intent.putExtra(TYSDKActivity.EXTRA_PAGE, TYSDKActivity.PAGE_MINE);
        activity.startActivity(intent);
    }
}
