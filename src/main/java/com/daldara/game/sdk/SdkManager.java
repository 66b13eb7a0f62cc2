/*
 * Single entry point the game calls for the SDK: one shared manager runs init after a storage and
 * phone-state permission check, then lets login, payment, role and age reporting and real-name
 * checks go ahead only when InitDataContainer reports a successful init. Init looks up an optional
 * platform SDK from AutoSdkPlugin, derives the platform name and channel, and hands the platform
 * to PlatformPay and PlatformInit. Later calls forward to that platform when it exists. The game
 * must forward its Activity lifecycle callbacks here so the platform lifecycle and the floating
 * ball stay in step. onDestroy drops the instance, so the next defaultSDK call starts
 * uninitialized.
 */
package com.daldara.game.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.util.ApkCommentChannelHelper;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.autosdf.AutoSdkPlugin;
import com.daldara.game.sdk.bulletin.BulletinDialog;
import com.daldara.game.sdk.data.InitDataContainer;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.daldara.game.sdk.platform.IPlatformSdk;
import com.daldara.game.sdk.platform.PayData;
import com.daldara.game.sdk.platform.PlatformInit;
import com.daldara.game.sdk.platform.PlatformLogin;
import com.daldara.game.sdk.platform.PlatformPay;
import com.daldara.game.sdk.task.DataCallBack;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpProgressBarResponseHandler;
import com.daldara.game.sdk.task.liulian.UpdateGameRoleTask;
import com.daldara.game.sdk.task.liulian.UserAgeRequest;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.UserCookies;
import com.daldara.game.sdk.util.UtilSharedPreferences;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.util.permissiondispatcher.CheckApplyPermissionUtils;
import com.daldara.game.sdk.view.center.BindIdentifyView;
import com.daldara.game.sdk.widget.floating.FloatWindowPermission;
import com.daldara.game.sdk.widget.floating.FloatingViewWindow;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK 的操控类
 */

public class SdkManager {
    public static String DaldaRaSdkTag = "DaldaRaSdk";
    public static String SdkManagerTag = "SdkManager";
    public static final int SDK_VERSION_CODE = 4;
    public static final String SDK_VERSION_NAME = "v1.0.0";
    /**
     * Set by initChannel during init and read through getChannel() by the init checks in login and
     * setOnAuthenticationListener.
     */
    private static String mChannel;
    /**
     * Created lazily by defaultSDK and cleared by onDestroy.
     */
    private static SdkManager sdkManager;
    /**
     * Minimum gap in milliseconds between two pay calls that are let through.
     */
    private static final long PAY_CLICK_INTERVAL_TIME = 3000;
    /**
     * Created on the first successful show and then reused; only the lock-status-1 path uses it.
     */
    private FloatingViewWindow mFloatingViewWindow;
    /**
     * Records that the game asked for the floating ball, so onResume can show it again after
     * onPause hid it; hideFloatingButton clears it.
     */
    private boolean isUserShowFloatingView = false;
    private IPlatformSdk mPlatformSdk;
    /**
     * Order of the latest pay call that passed every check; being static, it is shared by any
     * manager created after onDestroy.
     */
    public static PayData payData;
    /**
     * Activity stored by the latest initSDK, initSDKData, login, pay, showFloatingButton or
     * setOnAuthenticationListener call; identityAuthentication, checkAge and the floating view
     * read it.
     */
    private Activity mActivity;
    /**
     * Time in ms of the last pay call that passed the interval check; it starts at 0, so the first
     * call passes.
     */
    private long mLastPayClickTime;
    /**
     * Guards initSDKData so that repeated permission grants (from initSDK, then from each
     * onRestart) run init only once per instance.
     */
    private boolean isInitSDKData;
    /**
     * Setting passed to initSDK; null until then.
     */
    private DaldaRaSdkSetting mBoRanSdkSetting;
    private SDKCallBackListener mOnInitListener;
    private SDKCallBackListener mOnLoginListener;
    private SDKCallBackListener mOnLogoutListener;
    private SDKCallBackListener mOnAuthenticationListener;
    private SDKCallBackListener mOnPayListener;
    /**
     * Starts as this value and is replaced by a non-empty platform name in initSDKData; it also
     * becomes the channel when the APK has none, and showFloatingButton compares against it.
     */
    private String mPlatformName = "yxchannelmain";

    private SdkManager() {
    }

    /**
     * 请使用这里
     */
    public static SdkManager defaultSDK() {
        // Double-checked creation: the lock is taken only while the instance is still null.
        if (sdkManager == null) {
            synchronized (SdkManager.class) {
                if (sdkManager == null) {
                    sdkManager = new SdkManager();
                }
            }
        }
        return sdkManager;
    }

