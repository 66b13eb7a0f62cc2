package com.daldara.game.sdk.task;

/**
 * Result of an SDK request: onSuccess or onError, then onFinish.
 */
public interface DataCallBack<T> {

    void onSuccess(T data);

    void onError(String msg);

    void onFinish();
}
