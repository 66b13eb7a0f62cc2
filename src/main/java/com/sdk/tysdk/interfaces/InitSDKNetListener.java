package com.sdk.tysdk.interfaces;

/** The server init status: 1 accepted, 2 update required. */
public interface InitSDKNetListener {
    void onStatusChanged(int status);
}
