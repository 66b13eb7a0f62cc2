package com.daldara.game.sdk.util;

import android.content.Context;
import android.util.Log;

import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.widget.WaitingDialog;

public class DaldaRaProgress {
    private static WaitingDialog waitingDialog;
    private static DaldaRaProgress daldaRaProgress;
    private static Context context;

    /**
     * Each call replaces the stored context, but the dialog is built only on the first call, so it
     * stays tied to the context passed then.
     */
    public synchronized static DaldaRaProgress getInstance(Context context) {
        DaldaRaProgress.context = context;
        if (daldaRaProgress == null) {
            daldaRaProgress = new DaldaRaProgress();
            waitingDialog = new WaitingDialog(DaldaRaProgress.context);
        }

        return daldaRaProgress;
    }

    public void dissmissProgress() {
        try {
            if (waitingDialog != null && waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e(SdkManager.DaldaRaSdkTag, "Excp DaldaRaProgress dissmissProgress() " + e.toString());
        }
    }

    public void showProgress(String text) {
        try {
            // The dialog is rebuilt only if the field is null, reusing the most recently stored
            // context.
            if (waitingDialog == null) {
                waitingDialog = new WaitingDialog(DaldaRaProgress.context);
            }

            waitingDialog.setText(text);
            if (!waitingDialog.isShowing()) {
                waitingDialog.show();
            }
        } catch (Exception e) {
            Log.e(SdkManager.DaldaRaSdkTag, "Excp DaldaRaProgress showProgress() " + e.toString());
        }
    }
}
