package com.daldara.game.sdk.platform;

/**
 * Result of a channel SDK call; the codes are those of PlatfromStatusCode.
 */
public interface PlatformCallBackListener {

    void callBack(int code, String data, boolean isShowProgress);
}
