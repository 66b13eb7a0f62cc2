/*
 * Full-screen WebView tied to a host Activity. The constructor configures settings and clients,
 * then loads the given URL. Page script reaches Java through an object registered as appAndroidJS.
 * Most bridge methods post their work to the main looper, because script calls arrive on a WebView
 * background thread. Replies go back to the page by loading javascript: URLs that call page
 * functions. The back key walks WebView history and finishes the Activity when no history is left
 * or at a home marker URL.
 */
package com.daldara.game.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.daldara.game.common.code.impl.MD5Encode;
import com.daldara.game.sdk.SDKStatusCode;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.LoginHistoryService;
import com.daldara.game.sdk.task.PayPlatformCallBackListener;
import com.daldara.game.sdk.task.alipay.Alipay;
import com.daldara.game.sdk.util.UserCookies;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.view.web.BoRanWebChromeClient;
import com.daldara.game.sdk.view.web.BoRanWebViewClient;
import com.daldara.game.sdk.view.web.BoRanWebViewDownLoadListener;

import java.util.Locale;

@SuppressLint("SetJavaScriptEnabled")
public class CommonWebView extends WebView {
	
	private Activity mActivity;
	private String mUrl;
	/**
	 * Taken from the Activity once in the constructor; only copyText uses it.
	 */
	private ClipboardManager mClipboardManager;
	/**
	 * Kept so onActivityResult can forward results to the same chrome client installed in
	 * configWebView.
	 */
	private BoRanWebChromeClient mBoRanWebChromeClient;

	/**
	 * The Activity and URL are stored before initView because configWebView builds its clients
	 * from mActivity and initView then loads mUrl.
	 */
	public CommonWebView(Activity context, String url) {
		super(context);
		mActivity = context;
		mUrl = url;
		mClipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		initView();
	}
	
	private void initView() {
		configWebView();
		this.loadUrl(mUrl);
	}
	
