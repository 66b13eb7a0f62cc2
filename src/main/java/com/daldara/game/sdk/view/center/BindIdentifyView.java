/*
 * Embeddable real-name form that checks a name and an ID number locally. It posts them, with the
 * token given at construction, to the bind_identify endpoint and reports the outcome on two
 * channels. The host listener gets BIND_CANCEL or BIND_CONFIRM, and the SDK-wide authentication
 * listener, when one is registered, gets a success or error status code. The name field drops
 * every non-Chinese character as it is typed. Local validation messages go through a debounced
 * toast, so rapid edits show a single message.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.SDKStatusCode;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpProgressBarResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 绑定实名制认证
 */

public class BindIdentifyView extends FrameLayout implements View.OnClickListener {

    /**
     * Codes passed to bindIdentifyClick: BIND_CANCEL when the user closes the form, BIND_CONFIRM
     * only after the server reports status 1.
     */
    public static final int BIND_CANCEL = 1;
    public static final int BIND_CONFIRM = 2;
    private Activity mActivity;
    private EditText editRealName;
    private EditText editCertificationNumber;
    private ImageView brCancel;
    private Button btnConfirm;

    /**
     * Supplied by the creator and sent as given; this view does not read the shared login data.
     */
    private String mUserToken;

    private JsonObjectCoder mJsonObjectCoder;

    private OnBindIdentifyListener mBindIdentifyListener;
    /**
     * Timer of the toast still pending; each showToast call replaces it so the previous one can be
     * cancelled.
     */
    private Timer toastTimer;

    public BindIdentifyView(Activity activity, String userToken, OnBindIdentifyListener onBindIdentifyListener) {
        super(activity);
        this.mActivity = activity;
        this.mBindIdentifyListener = onBindIdentifyListener;

        this.mUserToken = userToken;
        mJsonObjectCoder = new JsonObjectCoder();

        initViews();
    }

    private void initViews() {
        inflate(mActivity, UtilResources.getLayoutId("br_bind_identify"), this);

        editRealName = (EditText) findViewById(UtilResources.getId("edit_realName"));
        editCertificationNumber = (EditText) findViewById(UtilResources.getId("edit_certificationNumber"));
        brCancel = (ImageView) findViewById(UtilResources.getId("br_cancel"));
        btnConfirm = (Button) findViewById(UtilResources.getId("btn_confirm"));
        brCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);

