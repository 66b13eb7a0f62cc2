/*
 * Registers a new account from a username and a password typed twice, then hands a successful
 * result to the caller. The constructor stores the two listeners and builds the layout. Clicks go
 * to registration, to the back arrow or title, or to the terms dialog; the back arrow and title
 * ask the login-type listener to show the username login view. Registration checks the input, then
 * posts the username and an encoded password. A response status of 1 passes the decoded response
 * and the plain password to OnLoginSuccessListener so the caller can log in; any other status
 * shows the server's msg as a toast.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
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

public class UserNameRegisterView extends FrameLayout implements View.OnClickListener {
	private Activity mActivity;// 当前Activity
	private OnLoginSuccessListener mOnLoginSuccessListener;// 注册成功切换View

	private TextView tvTitle;// 标题
	private TextView tvClause;// 用户协议与政策
	private ImageView ivBack;
	private EditText mEdtRegisterUserName;// 用户名
	private EditText mEdtRegisterUserPassword;// 密码
	private EditText mEdtRegisterUserRePassword;// 重复密码
	private Button btnRegister;// 注册按钮

	private OnLoginTypeListener mLoginTypeListener;// 切换View监听

	private MD5Encode mMd5Encode;

	private JsonObjectCoder mJsonObjectCoder;// 解析JSON

	/**
	 * Both listeners must be non-null, because onClick and the success path call them without
	 * checks.
	 */
	public UserNameRegisterView(Activity activity, OnLoginTypeListener listener, OnLoginSuccessListener successListener) {
		super(activity);
		mActivity = activity;
		mLoginTypeListener = listener;
		mJsonObjectCoder = new JsonObjectCoder();
		mOnLoginSuccessListener = successListener;
		mMd5Encode = new MD5Encode();
		initViews();
	}
	
	/**
	 * 账号注册
	 */
	private void userNameRegister() {
		Log.d(SdkManager.DaldaRaSdkTag, "调用方法 -> 帐号注册 userNameRegister（）");
		// 用户名
		final String userNmae = mEdtRegisterUserName.getText().toString();
		// 密码
		final String userPassword = mEdtRegisterUserPassword.getText().toString();
		// 重复密码
		final String userRePassword = mEdtRegisterUserRePassword.getText().toString();
		
		// 依次校验，前一项不通过则不再校验后面的项
		if (Utils.getInstance().checkNet(mActivity) && Utils.getInstance().formatUserName(mActivity, userNmae)
				&& Utils.getInstance().formatPhonePassword(mActivity, userPassword)
				&& Utils.getInstance().formatRePassword(mActivity, userPassword, userRePassword)) {
			// Only the username and the encoded password are sent; the repeated password is used
			// only for the local match check.
			Map<String, String> parmas = new HashMap<String, String>();
			parmas.put("userName", userNmae);
			// The plain password is not put in the map; it is first run through
			// MD5Encode.authEncode with a fixed key.
			parmas.put("userTemp", mMd5Encode.authEncode(userPassword, "YOUR_REGISTER_AUTH_KEY"));
			
			Utils.getInstance().showProgress(mActivity, "正在注册");// 显示正在进度条
			// The two fields pass through NewFetchSdkUrlParams.fetchParams, and its result is what
			// gets posted to the register path built by SdkUrl.getNewUserUrl.
			TwitterRestClient.post(SdkUrl.getNewUserUrl("/register/user_name"), new NewFetchSdkUrlParams(mActivity).fetchParams(parmas), new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
				@Override
				public void onFailure(int statusCode, Map<String, String> headers, byte[] errorResponse, Throwable e) {
					// The superclass handler runs first; this override only adds a log line.
					super.onFailure(statusCode, headers, errorResponse, e);
					Log.d(SdkManager.DaldaRaSdkTag, "帐号注册失败 -> " + e.getMessage());
				}
				
				@Override
				public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
					String jsonStr = new String(responseBody);
					Log.d(SdkManager.DaldaRaSdkTag, "帐号注册JSON结果 -> " + jsonStr);
					// The body is decoded into a map before the status code is checked, and the
					// code below expects status and msg keys in it.
					Map<String, Object> resultMap = mJsonObjectCoder.decode(jsonStr, null);
					// A response with any other code still reaches onSuccess but is ignored here,
					// with no toast and no callback.
					if (statusCode == 200) {//请求成功
						if (Integer.parseInt(resultMap.get("status").toString()) == 1) {//账号注册成功后，进行登录操作
							// The password handed on is the plain text captured as a final local
							// when the button was clicked, not the encoded form that was sent. For
							// example, status "1" parses to 1 and reaches this line, while "0"
							// shows the msg toast instead.
							mOnLoginSuccessListener.onLoginSuccess(resultMap, userPassword);
						} else {
							Utils.getInstance().toast(mActivity, resultMap.get("msg").toString());
						}
					}
				}
			});
		}
	}
	
	/**
	 * 初始化加载View
	 */
	public void initViews() {
		// Attaches the inflated layout directly to this FrameLayout, so the findViewById calls
		// below search it; every ID is resolved by name through UtilResources.
		inflate(mActivity, UtilResources.getLayoutId("br_user_name_register"), this);

		ivBack = (ImageView) findViewById(UtilResources.getId("iv_back"));
		ivBack.setOnClickListener(this);
		
		tvTitle = (TextView) findViewById(UtilResources.getId("tv_title"));
		tvTitle.setText("账号注册");// 设置标题
		// The title is clickable and acts like the back arrow in onClick.
		tvTitle.setOnClickListener(this);
		
		tvClause = (TextView) findViewById(UtilResources.getId("tv_clause"));
		tvClause.setOnClickListener(this);
		
		mEdtRegisterUserName = (EditText) findViewById(UtilResources.getId("br_edit_account"));
		mEdtRegisterUserPassword = (EditText) findViewById(UtilResources.getId("edit_password"));
		mEdtRegisterUserRePassword = (EditText) findViewById(UtilResources.getId("edit_password_re"));

		btnRegister = (Button) findViewById(UtilResources.getId("btn_register"));
		btnRegister.setOnClickListener(this);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// Views are matched by identity against the fields set in initViews.
		if (v == btnRegister) {//账号注册
			userNameRegister();
		} else if (v == ivBack || v == tvTitle) {//登录Login界面
			// Going back to login is left to the listener, which receives
			// LoginHomeDialog.LOGIN_TYPE_USER_NAME and decides which view to show.
			mLoginTypeListener.onLoginClickListener(LoginHomeDialog.LOGIN_TYPE_USER_NAME);
		} else if (v == tvClause) {//显示协议界面
			new UserClauseDialog(mActivity).show();
		}
	}

	/**
	 * 登录成功
	 */
	public static interface OnLoginSuccessListener {
		/**
		 * 
		 * @param userInfo用户信息
		 * @param userPassWord密码
		 */
		public void onLoginSuccess(Map<String, Object> userInfo, String userPassWord);
	}

}
