/*
 * Shows the payment web page for one order and connects it to native code. The constructor copies
 * the order fields from a Bundle and configures the WebView, registering JSInterfaceObj as
 * appAndroidJS. It then loads a URL built from the shared login data and the signed order
 * parameters. The page drives the flow through this bridge: success and cancel report to the SDK
 * pay listener and finish the activity. Other bridge calls check for an installed app, start an
 * Alipay payment, go back, open the identity dialog or copy text. The back key is handled in
 * configWebView and goes to the page, to the history or to a cancel.
 */
package com.daldara.game.sdk.view.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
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

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.SDKStatusCode;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.PayPlatformCallBackListener;
import com.daldara.game.sdk.task.alipay.Alipay;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.view.center.BindIdentifyDialog;
import com.daldara.game.sdk.view.web.BoRanWebChromeClient;
import com.daldara.game.sdk.view.web.BoRanWebViewClient;
import com.daldara.game.sdk.view.web.BoRanWebViewDownLoadListener;

import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class PayWebView extends WebView {
	public static final int PAY_COIN = 0x01;// 充值币
	public static final int PAY_GAME = 0x02;// 充值游戏币
	
	private String mProductName;//充值商品
	private float mMoney;//充值金额
	private String mServerId;
	private String mExtInfo;//额外信息
	private String mRoleName;//游戏角色名
	private String mRoleId;//游戏用户ID号

	private ClipboardManager mClipboardManager; //复制内容
	private Activity mActivity;//当前activiy
	/**
	 * Bound to the thread that builds the view; bridge methods, which the WebView calls on its own
	 * thread, post through it before touching the view or the activity.
	 */
	private Handler mHandler = new Handler();// 用于JsInterface回调

	/**
	 * Missing keys leave the strings null and the amount 0.0f, and they go into the URL as they
	 * are.
	 */
	public PayWebView(Activity activity, Bundle aBundle) {
		super(activity);
		mActivity = activity;
		mMoney = aBundle.getFloat("KEY_MONEY");
		mProductName = aBundle.getString("KEY_PRDUCTNAME");
		mExtInfo = aBundle.getString("KEY_EXTINFO");
		mServerId = aBundle.getString("KEY_SERVERID");
		mRoleId = aBundle.getString("KEY_ROLEID");
		mRoleName = aBundle.getString("KEY_ROLENAME");
		
		mClipboardManager = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		
		// Configuration, including the JS bridge, must come before loadUrl so the first page can
		// already see appAndroidJS.
		initView();
		final String url = genUrl();
		// Reading the debug flag is wrapped so that a failure there only logs and the page still
		// loads.
		try {
			boolean debug = SdkManager.defaultSDK().getBoRanSdkSetting().isDEBUG();
			if (debug) {
				Log.i(SdkManager.DaldaRaSdkTag, "url：" + url);
			}
		} catch (Exception e) {
			Log.i(SdkManager.DaldaRaSdkTag, "支付页面检查DEBUG：" + e.getMessage());
		}
		loadUrl(url);
	}

	/**
	 * Each public method can be called from page script as appAndroidJS plus the method name; most
	 * re-post their work because the WebView invokes them off the UI thread.
	 */
	class JSInterfaceObj {
		/**
		 * 支付成功给状态码
		 * @param orderNum订单号
		 */
		
		@JavascriptInterface
		public void paySuccess(final String orderNum) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					callBackSuccess(orderNum);
				}
			});
		}
		/**
		 * 关闭支付平台
		 */
		
		@JavascriptInterface
		public void payCancel() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					SdkManager.defaultSDK().getOnPayListener().callBack(SDKStatusCode.PAY_CANCEL, mActivity.getResources().getString(UtilResources.getStringId("ll_pay_cancel")));
					mActivity.finish();
				}
			});
		}
		/**
		 * 是否存在微信
		 */
		
		@JavascriptInterface
		public void haveWeChat() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					boolean isExist = checkApkExist(mActivity, "com.tencent.mm");
					int status = 2;
					if (isExist) {
						status = 1;
					}
					// Answers by calling the page's own haveWeChat function with 1 if the package
					// is installed and 2 if not.
					String backInfo = "javascript: haveWeChat(" + status + ")";
					loadUrl(backInfo);
				}
			});
		}
		/**
		 * 支付宝支付
		 * @param orderInfo：订单信息
		 * @param sign：签名信息
		 * @param signType：签名类型
		 */

		@JavascriptInterface
		public void androidAliPay(String orderInfo, String sign, String signType) {
			// Unlike the other bridge methods this one is not posted to a handler; only a callback
			// status of 1 leads on to success, and other statuses reach the pay listener with
			// nothing from here.
			Alipay alipay = new Alipay(mActivity);
			alipay.doAlipay(orderInfo, sign, signType, 2, new PayPlatformCallBackListener() {
			
				@Override
				public void callBack(int status, String msg){
					if (status == 1) {
						// msg is passed on to the pay listener as the order identifier.
						callBackSuccess(msg);
					}
				}
			});
			
		}
		/**
		 * 网页回退
		 */
		
		@JavascriptInterface
		public void webGoBack(){
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (canGoBack()) {
						// Goes back only when there is history; otherwise the call does nothing.
						PayWebView.super.goBack();
					}
				}
			});
		}
		
		/**
		 * 身份认证
		 */
		
		@JavascriptInterface
		public void bindIdentify() {
			// Posts to the main looper directly rather than through mHandler.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					new BindIdentifyDialog(mActivity).show();
				}
			});
		}
		
		/**
		 * 复制文本内容
		 * @param str
		 */
		
		@JavascriptInterface
		public void copyText(final String str) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {

				@Override
				public void run() {
					// The clip has no label, and the toast tells the user the copy worked.
					mClipboardManager.setPrimaryClip(ClipData.newPlainText(null, str));
					Toast.makeText(mActivity, "内容复制成功", Toast.LENGTH_SHORT).show();
				}
			});				
		}
	}

	/**
	 * 成功后处理
	 * @param orderId获取订单ID号
	 */
	private void callBackSuccess(String orderId) {
		// Reports PAY_SUCCESS with the given id and then finishes the host activity; both
		// paySuccess and the Alipay callback use it.
		SdkManager.defaultSDK().getOnPayListener().callBack(SDKStatusCode.PAY_SUCCESS, orderId);
		mActivity.finish();
	}
	
	/**
	 * 检查应用是否安装
	 * @param aContext：当前Context
	 * @param packageName：应用包名
	 */
	private boolean checkApkExist(Context aContext, String packageName) {
		// A null or empty package name returns false without querying PackageManager.
		if (packageName == null || "".equals(packageName)) {
			return false;
		}
		try {
			// Only existence matters: the lookup result is discarded, and NameNotFoundException
			// means the package is not installed.
			aContext.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * WebView配置信息
	 */
	@SuppressLint("AddJavascriptInterface")
	private void configWebView() {
		setVerticalScrollBarEnabled(false);// 关闭垂直滚动条
		setHorizontalScrollBarEnabled(false);// 关闭水平滚动条
		WebSettings webSettings = getSettings();
		webSettings.setSaveFormData(false);// 不保存表单数据
		webSettings.setUseWideViewPort(true);// 设置此WebView是否支持视口选项卡
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		// No-cache mode, together with clearCache(true), clearHistory and clearFormData below,
		// starts each payment page without earlier state.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
		webSettings.setDomStorageEnabled(true);// DOM支持
		requestFocus();
		clearCache(true);// 去除缓存试试
		clearHistory();
		clearFormData();

		setWebChromeClient(new BoRanWebChromeClient(mActivity));
		setWebViewClient(new BoRanWebViewClient(mActivity, false, false));
		setDownloadListener(new BoRanWebViewDownLoadListener(mActivity));

		setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down event is handled, and returning true consumes it, even when
				// the branch below throws.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					try{
						String url = getUrl();// 获取当前显示的URL
						// On the page whose URL contains this marker, native code asks the page to
						// close itself through its closePayNative function.
						if (url.contains("_6lyx_init_home")) {// 首页时交由网页处理关闭
							loadUrl("javascript: closePayNative()");
						} else if (canGoBack()) {
							goBack();
						} else {// 无可回退页面时按取消支付关闭
							// With no history left, the back key counts as a cancel: payCancel
							// reports PAY_CANCEL and finishes the activity.
							new JSInterfaceObj().payCancel();
						}
					}catch (Exception e) {
						Log.i(SdkManager.DaldaRaSdkTag, "判断官方地址失败：" + e.getMessage());
					}
					return true;
				}
				return false;
			}
		});

		// The object is exposed under the name appAndroidJS, which page script must use to reach
		// it.
		addJavascriptInterface(new JSInterfaceObj(), "appAndroidJS");// 添加JS接口交互，交互器
	}
	
	/**
	 * 获取充值地址
	 */
	private String genUrl() {
		String url = "";
		// Without a user token the method shows a toast and returns an empty string, which the
		// constructor still loads.
		if (TextUtils.isEmpty(LoginDataContainer.getInstance().getUserToken())) {
			Utils.getInstance().toast(mActivity, "没有登录");
			return "";
		}
		// Starts from the common parameters produced by NewFetchSdkUrlParams, then adds the order
		// fields.
		Map<String, String> paramsMap = new NewFetchSdkUrlParams(mActivity).fetchParams(null);
		paramsMap.put("serverId", mServerId);
		// String.valueOf formats the float, so an amount of 6 becomes "6.0".
		paramsMap.put("orderMoney", String.valueOf(mMoney));
		paramsMap.put("roleId", mRoleId);
		paramsMap.put("roleName", mRoleName);
		paramsMap.put("product", mProductName);
		paramsMap.put("extInfo", mExtInfo);// 充值游戏币的额外信息
		// The query string comes from SdkUrl.genParamsStr with a fixed signing key and is appended
		// to the pay base URL held in LoginDataContainer.
		url = LoginDataContainer.getInstance().getPayWebViewUrl() + "?" + SdkUrl.genParamsStr(paramsMap, "YOUR_PAY_SIGN_KEY");
		return url;
	}

	/**
	 * WebView初始化view
	 */
	private void initView() {
		configWebView();
	}

	/**
	 * 关闭充值平台
	 */
	public void close() {
		// Finishing goes through mHandler, as the bridge callbacks do.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mActivity.finish();
			}
		});
	}
	
}
