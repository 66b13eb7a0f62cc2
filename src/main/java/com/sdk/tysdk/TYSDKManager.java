/*
 * Singleton facade the game calls for initialization, login, payment, logout, the float window and
 * the user-center screen. Most entry points check their arguments, store the latest activity in
 * the shared static sActivity, and post a runnable (LoginRun, GamePayRun, LogoutRun, OpenUIRun,
 * InfoRun) to the main looper for the UI work. Shared state lives in TYAppService statics
 * (credentials, device info, token, init flags) and in static callbacks here that other code reads
 * back, such as sOnPaymentListener and mNeedLogoutCallBack. initSDK has to run first: it sets the
 * init flag, starts the service, collects device info and starts the network init, whose result
 * arrives through mInitLis. Login will not proceed until that network init has succeeded.
 */
package com.sdk.tysdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.sdk.tysdk.bean.RealNameInfo;
import com.sdk.tysdk.bean.TYParam;
import com.sdk.tysdk.bean.TYPayParam;
import com.sdk.tysdk.db.ACache;
import com.sdk.tysdk.db.shareprefreneces.PreferencesUtils;
import com.sdk.tysdk.handle.NetHandler;
import com.sdk.tysdk.interfaces.ITYApi;
import com.sdk.tysdk.interfaces.InitSDKListener;
import com.sdk.tysdk.interfaces.InitSDKNetListener;
import com.sdk.tysdk.interfaces.NeedLogoutCallBack;
import com.sdk.tysdk.interfaces.OnLoginListener;
import com.sdk.tysdk.interfaces.OnPaymentListener;
import com.sdk.tysdk.interfaces.SwitchAccountCallBack;
import com.sdk.tysdk.interfaces.SwitchUserCallBack;
import com.sdk.tysdk.interfaces.UserLoginOutFinishCallBack;
import com.sdk.tysdk.run.GamePayRun;
import com.sdk.tysdk.run.InfoRun;
import com.sdk.tysdk.run.LoginRun;
import com.sdk.tysdk.run.LogoutRun;
import com.sdk.tysdk.run.OpenUIRun;
import com.sdk.tysdk.ui.TYAppService;
import com.sdk.tysdk.utils.AppUtils;
import com.sdk.tysdk.utils.CrashHandler;
import com.sdk.tysdk.utils.DeviceMsg;
import com.sdk.tysdk.utils.Dialogs;
import com.sdk.tysdk.utils.FloatWindowUtils;
import com.sdk.tysdk.utils.HttpUtils;
import com.sdk.tysdk.utils.LG;
import com.sdk.tysdk.utils.PermissionUtil;
import com.sdk.tysdk.utils.Ry;
import com.sdk.tysdk.utils.SdkInfoUtil;
import com.sdk.tysdk.utils.UserStatasUtils;

import java.util.HashMap;

import org.json.JSONObject;

public final class TYSDKManager implements ITYApi {
    /**
     * Set in initSDK from AppUtils.fileIsOnAssets with CANLOGINERRORCALLBACK, and can be
     * overwritten afterwards by setCanLoginErrorCB; read back through getCanLoginErrorCB.
     */
    private static boolean canLoginerrorcb = false;
    private static int REQUESTCAMERA = 4545;
    /**
     * Works out to 4545 + 1 = 4546, the request code that both Login and initSDK pass when asking
     * for storage permissions.
     */
    private static int REQUESTWRITE = REQUESTCAMERA + 1;
    private static final String CANLOGINERRORCALLBACK = "canloginerrorcallback";
    /**
     * Most recent activity handed to an entry point; GoOut, exit, finish and mInitLis fall back to
     * it when they have no activity of their own.
     */
    public static Activity sActivity;
    private static TYSDKManager sTYSDKManager;
    /**
     * Set true only at the end of an initSDK call whose parameters all passed, before the server
     * has answered; Login and showFloatView check it, and nothing in this class resets it.
     */
    private static boolean init;
    private final int REQUEST_EXTERNAL_STORAGE = 1;
    private String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    private final static String TAG = "TYSDKManager";
    public static boolean isShowLogingErrorMsg = true;
    public static boolean isShowregistErrorMsg = true;

    public static SwitchAccountCallBack accountCallBack;
    /**
     * Turned on only by initSDK's debug argument and never turned off in this class. It enables
     * extra toasts, and in mInitLis it stops the update-required status from clearing
     * sIsInitSuccess and stops the update URL from opening.
     */
    private static boolean isdebug;