    public static String getChannel() {
        return mChannel;
    }

    /**
     * 控制悬浮框的显示和隐藏
     *
     * @param isShow
     */
    private void handlerShowBoRanFloatingView(boolean isShow) {
        // Nothing happens before initSDK has stored a setting.
        if (mBoRanSdkSetting == null) {
            return;
        }
        // 悬浮球锁定状态不为1时不处理
        if (mBoRanSdkSetting.getLockFloatingCannelStatus() != 1) {
            return;
        }
        if (isShow) {
            Log.i(DaldaRaSdkTag, "开始悬浮框调用");
            // Showing needs a logged-in user and a loaded floating item list; otherwise the
            // request is only logged, and onResume tries again later if the game asked for the
            // ball.
            if (!UserCookies.getInstance(mActivity).isLogin() || LoginDataContainer.getInstance().getFloatingItemList() == null) {
                Log.i(DaldaRaSdkTag, "悬浮框调用异常:请先登录");
                return;
            }
            // The window is built lazily with the current mActivity and kept for later show and
            // hide calls.
            if (mFloatingViewWindow == null) {
                mFloatingViewWindow = new FloatingViewWindow(mActivity);
            }
            mFloatingViewWindow.showFloatingView();
        } else {
            // Hiding before anything was shown is a logged no-op.
            if (mFloatingViewWindow == null) {
                Log.i(DaldaRaSdkTag, "悬浮框隐藏失败（当前没有显示）");
                return;
            }
            mFloatingViewWindow.hideFloatingView();
        }
    }

    private void initChannel() {
        // SDK 特定的渠道
        mChannel = ApkCommentChannelHelper.getChannel(mActivity);
        // An empty APK channel falls back to the platform name, which is why initSDKData calls
        // this only after updating mPlatformName; e.g. with no APK channel and no platform SDK the
        // channel becomes yxchannelmain.
        if (TextUtils.isEmpty(mChannel)) {
            mChannel = mPlatformName;
        }
    }

