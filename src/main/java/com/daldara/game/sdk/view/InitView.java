/*
 * Shows the SDK startup splash while running SDK initialization against the server. The
 * constructor inflates the splash view, then validates appid, appkey and channel before posting
 * the /init request. A successful reply stores login and floating modes, saves and fetches splash
 * URLs for later launches, and stores the response in InitDataContainer. After two seconds it
 * dismisses the dialog and reports INIT_SUCC. Every failure sets isInitFail. Failures before
 * sending report INIT_FAIL without dismissing the dialog; failures after sending dismiss it, and
 * all but the missing-setting case also report INIT_FAIL.
 */
package com.daldara.game.sdk.view;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.common.volley.custom.ImageHelper;
import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.SDKStatusCode;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.InitDataContainer;
import com.daldara.game.sdk.data.JsonDataParser;
import com.daldara.game.sdk.data.bean.UserInitRes;
import com.daldara.game.sdk.platform.PlatformInit;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.UtilSharedPreferences;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.widget.SdkDialog;

import java.util.HashMap;
import java.util.Map;

public class InitView {
	
	private SdkDialog mSdkDialog;
	private Activity mActivity;
	private WindowManager.LayoutParams mLayoutParams;
	private View mConvertMainView;
	
	private DaldaRaSdkSetting daldaraSdkSetting;
	
	private boolean isXiaoMiOS = false;
	
	/**
	 * Set by each failure path and never reset; read through isInitFail().
	 */
	private boolean isInitFail = false;
	
