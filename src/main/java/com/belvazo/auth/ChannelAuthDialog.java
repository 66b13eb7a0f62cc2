/*
 * Shows a full-screen dialog whose WebView loads an authentication page and reports how the dialog
 * ended through CloseListener. showAuthDialog sets the force flag, URL and listener before show(),
 * because the first show runs onCreate, which reads mUrl in initWebView. The page can call JsObj
 * methods under the name "fee" to toast, close with its own tag and data, or open a URL. Load
 * errors, no network and a non-forced back press close with empty tag and data. Forced mode makes
 * the dialog non-cancelable, so back does nothing.
 */
package com.belvazo.auth;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.sy37sdk.utils.AppUtils;
import com.sy37sdk.utils.LogUtil;
import com.sy37sdk.utils.Util;

/**
 * 渠道官方认证dialog
 */
public class ChannelAuthDialog extends Dialog {
	public static final String AUTH_RESULT_SUCCESS = "0";
	private boolean isForce = false;
	private Context context;
	private String mUrl;
	private WebView mWebView;
	/**
	 * Bound to the main looper so toasts and listener calls made from JavaScript callbacks, which
	 * WebView runs off the UI thread, reach the main thread.
	 */
	private Handler mHandler;
	private CloseListener mCloseListener;

	public interface CloseListener {
		void onClose(String tag, String data);
	}

	/**
	 * 用于js调用的类
	 */
	public class JsObj {
		private Context jsContext;

		public JsObj(Context context) {
			jsContext = context;
		}

		@JavascriptInterface
		public void enToast(final String toast) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
				}
			});
		}

		@JavascriptInterface
		public void enClose(final String tag, final String data) {
			LogUtil.i("tag:" + tag + ",data:" + data);
			// The page's tag and data go to the listener unchanged, posted to the main thread
			// after the dismiss request.
			dismiss();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mCloseListener != null) {
						mCloseListener.onClose(tag, data);
					}
				}
			});
		}

		@JavascriptInterface
		public void sqOpenUrl(String url) {
			LogUtil.i("sq web open url by browser:" + url);
			AppUtils.toSdkUrl(getContext(), url);
		}

	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public ChannelAuthDialog(Context context) {
		// The theme id is looked up by resource name in the host app's package at runtime.
		this(context, Util.getIdByName("ChannelAuthDialog", "style",
				context.getPackageName(), context));
	}

	public ChannelAuthDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		mHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * 加载url地址
	 */
	private void initWebView() {
		// With an empty URL the WebView is left unconfigured, nothing loads, and the listener is
		// not called.
		if (!TextUtils.isEmpty(mUrl)) {
			// 设置背景色透明
			mWebView.setBackgroundColor(0);
			// 1024 * 1024 * 5 = 5,242,880 bytes of application cache.
			mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 5);
			String appCachePath = context.getApplicationContext().getCacheDir()
					.getAbsolutePath();
			mWebView.getSettings().setAppCachePath(appCachePath);
			mWebView.getSettings().setAllowFileAccess(true);
			mWebView.getSettings().setAppCacheEnabled(true);
			mWebView.getSettings().setBuiltInZoomControls(false);
			mWebView.getSettings().setSupportZoom(false);
			mWebView.getSettings().setUseWideViewPort(true);
			mWebView.getSettings().setLoadWithOverviewMode(true);
			mWebView.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			// enable javascript
			mWebView.getSettings().setJavaScriptEnabled(true);
			// Page scripts reach JsObj as window.fee, for example fee.enClose(tag, data).
			mWebView.addJavascriptInterface(new JsObj(context), "fee");
			mWebView.setWebViewClient(new AuthWebViewClient());
			// Connectivity is checked only once, here, before the load starts.
			if (Util.isNetworkConnected(context)) {
				mWebView.loadUrl(mUrl);
			} else {
				// 无网络时按加载出错关闭，强制弹窗也不停在空白页
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Posted rather than run directly, because initWebView runs inside
						// onCreate while the dialog is still being shown.
						dismiss();
						if (mCloseListener != null) {
							mCloseListener.onClose("", "");
						}
					}
				});
			}
		} else {
			LogUtil.i("实名认证界面url为空");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int layoutId = Util.getIdByName("auth_dialog", "layout",
				context.getPackageName(), context);
		View view = inflater.inflate(layoutId, null);
		int webViewId = Util.getIdByName("auth_webView", "id",
				context.getPackageName(), context);
		mWebView = view.findViewById(webViewId);
		// Runs before setContentView; it only needs the WebView found in the inflated view.
		initWebView();
		setContentView(view);
		// Stretches the dialog window to fill the screen in both directions.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}

	/**
	 * 显示实名认证界面
	 * 
	 * @param context
	 * @param url
	 * @param isForce
	 * @param closeListener
	 */
	public static void showAuthDialog(Context context, String url,
			boolean isForce,
			ChannelAuthDialog.CloseListener closeListener) {
		// Each call builds a new dialog, and the setters must run before show() because onCreate
		// reads the URL.
		ChannelAuthDialog dialog = new ChannelAuthDialog(context);
		dialog.setForce(isForce);
		dialog.setUrl(url);
		dialog.setCloseListener(closeListener);
		dialog.show();
	}

	public void setForce(boolean isForce) {
		// A forced dialog ignores the back key, since Dialog only cancels on back when it is
		// cancelable.
		setCancelable(!isForce);
		this.isForce = isForce;
	}

	public void setUrl(String url) {
		// Only the URL set before the first show is loaded; a later call does not reload the page.
		mUrl = AppUtils.constructWebUrlParam(getContext(), url);
	}

	public void setCloseListener(CloseListener listener) {
		mCloseListener = listener;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Closes only when not forced, and then reports empty tag and data.
		if (!isForce) {
			if (mCloseListener != null) {
				mCloseListener.onClose("", "");
			}
		}
	}

	private class AuthWebViewClient extends WebViewClient {

		@TargetApi(11)
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		/**
		 * This overload exists from API 23 onward, so on older devices load errors arrive through
		 * a different callback that is not overridden here.
		 */
		@TargetApi(23)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request,
				WebResourceError error) {
			super.onReceivedError(view, request, error);
			// Failed images, scripts and other subresources are ignored; only a failed main
			// document closes the dialog.
			if (!request.isForMainFrame()) {
				return;
			}
			LogUtil.i("ChannelAuthDialog:加载出错!");
			dismiss();
			if (mCloseListener != null) {
				mCloseListener.onClose("", "");
			}
		}
	}
}
