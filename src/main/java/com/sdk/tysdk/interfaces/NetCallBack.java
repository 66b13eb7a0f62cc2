package com.sdk.tysdk.interfaces;

/** Result of a request whose success and failure carry different types. */
public interface NetCallBack {
    <T> void onInitFail(T obj);

    <T> void onInitSuccess(T obj);
}