	/**
	 * Wraps the channel code with NewFetchSdkUrlParams and posts it to the /init endpoint. The
	 * callbacks decide between close() and one of the failure paths.
	 */
	private void getGameChannelStatus() {

		Log.d(SdkManager.DaldaRaSdkTag, "调用方法 ->sdk初始化 getGameChannelStatus()");
		
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("channelCode", SdkManager.getChannel());
		
		NewFetchSdkUrlParams fetchSdkUrlParams = new NewFetchSdkUrlParams(mActivity);
		Map<String, String> paramData = fetchSdkUrlParams.fetchParams(params);
		
		TwitterRestClient.post(SdkUrl.getNewUserUrl("/init"), paramData, new SdkAsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Map<String, String> headers,
					byte[] responseBody) {
				
				// Checked before parsing because the success branch writes modes into this
				// setting. This path dismisses the dialog and toasts but does not call the init
				// listener.
				if (SdkManager.defaultSDK().getBoRanSdkSetting() == null) {
					isInitFail = true;
					mSdkDialog.dismiss();
					Toast.makeText(mActivity, "游戏SDK初始化失败 DaldaraSdkSetting is null", Toast.LENGTH_LONG).show();
				} else {
					// A null body leaves json empty and is only logged, so parsing still runs when
					// the status is 200.
					String json = "";
					if (responseBody != null) {
						json = new String(responseBody);
						Log.d(SdkManager.DaldaRaSdkTag, "sdk初始化JSON结果 -> " + json);
					} else {
						
						Log.d(SdkManager.DaldaRaSdkTag, "INIT返回数据为空");
					}
					
					
					
					// Only status 200 is parsed; any other status reaching onSuccess takes the
					// failure branch below.
					if (statusCode == 200) {
						UserInitRes userInitRes = JsonDataParser.userInitInfoParser(json);
						Log.d(SdkManager.DaldaRaSdkTag, "InitView：" + userInitRes);

						if (userInitRes == null) {
							isInitFail = true;
							mSdkDialog.dismiss();
							Toast.makeText(mActivity, "游戏SDK初始化失败失败 userInitRes is null", Toast.LENGTH_LONG).show();
							SdkManager.defaultSDK().getOnInitListener().callBack(SDKStatusCode.INIT_FAIL, "userInitRes is null");
						} else {
							
							if (!userInitRes.isSuccess()) {
								isInitFail = true;
								mSdkDialog.dismiss();
								Toast.makeText(mActivity, "游戏SDK初始化失败失败 isSuccess = false", Toast.LENGTH_LONG).show();
								SdkManager.defaultSDK().getOnInitListener().callBack(SDKStatusCode.INIT_FAIL, userInitRes.getMsg());
							} else {
	
								// A mode of 2 is stored as 2 and any other value as 1, so these
								// settings only ever receive 1 or 2.
								if (userInitRes.getLoginMode() == 2) {
									SdkManager.defaultSDK().getBoRanSdkSetting().setLockLoginChannelStatus(2);
								} else {
									SdkManager.defaultSDK().getBoRanSdkSetting().setLockLoginChannelStatus(1);
								}
								
								if (userInitRes.getFloatingMode() == 2) {
									SdkManager.defaultSDK().getBoRanSdkSetting().setLockFloatingCannelStatus(2);
								} else {
									SdkManager.defaultSDK().getBoRanSdkSetting().setLockFloatingCannelStatus(1);
								}
								
								// true pairs with orientation 1 and false with the other
								// orientations, matching how init() reads them. A non-empty URL is
								// saved and fetched now through ImageHelper; an empty one is saved
								// as empty.
								String splash_p = userInitRes.getSplash_p();
								if (!TextUtils.isEmpty(splash_p)) {
										UtilSharedPreferences.getInstance(mActivity).setSplashPicUrl(true, splash_p);
										ImageHelper.with(mActivity).load(splash_p).download();
								} else {
									UtilSharedPreferences.getInstance(mActivity).setSplashPicUrl(true, "");
								}
								
								String splash_h = userInitRes.getSplash_h();
								if (!TextUtils.isEmpty(splash_h)) {
										UtilSharedPreferences.getInstance(mActivity).setSplashPicUrl(false, splash_h);
									ImageHelper.with(mActivity).load(splash_h).download();
								} else {
									UtilSharedPreferences.getInstance(mActivity).setSplashPicUrl(false, "");
								}
								
								// The data is stored before close(), so it is in place when
								// INIT_SUCC is delivered two seconds later.
								InitDataContainer.getInstance().initData(userInitRes);
								close();
							}
						}
					} else {
						isInitFail = true;
						mSdkDialog.dismiss();
						Toast.makeText(mActivity, "游戏SDK初始化失败失败 statusCode(2) = " + statusCode, Toast.LENGTH_LONG).show();
						SdkManager.defaultSDK().getOnInitListener().callBack(SDKStatusCode.INIT_FAIL, "游戏SDKSDK初始化失败");
					}
				}
			}
			
			// error may be null, in which case the toast carries only the status code and the log
			// prints null.
			@Override
			public void onFailure(int statusCode, Map<String, String> headers,
					byte[] responseBody, Throwable error) {
				String str = "";
				if (error != null) {
					str = " _ " + error.getMessage();
				}
				Toast.makeText(mActivity, "游戏SDK初始化失败失败 statusCode(1) = " + statusCode + "" + str, Toast.LENGTH_LONG).show();
				Log.d(SdkManager.DaldaRaSdkTag, "sdk初始化失败 -> " + (error != null ? error.getMessage() : null));
				isInitFail = true;
				mSdkDialog.dismiss();
				SdkManager.defaultSDK().getOnInitListener().callBack(SDKStatusCode.INIT_FAIL, "游戏SDK初始化失败");
			}
		});
	}
	
	/**
	 * Orientation 1 uses the saved portrait URL and the vertical image from the settings; any
	 * other value uses the landscape pair. A configured drawable id above 0 wins over the bundled
	 * default, which is shown as the placeholder while the saved URL loads.
	 */
	private void init() {
		mConvertMainView = View.inflate(mActivity, UtilResources.getLayoutId("ll_init_view"), null);
		ImageView iconImageView = (ImageView)mConvertMainView.findViewById(UtilResources.getId("ll_init_bg"));
		
		int defaultImg;
		String url;
		if (daldaraSdkSetting.getOrientation() == 1) {
			url = UtilSharedPreferences.getInstance(mActivity).getSplashPicUrl(true);
			if (daldaraSdkSetting.getSplashImgV() > 0) {
				defaultImg = daldaraSdkSetting.getSplashImgV();
			} else {
				defaultImg = UtilResources.getDrawableId("ll_init_logo_p");
			}
		} else {
			url = UtilSharedPreferences.getInstance(mActivity).getSplashPicUrl(false);
			if (daldaraSdkSetting.getSplashImgH() > 0) {
				defaultImg = daldaraSdkSetting.getSplashImgH();
			} else {
				defaultImg = UtilResources.getDrawableId("ll_init_logo_h");
			}
		}
		
		ImageHelper.with(mActivity).load(url).placeholder(defaultImg).into(iconImageView);
		
	}
	
	private PlatformInit.OnLiuLianInitCompleteListener mOnLiuLianInitCompleteListener;
	
	/**
	 * init runs before getData, so the splash view exists even when validation fails at once. The
	 * completion listener may be null.
	 */
	public InitView(Activity activity, SdkDialog dialog, DaldaRaSdkSetting daldaraSdkSetting, PlatformInit.OnLiuLianInitCompleteListener onLiuLianInitCompleteListener) {
		mOnLiuLianInitCompleteListener = onLiuLianInitCompleteListener;
		mActivity = activity;
		this.mSdkDialog = dialog;
		this.daldaraSdkSetting = daldaraSdkSetting;
		init();
		getData();
	}

	private void getData() {
		// Reads appid and appkey from SdkManager's global setting rather than the
		// daldaraSdkSetting argument. Each missing value reports INIT_FAIL and returns without
		// dismissing the dialog.
		if (Utils.getInstance().isEmpty(SdkManager.defaultSDK().getBoRanSdkSetting().getAppid())) {
    		SdkManager.defaultSDK().getOnInitListener().callBack(SDKStatusCode.INIT_FAIL, "APPID未设置！");
    		isInitFail = true;
    		return;
    	}
    	
    	if (Utils.getInstance().isEmpty(SdkManager.defaultSDK().getBoRanSdkSetting().getAppkey())) {
    		SdkManager.defaultSDK().getOnInitListener().callBack(SDKStatusCode.INIT_FAIL, "APPKEY未设置！");
    		isInitFail = true;
    		return;
    	}
    	
    	if (Utils.getInstance().isEmpty(SdkManager.getChannel())) {
    		SdkManager.defaultSDK().getOnInitListener().callBack(SDKStatusCode.INIT_FAIL, "CHANNEL未设置！");
    		isInitFail = true;
    		return;
    	}
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				getGameChannelStatus();
			}
		});
	}
	
	public void close() {
		// Keeps the splash visible for 2000 ms. Then it dismisses the dialog, notifies the
		// optional completion listener and finally reports INIT_SUCC. new Handler() binds to the
		// calling thread's looper, so close must run on a thread that has one.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mSdkDialog.dismiss();
				if (mOnLiuLianInitCompleteListener != null) {
					mOnLiuLianInitCompleteListener.onLiuLianInitComplete();
				}
				SdkManager.defaultSDK().getOnInitListener().callBack(SDKStatusCode.INIT_SUCC, "游戏SDK初始化成功");
			}
		}, 2000);
	}

	/**
	 * Returns the splash view inflated by init().
	 */
	public View getMainView() {
		return mConvertMainView;
	}
	
	/**
	 * Can already be true right after construction when validation fails, or become true later
	 * when the request fails.
	 */
	public boolean isInitFail() {
		return isInitFail;
	}
}
