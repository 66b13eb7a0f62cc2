/*
 * Shows a phone-number registration form inside a FrameLayout: the user types an 11-character
 * phone number, requests an SMS code, then submits phone, code and password. Every click goes
 * through one onClick that compares the clicked view with the stored widgets. getPhoneSms posts
 * the phone number to register/get_phone and, when the reply status is 1, starts a 60-second
 * countdown on the send button. autoPhoneCode posts the phone, code and encoded password to
 * register/auth_phone and passes the decoded reply and the raw password to OnLoginSuccessListener.
 * The back arrow and the title ask OnLoginTypeListener to switch to user-name login.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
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

	private Activity mActivity;

	private ImageView ivBack;
	private TextView tvTitle;
	private EditText editPhone;
	private EditText editVerifyCode;
    private Button btnSendVerifyCode;
	private EditText mEdtPhonePassword;
	private ImageView ivShowOrHidePassword;
	private Button btnRegister;
	private TextView tvClause;

    private OnLoginTypeListener mLoginTypeListener;
    private OnLoginSuccessListener mLoginSuccessListener;
    /**
     * Both response handlers use this coder to turn the reply body into a map before they read its
     * status and msg keys.
     */
    private JsonObjectCoder mJsonObjectCoder;
    private MD5Encode mMd5Encode;

	/**
	 * The listeners and coders are stored before initViews, so every field that the click and
	 * response paths read is already set once the widgets exist.
	 */
	public PhoneLoginView(Activity activity, OnLoginTypeListener loginTypeListener,
            OnLoginSuccessListener loginSuccessListener) {
		super(activity);
		mActivity = activity;
        mLoginTypeListener = loginTypeListener;
        mLoginSuccessListener = loginSuccessListener;
        mJsonObjectCoder = new JsonObjectCoder();
        mMd5Encode = new MD5Encode();

		initViews();
	}

	/**
	 * Inflates the layout, resolved by name through UtilResources, into this view, then looks up
	 * each widget by its id name and routes its clicks to onClick.
	 */
	public void initViews() {
		inflate(mActivity, UtilResources.getLayoutId("br_phone_login"), this);
		ivBack = (ImageView) findViewById(UtilResources.getId("iv_back"));
		ivBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(UtilResources.getId("tv_title"));
		tvTitle.setText("手机注册");
		tvTitle.setOnClickListener(this);
		editPhone = (EditText) findViewById(UtilResources.getId("edit_account"));
		editPhone.addTextChangedListener(phoneWatcher);
		editVerifyCode = (EditText) findViewById(UtilResources.getId("edit_verifyCode"));
		btnSendVerifyCode = (Button) findViewById(UtilResources.getId("btn_sendVerifyCode"));
		// The send button starts disabled; phoneWatcher enables it only while the phone field
		// holds exactly 11 characters.
		btnSendVerifyCode.setEnabled(false);
		btnSendVerifyCode.setOnClickListener(this);
		mEdtPhonePassword = (EditText) findViewById(UtilResources.getId("edit_password"));
		ivShowOrHidePassword = (ImageView) findViewById(UtilResources.getId("iv_showOrHidePassword"));
		ivShowOrHidePassword.setOnClickListener(this);
		btnRegister = (Button) findViewById(UtilResources.getId("btn_register"));
		btnRegister.setOnClickListener(this);
		tvClause = (TextView) findViewById(UtilResources.getId("tv_clause"));
		tvClause.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The back arrow and the title do the same thing: both switch to user-name login.
		if (v == ivBack || v == tvTitle) {
			mLoginTypeListener.onLoginClickListener(LoginHomeDialog.LOGIN_TYPE_USER_NAME);
		} else if (v == btnSendVerifyCode) {
            getPhoneSms();
        } else if (v == ivShowOrHidePassword) {
			// The icon's selected state tracks whether the password is visible: selected means
			// plain text through HideReturnsTransformationMethod, and unselected means masked.
			if (ivShowOrHidePassword.isSelected()) {
				ivShowOrHidePassword.setSelected(false);
				mEdtPhonePassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
			} else {
				ivShowOrHidePassword.setSelected(true);
				mEdtPhonePassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}
        } else if (v == btnRegister) {
            autoPhoneCode();
        } else if (v == tvClause) {
            new UserClauseDialog(mActivity).show();
        }
	}

	/**
	 * Reads the field's whole text after each edit. Typing the 11th character enables the send
	 * button, and deleting back to 10 disables it. Only afterTextChanged does anything.
	 */
	private TextWatcher phoneWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (editPhone.getText().toString().length() == 11) {
                btnSendVerifyCode.setEnabled(true);
            } else {
                btnSendVerifyCode.setEnabled(false);
            }
		}
	};

	/**
	 * Counts down 60000 ms in 1000 ms ticks; with 45300 ms left the label shows 45. Each tick
	 * disables the button again, because phoneWatcher can re-enable it when the user edits the
	 * number during the countdown.
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			btnSendVerifyCode.setText((millisUntilFinished / 1000) + "秒后重试");
			btnSendVerifyCode.setEnabled(false);
		}

		@Override
		public void onFinish() {
			btnSendVerifyCode.setText(UtilResources.getStringId("br_send_phone_verify"));
			btnSendVerifyCode.setEnabled(true);
			btnSendVerifyCode.setClickable(true);
		}
	};

    /**
     * The && short-circuits, so formatPhone is not reached when checkNet fails. Nothing is sent
     * unless both checks pass.
     */
    private void getPhoneSms() {
        Log.d(SdkManager.DaldaRaSdkTag, "调用方法 -> 获取验证码 getPhoneSms（）");
        final String phone = editPhone.getText().toString();
        if (Utils.getInstance().checkNet(mActivity) && Utils.getInstance().formatPhone(mActivity, phone)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("phone", phone);

            Utils.getInstance().showProgress(mActivity, "正在获取验证码");
            // NewFetchSdkUrlParams builds the request parameters from the map, which holds only
            // the phone number here.
            TwitterRestClient.post(SdkUrl.getNewUserUrl("/register/get_phone"),
                    new NewFetchSdkUrlParams(mActivity).fetchParams(map),
                    new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
                        @Override
                        public void onFailure(int statusCode, Map<String, String> headers, byte[] responseBody,
                                Throwable error) {
                            // The super call runs the base handler's failure handling before this
                            // handler logs the error.
                            super.onFailure(statusCode, headers, responseBody, error);
                            Log.d(SdkManager.DaldaRaSdkTag, "获取验证码失败 -> " + error.getMessage());
                        }

                        @Override
                        public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
                            String json = new String(responseBody);
                            Log.d(SdkManager.DaldaRaSdkTag, "获取验证码JSON结果 -> " + json);
                            Map<String, Object> result = mJsonObjectCoder.decode(json, null);
                            // A success callback with a status code other than 200 shows no toast
                            // and starts no countdown.
                            if (statusCode == 200) {
                                if (Integer.parseInt(result.get("status").toString()) == 1) {
                                    // On status 1 the countdown starts and clicks are blocked
                                    // until onFinish makes the button clickable again.
                                    timer.start();
                                    btnSendVerifyCode.setClickable(false);
                                } else {
                                    Utils.getInstance().toast(mActivity, result.get("msg").toString());
                                }
                            }
                        }
                    });

        }
    }

    /**
     * The four checks are chained with &&, so they stop at the first failure, in this order:
     * network, phone, code, password.
     */
    private void autoPhoneCode() {
        Log.d(SdkManager.DaldaRaSdkTag, "调用方法 -> 手机注册 autoPhoneCode（）");
        final String phone = editPhone.getText().toString();
        final String phoneCode = editVerifyCode.getText().toString();
        final String phonePass = mEdtPhonePassword.getText().toString();
        if (Utils.getInstance().checkNet(mActivity) && Utils.getInstance().formatPhone(mActivity, phone)
                && Utils.getInstance().formatPhoneCode(mActivity, phoneCode)
                && Utils.getInstance().formatPhonePassword(mActivity, phonePass)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("phone", phone);
            map.put("phoneCode", phoneCode);
            // The password is sent only as the authEncode result under the userTemp key. The raw
            // value goes to the listener, and only after a successful reply.
            map.put("userTemp", mMd5Encode.authEncode(phonePass, "YOUR_AUTH_ENCODE_KEY"));
			Utils.getInstance().showProgress(mActivity, "正在注册");
            TwitterRestClient.post(SdkUrl.getNewUserUrl("/register/auth_phone"),
                    new NewFetchSdkUrlParams(mActivity).fetchParams(map),
                    new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
                        @Override
                        public void onFailure(int statusCode, Map<String, String> headers, byte[] responseBody,
                                Throwable error) {
                            super.onFailure(statusCode, headers, responseBody, error);
                            Log.d(SdkManager.DaldaRaSdkTag, "手机注册失败 -> " + error.getMessage());
                        }

                        @Override
                        public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
                            String json = new String(responseBody);
                            Log.d(SdkManager.DaldaRaSdkTag, "手机注册JSON结果 -> " + json);
                            Map<String, Object> result = mJsonObjectCoder.decode(json, null);
                            if (statusCode == 200) {
                                if (Integer.parseInt(result.get("status").toString()) == 1) {
                                    // The whole decoded reply map and the unencoded password go to
                                    // the listener.
                                    mLoginSuccessListener.onLoginSuccess(result, phonePass);
                                } else {
                                    Utils.getInstance().toast(mActivity, result.get("msg").toString());
                                }
                            }
                        }
                    });

        }
    }

    /**
     * Receives the decoded registration reply and the password exactly as the user typed it.
     */
    public interface OnLoginSuccessListener {
        void onLoginSuccess(Map<String, Object> result, String phonePass);
    }
}
