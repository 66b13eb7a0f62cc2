package com.quicksdk;

/*
 * STAND-IN for QuickSDK's Extend (optional channel functions). Function 105 (the channel's
 * real-name / age query) is supported only after a test calls setRealNameAnswer; it answers that
 * JSON, or fails when the answer given is null.
 */

import android.app.Activity;

import org.json.JSONObject;

public class Extend {

    private static final Extend INSTANCE = new Extend();
    private boolean realNameSupported;
    private JSONObject realNameAnswer;

    public static Extend getInstance() {
        return INSTANCE;
    }

    /** Test hook: supported = the channel has function 105; answer = its JSON, null = the query fails. */
    public void setRealNameAnswer(boolean supported, JSONObject answer) {
        realNameSupported = supported;
        realNameAnswer = answer;
    }

    public boolean isFunctionSupported(int funcType) {
        return funcType == 105 && realNameSupported;
    }

    public void callFunctionWithParamsCallBack(Activity activity, int funcType, final BaseCallBack callBack, Object... params) {
        final JSONObject answer = funcType == 105 && realNameSupported ? realNameAnswer : null;
        QuickSDK.post(() -> {
            if (answer != null) {
                callBack.onSuccess(answer);
            } else {
                callBack.onFailed("查询失败");
            }
        });
    }
}
