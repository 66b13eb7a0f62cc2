package com.sdk.tysdk.interfaces;

/** Called when the session expired and the game must go back to its login. */
public interface NeedLogoutCallBack {
    void onLoginOut();
}
