/*
 * Builds a phone-binding panel that works in two server steps: request an SMS code for the typed
 * number, then submit the number with that code. Edits to the phone field enable the send-code
 * button only at exactly 11 characters. A successful code request starts a 60-second countdown
 * that keeps the button locked and relabels it each second. Button clicks route through onClick,
 * and the host learns the outcome through OnBindPhoneListener as BIND_CANCEL or BIND_CONFIRM. Both
 * requests carry the user token, and their JSON replies count as success only when "status" parses
 * to 1; otherwise the server's "msg" is toasted.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpProgressBarResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：绑定手机
 */
public class BindPhoneView extends FrameLayout implements View.OnClickListener {
	
	/**
	 * Gets BIND_CANCEL from the cancel icon and BIND_CONFIRM only after the bind request returns
	 * status 1; it is called without a null check, so it must be non-null.
	 */
	private OnBindPhoneListener mBindPhoneListener;
	public static final int BIND_CANCEL = 1;// 取消绑定
	public static final int BIND_CONFIRM = 2;// 确认绑定
	private Activity mActivity;
	private EditText editPhone;//手机号码
	private EditText editVerifyCode;//验证码
	
	private Button btnSendVerifyCode;//发送验证码
	private Button btnConfirm;//确认
	/**
	 * Sent with both the code request and the bind request to identify the account.
	 */
	private String mUserToken;
	
	private JsonObjectCoder mJsonObjectCoder;
	private ImageView brCancel;
	
