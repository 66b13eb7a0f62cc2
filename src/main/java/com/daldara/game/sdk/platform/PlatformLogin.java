/*
 * Drives login first through a channel SDK and then through the platform server. platformLogin
 * either opens SDKActivity when login is locked, or asks the channel adapter to log in on the UI
 * thread. The adapter answers through mPlatformCallBackListener, which on success posts the
 * platform name plus the channel's data to /platform/login. A status-1 reply becomes LoginData,
 * which passes through LoginComplete and an optional tips dialog, and is then stored in
 * LoginDataContainer before mOnLoginListener hears LOGIN_SUCCESS. Other outcomes report
 * LOGIN_ERROR or LOGIN_CANCEL to that same listener.
 */
package com.daldara.game.sdk.platform;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.code.impl.MD5Decode;
import com.daldara.game.sdk.SDKCallBackListener;
import com.daldara.game.sdk.SDKStatusCode;
import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpStandardResponseHandler;
import com.daldara.game.sdk.task.liulian.LoginComplete;
import com.daldara.game.sdk.task.liulian.LoginData;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.UserCookies;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.view.user.BindTipsDialog;

import java.util.HashMap;
import java.util.Map;

public class PlatformLogin {

    private Activity mActivity;
    private DaldaRaSdkSetting mBoRanSdkSetting;
    private IPlatformSdk mPlatformSdk;
    private SDKCallBackListener mOnLoginListener;
    private String mPlatform;
    private boolean isAdult = false;

    public PlatformLogin(Activity activity, DaldaRaSdkSetting boRanSdkSetting, IPlatformSdk platformSdk, SDKCallBackListener onLoginListner) {
        this.mActivity = activity;
        this.mBoRanSdkSetting = boRanSdkSetting;
        this.mPlatformSdk = platformSdk;
        // The platform name is read once here, so a later change in SdkManager is not seen by this
        // instance.
        this.mPlatform = SdkManager.defaultSDK().getPlatformName();
        this.mOnLoginListener = onLoginListner;
    }

    /**
     * Maps channel codes for the outer listener. LOGIN_SUCCESS continues to the server,
     * LOGIN_CANCEL becomes SDKStatusCode.LOGIN_CANCEL, and any other code, including unknown ones,
     * becomes LOGIN_ERROR with the channel's data as the message.
     */
    private PlatformCallBackListener mPlatformCallBackListener = new PlatformCallBackListener() {

        @Override
        public void callBack(int code, String data, boolean isShowProgress) {
            switch (code) {
                case PlatfromStatusCode.LOGIN_SUCCESS:// 第三方SDK登录成功后回调给SDK服务器登录
                    // The openId is the platform name, an underscore and the channel's data: for
                    // example, platform abc with data 123 gives abc_123.
                    platformLoginBoRan(mPlatform + "_" + data, isShowProgress);
                    break;
                case PlatfromStatusCode.LOGIN_CANCEL:// 第三方SDK取消登录
                    mOnLoginListener.callBack(SDKStatusCode.LOGIN_CANCEL, "取消登录");
                    break;
                default:
                    mOnLoginListener.callBack(SDKStatusCode.LOGIN_ERROR, data);
                    break;
            }
        }

    };

    /**
     * The whole server reply is stored before success is reported, so a listener reading
     * LoginDataContainer inside its callback sees the new data.
     */
    private void doEnd(Map<String, Object> map, String msg) {
        LoginDataContainer.getInstance().initData(map);

        mOnLoginListener.callBack(SDKStatusCode.LOGIN_SUCCESS, msg);
    }

    // 第三方SDK前往平台服务器登录
    private void platformLoginBoRan(final String openId, final boolean isShowBrProgres) {
        Log.d(SdkManager.DaldaRaSdkTag, "调用方法 ->第三方SDK前往平台服务器登录 platformLoginBoRan()");
        Map<String, String> params = new HashMap<>();
        params.put("openId", openId);
        // The same flag guards the dismiss in onFinish, so a progress dialog is only closed when
        // this call opened it.
        if (isShowBrProgres) {
            Utils.getInstance().showProgress(mActivity, "加载中");
        }
        // params is reassigned to whatever fetchParams returns, and it is that map which gets
        // posted.
        params = new NewFetchSdkUrlParams(mActivity).fetchParams(params);
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/platform/login"), params, new SdkAsyncHttpStandardResponseHandler() {

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, byte[] responseBody, Throwable error) {
                // On a transport failure the user sees a toast and the listener gets LOGIN_ERROR
                // before the error is logged.
                Utils.getInstance().toast(mActivity, "登录失败");
                mOnLoginListener.callBack(SDKStatusCode.LOGIN_ERROR, "登录失败");
                Log.d(SdkManager.DaldaRaSdkTag, "第三方SDK前往平台服务器登录失败 -> " + error.getMessage());
            }