	private static String toJsStringLiteral(String value) {
		StringBuilder sb = new StringBuilder(value.length() + 2);
		sb.append('"');
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append(String.format(Locale.US, "\\u%04x", (int) c));
			}
		}
		sb.append('"');
		return sb.toString();
	}
	
	/**
	 * Asks the PackageManager for the package's ApplicationInfo: true if found, false on
	 * NameNotFoundException. A null or empty name returns false without a lookup.
	 */
	private boolean checkApkExist(Context context, String packageName) {
		if (packageName == null || "".equals(packageName))  
		     return false;  
		    try {  
		     context.getPackageManager().getApplicationInfo(packageName,  
		       PackageManager.GET_META_DATA);  
		     return true;  
		    } catch (PackageManager.NameNotFoundException e) {  
		     return false;  
		    }  
	}
	
	/**
	 * Settings, clients, key handling and the script bridge are all set here, before initView
	 * calls loadUrl, so the first page loads with them in place.
	 */
	@SuppressLint("AddJavascriptInterface") 
	private void configWebView() {
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		
		WebSettings settings = this.getSettings();
		settings.setSaveFormData(false);

		settings.setUseWideViewPort(true);
		settings.setAllowFileAccess(true);
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(false);
		// LOAD_NO_CACHE, together with clearCache further down, makes page loads bypass the HTTP
		// cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDomStorageEnabled(true);

		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setLoadWithOverviewMode(true);

		settings.setGeolocationEnabled(true);
		
		this.requestFocus();
		this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		// Kept in a field as well as installed, so activity results can reach it later.
		mBoRanWebChromeClient = new BoRanWebChromeClient(mActivity);
		
		this.setWebChromeClient(mBoRanWebChromeClient);
		this.setWebViewClient(new BoRanWebViewClient(mActivity, true, true));
		this.setDownloadListener(new BoRanWebViewDownLoadListener(mActivity));
		
		this.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;  
				// Only the back key's ACTION_DOWN is acted on and consumed by returning true.
				// Every other key and event returns false and keeps its default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK &&event.getAction() == KeyEvent.ACTION_DOWN) {  
					// Back finishes the Activity when there is no history or the current URL
					// contains _6lyx_init_home. From that page, back exits rather than returning
					// to earlier pages.
					if (!CommonWebView.this.canGoBack() || CommonWebView.this.getUrl().contains("_6lyx_init_home")) {
						mActivity.finish();
					} else {
						CommonWebView.this.goBack();
					}
					ret = true;   
				}  
				return ret;
			}
		});
		
		this.requestFocus();
		// Cache, history and form data are cleared before the first load, so the first page starts
		// at the bottom of the back stack.
		this.clearCache(true);
		this.clearHistory();
		this.clearFormData();
		// addJavascriptInterface是将Java本地代码与js代码绑定
		this.addJavascriptInterface(new JSInterfaceObj(), "appAndroidJS");
	}
	
	class JSInterfaceObj {
		
		@JavascriptInterface
		public void userExit() {
			
			// On the main thread, forces landscape when the SDK orientation setting is 0. Stored
			// user info is cleared and the logout listener notified only when a listener is
			// registered; without one, the user info stays. The Activity is finished either way.
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					if (mActivity != null) {
						if (SdkManager.defaultSDK().getBoRanSdkSetting().getOrientation() == 0) {
							mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						}
						
						if (SdkManager.defaultSDK().getOnLogoutListener() != null) {
							UserCookies.getInstance(mActivity).clearUserInfo();
							SdkManager.defaultSDK().getOnLogoutListener().callBack(SDKStatusCode.LOGOUT, "注销");
						}
						
						mActivity.finish();
					}
				}
			});
		}

		@JavascriptInterface
		public void androidAliPay(final String productName, final String money, final String orderNum) {
			
			// All three values must be non-empty; otherwise the call is dropped and the page gets
			// no reply.
			if (!TextUtils.isEmpty(productName) && !TextUtils.isEmpty(money) && !TextUtils.isEmpty(orderNum)) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						Alipay alipay = new Alipay(mActivity);
						// The result comes back as a javascript: URL. Status 1 calls paySuccess
						// and any other status calls payFail, each passing the order number
						// escaped by toJsStringLiteral.
						alipay.doAlipay(productName, money, orderNum, 1, new PayPlatformCallBackListener() {

							public void callBack(int status, String msg) {
								if (status == 1) {
									loadUrl("javascript: paySuccess(" + toJsStringLiteral(orderNum) + ")");
								} else {
									loadUrl("javascript: payFail(" + toJsStringLiteral(orderNum) + ")");
								}
							}
						});
					}
				});
			}
		}

		@JavascriptInterface
		public void copyText(final String text_code) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					// Replaces the current primary clip with the text under a null label, then
					// shows a short confirmation toast.
					mClipboardManager.setPrimaryClip(ClipData.newPlainText(null, text_code));
					Toast.makeText(mActivity, "内容复制成功", Toast.LENGTH_SHORT).show();
				}
			});
		}

		@JavascriptInterface
		public void haveWeChat() {
			new Handler(Looper.getMainLooper()).post(new Runnable(){

				@Override
				public void run() {
					// The lookup runs after this bridge method has already returned, so the answer
					// goes back by calling the page's haveWeChat function: 1 when the package is
					// installed, 2 when it is not.
					boolean isExist = checkApkExist(mActivity, "com.tencent.mm");
					String haveWeChat = "javascript: haveWeChat("
							+ ( isExist ? 1 : 2)
							+ ")";
					
					CommonWebView.this.loadUrl(haveWeChat);
				}
			});
		}

		@JavascriptInterface
		public void onPwdChange(final String account, final String pwd) {
			// Requires a non-empty account and password, a logged-in user and a stored account
			// equal to the given one. The password is encoded by MD5Encode.authEncode with the
			// device id, and the same result is written to UserCookies and to the login history. A
			// history failure is only printed and leaves UserCookies already updated.
			if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
				new Handler(Looper.getMainLooper()).post(new Runnable () {

					@Override
					public void run() {
						if (mActivity != null) {
							boolean ret = UserCookies.getInstance(mActivity).isLogin();
							if (ret) {
								if (UserCookies.getInstance(mActivity).getAccount().equals(account)) {
									String pwdMd5 = new MD5Encode().authEncode(pwd, Utils.getInstance().getDeviceId(mActivity));
									UserCookies.getInstance(mActivity).pwdChange(pwdMd5);
									try {
										new LoginHistoryService(mActivity).updatePwd(account, pwdMd5);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				});
			}
		}

		@JavascriptInterface
		public void exitWebView() {
			// Closes the page's Activity without the logout steps of userExit.
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					if (mActivity != null) {
						mActivity.finish();
					}
				}
			});
		}

		@JavascriptInterface
		public void webGoBack() {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				
				@Override
				public void run() {
					// Unlike the back key, a call with no history left does nothing instead of
					// finishing the Activity.
					if (CommonWebView.this.canGoBack()) {
						CommonWebView.super.goBack();
					}
				}
			});
		}
		
		@JavascriptInterface
		public void changeAccount() {
			// Performs the same steps as userExit: optional landscape lock, clearing user info and
			// notifying only when a logout listener exists, then finishing the Activity.
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					if (mActivity != null) {
						if (SdkManager.defaultSDK().getBoRanSdkSetting().getOrientation() == 0) {
							mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						}
						
						if (SdkManager.defaultSDK().getOnLogoutListener() != null) {
							UserCookies.getInstance(mActivity).clearUserInfo();
							SdkManager.defaultSDK().getOnLogoutListener().callBack(SDKStatusCode.LOGOUT, "注销");
						}
						
						mActivity.finish();
					}
				}
			});
		}
		
		@JavascriptInterface
		public void identityAuthenticationCallBack(int callBackCode) {
			Log.d("JSInterfaceObj", "code:" + callBackCode);
			if (SdkManager.defaultSDK().getOnAuthenticationListener() != null) {
				switch (callBackCode) {
				case 250:
					SdkManager.defaultSDK().getOnAuthenticationListener().callBack(SDKStatusCode.ADULT_CERTIFICATION_SUCCESS, "身份认证成功");
					break;
				case 251:
					SdkManager.defaultSDK().getOnAuthenticationListener().callBack(SDKStatusCode.ADULT_CERTIFICATION_ERROR, "玩家身份认证失败");
					break;
				case 252:
					SdkManager.defaultSDK().getOnAuthenticationListener().callBack(SDKStatusCode.ADULT_CERTIFICATION_ERROR, "玩家跳过或取消身份认证");
					break;

				default:
					break;
				}
			}
		}
	}
	
	/**
	 * The hosting Activity has to forward its onActivityResult here for the chrome client to
	 * receive the result.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (mBoRanWebChromeClient != null) {
			mBoRanWebChromeClient.onActivityResult(requestCode, resultCode, intent);
		}
	}
}
