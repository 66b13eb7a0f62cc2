package com.quicksdk;

/* STAND-IN for QuickSDK's callback of Extend functions; see QuickSDK. */
public abstract class BaseCallBack {

    public abstract void onSuccess(Object... args);

    public abstract void onFailed(Object... args);
}
