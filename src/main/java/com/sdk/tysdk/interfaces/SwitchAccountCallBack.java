package com.sdk.tysdk.interfaces;

/** Told when the user switched account from the user centre. */
public interface SwitchAccountCallBack {
    void onSwitchAccount();
}
