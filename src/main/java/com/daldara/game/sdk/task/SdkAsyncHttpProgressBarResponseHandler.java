package com.daldara.game.sdk.task;

import android.app.Activity;

import com.daldara.game.sdk.util.Utils;

import java.util.Map;

/**
 * Request callback for a screen: the caller shows Utils' waiting dialog before posting, this
 * handler closes it when the request ends and tells the user when the network failed.
 */
public abstract class SdkAsyncHttpProgressBarResponseHandler extends SdkAsyncHttpResponseHandler {

    protected Activity mActivity;

    public SdkAsyncHttpProgressBarResponseHandler(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onFailure(int statusCode, Map<String, String> headers, byte[] responseBody, Throwable error) {
        if (mActivity != null && !mActivity.isFinishing()) {
            Utils.getInstance().toast(mActivity, "网络连接失败，请稍后重试");
        }
    }

    @Override
    public void onFinish() {
        Utils.getInstance().dissmissProgress();
    }
}
