/*
 * Runs the whole login flow inside one dialog whose frame layout swaps between sub-views. It
 * starts on either the saved-account auto-login view or the username login form, and can move to
 * phone login, username registration, one-key registration, bind-phone screens and real-name
 * screens. Every successful path, whether it comes from a network reply or a child view, goes
 * through loginSuccess, then LoginComplete, then an optional bind-phone tip, then the age check in
 * checkBindIdentify, and finally doLoginEnd, which reports success and cancels the dialog. The
 * isLoginDialogAutoCancel flag, set in loginSuccess, tells the dismiss listener whether to report
 * a cancel, and every dismissal finishes the host activity.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.ParseException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.code.impl.MD5Decode;
import com.daldara.game.common.code.impl.MD5Encode;
import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.SDKStatusCode;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.task.DataCallBack;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpStandardResponseHandler;
import com.daldara.game.sdk.task.liulian.LoginComplete;
import com.daldara.game.sdk.task.liulian.LoginData;
import com.daldara.game.sdk.task.liulian.UserAgeRequest;
import com.daldara.game.sdk.util.SaveViewPhoto;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.UserCookies;
import com.daldara.game.sdk.util.UtilSharedPreferences;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.widget.SdkDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Implements OnLoginTypeListener so the child views, which receive this dialog, can call
 * onLoginClickListener to switch screens.
 */
public class LoginHomeDialog extends SdkDialog implements OnLoginTypeListener{
	// 登录类型（1：一键注册；2：手机登录；3：用户名登录；4：用户名注册）
	public static final int LOGIN_TYPE_ONE_KEY = 1;
	public static final int LOGIN_TYPE_PHONE = 2;
	public static final int LOGIN_TYPE_USER_NAME = 3;
	public static final int LOGIN_TYPE_USER_REGISTER = 4;
	
	private View mMainRootView;
	/**
	 * Holds exactly one screen at a time: the first add goes into an empty container, and every
	 * later switch calls removeAllViews before addView.
	 */
	private FrameLayout mFrameLayoutSubView;
	/**
	 * Built in initViews, so the null check in onLoginClickListener only matters for the other two
	 * views, which are created on first use and then reused with their state kept.
	 */
	private UserLoginView mLoginUserView; // 用户登录界面
	private UserNameRegisterView mUserNameRegisterView; // 用户注册界面
	private PhoneLoginView mPhoneLoginView; // 手机登录界面

	private JsonObjectCoder mJsonObjectCoder;
	/**
	 * Stays false until loginSuccess runs; after that, a dismissal no longer sends LOGIN_CANCEL.
	 */
	private boolean isLoginDialogAutoCancel = false;
	private MD5Encode mMd5Encode;
	/**
	 * When true, initViews skips the saved-account screen even if cookies hold a login, and
	 * doLoginEnd logs the change-account message instead of the login message.
	 */
	private boolean isNotAutoLogin; //是否不自动登录
	/**
	 * Read only when the age check returns 0 and the reply carries identifyDialogTips.
	 */
	private boolean isContainRealNameAuthentication; //为true时不显示实名认证界面
	/**
	 * Finished on every dismissal of this dialog, so the activity lives only as long as the
	 * dialog.
	 */
	private Activity mActivity;

	/**
	 * Leaves isContainRealNameAuthentication false, so the real-name view can be shown; both
	 * constructors set their fields before initViews because initViews reads mActivity and
	 * isNotAutoLogin.
	 */
	public LoginHomeDialog(Activity activity,boolean isNotAutoLogin) {
		super(activity, UtilResources.getStyleId("ll_dialog_login"));
		mActivity = activity;
		mJsonObjectCoder = new JsonObjectCoder();
		mMd5Encode = new MD5Encode();
		this.isNotAutoLogin = isNotAutoLogin;
		initViews();
	}

	public LoginHomeDialog(Activity activity,boolean isNotAutoLogin, boolean isContainRealNameAuthentication) {
		super(activity, UtilResources.getStyleId("ll_dialog_login"));
		mActivity = activity;
		mJsonObjectCoder = new JsonObjectCoder();
		mMd5Encode = new MD5Encode();
		this.isNotAutoLogin = isNotAutoLogin;
		this.isContainRealNameAuthentication = isContainRealNameAuthentication;
		initViews();
	}

