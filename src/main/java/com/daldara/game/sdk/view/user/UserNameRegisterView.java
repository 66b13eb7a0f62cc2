/*
 * Builds the account-name registration form. Submitting checks the network, the name format, the
 * password format and that both password entries agree. It then posts the name and the
 * authEncode-encoded password to /register/user_name. On status 1 the decoded reply and the typed
 * password go to OnLoginSuccessListener; otherwise the server's msg is shown as a toast. The
 * phone-register link asks the ChooseLoginView listener to switch, passing 2.
 */
package com.daldara.game.sdk.view.user;

import android.app.Activity;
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

public class UserNameRegisterView extends FrameLayout implements View.OnClickListener {

    private EditText mEdtRegisterUserName, mEdtRegisterUserPassword, mEdtRegisterUserRePassword;

    private Button mBtnRegisterUserName;

    private TextView mTxtPhoneRegister;

    private Activity mActivity;

    private OnLoginSuccessListener mOnLoginSuccessListener;

    /**
     * Used only by the phone-register link, which passes 2.
     */
    private ChooseLoginView.OnLoginClickListener mOnLoginClickListener;

    private JsonObjectCoder mJsonObjectCoder;

    private MD5Encode mMd5Encode;

    /**
     * Receives the decoded reply and the password as typed, after /register/user_name answers 200
     * with status 1.
     */
    public interface OnLoginSuccessListener {

        void onLoginSuccess(Map<String, Object> loginInfo, String temp);

    }

    /**
     * Collaborators are assigned before initViews wires the click listeners that use them.
     */
    public UserNameRegisterView(Activity activity,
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
     * Inflates the layout with this FrameLayout as parent and finds each view by a resource name
     * resolved through UtilResources.
     */
    public void initViews() {

        inflate(mActivity, UtilResources.getLayoutId("ll_user_name_register_view"), this);
        mEdtRegisterUserName = (EditText) findViewById(UtilResources.getId("edt_registerUserName"));
        mEdtRegisterUserPassword = (EditText) findViewById(UtilResources.getId("edt_registerUserPassword"));
        mEdtRegisterUserRePassword = (EditText) findViewById(UtilResources.getId("edt_registerUserRePassword"));

        mTxtPhoneRegister = (TextView) findViewById(UtilResources.getId("txt_phone_register"));
        mTxtPhoneRegister.setOnClickListener(this);

        mBtnRegisterUserName = (Button) findViewById(UtilResources.getId("btn_registerUserName"));
        mBtnRegisterUserName.setOnClickListener(this);

    }


    /**
     * Matches the clicked view by identity; a click on any other view does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == mBtnRegisterUserName) {
            userNameRegister();
        } else if (v == mTxtPhoneRegister) {
            mOnLoginClickListener.onLoginClickListener(2);
        }
    }

    /**
     * Runs four checks in order, and the first false return stops the method, so later fields are
     * not checked.
     */
    private void userNameRegister() {

        Log.d(SdkManager.DaldaRaSdkTag, "调用方法 -> 帐号注册 userNameRegister（）");

        final String userName = mEdtRegisterUserName.getText().toString();
        final String password = mEdtRegisterUserPassword.getText().toString();
        String rePassword = mEdtRegisterUserRePassword.getText().toString();
        if (!Utils.getInstance().checkNet(mActivity)) {
            return;
        }
        if (!Utils.getInstance().formatUserName(mActivity, userName)) {
            return;
        }
        // Passwords here go through formatPhonePassword, the same check the phone form uses.
        if (!Utils.getInstance().formatPhonePassword(mActivity, password)) {
            return;
        }
        // Compares the two entries only after the first password has passed its own format check.
        if (!Utils.getInstance().formatRePassword(mActivity, password, rePassword)) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("userName", userName);
        // The confirmation entry is never sent. Only the name and the encoded password are posted,
        // under userTemp.
        params.put("userTemp", mMd5Encode.authEncode(password, "YOUR_AUTH_KEY"));

        Utils.getInstance().showProgress(mActivity, "正在注册");
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/register/user_name"),
                new NewFetchSdkUrlParams(mActivity).fetchParams(params),
                new SdkAsyncHttpProgressBarResponseHandler(mActivity) {

                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers,
                                          byte[] bytes) {
                        String out = new String(bytes);
                        Log.d(SdkManager.DaldaRaSdkTag, "帐号注册JSON结果 -> " + out);
                        Map jsonMap = mJsonObjectCoder.decode(out, null);
                        // A non-200 code enters neither branch. A status of 1 counts as success;
                        // any other status shows the server's msg.
                        if (statusCode == 200) {
                            if (Integer.parseInt(jsonMap.get("status").toString()) == 1) {
                                // Passes the typed password rather than the encoded value sent to
                                // the server.
                                mOnLoginSuccessListener.onLoginSuccess(jsonMap, password);
                            } else {
                                Utils.getInstance().toast(mActivity, jsonMap.get("msg").toString());
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers,
                                          byte[] bytes, Throwable throwable) {
                        // The superclass handles the failure first; afterwards only the
                        // throwable's message is logged here.
                        super.onFailure(statusCode, headers, bytes, throwable);

                        Log.d(SdkManager.DaldaRaSdkTag, "帐号注册失败 -> " + throwable.getMessage());
                    }

                });
    }
}
