package com.sdk.tysdk.interfaces;

import com.sdk.tysdk.bean.OnetError;

/** Result of a request: the parsed reply or the server's error. */
public interface NewNetCallBack<T> {
    void onFail(OnetError error);

    void onSuccess(T data);
}
