package com.daldara.game.sdk.task;

import java.util.Map;

/**
 * Plain request callback whose caller handles both outcomes itself.
 */
public abstract class SdkAsyncHttpStandardResponseHandler extends SdkAsyncHttpResponseHandler {

    @Override
    public abstract void onFailure(int statusCode, Map<String, String> headers, byte[] responseBody, Throwable error);
}
