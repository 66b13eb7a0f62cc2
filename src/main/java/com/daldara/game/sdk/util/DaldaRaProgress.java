/*
 * Keeps one shared waiting dialog for the SDK in static fields, together with the context it was
 * built for. Callers get the singleton through getInstance, which builds a new dialog whenever a
 * different context is passed, then show or dismiss it. Both calls catch and log any exception
 * instead of throwing it.
 */
package com.daldara.game.sdk.util;

import android.content.Context;
import android.util.Log;

import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.widget.WaitingDialog;

public class DaldaRaProgress {
    /**
     * Static, so every caller shares one dialog and the last context set by getInstance.
     */
    private static WaitingDialog waitingDialog;
    private static DaldaRaProgress daldaRaProgress;
    private static Context context;

    /**
     * Each call replaces the stored context; a context other than the last one gets a new dialog,
     * so the dialog is always tied to the screen that asks for it.
     */
    public synchronized static DaldaRaProgress getInstance(Context context) {
        if (DaldaRaProgress.context != context) {
            waitingDialog = new WaitingDialog(context);
        }
        DaldaRaProgress.context = context;
        if (daldaRaProgress == null) {
            daldaRaProgress = new DaldaRaProgress();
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
            // Null only before any getInstance call; the dialog is then built on the stored
            // context, which may itself still be null.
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