	/**
	 * Field initializers such as phoneWatcher and timer have already run at this point, so
	 * initViews can attach the watcher; initViews needs mActivity, which is why it comes last.
	 */
	public BindPhoneView(Activity context, String userToken,OnBindPhoneListener bindPhoneListener) {
		super(context);
		mActivity = context; // 上下文
		this.mBindPhoneListener = bindPhoneListener;
		this.mUserToken = userToken;
		mJsonObjectCoder = new JsonObjectCoder();
		initViews();
	}
	/**
	 * 绑定手机
	 */
	private void doBindPhone(){
		Log.d(SdkManager.DaldaRaSdkTag, "调用方法 -> 绑定手机 doBindPhone()");
		String phone = editPhone.getText().toString();
		String verifyCode = editVerifyCode.getText().toString();
		// The && chain short-circuits, so the phone and code checks run only with a network, and
		// the request is posted only when all three checks pass.
		if(Utils.getInstance().checkNet(mActivity) && Utils.getInstance().formatPhone(mActivity, phone) 
				&& Utils.getInstance().formatPhoneCode(mActivity, verifyCode)){
			Map<String, String> params = new HashMap<String, String>();
			params.put("userToken", mUserToken);
			params.put("phone", phone);
			params.put("phoneCode", verifyCode);
			Utils.getInstance().showProgress(mActivity, "绑定中");
			TwitterRestClient.post(SdkUrl.getNewUserUrl("/user/bind_phone/auth"), 
					new NewFetchSdkUrlParams(mActivity).fetchParams(params), 
					new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
						@Override
						public void onSuccess(int statusCode, Map<String, String> headers,
								byte[] responseBody) {
							String response = new String(responseBody);
							Log.d(SdkManager.DaldaRaSdkTag, "绑定手机JSON结果 -> "+response);
							Map map = mJsonObjectCoder.decode(response, null);
							// A 200 reply with status other than 1 toasts the server's msg, and
							// any other code toasts a generic failure; for example {"status":"1"}
							// gives parseInt("1") == 1 and reports BIND_CONFIRM.
							if(statusCode == 200){
								 if (Integer.parseInt(map.get("status").toString()) == 1) {
						        	  mBindPhoneListener.bindPhoneClick(BIND_CONFIRM);
						         }else{
						        	 Utils.getInstance().toast(mActivity, map.get("msg").toString());
						         }
							}else{
								Utils.getInstance().toast(mActivity, "绑定失败，请重试");
							}
						}

						@Override
						public void onFailure(int statusCode, Map<String, String> headers,
								byte[] responseBody, Throwable error) {
							// Lets the base handler do its failure handling first, then logs the
							// error message.
							super.onFailure(statusCode, headers, responseBody, error);
							Log.d(SdkManager.DaldaRaSdkTag, "绑定手机失败 -> "+error.getMessage());
						}
					});
		}
	}
	
	
	/**
	 * 绑定手机获取验证码
	 */
	private void getPhoneSms(){
		Log.d(SdkManager.DaldaRaSdkTag, "调用方法 -> 绑定手机获取验证码 getPhoneSms()");
		String phone = editPhone.getText().toString();
		if(Utils.getInstance().checkNet(mActivity) && Utils.getInstance().formatPhone(mActivity, phone)){
			Map<String, String> params = new HashMap<String, String>();
			params.put("phone", phone);
			params.put("userToken", mUserToken);
			Utils.getInstance().showProgress(mActivity, "正在获取验证码");
			TwitterRestClient.post(SdkUrl.getNewUserUrl("/user/bind_phone/get_code"), 
					new NewFetchSdkUrlParams(mActivity).fetchParams(params), 
					new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
						@Override
						public void onSuccess(int statusCode, Map<String, String> headers,
								byte[] responseBody) {
							String response = new String(responseBody);
							Log.d(SdkManager.DaldaRaSdkTag, "绑定手机获取验证码JSON结果 -> "+response);
							Map map = mJsonObjectCoder.decode(response, null);
							// Unlike doBindPhone, a non-200 code here ends with no toast.
							if(statusCode == 200){
								 if (Integer.parseInt(map.get("status").toString()) == 1) {
									 // Starting the countdown and disabling the button blocks
									 // another code request until onFinish re-enables it.
									 timer.start();
									 btnSendVerifyCode.setEnabled(false);
						         }else{
						        	 Utils.getInstance().toast(mActivity, map.get("msg").toString());
						         }
							}
						}

						@Override
						public void onFailure(int statusCode, Map<String, String> headers,
								byte[] responseBody, Throwable error) {
							super.onFailure(statusCode, headers, responseBody, error);
							Log.d(SdkManager.DaldaRaSdkTag, "绑定手机获取验证码失败 -> "+error.getMessage());
						}
					});
		}
	}
	
	private void initViews() {
		inflate(mActivity, UtilResources.getLayoutId("br_bind_phone"), this);
		editPhone = (EditText) findViewById(UtilResources.getId("edit_account"));
		editVerifyCode = (EditText) findViewById(UtilResources.getId("edit_verifyCode"));
		btnSendVerifyCode = (Button) findViewById(UtilResources.getId("btn_sendVerifyCode"));
		// Starts disabled; only phoneWatcher enables it once the number has 11 characters.
		btnSendVerifyCode.setEnabled(false);
		editPhone.addTextChangedListener(phoneWatcher);
		brCancel = (ImageView) findViewById(UtilResources.getId("br_cancel"));
		btnConfirm = (Button) findViewById(UtilResources.getId("btn_confirm"));
		
		brCancel.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		btnSendVerifyCode.setOnClickListener(this);
	}

	private TextWatcher phoneWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String phone = editPhone.getText().toString();
			// Only the length is checked here; the number's format is checked by formatPhone when
			// a request is made. For example, 10 digits keeps the button disabled.
			if (phone.length() == 11) {
				btnSendVerifyCode.setEnabled(true);
			}else {
				btnSendVerifyCode.setEnabled(false);
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		// Compares by reference against the views found in initViews.
		if(v == brCancel){
			mBindPhoneListener.bindPhoneClick(BIND_CANCEL);
		}else if(v == btnConfirm){
			// 绑定手机
			doBindPhone();
		}else if(v == btnSendVerifyCode){
			// 获取手机验证码
			getPhoneSms();
		}
	}
	
	
	public interface OnBindPhoneListener {
		void bindPhoneClick(int bindstate);
	}
	
	/**
	 * Runs for 60000 ms with a tick every 1000 ms; a tick at 45300 ms remaining shows 45300 / 1000
	 * = 45 through integer division.
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			btnSendVerifyCode.setText(millisUntilFinished /1000 +"秒后重试");
			// Disabled again on every tick because phoneWatcher may have enabled it after an edit
			// during the countdown.
			btnSendVerifyCode.setEnabled(false);
		}
		@Override
		public void onFinish() {
			// Restores the label from a string resource and re-enables the button whatever the
			// current phone length is.
			btnSendVerifyCode.setText(UtilResources.getStringId("br_send_phone_verify"));
			btnSendVerifyCode.setEnabled(true);
		}
	};
	
}
