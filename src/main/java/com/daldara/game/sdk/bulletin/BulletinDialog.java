/*
 * Shows a WebView announcement in a dialog sized from the screen and the SDK orientation, unless
 * the user ticked the checkbox earlier the same day. The constructor first compares today's date
 * with the one stored in shared preferences. On a match it calls the close listener at once and
 * marks the dialog so show() does nothing. Otherwise it inflates the layout, wires the views in
 * initView, sizes the window and loads the URL. Links tapped in the announcement open in a second
 * full-screen dialog instead of replacing it, and dismissing the main dialog reports to the close
 * listener.
 */
package com.daldara.game.sdk.bulletin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.SdkManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 公告弹窗
 */
@SuppressWarnings("WeakerAccess")
public class BulletinDialog extends Dialog {
	/**
	 * Preference key holding the date, formatted yyyy-MM-dd, on which the user chose to hide the
	 * announcement.
	 */
	private static final String SP_KEY_NOT_SHOW_TIME = "not_show_time";
	private SharedPreferences mSharedPreferences;
	private SimpleDateFormat mSdf;
	private OnCloseListener mOnCloseListener;
	/**
	 * The most recent details dialog; each tapped link replaces it, and the close button dismisses
	 * whichever one is stored here.
	 */
	private Dialog mNoticeDetailsDialog;
	private RelativeLayout mRlTopContainer;
	private FrameLayout mFlFooterContainer;
	/**
	 * Set only when today's date matches the stored one; the views are then never created and
	 * show() skips super.show().
	 */
	private boolean isNotShow;
	private int mScreenWidth;
	private int mScreenHeight;
	private WebView mWvContent;
	private String mBulletinUrl;
	private Context mContext;
	/**
	 * Called once when the announcement ends: right away in the constructor when it is suppressed,
	 * otherwise when the dialog is dismissed.
	 */
	public interface OnCloseListener {
		void onClose();
	}
	public BulletinDialog(Context context, String bulletinUrl) {
		this(context, bulletinUrl, null);
	}
	public BulletinDialog(
		final Context context,
		final String bulletinUrl,
		OnCloseListener onCloseListener)
	{
		super(context, UtilResources.getStyleId("ll_dialog_login"));
		mContext = context;
		mSharedPreferences = context.getSharedPreferences("ll_bulletin_date", Context.MODE_PRIVATE);
		mSdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		// Today's date as text; because whole strings are compared, the suppression lasts until
		// the formatted date changes, that is through the rest of the calendar day in the default
		// time zone.
		String not_show_time = mSdf.format(new Date());
		String date = mSharedPreferences.getString(SP_KEY_NOT_SHOW_TIME, null);
		if (not_show_time.equals(date)) {//已选择今天不再显示
			// No listener is stored and no dismiss listener is registered in this branch, so it is
			// reported only this once.
			if (onCloseListener != null) {
				onCloseListener.onClose();
			}
			isNotShow = true;
		} else {
			mOnCloseListener = onCloseListener;
			this.mBulletinUrl = bulletinUrl;
			// The layout must be set before initView looks up its child views and before their
			// layout params are resized below.
			View inflate = View.inflate(context, UtilResources.getLayoutId("ll_dialog_bulletin"), null);
			setContentView(inflate);
			initView(inflate);
			DisplayMetrics dm = new DisplayMetrics();
			getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
			mScreenWidth = dm.widthPixels;
			mScreenHeight = dm.heightPixels;
			Window dialogWindow = getWindow();
			dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialogWindow.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams windowLayoutParams = dialogWindow.getAttributes();
			// Orientation 0 takes the landscape sizes; any other value takes the portrait sizes.
			boolean isHorizontal = SdkManager.defaultSDK().getBoRanSdkSetting().getOrientation() == 0;
			if (isHorizontal) {
				// Example: a 1920 px wide screen gives width 1228 and height 785 (1228 × 0.64),
				// then a 109 px header and an 86 px footer; each int cast truncates.
				windowLayoutParams.width = (int) (mScreenWidth * 0.64f);
				windowLayoutParams.height = (int) (windowLayoutParams.width * 0.64f);
				ViewGroup.MarginLayoutParams mlpParams = (ViewGroup.MarginLayoutParams) mRlTopContainer.getLayoutParams();
				mlpParams.height = (int) (windowLayoutParams.height * 0.14f);
				mRlTopContainer.setLayoutParams(mlpParams);
				mlpParams = (ViewGroup.MarginLayoutParams) mFlFooterContainer.getLayoutParams();
				mlpParams.height = (int) (windowLayoutParams.height * 0.11f);
				mFlFooterContainer.setLayoutParams(mlpParams);
			} else {
				// Example: a 1080 px wide screen gives width 772 and height 1080 (772 × 1.4), then
				// a 103 px header and an 82 px footer.
				windowLayoutParams.width = (int) (mScreenWidth * 0.715f);
				windowLayoutParams.height = (int) (windowLayoutParams.width * 1.4f);
				ViewGroup.MarginLayoutParams mlpParams = (ViewGroup.MarginLayoutParams) mRlTopContainer.getLayoutParams();
				mlpParams.height = (int) (windowLayoutParams.height * 0.096f);
				mRlTopContainer.setLayoutParams(mlpParams);
				mlpParams = (ViewGroup.MarginLayoutParams) mFlFooterContainer.getLayoutParams();
				mlpParams.height = (int) (windowLayoutParams.height * 0.076f);
				mFlFooterContainer.setLayoutParams(mlpParams);
				// Portrait appends mode=1, joined with & when the URL already has a query and with
				// ? otherwise; a URL ending in ?id=3 becomes ?id=3&mode=1.
				if (mBulletinUrl.contains("?")) {
					mBulletinUrl += "&mode=1";
				} else {
					mBulletinUrl += "?mode=1";
				}
			}
			// The changed attributes are written back to the window only after every size is set,
			// so the new width and height take effect.
			dialogWindow.setAttributes(windowLayoutParams);
			// Touches outside do not close it; the close hot spot and the back key still do.
			setCanceledOnTouchOutside(false);
			setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					if (mOnCloseListener != null) {
						mOnCloseListener.onClose();
					}
				}
			});
			if (SdkManager.defaultSDK().getBoRanSdkSetting().isDEBUG()) {
				Log.i(SdkManager.DaldaRaSdkTag, "mBulletinUrl > " + mBulletinUrl);
			}
			// The load comes last, after the portrait suffix has been appended.
			mWvContent.loadUrl(mBulletinUrl);
		}
	}
	/**
	 * Looks up the WebView and the two containers that the constructor resizes, then attaches the
	 * link, checkbox and close handlers; it must run right after setContentView.
	 */
	private void initView(View contentView) {
		mWvContent = (WebView) contentView.findViewById(UtilResources.getId("wv_bulletinContent"));
		mRlTopContainer = (RelativeLayout) contentView.findViewById(UtilResources.getId("rl_topContainer"));
		mFlFooterContainer = (FrameLayout) contentView.findViewById(UtilResources.getId("fl_footerContainer"));
		WebSettings settings = mWvContent.getSettings();
		// JavaScript is turned on for the announcement page only; the details WebView keeps the
		// default settings.
		settings.setJavaScriptEnabled(true);
		mWvContent.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				if (SdkManager.defaultSDK().getBoRanSdkSetting().isDEBUG()) {
					Log.i(SdkManager.DaldaRaSdkTag, "shouldOverrideUrlLoading > url > " + url);
				}
				View inflate = View.inflate(mContext, UtilResources.getLayoutId("ll_dialog_bulletin_details"), null);
				final TextView ll_tv_dialog_bulletin_title = (TextView) inflate.findViewById(UtilResources.getId("ll_tv_dialog_bulletin_title"));
				inflate.findViewById(UtilResources.getId("iv_close")).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mNoticeDetailsDialog.dismiss();
					}
				});
				WebView webView = (WebView) inflate.findViewById(UtilResources.getId("wv_content"));
				// Links inside the details page load in the same details WebView rather than
				// opening more dialogs.
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url);
						return true;
					}
				});
				webView.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onReceivedTitle(WebView view, String title) {
						super.onReceivedTitle(view, title);
						// The details header shows the page's own title once it arrives.
						ll_tv_dialog_bulletin_title.setText(title);
					}
				});
				webView.loadUrl(url);
				// The screen size fields are set in the constructor after initView returns, but
				// this callback only runs when a link is tapped, so by then they hold the
				// full-screen size used here.
				mNoticeDetailsDialog = new Dialog(mContext, UtilResources.getStyleId("ll_dialog_login"));
				mNoticeDetailsDialog.setContentView(inflate);
				WindowManager.LayoutParams windowLayoutParams = mNoticeDetailsDialog.getWindow().getAttributes();
				windowLayoutParams.width = mScreenWidth;
				windowLayoutParams.height = mScreenHeight;
				mNoticeDetailsDialog.getWindow().setAttributes(windowLayoutParams);
				mNoticeDetailsDialog.show();
				return true;
			}
		});
		CheckBox checkBox = (CheckBox) contentView.findViewById(UtilResources.getId("cb_prompt"));
		checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Checking stores today's date at once with commit, so any later instance the
					// same day is suppressed even while this one stays open; unchecking removes
					// the key.
					mSharedPreferences.edit().putString(SP_KEY_NOT_SHOW_TIME, mSdf.format(new Date())).commit();
				} else {
					mSharedPreferences.edit().remove(SP_KEY_NOT_SHOW_TIME).commit();
				}
			}
		});
		contentView.findViewById(UtilResources.getId("view_closeHotSpot")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}
	@Override
	public void show() {
		// Suppressed dialogs ignore show(), so callers can call it without checking first.
		if (!isNotShow)
			super.show();
	}
}