	private void initViews() {
		mMainRootView = View.inflate(mActivity,
				UtilResources.getLayoutId("br_login_home_view"), null);
		setContentView(mMainRootView);// 设置根视图

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Only the width is set, from UtilDPI.getInt(activity, 400); the height comes from the
		// dialog style.
		lp.width = UtilDPI.getInt(mActivity, 400); // 设置窗口宽度
		getWindow().setAttributes(lp);
		// Closing by an outside touch would count as a cancel and finish the activity, so it is
		// turned off.
		setCanceledOnTouchOutside(false);

		mFrameLayoutSubView = (FrameLayout) findViewById(UtilResources
				.getId("br_subView"));

		// 初始化用户登录界面
		mLoginUserView = new UserLoginView(mActivity,
				LoginHomeDialog.this,
				new UserLoginView.OnLoginSuccessListener() {
					@Override
					public void onLoginSuccess(Map<String, Object> dataMap, String msg) {
						loginSuccess(dataMap, msg);
					}
				});
		// 检查是否登陆过，登陆过则显示自动登陆界面，否则显示登陆界面
		if (!isNotAutoLogin && UserCookies.getInstance(mActivity).isLogin()) {
			// 初始化自动登陆界面
			AutoLoginView autoLoginView = new AutoLoginView(mActivity,
					new AutoLoginView.OnAutoLoginListener() {
				@Override
				public void onAutoLoginListener() {
					String account = UserCookies.getInstance(mActivity).getAccount();
					// The stored password is run through MD5Decode.authcodeDecode, keyed by the
					// device id, before it is sent.
					String pwd = new MD5Decode().authcodeDecode(UserCookies.getInstance(mActivity).getPwd(), Utils.getInstance().getDeviceId(mActivity));
					autoLoginUser(account, pwd);
				}
			},
					new AutoLoginView.OnSwitchAccountListener() {
				@Override
				public void onSwitchAccountListener() {
					// Switching accounts shows the same username login form as a failed
					// auto-login.
					onLoginClickListener(LoginHomeDialog.LOGIN_TYPE_USER_NAME);
				}
			});
			mFrameLayoutSubView.removeAllViews();
			mFrameLayoutSubView.addView(autoLoginView);
		} else {
			mFrameLayoutSubView.addView(mLoginUserView);
		}
		
		// doLoginEnd calls cancel(), which also lands here; by then loginSuccess has set the flag,
		// so only the activity is finished.
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (!isLoginDialogAutoCancel) {
					SdkManager.defaultSDK().getOnLoginListener().callBack(SDKStatusCode.LOGIN_CANCEL, "取消登录");
				}
				mActivity.finish();
			}
		});
		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consuming the back key's down event means the dialog's own back handling never
				// runs, so back cannot close it.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					return true;
				} else {
					return false;
				}
			}
		});
	}

	/**
	 * 登录成功后要做的事情
	 * @param dataMap 返回的数据集合
	 * @param result 密码
	 */
	private void loginSuccess(final Map<String, Object> dataMap, final String result) {
		Object object = dataMap.get("isBindPhone");
		// A missing key gives false, and Boolean.parseBoolean gives false for any text other than
		// "true" in any case.
		boolean isBindPhone = (object != null) ? Boolean.parseBoolean(object.toString()) : false;
		// The reply must carry account, gameName and token; result becomes the LoginData password.
		LoginData loginData = new LoginData(dataMap.get("account").toString(), result, dataMap.get("gameName").toString(), dataMap.get("token").toString(), isBindPhone);
		// The flag is set before the asynchronous chain starts, so any dismissal from here on
		// skips the cancel report.
		isLoginDialogAutoCancel = true;
		// The data is stored here and again in doLoginEnd, so it is ready both during the later
		// screens and after they finish.
		LoginDataContainer.getInstance().initData(dataMap);
		LoginComplete.getInstance().onCompletes(mActivity, loginData, false, new LoginComplete.OnHandleCompleteListener() {
			@Override
			public void onHandleComplete(final String msg) {
				// 显示绑定手机提示界面
				if (dataMap.containsKey("phoneDialogTips") && dataMap.get("phoneDialogTips") != null) {
					String phoneDialogLinkUrl = ((Map) dataMap.get("phoneDialogTips")).get("linkUrl").toString();
					BindPhoneTipsView bindPhoneTipsView = new BindPhoneTipsView(mActivity, phoneDialogLinkUrl, new BindPhoneTipsView.OnBindPhoneDialogClickListener() {
						@Override
						public void bindDialogClick(int clickType) {
							// Skip goes straight to the age check; bind-now opens the bind-phone
							// form, which also ends in the age check. Any other click type leaves
							// the tip on screen.
							switch (clickType) {
							case BindPhoneTipsView.BIND_PHONE_SKIP:
								checkBindIdentify(dataMap, msg);
								break;
							case BindPhoneTipsView.BIND_PHONE_NOW:
								showBindPhoneView(dataMap, msg);
								break;
							}
						}
					});
					mFrameLayoutSubView.removeAllViews();
					mFrameLayoutSubView.addView(bindPhoneTipsView);
				} else {
					checkBindIdentify(dataMap, msg);
				}
			}
		});
	}

	/**
	 * 查询是否需要显示实名认证界面
	 * @param dataMap dataMap
	 */
	private void checkBindIdentify(final Map<String, Object> dataMap, final String msg) {
		// Looks up the player's age; an error still completes the login, just without any
		// real-name prompt.
		UserAgeRequest.getInstance(mActivity).checkAge(new DataCallBack<Integer>() {
			@Override
			public void onFinish() {
			}

			@Override
			public void onError(String errorMsg) {
				doLoginEnd(dataMap, msg);
			}

			@Override
			public void onSuccess(Integer age) {
				// Age 0 leads to the real-name branch; any other value counts as verified.
				if (age == 0) {
					if (dataMap.containsKey("identifyDialogTips") && dataMap.get("identifyDialogTips") != null) {
						String identifyDialogLinkUrl = ((Map) dataMap.get("identifyDialogTips")).get("linkUrl").toString();
						String userToken = dataMap.get("userToken").toString();
						// With real-name screens suppressed, login ends at once, but the daily
						// notice below is still recorded.
						if (isContainRealNameAuthentication) {
							doLoginEnd(dataMap, msg);
						} else {
							BindIdentifyView bindIdentifyView = new BindIdentifyView(
									mActivity, userToken, new BindIdentifyView.OnBindIdentifyListener() {
								@Override
								public void bindIdentifyClick(int status) {
									// Every status the identity view reports ends the login the
									// same way.
									doLoginEnd(dataMap, msg);
								}
							});
							mFrameLayoutSubView.removeAllViews();
							mFrameLayoutSubView.addView(bindIdentifyView);
						}

						String account = dataMap.get("account").toString();
						// Records the daily identify notice for the account whether the view was
						// shown or skipped.
						UtilSharedPreferences.getInstance(mActivity).saveDayIdentifyNotify(account);
					} else {
						doLoginEnd(dataMap, msg);
					}
				} else {
					// Login is finished first; the authentication listener, if one is registered,
					// is told afterwards.
					doLoginEnd(dataMap, msg);
					//回调玩家已认证
					if (SdkManager.defaultSDK().getOnAuthenticationListener() != null){
						SdkManager.defaultSDK().getOnAuthenticationListener().callBack(SDKStatusCode.ADULT_CERTIFICATION_SUCCESS, "玩家已认证");
					}
				}
			}
		});
	}

	/**
	 * Sends the success callback before cancel(), so the listener hears of success before the
	 * dismiss listener finishes the activity.
	 */
	private void doLoginEnd(Map<String, Object> dataMap, String msg) {
		// 提供用户通信接口
		LoginDataContainer.getInstance().initData(dataMap);
		if (isNotAutoLogin) {
			Log.i(SdkManager.DaldaRaSdkTag,"daldaRa change account success");
		} else {
			Log.i(SdkManager.DaldaRaSdkTag,"daldaRa login success");
		}
		SdkManager.defaultSDK().getOnLoginListener().callBack(SDKStatusCode.LOGIN_SUCCESS, msg);
		cancel();
	}

	/**
	 * 自动登陆
	 * @param name 账号
	 * @param result 密码
	 */
	private void autoLoginUser(final String name,final String result) {
		Log.d(SdkManager.DaldaRaSdkTag, "调用方法 -> 自动登录 autoLoginUser（）");
		// 验证登录信息
		Map<String, String> params = new HashMap<String, String>();
		params.put("userTemp",
				mMd5Encode.authEncode(result, "YOUR_AUTH_ENCODE_KEY"));
		params.put("userName", name);
		// The progress shown here is closed in onFinish.
		Utils.getInstance().showProgress(mActivity, "登录中，请稍等...");
		TwitterRestClient.post(SdkUrl.getNewUserUrl("/login"),
				new NewFetchSdkUrlParams(mActivity).fetchParams(params),
				new SdkAsyncHttpStandardResponseHandler() {
					@Override
					public void onFinish() {
						Utils.getInstance().dissmissProgress();
					}

					@Override
					public void onSuccess(int statusCode,
	                                      Map<String, String> headers, byte[] body) {
						// Decodes the body with the platform default charset.
						String str = new String(body);
						try {
							// This JSONObject is used only for the log line; the fields are read
							// from the JsonObjectCoder map below.
							JSONObject json = new JSONObject(str);
							Log.d(SdkManager.DaldaRaSdkTag, "自动登录JSON结果 -> " + json.toString());
						} catch (Exception e) {
							// 不是JSON对象时直接输出原文
							Log.d(SdkManager.DaldaRaSdkTag, "自动登录JSON结果 -> " + str);
						}
						Map<String, Object> dataMap = mJsonObjectCoder.decode(str, null);
						// Success needs HTTP 200, a decoded map and a status field. For example,
						// status "1" leads to loginSuccess, while status "0" toasts the reply's
						// msg and falls back to the username form.
						if (statusCode == 200 && dataMap != null && dataMap.get("status") != null) {
							int status = Integer.parseInt(dataMap.get("status").toString());
							if (status == 1) {
								// Passes the decoded plain password along so that LoginComplete
								// receives it inside LoginData.
								loginSuccess(dataMap, result);
							} else {
								// On a non-1 status the reply must carry msg.
								Utils.getInstance().toast(mActivity, dataMap.get("msg").toString());
								onLoginClickListener(LoginHomeDialog.LOGIN_TYPE_USER_NAME);
							}
						} else {
							Utils.getInstance().toast(mActivity, "登录失败，请重试");
							onLoginClickListener(LoginHomeDialog.LOGIN_TYPE_USER_NAME);
						}
					}

					@Override
					public void onFailure(final int statusCode,
                                          Map<String, String> headers, byte[] body,
                                          Throwable error) {
						// Network failure and a bad reply both land on the username form, so the
						// player can retry by hand.
						Utils.getInstance().toast(mActivity, "登录失败，请重试");
						Log.d(SdkManager.DaldaRaSdkTag, "自动登录失败 -> " + error.getMessage());
						onLoginClickListener(LoginHomeDialog.LOGIN_TYPE_USER_NAME);
					}
				});
	}

	/**
	 * 一键注册
	 */
	private void oneKeyRegister() {
		Log.d(SdkManager.DaldaRaSdkTag, "调用方法 ->一键注册 oneKeyRegister()");
		// The progress shown here is closed in onFinish.
		Utils.getInstance().showProgress(mActivity, "登录中，请稍等...");
		TwitterRestClient.post(SdkUrl.getNewUserUrl("/register/auto"),
				new NewFetchSdkUrlParams(mActivity).fetchParams(null),
				new SdkAsyncHttpStandardResponseHandler() {
					@Override
					public void onFinish() {
						Utils.getInstance().dissmissProgress();
					}

					@Override
					public void onFailure(int statusCode,
	                                      Map<String, String> headers, byte[] body,
	                                      Throwable error) {
						Utils.getInstance().toast(mActivity,
								"一键注册失败，请重试(2)...");
						Log.d(SdkManager.DaldaRaSdkTag, "一键注册失败 -> " + error.getMessage());
					}

					@Override
					public void onSuccess(int statusCode,
	                                      Map<String, String> headers, byte[] body) {
						String str = new String(body);
						// The reply's gameToken decodes to the new password, so the body is not logged.
						Log.d(SdkManager.DaldaRaSdkTag, "一键注册结果 -> " + statusCode);
						final Map<String, Object> dataMap = mJsonObjectCoder.decode(str, null);
						if (statusCode == 200 && dataMap != null && dataMap.get("status") != null) {
							int status = Integer.parseInt(dataMap.get("status").toString());
							if (status == 1) {
								// The decoded value is both shown in OneKeyInfoView and later
								// passed to loginSuccess as the password.
								String result = new MD5Decode()
										.authcodeDecode(dataMap.get("gameToken").toString(), "AUTH_CODE_KEY_PLACEHOLDER");
								// 初始化一键注册信息界面
								OneKeyInfoView oneKeyInfoView = new OneKeyInfoView(
										mActivity, dataMap.get("bindPhoneUrl").toString(),
										dataMap.get("gameName").toString(), dataMap.get("account").toString(), result,
										new OneKeyInfoView.OnJoinGameListener() {
											@Override
											public void onJoinGame() {
												// Login completes only when the player taps join;
												// until then the info view stays up.
												loginSuccess(dataMap, result);
											}
										});
								mFrameLayoutSubView.removeAllViews();
								mFrameLayoutSubView.addView(oneKeyInfoView);
								try {
									// 延时保存账号信息界面截图
									final Timer timer = new Timer();
									// After 1200 ms, on the Timer's background thread, the
									// sub-view container is saved as an image, giving the info
									// view time to lay out first.
									timer.schedule(new TimerTask() {
										@Override
										public void run() {
											SaveViewPhoto saveViewPhoto = new SaveViewPhoto(mActivity);
											saveViewPhoto
													.SaveBitmapFromView(mFrameLayoutSubView);
											// Its one task is done: the timer's thread ends.
											timer.cancel();
										}
									}, 1200);
								} catch (ParseException e) {
									e.printStackTrace();
								}

							} else {
								// On a non-1 status the screen stays on the current view and shows
								// the reply's msg.
								Utils.getInstance().toast(mActivity, dataMap.get("msg").toString());
							}
						} else {
							Utils.getInstance().toast(mActivity, "一键注册失败，请重试(1)...");
						}
					}
				});
	}

	/**
	 * 显示绑定手机界面
	 */
	private void showBindPhoneView(final Map<String, Object> dataMap, final String msg) {
		// The reply must carry userToken, which the bind form uses.
		String userToken = dataMap.get("userToken").toString();
		// 初始化绑定手机界面
		BindPhoneView bindPhoneView = new BindPhoneView(
				mActivity, userToken, new BindPhoneView.OnBindPhoneListener() {
			@Override
			public void bindPhoneClick(int bindstate) {
				// Cancel and confirm both continue to the age check; any other state leaves the
				// form on screen.
				switch (bindstate) {
				case BindPhoneView.BIND_CANCEL:
					checkBindIdentify(dataMap, msg);
					break;
				case BindPhoneView.BIND_CONFIRM:
					checkBindIdentify(dataMap, msg);
					break;
				}
			}
		});
		mFrameLayoutSubView.removeAllViews();
		mFrameLayoutSubView.addView(bindPhoneView);
	}

	@Override
	public void onLoginClickListener(final int loginType) {
		// Called by child views and by this class; a type outside the four constants does nothing.
		// The one-key case changes the screen only after the server replies.
		switch (loginType) {
		case LOGIN_TYPE_ONE_KEY: // 一键注册
			oneKeyRegister();
			break;
		case LOGIN_TYPE_USER_NAME: // 用户登录
			if (mLoginUserView == null) {
				mLoginUserView = new UserLoginView(mActivity,
						LoginHomeDialog.this,
						new UserLoginView.OnLoginSuccessListener() {
							@Override
							public void onLoginSuccess(Map<String, Object> dataMap, String msg) {
								loginSuccess(dataMap, msg);
							}
						});
			}
			mFrameLayoutSubView.removeAllViews();
			mFrameLayoutSubView.addView(mLoginUserView);
			break;
		case LOGIN_TYPE_PHONE: // 手机号登录
			if (mPhoneLoginView == null) {
				mPhoneLoginView = new PhoneLoginView(mActivity,
						LoginHomeDialog.this,
						new PhoneLoginView.OnLoginSuccessListener() {
							@Override
							public void onLoginSuccess(Map<String, Object> dataMap, String msg) {
								loginSuccess(dataMap, msg);
							}
						});
			}
			mFrameLayoutSubView.removeAllViews();
			mFrameLayoutSubView.addView(mPhoneLoginView);
			break;
		case LOGIN_TYPE_USER_REGISTER: //用户注册界面
			if (mUserNameRegisterView == null) {
				mUserNameRegisterView = new UserNameRegisterView(mActivity,
						LoginHomeDialog.this,
						new UserNameRegisterView.OnLoginSuccessListener() {
							@Override
							public void onLoginSuccess(Map<String, Object> dataMap, String msg) {
								loginSuccess(dataMap, msg);
							}
						});
			}
			mFrameLayoutSubView.removeAllViews();
			mFrameLayoutSubView.addView(mUserNameRegisterView);
			break;
		}
	}
}
