/*
 * Contract each channel SDK adapter implements. Init, login and pay report back through a
 * PlatformCallBackListener, while logout, authentication and exit report through an
 * SDKCallBackListener. Adapters also supply lifecycle hooks, floating view control, and two flags
 * that PlatformInit reads to decide the init order and whether the splash is shown.
 */
package com.daldara.game.sdk.platform;

import android.app.Activity;
import android.view.KeyEvent;

import com.daldara.game.sdk.SDKCallBackListener;
import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.data.bean.GameRoleInfo;

public interface IPlatformSdk {

    String getPlatformName(Activity mActivity);

    IPlatformSdkLifecycle getLifecycle();

    void commitGameRole(GameRoleInfo gameRoleInfo);

    /**
     * PlatformInit's listener starts the SDK's own init on INIT_SUCC and reports failure on
     * INIT_FAIL only when isDelayInit is true. A delaying adapter must therefore report one of
     * these two codes, or init never finishes.
     */
    void initPlatformSdk(Activity mActivity, DaldaRaSdkSetting boRanSdkSetting, PlatformCallBackListener platformCallBackListener);

    void loginPlatformSdk(Activity mActivity, DaldaRaSdkSetting boRanSdkSetting, PlatformCallBackListener platformCallBackListener);

    void payPlatformSdk(Activity mActivity, PayData payData, DaldaRaSdkSetting boRanSdkSetting, PlatformCallBackListener platformCallBackListener);

    void showFloatView(Activity mActivity);

    void closeFloatView(Activity mActivity);

    boolean exitGame(Activity mActivity, int keyCode, KeyEvent event, SDKCallBackListener sdkCallBackListener);

    String getPayWayCode(Activity mActivity);

    void setOnLogoutListener(SDKCallBackListener sdkCallBackListener);

    void setOnAuthenticationListener(SDKCallBackListener sdkCallBackListener);

	void onLiuLianInitComplete(Activity activity, DaldaRaSdkSetting daldaraSdkSetting);
	
	/**
	 * 第三方SDK是否需要延迟初始化
	 * @return true为需要
	 */
	boolean isDelayInit();

    /**
     * 是否跳过sdk的加载页面显示
     * @return true为跳过
     */
    boolean isSkipSplash();
}
