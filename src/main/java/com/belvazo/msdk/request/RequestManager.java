/*
 * Posts form parameters to the framework server and turns the reply into one of two callbacks. A
 * state of 1 passes the whole reply text to onRequestSuccess; anything else passes the msg field
 * to onRequestError. Each request starts from commonParams, so game, device, version and time
 * fields go with every call. The optional progress dialog is dismissed on both the reply path and
 * the error path.
 */
package com.belvazo.msdk.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.belvazo.msdk.BaseBelvaZoCore;
import com.belvazo.msdk.api.MRequestCallBack;
import com.belvazo.msdk.api.MultiSDKUtils;
import com.sdk.sq.net.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 框架服务器请求（所有地址在此）。回复 state==1 → onRequestSuccess(回复文本)，否则 onRequestError(msg)
 */
public class RequestManager {

    public static final String MSDK_URL = "http://msdk.sdk.example";
    /** 渠道登录 token 验证 */
    public static final String VERIFY_TOKEN_URL = MSDK_URL + "/msdk/verifyToken";
    /** 框架下单 */
    public static final String ORDER_URL = MSDK_URL + "/msdk/order";

    private final Context context;

    public RequestManager(Context context) {
        this.context = context;
    }

    /**
     * @param data  渠道登录结果（JSON）
     * @param token 渠道 token
     */
    public void verifyTokenRequst(String data, String token, MRequestCallBack callBack, boolean showProgress) {
        Map<String, String> params = commonParams();
        params.put("data", data);
        params.put("token", token);
        post(VERIFY_TOKEN_URL, params, callBack, showProgress);
    }

    /** 下单：游戏订单字段 + 框架 token */
    public void orderRequest(Map<String, String> order, MRequestCallBack callBack) {
        Map<String, String> params = commonParams();
        // Order fields are added after the common ones and the saved token last. A same-named key
        // in order therefore replaces a common value, and the token always wins.
        params.putAll(order);
        params.put("token", MultiSDKUtils.getToken(context));
        post(ORDER_URL, params, callBack, true);
    }

    private Map<String, String> commonParams() {
        Map<String, String> params = new HashMap<>();
        params.put("gid", MultiSDKUtils.getGID(context));
        params.put("pid", MultiSDKUtils.getPID(context));
        params.put("refer", MultiSDKUtils.getRefer(context));
        params.put("dev", MultiSDKUtils.getDevID(context));
        params.put("version", MultiSDKUtils.getVersionName(context));
        // Seconds since the epoch: for example, 1700000000123 ms becomes "1700000000".
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        return params;
    }

    private void post(String url, Map<String, String> params, final MRequestCallBack callBack, boolean showProgress) {
        BaseBelvaZoCore.sendLog("request: " + url + ", " + params);
        // The dialog is shown only for an Activity context, since a dialog needs an activity
        // window; other contexts post without one.
        final ProgressDialog progress = showProgress && context instanceof Activity
                ? ProgressDialog.show(context, null, "加载中...") : null;
        HttpUtil.post(url, params, null, response -> {
            dismiss(progress);
            BaseBelvaZoCore.sendLog("response: " + response);
            try {
                JSONObject o = new JSONObject(response);
                if (o.optInt("state") == 1) {
                    callBack.onRequestSuccess(response);
                } else {
                    // A reply without state reads as 0 and counts as an error; a missing msg gives
                    // "".
                    callBack.onRequestError(o.optString("msg"));
                }
            } catch (JSONException e) {
                callBack.onRequestError("数据解析错误");
            }
        }, error -> {
            dismiss(progress);
            callBack.onRequestError(error.getMessage());
        });
    }

    private static void dismiss(ProgressDialog progress) {
        // Skips a dialog that was never created or is no longer showing.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }
}
