/*
 * Base class between the game and one channel. The game calls the public methods, which store a
 * listener, do nothing unless overridden, or hand off to the abstract initPlatform, loginPlatform
 * and payPlatform that a channel supplies. pay first places an order with the framework server
 * through the RequestManager, and calls payPlatform only with the moid and data it returns.
 * Channel login results go through loginSuccessCallBack, which saves the token that later order
 * requests send.
 */
package com.belvazo.msdk.api.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belvazo.msdk.BaseBelvaZoCore;
import com.belvazo.msdk.api.InitBean;
import com.belvazo.msdk.api.MRequestCallBack;
import com.belvazo.msdk.api.MultiSDKUtils;
import com.belvazo.msdk.api.SQResultListener;
import com.belvazo.msdk.request.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 渠道平台基类：游戏调用公开方法，渠道实现 initPlatform / loginPlatform / payPlatform
 */
public abstract class Platform {

    protected Context context;
    protected InitBean init;
    protected SQResultListener initListener;
    protected SQResultListener back2GameListener;
    protected SQResultListener switchAccountListener;
    protected boolean verifyingLogin;
    /**
     * Sent with every order as pdata; it stays null unless a subclass sets it.
     */
    protected String pdata;
    protected RequestManager requestManager;

    public Platform(Context context, InitBean init, SQResultListener initListener) {
        this.context = context;
        this.init = init;
        this.initListener = initListener;
        this.requestManager = new RequestManager(context);
        // initPlatform runs inside this constructor, before any subclass field initialisers or
        // constructor body, so it can rely only on the fields assigned above.
        initPlatform();
    }

    protected abstract void initPlatform();

    protected abstract void loginPlatform(SQResultListener loginListener);

    protected abstract void payPlatform(Context context, String doid, String dpt, String dcn, String dsid, String dsname,
                                        String dext, String drid, String drname, int drlevel, float dmoney, int dradio,
                                        String moid, String data, SQResultListener payListener);

    public void login(Context context, SQResultListener loginListener) {
        // The context argument is not passed on; loginPlatform gets only the listener.
        loginPlatform(loginListener);
    }

    /** 退出游戏 */
    public void logout(Context context, SQResultListener exitListener) {
    }

    public void changeAccount(Context context, SQResultListener switchAccountListener) {
        // Only stores the listener for a subclass to use; nothing is requested here.
        this.switchAccountListener = switchAccountListener;
    }

    /** 渠道注销后回到游戏的回调 */
    public void setBack2GameListener(SQResultListener back2GameListener) {
        this.back2GameListener = back2GameListener;
    }

    /** 框架下单（订单字段 + pdata）→ payPlatform(..., moid, data) */
    public void pay(final Context context, final String doid, final String dpt, final String dcn, final String dsid,
                    final String dsname, final String dext, final String drid, final String drname, final int drlevel,
                    final float dmoney, final int dradio, final SQResultListener payListener) {
        Map<String, String> order = new HashMap<>();
        order.put("doid", doid);
        order.put("dpt", dpt);
        order.put("dcn", dcn);
        order.put("dsid", dsid);
        order.put("dsname", dsname);
        order.put("dext", dext);
        order.put("drid", drid);
        order.put("drname", drname);
        order.put("drlevel", String.valueOf(drlevel));
        // Numbers become strings here: dmoney 6f gives "6.0" and drlevel 10 gives "10".
        order.put("dmoney", String.valueOf(dmoney));
        order.put("dradio", String.valueOf(dradio));
        order.put("pdata", pdata);
        requestManager.orderRequest(order, new MRequestCallBack() {
            @Override
            public void onRequestSuccess(String result) {
                try {
                    JSONObject data = new JSONObject(result).getJSONObject("data");
                    // moid is required, so a reply without it fails with the parse-error callback.
                    // A missing data field gives "" to payPlatform.
                    payPlatform(context, doid, dpt, dcn, dsid, dsname, dext, drid, drname, drlevel, dmoney, dradio,
                            data.getString("moid"), data.optString("data"), payListener);
                } catch (JSONException e) {
                    payListener.onFailture(-1, "下单数据解析错误");
                }
            }

            @Override
            public void onRequestError(String errorMsg) {
                // Network failures and replies whose state is not 1 both reach the game as code -1
                // with the error message.
                payListener.onFailture(-1, errorMsg);
            }
        });
    }

    protected String mapToJson(Map<String, String> map) {
        return new JSONObject(map).toString();
    }

    /** 验证回复 data{token, uname, scut} → 保存 → onSuccess(Bundle token, username) */
    protected void loginSuccessCallBack(String result, SQResultListener loginListener) {
        try {
            // token and uname are required and scut is optional. The values are saved before
            // onSuccess, so a pay started from that callback already sends the new token.
            JSONObject data = new JSONObject(result).getJSONObject("data");
            String token = data.getString("token");
            String username = data.getString("uname");
            MultiSDKUtils.saveLoginInfo(context, token, username, data.optString("scut"));
            Bundle bundle = new Bundle();
            bundle.putString("token", token);
            bundle.putString("username", username);
            loginListener.onSuccess(bundle);
        } catch (JSONException e) {
            BaseBelvaZoCore.sendLog("登录数据解析错误 " + result);
            loginListener.onFailture(-1, "登录数据解析错误");
        }
    }

    public void creatRoleInfo(HashMap<String, String> roleInfo) {
    }

    public void upgradeRoleInfo(HashMap<String, String> roleInfo) {
    }

    public void submitRoleInfo(HashMap<String, String> roleInfo) {
    }

    /**
     * The lifecycle hooks are empty here, so activities can forward every event whether or not the
     * channel uses it.
     */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onRestart() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