        editRealName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // flag records whether any character was removed, and decides whether the warning
                // toast is shown.
                boolean flag = false;
                String mString = s.toString();
                if (!TextUtils.isEmpty(mString)) {
                    // Keeps only characters in the CJK range 4E00 to 9FA5, e.g. typing 王a yields 王
                    // plus a toast.
                    for (int i = 0; i < mString.length(); i++) {
                        char c = mString.charAt(i);
                        if (!String.valueOf(c).matches("[\\u4e00-\\u9fa5]+")) {
                            flag = true;
                            mString = mString.replace(String.valueOf(c), "");
                        }
                    }
                    if (flag) {
                        showToast(mActivity, "只能输入中文姓名");
                    }
                    // Comparing with the field's text ends the recursion: setText calls this
                    // method again, and that second pass finds equal text and does nothing.
                    String rn = editRealName.getText().toString();
                    if (!rn.equals(mString)) {
                        editRealName.setText(mString);
                        editRealName.setFocusable(true);
                        editRealName.setFocusableInTouchMode(true);
                        editRealName.requestFocus();
                        // The cursor is moved to the end, since setText resets the selection.
                        editRealName.setSelection(editRealName.getText().toString().length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == brCancel) {
            // The host is told first, then the SDK listener gets an error status, so skipping
            // counts as a failed check for the game.
            mBindIdentifyListener.bindIdentifyClick(BIND_CANCEL);
            if (SdkManager.defaultSDK().getOnAuthenticationListener() != null) {
                SdkManager.defaultSDK().getOnAuthenticationListener().callBack(SDKStatusCode.ADULT_CERTIFICATION_ERROR, "玩家跳过身份认证");
            }
        } else if (v == btnConfirm) {
            doBindIdentify();
        }
    }

    //实名认证接口
    private void doBindIdentify() {
        // 请求参数：userToken、realName、identify
        Log.d(SdkManager.DaldaRaSdkTag, "调用方法 -> 实名认证 doBindIdentify()");
        // Both inputs are trimmed, so entries made only of whitespace count as empty.
        final String realName = editRealName.getText().toString().trim();
        final String certificationNumber = editCertificationNumber.getText().toString().trim();

        if (TextUtils.isEmpty(realName)) {
            showToast(mActivity, "请输入姓名");
        } else if (TextUtils.isEmpty(certificationNumber)) {
            showToast(mActivity, "请输入身份证号");
        } else if (!certificationNumber.matches("(^[1-9]\\d{5}(18|19|20)\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$)|(^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}$)")) {
            showToast(mActivity, "请输入正确的身份证号");
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("userToken", mUserToken);
            params.put("realName", realName);
            params.put("identify", certificationNumber);

            // The progress indicator is shown before posting; the handler, built with the same
            // activity, receives the result.
            Utils.getInstance().showProgress(mActivity, "认证中");
            TwitterRestClient.post(SdkUrl.getNewUserUrl("/user/bind_identify"),
                    new NewFetchSdkUrlParams(mActivity).fetchParams(params),
                    new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
                @Override
                public void onFailure(int statusCode, Map<String, String> headers, byte[] responseBody, Throwable error) {
                    // On transport failure only the superclass handling and a log run; neither
                    // listener is notified, so the form stays open.
                    super.onFailure(statusCode, headers, responseBody, error);
                    Log.d(SdkManager.DaldaRaSdkTag, "实名认证失败 -> " + error.getMessage());
                }

                @Override
                public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
                    String content = new String(responseBody);
                    Log.d(SdkManager.DaldaRaSdkTag, "实名认证JSON结果 -> " + content);
                    final Map jsonMap = mJsonObjectCoder.decode(content, null);
                    if (statusCode == 200) {
                        int status = Integer.parseInt(jsonMap.get("status").toString());
                        if (status == 1) {
                            // BIND_CONFIRM goes to the host before the SDK success callback; a
                            // status other than 1 leaves the host listener unnotified.
                            mBindIdentifyListener.bindIdentifyClick(BIND_CONFIRM);
                            //认证成功回调
                            if (SdkManager.defaultSDK().getOnAuthenticationListener() != null) {
                                SdkManager.defaultSDK().getOnAuthenticationListener().callBack(SDKStatusCode.ADULT_CERTIFICATION_SUCCESS, "认证成功");
                            }
                        } else {
                            // msg is read twice, once for the toast and once for the error
                            // callback text.
                            Utils.getInstance().toast(mActivity, jsonMap.get("msg").toString());
                            //认证失败回调
                            if (SdkManager.defaultSDK().getOnAuthenticationListener() != null) {
                                SdkManager.defaultSDK().getOnAuthenticationListener().callBack(SDKStatusCode.ADULT_CERTIFICATION_ERROR, "认证失败" + jsonMap.get("msg").toString());
                            }
                        }
                    } else {
                        Utils.getInstance().toast(mActivity, "认证失败，请重试");
                        //认证失败回调
                        if (SdkManager.defaultSDK().getOnAuthenticationListener() != null) {
                            SdkManager.defaultSDK().getOnAuthenticationListener().callBack(SDKStatusCode.ADULT_CERTIFICATION_ERROR, "认证失败，请重试");
                        }
                    }
                }
            });
        }
    }

    /**
     * Debounced: each call cancels the pending toast, so rapid calls show only the last message, 1
     * s after the last call. Each toast has its own timer, cancelled with it or once it ran, so no
     * timer thread is left.
     */
    private void showToast(final Context context, final String msg) {
        if (toastTimer != null) {
            toastTimer.cancel();
        }
        final Timer timer = new Timer();
        toastTimer = timer;
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Cancelling its own timer inside the task ends that timer's thread after its
                // single run.
                timer.cancel();
                // Timer tasks run on a background thread, so the toast is posted to the main
                // looper to be created and shown there.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                    }
                });
            }
        };
        timer.schedule(timerTask, 1000);
    }

    public interface OnBindIdentifyListener {
        void bindIdentifyClick(int status);
    }
}