            @Override
            public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
                String json = new String(responseBody);
                Log.d(SdkManager.DaldaRaSdkTag, "第三方SDK前往平台服务器登录JSON结果 -> " + json);
                final Map<String, Object> map = new JsonObjectCoder().decode(json, null);
                // A non-200 status or a body that does not decode to a map falls through to the
                // generic failure branch at the end.
                if (statusCode == 200 && map != null) {
                    // status must be present and numeric. Any value other than 1 is treated as a
                    // refusal, and the server's msg is shown for it.
                    int status = Integer.parseInt(map.get("status").toString());
                    if (status == 1) {
                        //登录成功
                        String gameToken = new MD5Decode().authcodeDecode(map.get("gameToken").toString(), "YOUR_AUTHCODE_KEY");
                        Object isBindPhoneObject = map.get("isBindPhone");
                        // A missing isBindPhone counts as false. Any text other than true, case
                        // ignored, also gives false, following Boolean.parseBoolean.
                        boolean isBindPhone = isBindPhoneObject != null ? Boolean.parseBoolean(isBindPhoneObject.toString()) : false;
                        // account, gameName and token must be present in the reply, because
                        // toString is called on each of them.
                        LoginData loginData = new LoginData(map.get("account").toString(), gameToken, map.get("gameName").toString(), map.get("token").toString(), isBindPhone);
                        // The rest of the flow waits until LoginComplete calls onHandleComplete,
                        // and its msg becomes the success message.
                        LoginComplete.getInstance().onCompletes(mActivity, loginData, true, new LoginComplete.OnHandleCompleteListener() {
                            @Override
                            public void onHandleComplete(final String msg) {

                                if (map.containsKey("dialogTips") && map.get("dialogTips") != null) {
                                    // dialogTips must be a nested map holding isCancelTips, type,
                                    // msg, btnText and linkUrl.
                                    Map<String, Object> dialogTips = (Map<String, Object>) map.get("dialogTips");
                                    boolean isCancelTips = Boolean.parseBoolean(dialogTips.get("isCancelTips").toString());
                                    int tipsType = Integer.parseInt(dialogTips.get("type").toString());
                                    // A cancellable tip of a type the user has chosen not to see
                                    // again is skipped, and login ends at once. A non-cancellable
                                    // tip is shown whatever the stored preference says.
                                    if (isCancelTips && UserCookies.getInstance(mActivity).isNotShowTipsDialog(tipsType)) {
                                        doEnd(map, msg);
                                        return;
                                    }
                                    String messgage = dialogTips.get("msg").toString();
                                    String btnText = dialogTips.get("btnText").toString();
                                    String linkUrl = dialogTips.get("linkUrl").toString();
                                    // Success is reported only from the close callback, so the
                                    // listener hears nothing until the user dismisses the dialog.
                                    BindTipsDialog tipsDialog = new BindTipsDialog(mActivity, tipsType, messgage, btnText, linkUrl, isCancelTips, new BindTipsDialog.OnCloseListener() {
                                        @Override
                                        public void onCloseListener() {
                                            doEnd(map, msg);
                                        }
                                    });
                                    tipsDialog.show();
                                } else {
                                    doEnd(map, msg);
                                }
                            }
                        });
                    } else {
                        String msg = map.get("msg").toString();
                        Utils.getInstance().toast(mActivity, msg);
                        mOnLoginListener.callBack(SDKStatusCode.LOGIN_ERROR, msg);
                    }
                } else {
                    Utils.getInstance().toast(mActivity, "登录失败");
                    mOnLoginListener.callBack(SDKStatusCode.LOGIN_ERROR, "登录失败");
                }
            }

            @Override
            public void onFinish() {
                if (isShowBrProgres) {
                    Utils.getInstance().dissmissProgress();
                }
            }

        });
    }

    // 最终的登录进行第三方SDK的登录
    private void platformLoginFinal() {
        if (mPlatformSdk != null) {
            mPlatformSdk.loginPlatformSdk(mActivity, mBoRanSdkSetting, mPlatformCallBackListener);
        }
    }

    public void platformLogin() {
        // When the lock status is 1 or the platform name is yxchannelmain, SDKActivity is opened
        // with KEY_POSITION 1 and no channel login starts here.
        if (SdkManager.defaultSDK().getBoRanSdkSetting().getLockLoginChannelStatus() == 1
                || SdkManager.defaultSDK().getPlatformName().equals("yxchannelmain")) {
            //锁住登录方式
            Intent intent = new Intent(mActivity, SDKActivity.class);
            intent.putExtra("KEY_POSITION", 1);
            mActivity.startActivity(intent);

        } else {
            // Channel login runs on the UI thread. If mPlatformSdk is null, platformLoginFinal
            // does nothing and mOnLoginListener is never called.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    platformLoginFinal();
                }
            });
        }
    }

}
