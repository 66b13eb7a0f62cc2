package com.sdk.tysdk.interfaces;

/** The game's init result: called once the server accepts the init. */
public interface InitSDKListener {
    void onSuccess();
}
