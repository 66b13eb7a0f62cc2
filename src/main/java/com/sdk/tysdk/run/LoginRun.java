package com.sdk.tysdk.run;

import android.app.Activity;

import com.sdk.tysdk.interfaces.OnLoginListener;

/** Opens the login screen for the game's login call. */
public class LoginRun implements Runnable {
    private final Activity activity;
    private final OnLoginListener listener;

    public LoginRun(Activity activity, OnLoginListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void run() {
        // TODO(issue 11): the login screen.
    }
}
