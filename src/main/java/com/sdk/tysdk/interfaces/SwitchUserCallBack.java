package com.sdk.tysdk.interfaces;

/** Told when the user switched account from the user centre (set by switchUser). */
public interface SwitchUserCallBack {
    void onSwitchUser();
}
