/*
 * Shows a title-less confirmation dialog and passes the confirm click on to a click listener
 * supplied by the caller.
 */
package com.sdk.tysdk.run;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.sdk.tysdk.utils.Ry;

/** The logout confirmation: confirm hands on to the listener, cancel only closes. */
public class LogoutRun implements Runnable {
    private final Activity activity;
    /**
     * Receives the confirm button as its view argument.
     */
    private final View.OnClickListener listener;

    public LogoutRun(Activity activity, View.OnClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Left cancellable by default, so Back or a touch outside closes it like cancel does,
        // without calling the listener.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(Ry.layout.tysdkn_dialog_logout);
        dialog.findViewById(Ry.id.tysdkn_logout_confirm).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismissed before the listener runs, so a listener that ends the activity does
                // not leave the dialog showing on it.
                dialog.dismiss();
                listener.onClick(v);
            }
        });
        dialog.findViewById(Ry.id.tysdkn_logout_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
