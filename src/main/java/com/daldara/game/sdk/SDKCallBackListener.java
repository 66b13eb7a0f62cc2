package com.daldara.game.sdk;

/**
 * The game's listener for an SDK call; the codes are those of SDKStatusCode.
 */
public interface SDKCallBackListener {

    void callBack(int code, String msg);
}
