/*
 * Receives a framework request's result: the full reply text on success, or an error message.
 */
package com.belvazo.msdk.api;

public interface MRequestCallBack {

    void onRequestSuccess(String result);

    void onRequestError(String errorMsg);
}
