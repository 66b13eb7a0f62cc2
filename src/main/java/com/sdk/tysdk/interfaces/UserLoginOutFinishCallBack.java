package com.sdk.tysdk.interfaces;

import android.app.Activity;

/** Logout confirmed: the game returns the activity to finish before the process ends. */
public interface UserLoginOutFinishCallBack {
    Activity LoginOut();
}
