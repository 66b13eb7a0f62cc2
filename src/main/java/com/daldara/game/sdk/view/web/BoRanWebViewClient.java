/*
 * Shows a waiting dialog while a WebView page loads and routes a few link schemes to other apps.
 * onPageStarted calls showProgress and onPageFinished calls dismissProgress, and both do nothing
 * unless isShowProgress was set in the constructor. shouldOverrideUrlLoading sends tel: links to
 * the dialer. It opens the two app schemes with ACTION_VIEW once checkApkExist finds the matching
 * package, and shows a toast when the package is missing. Every other URL goes to the superclass.
 */
package com.daldara.game.sdk.view.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.daldara.game.sdk.widget.WaitingDialog;

public class BoRanWebViewClient extends WebViewClient {

	private Context context;
	/**
	 * Created on the first showProgress call and reused for later page loads, so the cancelable
	 * flag is fixed at that point.
	 */
	private WaitingDialog waitingDialog;
	private boolean isShowProgress;
	private boolean isProgressCancelable;

	public BoRanWebViewClient(Context context, boolean isShowProgress,
			boolean isProgressCancelable) {

		this.context = context;
		this.isShowProgress = isShowProgress;
		this.isProgressCancelable = isProgressCancelable;
	}

	/**
	 * False for a null or empty name, or when the package is not installed (one removed with its
	 * data kept counts as not installed).
	 */
	public static boolean checkApkExist(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName))
			return false;
		try {
			context.getPackageManager()
					.getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void dismissProgress() {
		if (!isShowProgress)
			return;
		// The isShowing check makes a dismiss safe when no page start has shown the dialog.
		if (waitingDialog != null && waitingDialog.isShowing()) {
			waitingDialog.dismiss();
		}
	}

	@Override
	public void onLoadResource(WebView view, String url) {

		super.onLoadResource(view, url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {

		super.onPageFinished(view, url);
		dismissProgress();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {

		super.onPageStarted(view, url, favicon);
		showProgress(context, "加载中");
	}

	/**
	 * 
	 * 类描述：加载WEBView失败
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {

		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	private void showProgress(Context context, String text) {

		if (!isShowProgress)
			return;
		if (waitingDialog == null) {
			waitingDialog = new WaitingDialog(context, isProgressCancelable);
		}
		waitingDialog.setText(text);
		// If the dialog is already up, a repeated page start only updates the label.
		if (!waitingDialog.isShowing()) {
			// Any exception from show is swallowed, so the page keeps loading without the dialog.
			try {
				waitingDialog.show();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 
	 * 类描述：点击页面的链接
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		boolean isHandler = false;
		// Each special scheme is intercepted only when the context is an Activity, because
		// starting an activity from other contexts would need extra intent flags; otherwise the
		// URL falls to the final else branch.
		if (url.startsWith("tel:") && context != null
				&& context instanceof Activity) {
			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse(url));
			context.startActivity(intent);
			isHandler = true;
		} else if (url.startsWith("weixin://") && context != null
				&& context instanceof Activity) {
			if (checkApkExist(context, "com.tencent.mm")) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				context.startActivity(intent);
				isHandler = true;
			} else {
				Toast toast = Toast.makeText(context, "微信未安装!", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
				// True is returned even when the app is missing, so the WebView does not try to
				// load the scheme URL itself.
				isHandler = true;
			}
		} else if (url.startsWith("alipays://") && context != null
				&& context instanceof Activity) {
			if (checkApkExist(context, "com.eg.android.AlipayGphone")) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				context.startActivity(intent);
				isHandler = true;
			} else {
				Toast toast = Toast.makeText(context, "支付宝未安装!", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
				isHandler = true;
			}
		} else {
			// The default WebViewClient lets the WebView load the URL.
			isHandler = super.shouldOverrideUrlLoading(view, url);
		}
		return isHandler;
	}
}
