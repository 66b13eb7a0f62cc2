package com.daldara.game.sdk.task;

import java.util.Map;

/**
 * Callback of a TwitterRestClient request, called on the main thread: onSuccess for every HTTP
 * answer (the status code tells success), onFailure when no answer came, then onFinish.
 */
public abstract class SdkAsyncHttpResponseHandler {

    public abstract void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody);

    public void onFailure(int statusCode, Map<String, String> headers, byte[] responseBody, Throwable error) {
    }

    public void onFinish() {
    }
}