    /**
     * Shared permission callback used by initSDK and onRestart; a grant triggers initSDKData with
     * the setting and listener that initSDK stored.
     */
    CheckApplyPermissionUtils.PermissionListener permissionListener = new CheckApplyPermissionUtils.PermissionListener() {
        @Override
        public void onPermissionDialog(AlertDialog dialog) {
        }

        @Override
        public void onPermissionGranted(Activity activity) {
            Log.d(SdkManagerTag, "CheckApplyPermissionUtils--onPermissionGranted");
            try {
                // Because of the flag, later grants such as those after onRestart do nothing.
                if (!isInitSDKData) {
                    initSDKData(activity, mBoRanSdkSetting, mOnInitListener);
                }
            } catch (SDKCallbackListenerNullException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 初始化SDK 相关的数据
     *
     * @param mActivity
     * @param setting
     * @param listener
     * @throws SDKCallbackListenerNullException
     */
    private void initSDKData(Activity mActivity, DaldaRaSdkSetting setting, SDKCallBackListener listener) throws SDKCallbackListenerNullException {
        // Checks run in this order: a null listener throws, a null activity or setting is reported
        // as INIT_FAIL through the listener, and only after that is any state changed.
        if (listener == null) {
            throw new SDKCallbackListenerNullException("回调侦听器（listener）为空");
        }
        if (mActivity == null) {
            listener.callBack(SDKStatusCode.INIT_FAIL, "Context 上下文不存在");
            return;
        }
        if (setting == null) {
            listener.callBack(SDKStatusCode.INIT_FAIL, "DaldaRaSdkSetting不能为空");
            return;
        }
        // The parameter hides the field, so the activity is stored explicitly for later calls and
        // for the init callback.
        this.mActivity = mActivity;
        // The debug flag is copied into SdkUrl before PlatformInit runs.
        SdkUrl.DEBUG = setting.isDEBUG();
        // The result of the network check is not used here; init goes on either way.
        Utils.getInstance().checkNet(this.mActivity);

        UtilResources.initResourcesContext(this.mActivity);
        // The platform SDK is looked up only once per instance; when it is null, every platform
        // forwarding in this class is skipped.
        if (mPlatformSdk == null) {
            mPlatformSdk = AutoSdkPlugin.getInstance().getAutoPlatformSdk();
        }
        // A platform that returns an empty name leaves the default in place.
        if (mPlatformSdk != null && !TextUtils.isEmpty(mPlatformSdk.getPlatformName(mActivity))) {
            mPlatformName = mPlatformSdk.getPlatformName(mActivity);
        }
        initChannel();
        // Forwards a logout listener that was registered before init; setOnLogoutListener handles
        // registrations made later.
        if (mPlatformSdk != null && mOnLogoutListener != null) {
            mPlatformSdk.setOnLogoutListener(mOnLogoutListener);
        }
        // PlatformPay receives the platform, possibly null, before any pay call can pass the init
        // check.
        PlatformPay.getInstance().setPlatformSdk(mPlatformSdk);
        // When PlatformInit reports completion, the platform SDK gets its own completion hook with
        // the stored setting.
        new PlatformInit(mActivity, setting, mPlatformSdk).initPlatform(new PlatformInit.OnLiuLianInitCompleteListener() {
            @Override
            public void onLiuLianInitComplete() {
                if (mPlatformSdk != null) {
                    mPlatformSdk.onLiuLianInitComplete(SdkManager.this.mActivity, mBoRanSdkSetting);
                }
            }
        });
        Log.d(SdkManagerTag, "platformName = " + mPlatformName + " _ channel = " + mChannel);
        // Set once PlatformInit has been started, not when it finishes; other methods read whether
        // init succeeded from InitDataContainer.isInitSuc().
        isInitSDKData = true;
    }

    /**
     * 检查并申请所需权限
     *
     * @param activity
     * @param permissionListener
     */
    private void checkSelfPermission(Activity activity, final CheckApplyPermissionUtils.PermissionListener permissionListener) {
        // Rationale text naming the storage and phone-state permissions requested below.
        String rationale = "1.读写外部存储的权限\n2.获取手机信息权限";
        // The wrapper only forwards both callbacks, so the given listener sees both the dialog and
        // the grant.
        CheckApplyPermissionUtils.checkAndPermission(activity,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                rationale, new CheckApplyPermissionUtils.PermissionListener() {
                    @Override
                    public void onPermissionDialog(AlertDialog dialog) {
                        permissionListener.onPermissionDialog(dialog);
                    }

                    @Override
                    public void onPermissionGranted(Activity activity) {
                        permissionListener.onPermissionGranted(activity);
                    }
                });
    }

    /**
     * 游戏SDK初始化
     *
     * @param activity
     * @param boRanSdkSetting
     * @param onInitListener
     * @throws SDKCallbackListenerNullException
     */
    public void initSDK(Activity activity, DaldaRaSdkSetting boRanSdkSetting, SDKCallBackListener onInitListener) throws SDKCallbackListenerNullException {
        // Only the listener is checked here; a null activity or setting is reported later by
        // initSDKData through this listener.
        if (onInitListener == null) {
            throw new SDKCallbackListenerNullException("回调侦听器（listener）为空");
        }
        // These fields must be set before the permission check, because permissionListener reads
        // mBoRanSdkSetting and mOnInitListener when the grant arrives.
        this.mActivity = activity;
        this.mBoRanSdkSetting = boRanSdkSetting;
        this.mOnInitListener = onInitListener;
        Log.d(SdkManagerTag, "调用方法 -> initSDK()");
        Log.d(SdkManagerTag, "DaldaRaSdkSetting -> " + boRanSdkSetting);

        // Init itself starts only from onPermissionGranted.
        checkSelfPermission(activity, permissionListener);
    }

    /**
     * 游戏SDK登录（登录回调）
     */
    public void login(Activity activity, SDKCallBackListener onLoginListener) throws SDKCallbackListenerNullException {
        Log.d(SdkManagerTag, "调用方法 -> login()");
        // The activity is stored before the listener check, so even a rejected call updates
        // mActivity.
        this.mActivity = activity;
        if (onLoginListener == null) {
            throw new SDKCallbackListenerNullException("登录回调侦听器（listener）为空！");
        }
        this.mOnLoginListener = onLoginListener;
        // Login needs init to have succeeded (a setting, and appid, appkey and channel not empty).
        // Otherwise the login listener gets 211. A missing network is also reported as 211.
        if (mBoRanSdkSetting == null || Utils.getInstance().isEmpty(mBoRanSdkSetting.getAppid()) || Utils.getInstance().isEmpty(mBoRanSdkSetting.getAppkey())
                || Utils.getInstance().isEmpty(getChannel()) || !InitDataContainer.getInstance().isInitSuc()) {
            this.mOnLoginListener.callBack(SDKStatusCode.LOGIN_ERROR, "未初始化SDK！");
            return;
        }
        if (!Utils.getInstance().checkNet(activity)) {
            this.mOnLoginListener.callBack(SDKStatusCode.LOGIN_ERROR, "网络不可用");
            return;
        }
        // A non-empty bulletin URL from init shows the bulletin first, and the platform login
        // starts only when that dialog closes; each call builds a new PlatformLogin.
        String url = InitDataContainer.getInstance().getBulletinUrl();
        if (TextUtils.isEmpty(url)) { //没有公告的情况
            new PlatformLogin(activity, mBoRanSdkSetting, mPlatformSdk, mOnLoginListener).platformLogin();
        } else {//有公告的情况
            new BulletinDialog(this.mActivity, url, new BulletinDialog.OnCloseListener() {
                @Override
                public void onClose() {
                    new PlatformLogin(activity, mBoRanSdkSetting, mPlatformSdk, mOnLoginListener).platformLogin();
                }
            }).show();
        }
    }

    /**
     * 获取SDK创建时的设置对象
     */
    public DaldaRaSdkSetting getBoRanSdkSetting() {
        return mBoRanSdkSetting;
    }

    /**
     * 获得 退出登录回调监听
     *
     * @return
     */
    public SDKCallBackListener getOnLogoutListener() {
        return mOnLogoutListener;
    }

    /**
     * 设置登出回调监听（注销/退出登录）
     *
     * @param onLogoutListener
     */
    public void setOnLogoutListener(SDKCallBackListener onLogoutListener) {
        Log.d(SdkManagerTag, "调用方法 ->设置登出结果回调监听 setOnLogoutListener()");
        // Stored even before init so that initSDKData can forward it; once a platform exists, it
        // is forwarded right away.
        this.mOnLogoutListener = onLogoutListener;
        if (mPlatformSdk != null) {
            mPlatformSdk.setOnLogoutListener(mOnLogoutListener);
        }
    }

    /**
     * 查看悬浮框 —— 游戏内手动调用方法
     *
     * @param activity
     */
    public void showFloatingButton(Activity activity) {
        Log.d(SdkManagerTag, "调用方法 -> showFloatingButton()");
        this.mActivity = activity;
        // Only when there is no platform SDK, on API 23 or later, and overlay permission is
        // missing: the permission dialog is shown and nothing else happens; onRestart closes it
        // once permission is granted.
        if (mPlatformSdk == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity)) {
            applySuspensionWindowPermission(activity);
        } else {
            // Every other path needs a successful init.
            if (!InitDataContainer.getInstance().isInitSuc()) {
                Log.i(DaldaRaSdkTag, "游戏SDK未初始化成功，不执行 showFloatingButton");
                return;
            }
            // The float-permission check runs when the login channel lock is 1 or the platform
            // name is still the default.
            if ((defaultSDK().getBoRanSdkSetting().getLockLoginChannelStatus() == 1 || defaultSDK().getPlatformName().equals("yxchannelmain"))) {
                // The saved flag limits the check to calls where UtilSharedPreferences reports it
                // as not yet shown; it is saved before the check, so a check that throws is not
                // retried.
                boolean isFloatPermissionShow = UtilSharedPreferences.getInstance(mActivity).getDayFloatPermissionShow();
                if (!isFloatPermissionShow) {
                    UtilSharedPreferences.getInstance(mActivity).saveDayFloatPermissionShow();
                    try {
                        FloatWindowPermission.getInstance().checkFloatWindowPermission(mActivity);
                    } catch (Exception e) {
                    }
                }
            }
            // Status 1 shows the SDK's own ball; the flag is set even when that show was refused
            // for lack of login, so onResume keeps trying.
            handlerShowBoRanFloatingView(true);
            isUserShowFloatingView = true;
            if (mFloatingViewWindow != null) {
                mFloatingViewWindow.refItemsData();
            }
            // Status 2 hands the floating view to the platform SDK instead.
            if (mPlatformSdk != null && mBoRanSdkSetting != null && mBoRanSdkSetting.getLockFloatingCannelStatus() == 2) {
                mPlatformSdk.showFloatView(activity);
            }
        }
    }

    /**
     * 隐藏悬浮框 —— 游戏内手动调用方法
     */
    public void hideFloatingButton() {
        Log.d(SdkManagerTag, "调用方法 -> hideFloatingButton()");
        if (!InitDataContainer.getInstance().isInitSuc()) {
            Log.d(SdkManagerTag, "游戏SDK未初始化成功，不执行 hideFloatingButton");
            return;
        }
        // Clearing isUserShowFloatingView stops onResume from showing the ball again; onPause, by
        // contrast, hides it without clearing the flag.
        handlerShowBoRanFloatingView(false);
        isUserShowFloatingView = false;
        if (mPlatformSdk != null && mBoRanSdkSetting != null && mBoRanSdkSetting.getLockFloatingCannelStatus() == 2) {
            mPlatformSdk.closeFloatView(mActivity);
        }
    }

    /**
     * 上报未成年相关信息 （未成年玩家成年回调）
     *
     * @throws SDKCallbackListenerNullException
     */
    public void reportAdult(Activity activity, String birAgeSex, SDKCallBackListener listener) throws SDKCallbackListenerNullException {
        // result stays 0 when birAgeSex is empty.
        int result = 0;
        if (!TextUtils.isEmpty(birAgeSex)) {
            // Utils.getBirAgeSex returns a map whose birthday and age entries are read as strings.
            Map bir_age_sex = Utils.getBirAgeSex(birAgeSex);
            // The age is mapped to a bracket: 0–7 gives 1, 8–15 gives 2, 16–17 gives 3, 18 and
            // above gives 4. For example, 15 gives 2 and 17 gives 3. An empty input, or an ID
            // whose birthday cannot be read, sends 0.
            boolean readable = !TextUtils.isEmpty((String) bir_age_sex.get("birthday"));
            int age = readable ? Integer.parseInt((String) bir_age_sex.get("age")) : 0;
            if (!readable) {
                result = 0;
            } else if (age < 8) {
                result = 1;
            } else if (age >= 8 && age < 16) {
                result = 2;
            } else if (age >= 16 && age < 18) {
                result = 3;
            } else {
                result = 4;
            }
        }
        // Only the bracket value, not the raw age, goes to the int overload, which runs the
        // listener and init checks.
        reportAdult(activity, result, listener);
    }

    /**
     * @param age 年龄段
     * @desc 上报未成年相关信息 （未成年玩家成年回调）
     */
    public void reportAdult(Activity activity, int age, SDKCallBackListener listener) throws SDKCallbackListenerNullException {
        Log.d(SdkManagerTag, "调用方法 -> reportAdult()");
        Log.d(SdkManagerTag, "年龄 -> " + age);
        // The listener is checked before init, so a null listener throws even when init failed.
        if (listener == null) {
            throw new SDKCallbackListenerNullException("是否成年回调侦听器（listener）为空！");
        }
        if (!InitDataContainer.getInstance().isInitSuc()) {
            listener.callBack(SDKStatusCode.INIT_FAIL, "SDK未初始化成功");
            return;
        }
        // The bracket is sent as its decimal string, e.g. 3 as "3".
        UserAgeRequest.getInstance(activity).updateIsAdult(String.valueOf(age), listener);
    }

    /**
     * 上报角色（角色数据提交接口，包括角色创建，角色等级提升）【较重要的数据上报】
     *
     * @throws SDKCallbackListenerNullException
     */
    public void reportGameRole(Activity activity, GameRoleInfo gameRoleInfo, SDKCallBackListener listener) throws SDKCallbackListenerNullException {
        Log.d(SdkManagerTag, "调用方法 -> reportGameRole()--GameRoleInfo -> " + gameRoleInfo);
        if (listener == null) {
            throw new SDKCallbackListenerNullException("登录回调侦听器（listener）为空！");
        }
        // The role object is rejected with the same exception type as a null listener.
        if (gameRoleInfo == null) {
            throw new SDKCallbackListenerNullException("角色信息对象为空（gameRoleInfo）为空！");
        }
        if (!InitDataContainer.getInstance().isInitSuc()) {
            listener.callBack(SDKStatusCode.INIT_FAIL, "SDK未初始化成功");
            return;
        }
        // The role goes first to UpdateGameRoleTask and then, when present, to the platform SDK.
        UpdateGameRoleTask.getInstance(activity).updateGameRole(listener, gameRoleInfo);
        if (mPlatformSdk != null) {
            mPlatformSdk.commitGameRole(gameRoleInfo);
        }
    }

    /**
     * 支付
     */
    public void pay(Activity activity, PayData payData, SDKCallBackListener onPayListener) throws SDKCallbackListenerNullException {
        Log.d(SdkManagerTag, "调用方法 -> pay()");
        Log.d(SdkManagerTag, "PayData -> " + payData.toString());

        // Throttle: after a call let through at 10,000 ms, a call at 12,500 ms (gap 2,500 < 3,000)
        // returns silently with no callback, while one at 13,000 ms passes. The timestamp is
        // updated before the other checks, so a call rejected for no login still starts a new
        // 3-second window.
        long now = System.currentTimeMillis();
        if (now - mLastPayClickTime < PAY_CLICK_INTERVAL_TIME) {
            return;
        }
        mLastPayClickTime = now;
        // A null listener is detected only on calls that pass the throttle.
        if (onPayListener == null) {
            throw new SDKCallbackListenerNullException("回调侦听器（listener）为空");
        }
        if (!InitDataContainer.getInstance().isInitSuc()) {
            onPayListener.callBack(SDKStatusCode.PAY_ERROR, "SDK未初始化成功");
            return;
        }
        if (activity == null) {
            onPayListener.callBack(SDKStatusCode.PAY_ERROR, "Context 上下文不存在");
            return;
        }
        mActivity = activity;
        if (!Utils.getInstance().checkNet(activity)) {
            onPayListener.callBack(SDKStatusCode.PAY_ERROR, "网络不可用");
            return;
        }
        if (!UserCookies.getInstance(activity).isLogin()) {
            onPayListener.callBack(SDKStatusCode.PAY_ERROR, "玩家未登录");
            return;
        }
        // Listener and order are stored only after every check passes, and payData is set before
        // platformPay, which is given only the activity.
        this.mOnPayListener = onPayListener;
        SdkManager.payData = payData;
        PlatformPay.getInstance().platformPay(activity);
    }

    /**
     * 实名认证
     */
    public void identityAuthentication(String relName, String identify, final SDKCallBackListener onAuthenticationListener) {
        Log.d(SdkManagerTag, "调用方法 -> identityAuthentication()");
        Log.d(SdkManagerTag, "姓名 -> ***--身份证号 -> ***");
        // User input is merged with the common parameters that NewFetchSdkUrlParams builds from
        // mActivity, the activity of an earlier call rather than an argument.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("realName", relName);
        paramsMap.put("identify", identify);
        NewFetchSdkUrlParams fetchSdkUrlParams = new NewFetchSdkUrlParams(mActivity);
        Map<String, String> params = fetchSdkUrlParams.fetchParams(paramsMap);
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/user/bind_identify"), params,
                new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers,
                                          byte[] responseBody, Throwable error) {
                        // Failures are only logged after the base handler runs; the listener gets
                        // no callback on this path.
                        super.onFailure(statusCode, headers, responseBody, error);
                        Log.d(SdkManagerTag, "实名认证失败 -> " + error.getMessage());
                    }

                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers,
                                          byte[] content) {
                        String json = new String(content);
                        Log.d(SdkManagerTag, "实名认证JSON结果 -> " + json);
                        JsonObjectCoder coder = new JsonObjectCoder();
                        Map decode = coder.decode(json, null);
                        // Success needs HTTP 200 and a status field equal to 1; any other status,
                        // or another code delivered to onSuccess, gives ADULT_CERTIFICATION_ERROR
                        // with the server's msg appended. A null listener just skips the callback.
                        if (statusCode == 200) {
                            if (Integer.parseInt(decode.get("status").toString()) == 1) {
                                if (onAuthenticationListener != null) {
                                    onAuthenticationListener.callBack(SDKStatusCode.ADULT_CERTIFICATION_SUCCESS, "认证成功");
                                }
                            } else {
                                if (onAuthenticationListener != null) {
                                    onAuthenticationListener.callBack(SDKStatusCode.ADULT_CERTIFICATION_ERROR, "认证失败" + decode.get("msg").toString());
                                }
                            }
                        } else {
                            if (onAuthenticationListener != null) {
                                onAuthenticationListener.callBack(SDKStatusCode.ADULT_CERTIFICATION_ERROR, "认证失败，请重试" + decode.get("msg").toString());
                            }
                        }
                    }
                });
    }

    /**
     * Each lifecycle method forwards only when both a platform SDK and its lifecycle object exist.
     */
    public void onStart(Activity activity) {
        Log.d(SdkManagerTag, "调用方法 -> onStart()");
        if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null) {
            mPlatformSdk.getLifecycle().onStart(activity);
        }
    }

    public void onResume(Activity activity) {
        Log.d(SdkManagerTag, "调用方法 -> onResume()-- isUserShowFloatingView:" + isUserShowFloatingView);
        // Shows again the floating ball the game asked for, since onPause hides it.
        if (isUserShowFloatingView) {
            handlerShowBoRanFloatingView(true);
        }
        if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null) {
            mPlatformSdk.getLifecycle().onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        Log.d(SdkManagerTag, "调用方法 -> onPause()");
        // Hides the SDK's own ball on every pause without changing isUserShowFloatingView.
        handlerShowBoRanFloatingView(false);
        if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null) {
            mPlatformSdk.getLifecycle().onPause(activity);
        }

    }

    public void onDestroy(Activity activity) {
        Log.d(SdkManagerTag, "调用方法 -> onDestroy()");
        if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null) {
            mPlatformSdk.getLifecycle().onDestroy(activity);
        }
        // After clearing these, the singleton is dropped, so the next defaultSDK call returns a
        // fresh manager with no setting and isInitSDKData false; login fails its setting check
        // until initSDK runs again.
        mActivity = null;
        mOnInitListener = null;
        mOnLoginListener = null;
        mOnLogoutListener = null;
        mOnPayListener = null;
        mPlatformSdk = null;
        sdkManager = null;
        UtilResources.destroy();
    }

    public void onStop(Activity activity) {
        Log.d(SdkManagerTag, "调用方法 -> onStop()");
        if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null) {
            mPlatformSdk.getLifecycle().onStop(activity);
        }
    }

    /**
     * 回退键盘事件分发
     */
    public void onBackPressed(Activity activity) {
        Log.d(SdkManagerTag, "调用方法 -> onBackPressed()");
        if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null) {
            mPlatformSdk.getLifecycle().onBackPressed(activity);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode,
                                           String[] permissions, int[] grantResults) {
        Log.d(SdkManagerTag, "调用方法 -> onRequestPermissionsResult()");
        if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null) {
            mPlatformSdk.getLifecycle().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    /**
     * 退出游戏
     *
     * @return
     */
    public boolean exitGame(Activity activity, int keyCode, KeyEvent event,
                            SDKCallBackListener exitGameListener) {
        Log.d(SdkManagerTag, "调用方法 -> exitGame()");
        boolean result = false;
        if (mPlatformSdk != null) {
            // With a platform, the platform decides and its boolean is returned; without one, the
            // listener gets GAME_EXIT_UNTREATED with a null message and false is returned.
            result = mPlatformSdk.exitGame(activity, keyCode, event, exitGameListener);
        } else {
            if (exitGameListener != null) {
                exitGameListener.callBack(SDKStatusCode.GAME_EXIT_UNTREATED, null);
            }
        }
        return result;
    }

    public void onCreate(Activity activity) {
        Log.d(SdkManagerTag, "调用方法 -> onCreate()");
        if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null) {
            // The platform also receives the activity's current intent.
            mPlatformSdk.getLifecycle().onCreate(activity, activity.getIntent());
        }
    }

    /**
     * @param activity 重新检查悬浮窗及所需权限
     */
    public void onRestart(Activity activity) {
        Log.d(SdkManagerTag, "调用方法 -> onRestart()");
        // When no platform lifecycle handles it, a still-visible overlay-permission dialog is
        // closed once the permission has been granted, e.g. after the user comes back from the
        // settings screen.
        if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null) {
            mPlatformSdk.getLifecycle().onRestart(activity);
        } else {
            if (suspensionWindowPermissionAlertDialog != null && suspensionWindowPermissionAlertDialog.isShowing()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(activity)) {
                    suspensionWindowPermissionAlertDialog.dismiss();
                }
            }
        }
        // Permissions are checked again on every restart; isInitSDKData keeps initSDKData to a
        // single run.
        checkSelfPermission(activity, permissionListener);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        Log.d(SdkManagerTag, "调用方法 -> onNewIntent()");
        if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null) {
            mPlatformSdk.getLifecycle().onNewIntent(activity, intent);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(SdkManagerTag, "调用方法 -> onActivityResult()");
        if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null) {
            mPlatformSdk.getLifecycle().onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Built once by applySuspensionWindowPermission and reused; onRestart closes it.
     */
    private AlertDialog suspensionWindowPermissionAlertDialog;

    private void applySuspensionWindowPermission(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The dialog cannot be cancelled and keeps the first activity it was built with.
        if (suspensionWindowPermissionAlertDialog == null) {
            suspensionWindowPermissionAlertDialog = new AlertDialog.Builder(activity)
                    .setCancelable(false)
                    .setMessage("需要悬浮窗权限才能显示悬浮球菜单")
                    .setPositiveButton("去授予", null)
                    .create();
        }
        if (suspensionWindowPermissionAlertDialog.isShowing()) {
            return;
        }
        suspensionWindowPermissionAlertDialog.show();
        // The click listener is set on the button after show(), since the button exists only then;
        // replacing the button's own listener keeps the dialog open after the click, so it stays
        // until onRestart sees the permission.
        suspensionWindowPermissionAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the overlay-permission settings page for this app's package.
                Uri packageUri = Uri.parse("package:" + activity.getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageUri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivityForResult(intent, 0);
            }
        });
    }

    /**
     * Last real-name dialog; the BindIdentifyView callback closes whichever dialog this field
     * holds at click time.
     */
    private AlertDialog realNamePopupDialog;

    /**
     * 显示实名认证弹窗
     */
    public void showRealNamePopup(final Activity activity) {
        Log.d(SdkManagerTag, "调用方法 -> showRealNamePopup()");
        // Only the userToken entry of the common request parameters is passed to the view.
        Map<String, String> paramsMap = new NewFetchSdkUrlParams(activity).fetchParams(null);
        BindIdentifyView bindIdentifyView = new BindIdentifyView(activity, paramsMap.get("userToken"), new BindIdentifyView.OnBindIdentifyListener() {
            @Override
            public void bindIdentifyClick(int identifyResult) {
                if (!activity.isFinishing() && realNamePopupDialog.isShowing()) {
                    realNamePopupDialog.dismiss();
                }
            }
        });
        // A new dialog is built unless one is still showing on this activity, so each popup has
        // this call's view and activity.
        if (realNamePopupDialog == null || !realNamePopupDialog.isShowing() || realNamePopupDialog.getOwnerActivity() != activity) {
            realNamePopupDialog = new AlertDialog.Builder(activity).setView(bindIdentifyView).create();
            realNamePopupDialog.setOwnerActivity(activity);
            // Transparent window background, so only the view's own layout shows.
            realNamePopupDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        // Shows only on an activity that is not finishing, and never calls show again on a dialog
        // that is already visible.
        if (!activity.isFinishing() && (!realNamePopupDialog.isShowing())) {
            realNamePopupDialog.show();
        }
    }

    public SDKCallBackListener getOnAuthenticationListener() {
        return mOnAuthenticationListener;
    }

    /**
     * 设置认证结果回调监听
     *
     * @param onAuthenticationListener
     */
    public void setOnAuthenticationListener(Activity activity, SDKCallBackListener onAuthenticationListener) throws SDKCallbackListenerNullException {
        Log.d(SdkManagerTag, "设置认证结果回调监听 -> setOnAuthenticationListener()");
        this.mOnAuthenticationListener = onAuthenticationListener;
        this.mActivity = activity;
        if (mOnAuthenticationListener == null) {
            throw new SDKCallbackListenerNullException("身份认证回调侦听器（listener）为空！");
        }
        // The listener is stored before the null check. It is forwarded to the platform SDK only
        // if init and network checks pass. Failed init (or none yet) is reported as 103, a missing network as
        // 211.
        if (mBoRanSdkSetting == null || Utils.getInstance().isEmpty(mBoRanSdkSetting.getAppid()) || Utils.getInstance().isEmpty(mBoRanSdkSetting.getAppkey())
                || Utils.getInstance().isEmpty(getChannel()) || !InitDataContainer.getInstance().isInitSuc()) {
            this.mOnAuthenticationListener.callBack(SDKStatusCode.INIT_FAIL, "未初始化SDK！");
            return;
        }
        if (!Utils.getInstance().checkNet(activity)) {
            this.mOnAuthenticationListener.callBack(SDKStatusCode.LOGIN_ERROR, "网络不可用");
            return;
        }
        if (mPlatformSdk != null) {
            // Only after both checks does the platform receive the listener; without a platform
            // the listener is only stored.
            mPlatformSdk.setOnAuthenticationListener(mOnAuthenticationListener);
        }
    }

    public SDKCallBackListener getOnLoginListener() {
        return mOnLoginListener;
    }

    public String getPlatformName() {
        return mPlatformName;
    }

    public SDKCallBackListener getOnInitListener() {
        return mOnInitListener;
    }

    public SDKCallBackListener getOnPayListener() {
        return mOnPayListener;
    }

    /*
     * 判断是否为成年人
     */
    public void checkAge(DataCallBack<Integer> dataCallBack) throws SDKCallbackListenerNullException {
        if (dataCallBack == null) {
            throw new SDKCallbackListenerNullException("回调侦听器（listener）为空");
        }
        // Uses mActivity from an earlier call, not an argument.
        UserAgeRequest.getInstance(mActivity).checkAge(dataCallBack);
    }
}
