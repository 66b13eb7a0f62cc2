package com.daldara.game.sdk.platform;

import android.app.Activity;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.SDKStatusCode;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.view.InitView;
import com.daldara.game.sdk.widget.SdkDialog;

/**
 * Starts the channel SDK init, then the SDK's own init view, either right away or once channel
 * code 1 arrives.
 */
public class PlatformInit {
	
	public interface OnLiuLianInitCompleteListener {
		
		void onLiuLianInitComplete();
	}

	private Activity mActivity;
	private DaldaRaSdkSetting mDaldaraSdkSetting;
	private IPlatformSdk mPlatformSdk;
	private OnLiuLianInitCompleteListener mOnLiuLianInitCompleteListener;
	
	private boolean delayInit;
	boolean skipSplash;

	/**
	 * Code 1 starts the SDK's own init when it waits for the channel (delayInit); otherwise it is
	 * ignored, so the init view is not built twice. Code 2, a failed channel init, answers 103 in
	 * the same case.
	 */
	PlatformCallBackListener mPlatformCallBackListener = new PlatformCallBackListener() {

		@Override
		public void callBack(int code, String data, boolean isShowProgress) {
			switch (code) {
				//渠道SDK初始化完毕
				case PlatfromStatusCode.INIT_SUCC:
					//如果当前平台需要延迟初始化柳恋SDK
					if (delayInit) {
						initBoRanSdk();
					}
					break;
				//渠道SDK初始化失败
				case PlatfromStatusCode.INIT_FAIL:
					if (delayInit) {
						SdkManager.defaultSDK().getOnInitListener().callBack(SDKStatusCode.INIT_FAIL, data);
					}
					break;
			}
		}
	};
	
	/**
	 * With a null platformSdk, delayInit and skipSplash stay false, so init runs at once with the
	 * splash shown.
	 */
	public PlatformInit(Activity activity, DaldaRaSdkSetting boRanSdkSetting,
			IPlatformSdk platformSdk) {
		this.mActivity=activity;
		this.mDaldaraSdkSetting=boRanSdkSetting;
		this.mPlatformSdk=platformSdk;
		if(mPlatformSdk!=null){
			this.delayInit=platformSdk.isDelayInit();
			this.skipSplash=platformSdk.isSkipSplash();
		}
	}
	
	
	/**
	 * The callback may come from any thread, so the dialog work is posted to the UI thread.
	 */
	private void initBoRanSdk() {
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				SdkDialog loadingDialog = new SdkDialog(mActivity, UtilResources.getStyleId("ll_full_screen_dialog"));

				InitView initView = new InitView(mActivity, loadingDialog, mDaldaraSdkSetting, mOnLiuLianInitCompleteListener);
				loadingDialog.setContentView(initView.getMainView());
				loadingDialog.setCanceledOnTouchOutside(false);
				loadingDialog.setCancelable(false);
				// With skipSplash set, the dialog and InitView are still built, only not shown. A
				// setting that failed its checks shows no splash.
				if (!skipSplash && !initView.isInitFail()) {
					loadingDialog.show();
				}
			}
		});
	}
	
	/**
	 * The listener is stored before the channel init starts, so an early code 1 already sees it.
	 */
	public void initPlatform(OnLiuLianInitCompleteListener listener) {
		this.mOnLiuLianInitCompleteListener=listener;
		if(mPlatformSdk!=null){
			mPlatformSdk.initPlatformSdk(mActivity, mDaldaraSdkSetting,
					mPlatformCallBackListener);
			if (delayInit) {
				return;
			}
		}
		initBoRanSdk();
	}

}
