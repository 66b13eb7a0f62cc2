/*
 * Builds the account login form and, on a background thread, loads the saved login histories for
 * the current game to prefill it. The worker thread fills mLoginHistories and then messages
 * HistoriesHandler. That handler wires the submit button and the history selector, then fills in
 * the first entry's account and decoded password. Submitting checks the name and password formats,
 * posts the name and encoded password to /login, and on status 1 passes the reply and the typed
 * password to OnLoginSuccessListener. A choice made in SelectHistoriesUserDialog comes back
 * through SelectHandler. The forgot-password link opens SDKActivity with the URL from
 * InitDataContainer.
 */
package com.daldara.game.sdk.view.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.code.impl.MD5Decode;
import com.daldara.game.common.code.impl.MD5Encode;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.data.InitDataContainer;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.data.LoginHistoryService;
import com.daldara.game.sdk.data.bean.LoginHistory;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpProgressBarResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.widget.SelectHistoriesUserDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserLoginView extends FrameLayout implements View.OnClickListener {

    private EditText mEdtLoginUserName, mEdtLoginUserPassword;

    private Button mBtnLoginUserSubmit;

    private LinearLayout mLaySelectName, mLayForgetPass;

    private Activity mActivity;

    /**
     * Notified only after /login answers 200 with status 1.
     */
    private OnLoginSuccessListener mOnLoginSuccessListener;

    private JsonObjectCoder mJsonObjectCoder;

    private MD5Encode mMd5Encode;

    public interface OnLoginSuccessListener {

        void onLoginSuccess(Map<String, Object> loginInfo, String temp);

    }

    /**
     * Assigns the listener and both coders before initViews, which also starts the history-loading
     * thread.
     */
    public UserLoginView(Activity activity, OnLoginSuccessListener onLoginSuccessListener) {
        super(activity);
        mActivity = activity;
        mJsonObjectCoder = new JsonObjectCoder();
        mOnLoginSuccessListener = onLoginSuccessListener;
        mMd5Encode = new MD5Encode();
        initViews();
    }

    private void initViews() {

        inflate(mActivity, UtilResources.getLayoutId("ll_login_user_view"), this);

        mEdtLoginUserName = (EditText) findViewById(UtilResources.getId("edt_loginUserUsername"));
        mEdtLoginUserPassword = (EditText) findViewById(UtilResources.getId("edt_loginUserPassword"));
        mBtnLoginUserSubmit = (Button) findViewById(UtilResources.getId("btn_loginUserSubmit"));
        // The submit listener is set here and set again in HistoriesHandler. The history selector
        // gets no listener until the load finishes, so the dialog cannot open before
        // mLoginHistories has been read.
        mBtnLoginUserSubmit.setOnClickListener(this);

        TextView tv_keFuQQ = (TextView) findViewById(UtilResources.getId("tv_keFuQQ"));
        TextView tv_loginVersionName = (TextView) findViewById(UtilResources.getId("tv_loginVersionName"));

        // The tips text from InitDataContainer replaces the layout's text only when it is
        // non-empty; null or empty keeps the layout default.
        String loginFbTips = InitDataContainer.getInstance().getLoginFbTips();
        if (!TextUtils.isEmpty(loginFbTips)) {
            tv_keFuQQ.setText(loginFbTips);
        }
        tv_loginVersionName.setText("v1.0.0");

        mLaySelectName = (LinearLayout) findViewById(UtilResources.getId("ll_selectName"));
        mLayForgetPass = (LinearLayout) findViewById(UtilResources.getId("ll_forgetPassword"));
        mLayForgetPass.setOnClickListener(this);
        // Both handlers are created on the constructing thread before the worker starts, so
        // mHandler is already set when the worker posts to it.
        mHandler = new HistoriesHandler();
        mSelectHandler = new SelectHandler();
        new Thread(new HistoriesRunnable()).start();

    }

    /**
     * Written by the worker thread and read on the handler's thread after the message arrives. It
     * stays null if the lookup throws.
     */
    private List<LoginHistory> mLoginHistories;

    private Handler mHandler;

    private Handler mSelectHandler;

    @Override
    public void onClick(View v) {
        if (v == mBtnLoginUserSubmit) {
            doLoginUser();
        } else if (v == mLaySelectName) {
            // The dialog gets mSelectHandler and the loaded histories, and reports the chosen
            // entry back through that handler.
            SelectHistoriesUserDialog selectHistoriesUserDialog = new SelectHistoriesUserDialog(mActivity, mSelectHandler, mLoginHistories);
            selectHistoriesUserDialog.show();
        } else if (v == mLayForgetPass) {
            Intent intent = new Intent(mActivity, SDKActivity.class);
            // Position 4 and the forgot-password URL travel to SDKActivity as intent extras.
            intent.putExtra("KEY_POSITION", 4);
            intent.putExtra(SDKActivity.INTENT_KEY_WEB_VIEW_URL, InitDataContainer.getInstance().getForgotPwdUrl());
            mActivity.startActivity(intent);
        }
    }

    /**
     * Only the name and password format checks gate the request in this method; there is no
     * checkNet call before showing progress.
     */
    private void doLoginUser() {
        Log.d(SdkManager.DaldaRaSdkTag, "调用方法 -> 登录 doLoginUser（）");
        String userName = mEdtLoginUserName.getText().toString();
        final String password = mEdtLoginUserPassword.getText().toString();
        if (!Utils.getInstance().formatUser(mActivity, userName)) {
            return;
        }
        if (!Utils.getInstance().formatPass(mActivity, password)) {
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("userName", userName);
        // The password is sent through authEncode with a fixed key under userTemp; the typed value
        // is kept for the success callback.
        params.put("userTemp", mMd5Encode.authEncode(password, "YOUR_AUTH_KEY"));

        Utils.getInstance().showProgress(mActivity, "正在登录");
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/login"),
                new NewFetchSdkUrlParams(mActivity).fetchParams(params),
                new SdkAsyncHttpProgressBarResponseHandler(mActivity) {

                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers,
                                          byte[] bytes) {
                        String out = new String(bytes);
                        // This JSON parse is only for logging. If the body is not a JSON object,
                        // the raw text is logged instead, and decoding below still runs.
                        try {
                            JSONObject obj = new JSONObject(out);
                            Log.d(SdkManager.DaldaRaSdkTag, "登录JSON结果 -> " + obj.toString());
                        } catch (Exception e) {
                            Log.d(SdkManager.DaldaRaSdkTag, "登录JSON结果 -> " + out);
                        }

                        Map jsonMap = mJsonObjectCoder.decode(out, null);
                        // Also guards against a null map or a missing status. Those cases, like
                        // any non-200 code, get the generic login-failed toast.
                        if (statusCode == 200 && jsonMap != null && jsonMap.get("status") != null) {
                            if (Integer.parseInt(jsonMap.get("status").toString()) == 1) {
                                mOnLoginSuccessListener.onLoginSuccess(jsonMap, password);
                            } else {
                                Utils.getInstance().toast(mActivity, jsonMap.get("msg").toString());
                            }
                        } else {
                            Utils.getInstance().toast(mActivity, "登录失败，请重试");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers,
                                          byte[] bytes, Throwable throwable) {
                        super.onFailure(statusCode, headers, bytes, throwable);

                        Log.d(SdkManager.DaldaRaSdkTag, "登录失败 -> " + throwable.getMessage());
                    }

                });
    }

    /**
     * Runs off the main thread. If the lookup throws, the stack trace is printed and the message
     * is still sent, so the form gets wired even without histories.
     */
    private class HistoriesRunnable implements Runnable {

        @Override
        public void run() {

            try {
                String gameName = LoginDataContainer.getInstance().getGameName();
                mLoginHistories = new LoginHistoryService(mActivity).findbyGameNameAll(gameName);
                Log.d("HistoriesRunnable", mLoginHistories.toArray().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A what of 1 is the only value HistoriesHandler acts on.
            Message msg = mHandler.obtainMessage();
            msg.what = 1;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Overrides dispatchMessage, so each message goes straight to this switch; only what == 1 does
     * any work.
     */
    @SuppressLint("HandlerLeak")
    private class HistoriesHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mBtnLoginUserSubmit.setOnClickListener(UserLoginView.this);
                    mLaySelectName.setOnClickListener(UserLoginView.this);
                    // Only the first history entry fills the form. Its stored password goes
                    // through authcodeDecode with the device id as key before being shown.
                    if (mLoginHistories != null && mLoginHistories.size() > 0) {
                        mEdtLoginUserName.setText(mLoginHistories.get(0).getAccount());
                        MD5Decode decode = new MD5Decode();
                        mEdtLoginUserPassword
                                .setText(decode.authcodeDecode(
                                        mLoginHistories.get(0).getPassword(),
                                        Utils.getInstance().getDeviceId(mActivity)));
                    }
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Reads the account and password strings from the message's Bundle and puts them into the two
     * fields as they are, with no decoding, unlike the history prefill.
     */
    private class SelectHandler extends Handler {

        @Override
        public void dispatchMessage(Message msg) {
            Bundle bundle = msg.getData();
            String account = bundle.getString("account");
            String password = bundle.getString("password");

            mEdtLoginUserName.setText(account);
            mEdtLoginUserPassword.setText(password);
        }
    }

}