    /**
     * Forced exit after an expired login: shows a toast at once, then after a 2000 ms delay on the
     * main looper logs the user out and calls mNeedLogoutCallBack. That callback is only set by a
     * Login call that passed every check, so before such a call only the local logout runs.
     */
    public static void GoOut() {
        AppUtils.show(sActivity, "登录过期,游戏将在2s后退出");
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                if (TYSDKManager.sActivity != null) {
                    UserStatasUtils.logout(TYSDKManager.sActivity);
                }

                if (mNeedLogoutCallBack != null) {
                    mNeedLogoutCallBack.onLoginOut();
                }
            }
        }, 2000L);
    }

    private TYSDKManager() {
    }

    /**
     * Runs when the user confirms the logout dialog and does nothing without a callback. Otherwise
     * it clears the session through preExit, then on the UI thread asks the game's LoginOut for an
     * activity, finishes it and calls exit, which ends the process. Without an activity the game
     * callback is skipped and exit runs with sActivity, if one is set.
     */
    private void finish(final Activity activity, final UserLoginOutFinishCallBack callBack) {
        if (callBack != null) {
            preExit(activity);

            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Activity act = callBack.LoginOut();
                        if (act != null) {
                            Log.e(TYSDKManager.TAG, "invoke finish callback");
                            act.finish();
                        } else {
                            Log.e(TYSDKManager.TAG, "invoke finish callback act is null");
                        }

                        // exit accepts a null act: it then skips the local logout and starts the
                        // home intent from sActivity.
                        TYSDKManager.this.exit(act);
                    }
                });
            } else {
                Log.e(TAG, "LogOut: callBack is not null 2, sActivity is null");
                if (sActivity != null) {
                    this.exit(sActivity);
                }
            }
        }
    }

    /**
     * Lazily creates the single instance; synchronized so threads calling at the same time get the
     * same object. The error-level log only marks that first creation.
     */
    public static final synchronized TYSDKManager getInstance() {
        if (TYSDKManager.sTYSDKManager == null) {
            Log.e(TAG, "TYSDKManager is null");
            TYSDKManager.sTYSDKManager = new TYSDKManager();
        }

        return TYSDKManager.sTYSDKManager;
    }

    /**
     * Stores the activity and, when given, the callback in static fields, then posts a LogoutRun
     * whose click listener calls finish. The listener reads finishCallBack at click time, so a
     * null callBack here reuses whatever callback an earlier call registered.
     */
    public final void LogOut(Activity activity, UserLoginOutFinishCallBack callBack) {
        if (activity != null) {
            sActivity = activity;
            Ry.init(activity);
            if (callBack != null) {
                finishCallBack = callBack;
            }

            View.OnClickListener clickListener = new View.OnClickListener() {
                public void onClick(View view) {
                    TYSDKManager.getInstance().finish(activity, finishCallBack);
                }
            };

            new Handler(Looper.getMainLooper()).post(new LogoutRun(activity, clickListener));
        } else {
            Log.e(TAG, "LogOut: sActivity is null");
        }
    }

    public final void Login(Activity sActivity, OnLoginListener loginListener, NeedLogoutCallBack callBack) {
        if (!init) {
            AppUtils.show(sActivity, "SDK未初始化成功请检查网络!");
            return;
        }

        boolean haveRequestCamera = PermissionUtil.canREAD_WRITE(sActivity);
        // Without storage permission the request is made and Login returns, so the game has to
        // call Login again once the user has answered.
        if (!haveRequestCamera) {
            PermissionUtil.requestPermissions_EXTERNAL_STORAGE(sActivity, REQUESTWRITE);
            return;
        }

        if (!haveRequestCamera) {
            return;
        }

        if (sActivity == null) {
            Log.e(TAG, "Login: activity is null");
            return;
        }


        // The parameter shadows the static field, so the class name is needed to store it.
        TYSDKManager.sActivity = sActivity;
        SdkInfoUtil.configAndSavaeData(TYSDKManager.sActivity);
        if (loginListener == null) {
            AppUtils.show(sActivity, "未设置登录回调");
            return;
        }

        if (callBack == null) {
            AppUtils.show(sActivity, "未设置强制退出回调");
            return;
        }

        // dm is filled in by initSDK; when it is missing, InitAllData is started instead and this
        // call ends without logging in.
        if (TYAppService.dm == null) {
            if (isdebug) {
                AppUtils.show(sActivity, "设备信息为空");
            }

            NetHandler.InitAllData(sActivity);
            return;
        }

        // Both the stored init status and the in-memory flag that mInitLis sets on status 1 must
        // be true. If either is not, the init request is sent again with mInitLis and the game
        // must retry Login.
        boolean initStatus = PreferencesUtils.getInitStatus(sActivity.getApplicationContext());
        if (!initStatus || !TYAppService.sIsInitSuccess) {
            if (isdebug) {
                AppUtils.show(sActivity, "SDK初始化失败");
            }
            NetHandler.sdkInit(sActivity, isdebug, mInitLis);
            return;
        }

        if (!TYAppService.sIsInitSuccess) {
            if (isdebug) {
                AppUtils.show(sActivity, "SDK初始化失败..");
            }

            NetHandler.sdkInit(sActivity, isdebug, mInitLis);
            AppUtils.show(sActivity, "未初始化");
            return;
        }

        // No connection only produces a warning; the login UI is still posted.
        boolean netWorkConneted = HttpUtils.isNetWorkConneted(sActivity);
        if (!netWorkConneted) {
            AppUtils.show(sActivity, "请检查网络");
        }

        TYSDKManager.mNeedLogoutCallBack = callBack;
        new Handler(Looper.getMainLooper()).post(new LoginRun(sActivity, loginListener));
    }

    /**
     * Checks in order and stops at the first problem: activity, connectivity, then the required
     * fields roleid, serverid, productname, productdesc and attach, a nonzero money amount, and a
     * listener. An empty remark is only logged. The listener replaces the static
     * sOnPaymentListener before GamePayRun is posted to the main thread.
     */
    public final void Pay(Activity sActivity, TYPayParam pay, OnPaymentListener paymentListener) {
        if (sActivity == null) {
            Log.e(TAG, "Pay: activity is null");
            return;
        }

        TYSDKManager.sActivity = sActivity;
        boolean netWorkConneted = HttpUtils.isNetWorkConneted(sActivity);
        if (!netWorkConneted) {
            AppUtils.show(sActivity, "请检查网络");
            Log.e(TAG, "Pay: net is no link");
            return;
        }

        if (pay == null) {
            Log.e(TAG, "Pay: TYPayParam is null");
            return;
        }

        if (TextUtils.isEmpty(pay.roleid)) {
            AppUtils.show(sActivity, "rolei is null");
            Log.e(TAG, "Pay: rolei is null");
            return;
        }

        if (TextUtils.isEmpty(pay.serverid)) {
            AppUtils.show(sActivity, "serverid is null");
            Log.e(TAG, "Pay: serverid is null");
            return;
        }

        if (TextUtils.isEmpty(pay.productname)) {
            AppUtils.show(sActivity, "productname is null");
            Log.e(TAG, "Pay: productname is null");
            return;
        }

        if (TextUtils.isEmpty(pay.productdesc)) {
            AppUtils.show(sActivity, "productdesc is null");
            Log.e(TAG, "Pay: productdesc is null");
            return;
        }

        if (TextUtils.isEmpty(pay.attach)) {
            AppUtils.show(sActivity, "attach is null");
            Log.e(TAG, "Pay: attach is null");
            return;
        }

        if (TextUtils.isEmpty(pay.remark)) {
            Log.e(TAG, "Pay: remark is null");
        }

        // Only an amount equal to 0.0 is rejected by this check.
        if (pay.money.doubleValue() == 0.0) {
            AppUtils.show(sActivity, "money is 0");
            Log.e(TAG, "Pay: money is null");
            return;
        }

        if (paymentListener == null) {
            AppUtils.show(sActivity, "callback is null");
            Log.e(TAG, "Pay: callback is null");
            return;
        }

        sOnPaymentListener = paymentListener;
        new Handler(Looper.getMainLooper()).post(new GamePayRun(sActivity, pay));
    }

    /**
     * Ends the session and the process: logs out locally when an activity is given, calls
     * NetHandler.Logout and AppUtils.recycle, sends the device to the home screen with a new-task
     * HOME intent, then System.exit(0) stops the process, so no code after a call to exit runs.
     */
    public void exit(Activity activity) {
        if (activity != null) {
            UserStatasUtils.logout(activity);
        } else {
            Log.e(TAG, "exit:  Activity is null");
        }

        NetHandler.Logout(null);
        AppUtils.recycle();
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (activity == null) {
            if (sActivity != null) {
                sActivity.startActivity(homeIntent);
            }
        } else {
            activity.startActivity(homeIntent);
        }

        System.exit(0);
    }

    public final boolean getCanLoginErrorCB() {
        return canLoginerrorcb;
    }

    /**
     * Returns null when no user info is loaded. Otherwise it returns a RealNameInfo whose name and
     * identity are never null, because null or empty values are replaced by an empty string.
     */
    public final RealNameInfo getRealNameInfo() {
        String name = "";
        String identity = "";
        RealNameInfo realNameInfo;
        if (TYAppService.tyuserinfo == null) {
            realNameInfo = null;
        } else {
            name = TYAppService.tyuserinfo.getName();
            identity = TYAppService.tyuserinfo.getIdentity();
            if (TextUtils.isEmpty(name)) {
                name = "";
            }

            if (TextUtils.isEmpty(identity)) {
                identity = "";
            }
            realNameInfo = new RealNameInfo(name, identity);
        }

        return realNameInfo;
    }

    public String getSDKVer() {
        return "v5.0.1";
    }

    /**
     * Non-debug overload; delegates with debug set to false.
     */
    public final void initSDK(Activity activity, TYParam param, InitSDKListener listener) {
        Log.e(TAG, "initSDK  undebug");
        initSDK(activity, param, false, listener);
    }

    /**
     * Order of work: store the activity, ask for storage permission, read the target SDK and set
     * up logging and crash capture, then validate TYParam and its three credentials. Any missing
     * value shows a toast and returns without setting init. After that it copies the credentials
     * into TYAppService, clears the cache, starts the service, collects and caches device info,
     * saves config and starts the network init.
     */
    public final void initSDK(Activity sActivity, final TYParam param, boolean debug, InitSDKListener mInitSDKNetListener) {
        // Off the main thread only a log is written; initialization still continues.
        if(!(Looper.myLooper() == Looper.getMainLooper())){
            Log.e(TAG, "initSDK: 不是在主线程");
        }

        Log.e(TAG, "initSDK  debug is " + debug);
        if (sActivity == null) {
            Log.e(TAG, "initSDK: activity is null");
            return;
        }
        TYSDKManager.sActivity = sActivity;
        PermissionUtil.requestPermissions_EXTERNAL_STORAGE(sActivity, REQUESTWRITE);
        TYAppService.targetSdkVersion = AppUtils.targetSdkVersion_get(sActivity);
        Ry.init(sActivity);

        //读取调试模式
        boolean isDebug = AppUtils.isOutPutLog();

        // debug switches isdebug on for the rest of the process, but the LG.isdebug value set here
        // is overwritten just below by the result of AppUtils.isOutPutLog.
        if (debug) {
            isdebug = true;
            LG.isdebug = true;
        }

        //是否保存异常信息
        if (isCrashCatch || isDebug) {
            CrashHandler.toWork(sActivity);
        }

        if (isDebug) {
            LG.isdebug = true;
            LG.pugLog = true;
        } else {
            LG.isdebug = false;
            LG.pugLog = false;
        }


        if (param == null) {
            Log.e(TAG, "initSDK: TYParam is null");
            AppUtils.show(sActivity, "TYParam is null");
            return;
        }

        boolean haveRequestCamera = PermissionUtil.canREAD_WRITE(sActivity);
        if (!haveRequestCamera) {
            PermissionUtil.requestPermissions_EXTERNAL_STORAGE(sActivity, REQUESTWRITE); //外部存储
        }

        //透传回调是否开启
        canLoginerrorcb = AppUtils.fileIsOnAssets(sActivity, CANLOGINERRORCALLBACK);
        Log.e(TAG, "initSDK: canLoginerrorcb " + canLoginerrorcb);

        //读取配置
        String ty_appId = param.TY_APPID;
        String ty_clientId = param.TY_CLIENTID;
        String ty_clientkey = param.TY_CLIENTKEY;

        LG.e("tysdk_typaram", "ty_appid : " + ty_appId + ",ty_clientid : " + ty_clientId);

        if (TextUtils.isEmpty(ty_appId)) {
            Log.e(TAG, "initSDK: TY_APPID is null");
            AppUtils.show(sActivity, "TY_APPID is null");
            return;
        }

        if (TextUtils.isEmpty(ty_clientId)) {
            Log.e(TAG, "initSDK: TY_CLIENTID is null");
            AppUtils.show(sActivity, "TY_CLIENTID is null");
            return;
        }

        if (TextUtils.isEmpty(ty_clientkey)) {
            Log.e(TAG, "initSDK: TY_CLIENTKEY is null");
            AppUtils.show(sActivity, "TY_CLIENTKEY is null");
            return;
        }

        TYAppService.appid = param.TY_APPID;
        TYAppService.clientId = param.TY_CLIENTID;
        TYAppService.clientKey = param.TY_CLIENTKEY;
        this.mInitSDKNetListener = mInitSDKNetListener;

        // The cache is cleared before fresh device info is stored under "dm", so values cached by
        // earlier runs are dropped.
        ACache.get(TYSDKManager.sActivity).clear();

        //开启sdk入口服务
        TYAppService.startService(TYSDKManager.sActivity);
        //采集设备信息
        TYAppService.dm = new DeviceMsg(TYSDKManager.sActivity);
        ACache.get(TYSDKManager.sActivity).put("dm", TYAppService.dm, 86400);
        SdkInfoUtil.configAndSavaeData(TYSDKManager.sActivity);
        //请求sdk服务端获取初始化信息
        NetHandler.sdkInit(TYSDKManager.sActivity, debug, TYSDKManager.this.mInitLis);
        // Set before the server replies; whether the network init worked is tracked separately in
        // TYAppService.sIsInitSuccess by mInitLis.
        init = true;
    }

    public boolean isDebug() {
        return false;
    }

    public boolean isInit() {
        return TYAppService.sSDKInit;
    }

    /**
     * Logged in means TYAppService holds a non-empty token.
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(TYAppService.token);
    }

    /**
     * Handles the network init status. 1 marks success and calls the game's InitSDKListener; 2
     * means an update is required, clears sIsInitSuccess outside debug mode and shows an update
     * dialog when a package URL is present. Other codes are ignored. Login passes this same
     * listener when it retries init.
     */
    private final InitSDKNetListener mInitLis = new InitSDKNetListener() {
        public void onStatusChanged(int status) {
            switch (status) {
                case 1:
                    Log.e(TYSDKManager.TAG, "init Success");
                    TYAppService.sIsInitSuccess = true;

                    if (TYSDKManager.isdebug) {
                        AppUtils.show(TYSDKManager.sActivity, "初始化成功");
                    }

                    if (TYSDKManager.this.mInitSDKNetListener != null) {
                        TYSDKManager.this.mInitSDKNetListener.onSuccess();
                    }
                    break;
                case 2:
                    Log.e(TYSDKManager.TAG, "init updata");
                    if (TYSDKManager.isdebug) {
                        AppUtils.show(TYSDKManager.sActivity, "请更新游戏");
                    }

                    // In debug mode sIsInitSuccess keeps its earlier value, so an earlier success
                    // still lets Login through.
                    if (!TYSDKManager.isdebug) {
                        TYAppService.sIsInitSuccess = false;
                    }

                    if (TYAppService.sNewInitSdkBean != null) {
                        // url is effectively final, which lets the click listener below capture
                        // it.
                        String url = TYAppService.sNewInitSdkBean.packageurl;

                        if (url != null && TYSDKManager.sActivity != null) {
                            Dialogs.showUpdata(TYSDKManager.sActivity, new View.OnClickListener() {
                                public void onClick(View v) {
                                    // In debug mode the dialog button only shows a toast and does
                                    // not open the URL.
                                    if (!TYSDKManager.isdebug) {
                                        if (!TextUtils.isEmpty(url)) {
                                            AppUtils.openWebView(TYSDKManager.sActivity, url);
                                        } else {
                                            AppUtils.show(TYSDKManager.sActivity, "地址为空");
                                        }
                                    } else {
                                        AppUtils.show(TYSDKManager.sActivity, "DEBUG模式");
                                    }
                                }
                            });
                        }
                    }
                    break;
            }

        }
    };
    /**
     * Game listener stored by initSDK; mInitLis calls onSuccess on it only for status 1.
     */
    private InitSDKListener mInitSDKNetListener;

    /**
     * Local logout and cleanup used by finish before the game callback runs; exit repeats the same
     * steps and then also leaves the app.
     */
    public void preExit(Activity activity) {
        if (activity != null) {
            UserStatasUtils.logout(activity);
        } else {
            Log.e(TAG, "LogOut: callBack is not null 1, sActivity is null");
        }

        NetHandler.Logout(null);
        AppUtils.recycle();
    }

    /**
     * Hides the float window: clears iscanshake, then closes the window and stops
     * FloatWindowUtils. showFloatView sets the flag back to true when it reopens the window.
     */
    public final void removeFloatView(Activity activity) {
        Log.e("TAG", "removeFloatView");
        if (activity == null) {
            Log.e(TAG, "removeFloatView: activity is null");
            return;
        }

        TYSDKManager.sActivity = activity;
        TYAppService.iscanshake = false;
        FloatWindowUtils.closeFloatWindow();
        FloatWindowUtils.stop();
    }

    public final void setCanLoginErrorCB(boolean canerrorcb) {
        canLoginerrorcb = canerrorcb;
    }

    public void setCrashCatch(boolean iscash) {
        isCrashCatch = iscash;
    }

    /**
     * m must not be null, because it is logged with toString before InfoRun is posted; the same
     * holds for the JSONObject overload.
     */
    public void setInfo(Activity activity, HashMap<String, Object> m) {
        Log.e(TAG, "tysdkma_setInfo:_m " + m.toString());
        new Handler(Looper.getMainLooper()).post(new InfoRun(activity, m));
    }

    public void setInfo(Activity activity, JSONObject m) {
        Log.e(TAG, "tysdkma_setInfo: " + m.toString());
        new Handler(Looper.getMainLooper()).post(new InfoRun(activity, m));
    }

    public void setLoginErrorMsgShow(boolean show) {
        isShowLogingErrorMsg = show;
    }

    /**
     * A null or empty ID is ignored, leaving the previous server_id in place.
     */
    public final void setServerID(String serverID) {
        if (!TextUtils.isEmpty(serverID)) {
            TYAppService.server_id = serverID;
        }
    }

    public void setShowregistErrorMsg(boolean show) {
        isShowregistErrorMsg = show;
    }

    public void setSwitchAccountListener(SwitchAccountCallBack callBack) {
        accountCallBack = callBack;
    }

    /**
     * Does nothing before initSDK has set init. After that, every call runs InitAllData, and the
     * float window opens only while a non-empty token exists, with its clicks handled by
     * OpenUIClickListener.
     */
    public final void showFloatView(Activity sActivity) {
        Log.e("TAG", "showFloatView");
        if (sActivity != null) {
            TYSDKManager.sActivity = sActivity;
            if (init) {
                NetHandler.InitAllData(sActivity);

                if (!TextUtils.isEmpty(TYAppService.token)) {
                    TYAppService.iscanshake = true;
                    FloatWindowUtils.openFloatWindow(sActivity, new OpenUIClickListener(this, sActivity));
                }
            }
        } else {
            Log.e(TAG, "showFloatView: activity is null");
        }
    }

    /**
     * Requires loaded user info and a non-null token before OpenUIRun is posted to the main
     * thread.
     */
    public void showSDKMainView(Activity sActivity) {
        if (TYAppService.tyuserinfo == null) {
            AppUtils.show(sActivity, "未登录");
            return;
        }

        if (sActivity != null) {
            TYSDKManager.sActivity = sActivity;
            if (TYAppService.token != null) {
                new Handler(Looper.getMainLooper()).post(new OpenUIRun(sActivity));
            } else {
                AppUtils.show(sActivity, "未登录");
            }
        } else {
            Log.e(TAG, "showSDKMainView: activity is null");
        }
    }

    /**
     * Replaced on every Pay call that passes its checks, so only the latest payment's listener is
     * kept.
     */
    public static OnPaymentListener sOnPaymentListener;
    private static boolean isCrashCatch = true;
    public static int real_type;
    public static int hasidcard;
    public static int idcardcanskip;
    public static UserLoginOutFinishCallBack finishCallBack;
    /**
     * Set only by a Login call that passed all its checks; GoOut calls it after a forced logout.
     */
    public static NeedLogoutCallBack mNeedLogoutCallBack;
    public static SwitchUserCallBack sSwitchUserCallBack;

    //切换账号
    public void switchUser(Activity activity, SwitchUserCallBack callBack) {
        // Starts no switch by itself; it only records the activity and stores the callback in the
        // static sSwitchUserCallBack.
        if (activity != null) {
            sActivity = activity;
            sSwitchUserCallBack = callBack;
        } else {
            Log.e(TAG, "switchUser: activity is null");
        }
    }
}
