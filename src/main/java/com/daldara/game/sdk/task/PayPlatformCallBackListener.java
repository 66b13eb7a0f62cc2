package com.daldara.game.sdk.task;

/**
 * Result of a payment plug-in call; status 1 is paid.
 */
public interface PayPlatformCallBackListener {

    void callBack(int status, String msg);
}
