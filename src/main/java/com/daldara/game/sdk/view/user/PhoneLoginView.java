/*
 * Builds the phone-number registration form. It inflates its layout, wires three click targets,
 * and sends two requests through TwitterRestClient. The verify button posts the phone number to
 * /register/get_phone; when the reply's status is 1, a 60-second countdown starts and the button
 * stays unclickable until the countdown ends. The submit button posts the phone, the typed code
 * and the encoded password to /register/auth_phone; on status 1 it hands the decoded reply and the
 * password as typed to OnLoginSuccessListener. The register link only asks the ChooseLoginView
 * listener to switch, passing 4.
 */
package com.daldara.game.sdk.view.user;

import android.app.Activity;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.code.impl.MD5Encode;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpProgressBarResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class PhoneLoginView extends FrameLayout implements View.OnClickListener {

    private EditText mEdtLoginPhone, mEdtPhoneVerify, mEdtPhonePassword;

    private Button mBtnLoginPhoneVerify, mBtnLoginPhoneSubmit;

    private TextView mTxtUserNameRegister;

    /**
     * Runs for 60000 ms in 1000 ms ticks. Each tick shows the whole seconds left by integer
     * division: 45500 ms left gives 45, followed by the retry text. Each tick also swaps in the
     * pressed background. The only start call is in getPhoneSms, after a status of 1.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        public void onTick(long millisUntilFinished) {
            mBtnLoginPhoneVerify.setText(millisUntilFinished / 1000 + "秒后重试");
            mBtnLoginPhoneVerify
                    .setBackgroundResource(UtilResources.getDrawableId("ll_get_code_btn_bg_down"));
        }

        @Override
        public void onFinish() {
            // Restores the label and the normal background, then re-enables clicks, which
            // getPhoneSms turned off when the countdown began.
            mBtnLoginPhoneVerify.setText("获取验证码");
            mBtnLoginPhoneVerify
                    .setBackgroundResource(UtilResources.getDrawableId("ll_get_code_btn_bg_normal"));
            mBtnLoginPhoneVerify.setClickable(true);
        }
    };

    private Activity mActivity;

    private OnLoginSuccessListener mOnLoginSuccessListener;

    /**
     * Used only to ask the host to switch screens; the register link passes 4.
     */
    private ChooseLoginView.OnLoginClickListener mOnLoginClickListener;

    private JsonObjectCoder mJsonObjectCoder;

    private MD5Encode mMd5Encode;

    /**
     * Receives the decoded server reply together with the password exactly as the user typed it,
     * after a status of 1 from /register/auth_phone.
     */
    public interface OnLoginSuccessListener {

        void onLoginSuccess(Map<String, Object> loginInfo, String temp);

    }

    /**
     * All collaborators are assigned before initViews runs, so the listeners and coders are
     * already set by the time the click handlers wired there can fire.
     */
    public PhoneLoginView(Activity activity,
                          OnLoginSuccessListener onLoginSuccessListener,
                          ChooseLoginView.OnLoginClickListener loginClickListener) {
        super(activity);
        mActivity = activity;
        mOnLoginClickListener = loginClickListener;
        mJsonObjectCoder = new JsonObjectCoder();
        mOnLoginSuccessListener = onLoginSuccessListener;
        mMd5Encode = new MD5Encode();
        initViews();
    }

    /**
     * Inflates the layout with this FrameLayout as parent. Each view is found by a resource name
     * that UtilResources resolves at runtime, so these names must match the layout.
     */
    public void initViews() {

        inflate(mActivity, UtilResources.getLayoutId("ll_login_phone_view"), this);

        mEdtLoginPhone = (EditText) findViewById(UtilResources.getId("edt_loginPhone"));
        mEdtPhoneVerify = (EditText) findViewById(UtilResources.getId("edt_loginPhoneVerify"));
        mEdtPhonePassword = (EditText) findViewById(UtilResources.getId("edt_loginPhonePassword"));

        mTxtUserNameRegister = (TextView) findViewById(UtilResources.getId("txt_user_name_register"));
        mTxtUserNameRegister.setOnClickListener(this);

        mBtnLoginPhoneVerify = (Button) findViewById(UtilResources.getId("btn_phoneResendVerify"));
        mBtnLoginPhoneVerify.setOnClickListener(this);

        mBtnLoginPhoneSubmit = (Button) findViewById(UtilResources.getId("btn_loginPhone"));
        mBtnLoginPhoneSubmit.setOnClickListener(this);

    }


    /**
     * Picks the action by comparing the clicked view's identity, because this one view is the
     * listener for all three targets.
     */
    @Override
    public void onClick(View v) {
        if (v == mBtnLoginPhoneVerify) {
            getPhoneSms();
        } else if (v == mBtnLoginPhoneSubmit) {
            autoPhoneCode();
        } else if (v == mTxtUserNameRegister) {
            mOnLoginClickListener.onLoginClickListener(4);

        }
    }

    /**
     * Returns early if either Utils check returns false. Only after both pass is the progress
     * display shown and the request sent, so rejected input never opens the progress display.
     */
    private void getPhoneSms() {
        Log.d(SdkManager.DaldaRaSdkTag, "调用方法 -> 获取验证码 getPhoneSms（）");
        String phone = mEdtLoginPhone.getText().toString();

        if (!Utils.getInstance().checkNet(mActivity)) {
            return;
        }
        if (!Utils.getInstance().formatPhone(mActivity, phone)) {
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        Utils.getInstance().showProgress(mActivity, "正在获取验证码");
        // The raw params map is first run through NewFetchSdkUrlParams, and the result is what
        // gets posted.
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/register/get_phone"),
                new NewFetchSdkUrlParams(mActivity).fetchParams(params),
                new SdkAsyncHttpProgressBarResponseHandler(mActivity) {

                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers,
                                          byte[] bytes) {
                        String out = new String(bytes);
                        Log.d(SdkManager.DaldaRaSdkTag, "获取验证码JSON结果 -> " + out);
                        Map jsonMap = mJsonObjectCoder.decode(out, null);
                        // A body status of 1 means the code request succeeded; any other status
                        // shows the server's msg text as a toast. A non-200 code enters neither
                        // branch.
                        if (statusCode == 200) {
                            if (Integer.parseInt(jsonMap.get("status").toString()) == 1) {// 请求数据成功后执行倒计时
                                timer.start();
                                // Blocking clicks stops a second code request while the countdown
                                // runs; onFinish turns clicks back on.
                                mBtnLoginPhoneVerify.setClickable(false);
                            } else {
                                Utils.getInstance().toast(mActivity, jsonMap.get("msg").toString());
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers,
                                          byte[] bytes, Throwable throwable) {
                        // The superclass handles the failure first; only then is the throwable's
                        // message logged.
                        super.onFailure(statusCode, headers, bytes, throwable);

                        Log.d(SdkManager.DaldaRaSdkTag, "获取验证码失败 -> " + throwable.getMessage());
                    }

                });
    }

    /**
     * Runs four checks in order: network, phone, code, then password. The first one that returns
     * false ends the method, so fields after it are not checked.
     */
    private void autoPhoneCode() {
        Log.d(SdkManager.DaldaRaSdkTag, "调用方法 -> 手机注册 autoPhoneCode（）");
        final String phone = mEdtLoginPhone.getText().toString();
        String phoneCode = mEdtPhoneVerify.getText().toString();
        // Final so the anonymous handler can capture it and pass it to the listener on success.
        final String password = mEdtPhonePassword.getText().toString();

        if (!Utils.getInstance().checkNet(mActivity)) {
            return;
        }
        if (!Utils.getInstance().formatPhone(mActivity, phone)) {
            return;
        }
        if (!Utils.getInstance().formatPhoneCode(mActivity, phoneCode)) {
            return;
        }
        if (!Utils.getInstance().formatPhonePassword(mActivity, password)) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("phoneCode", phoneCode);
        // The server gets the password only after authEncode with a fixed key, under userTemp; the
        // typed value stays local for the listener.
        params.put("userTemp", mMd5Encode.authEncode(password, "YOUR_AUTH_KEY"));
        Utils.getInstance().showProgress(mActivity, "正在注册");
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/register/auth_phone"),
                new NewFetchSdkUrlParams(mActivity).fetchParams(params),
                new SdkAsyncHttpProgressBarResponseHandler(mActivity) {

                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers,
                                          byte[] bytes) {
                        String out = new String(bytes);
                        Log.d(SdkManager.DaldaRaSdkTag, "手机注册JSON结果 -> " + out);
                        Map jsonMap = mJsonObjectCoder.decode(out, null);
                        if (statusCode == 200) {
                            if (Integer.parseInt(jsonMap.get("status").toString()) == 1) {
                                // Passes the typed password, not the encoded value that was sent
                                // to the server.
                                mOnLoginSuccessListener.onLoginSuccess(jsonMap, password);
                            } else {
                                Utils.getInstance().toast(mActivity, jsonMap.get("msg").toString());
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers,
                                          byte[] bytes, Throwable throwable) {
                        super.onFailure(statusCode, headers, bytes, throwable);

                        // The failure path shows no toast of its own here; anything beyond logging
                        // is left to the superclass call above.
                        Log.d(SdkManager.DaldaRaSdkTag, "手机注册失败 -> " + throwable.getMessage());
                    }

                });
    }

}
