package com.sdk.tysdk.interfaces;

import android.support.v4.app.Fragment;

/** A fragment container: shows a fragment over the current one, or goes back one. */
public interface OnFragJumpListener {
    void onJump(Fragment fragment, String tag, String data);

    void onBack();
}
