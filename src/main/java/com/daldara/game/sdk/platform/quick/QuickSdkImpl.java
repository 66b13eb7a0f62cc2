/*
 * Connects the game's platform interface to the third-party SDK imported here. Each request (init,
 * login, pay, exit) stores the caller's listener in a field and then calls into the SDK. The
 * notifiers registered in initQkNotifiers later turn the SDK's results into status codes on those
 * stored listeners. initPlatformSdk must run first: it keeps the activity that role upload and
 * logout handling use, forwards onCreate, registers the notifiers and starts SDK init with keys
 * from the app configuration. Most lifecycle callbacks are passed straight to the SDK singleton,
 * and role upload also queries age data and reports an age band through SdkManager.
 */
package com.daldara.game.sdk.platform.quick;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.quicksdk.BaseCallBack;
import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.daldara.game.sdk.SDKCallBackListener;
import com.daldara.game.sdk.SDKStatusCode;
import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.daldara.game.sdk.platform.IPlatformSdk;
import com.daldara.game.sdk.platform.IPlatformSdkLifecycle;
import com.daldara.game.sdk.platform.PayData;
import com.daldara.game.sdk.platform.PlatformCallBackListener;
import com.daldara.game.sdk.platform.PlatfromStatusCode;
import com.daldara.game.sdk.platform.quick.util.AppUtils;
import com.daldara.game.sdk.platform.quick.util.BaseKeyBean;
import com.daldara.game.sdk.platform.quick.util.KeyBean;

import org.json.JSONObject;

/**
 * Serves as both the platform SDK and its lifecycle handler, since getLifecycle returns this same
 * object.
 */
public class QuickSdkImpl implements IPlatformSdkLifecycle , IPlatformSdk {

    private static final String TAG = "Quick";

    /**
     * Each listener field is written by its request method or setter and read later by a notifier
     * callback, so only the most recent caller of each kind receives outcomes.
     */
    private PlatformCallBackListener mInitPlatformCallBackListenter;
    private PlatformCallBackListener mLoginPlatformCallBackListener;
    private PlatformCallBackListener mPayPlatformCallBackListener;
    /**
     * Receives both logout and account-switch results, and is set through setOnLogoutListener.
     * While it is null, both notifiers report nothing.
     */
    private SDKCallBackListener mlogOutPlatformCallBackListenter;
    /**
     * Receives the age-report result or the age-query failure from commitGameRole. While it is
     * null, those results are dropped.
     */
    private SDKCallBackListener mOnAuthenticationListener;
    /**
     * Set by exitGame before the SDK's exit dialog can report through the ExitNotifier.
     */
    private SDKCallBackListener ExitListener;
    /**
     * Assigned only in initPlatformSdk. commitGameRole and the logout notifier read it, so both
     * depend on init having run first.
     */
    private Activity activity;


    /**
     * Registers all six result handlers on the SDK singleton in one chained call. The context is
     * used only to show toasts.
     */
    private void initQkNotifiers(final Context context) {

        Log.d(TAG, "调用方法:initQkNotifiers（）");

        QuickSDK.getInstance()
                //初始化响应
                .setInitNotifier(new InitNotifier() {
                    public void onFailed(String message, String trace) {
                        Log.d(TAG, "InitNotifier--onFailed:初始化失败--message:" + message + "--trace:" + trace);
                        // Relies on initPlatformSdk having stored the init listener before it
                        // registers these notifiers and starts init.
                        mInitPlatformCallBackListenter.callBack(PlatfromStatusCode.INIT_FAIL,"初始化失败",false);
                    }

                    public void onSuccess() {
                        Log.d(TAG, "InitNotifier-onSuccess:初始化成功");
                        mInitPlatformCallBackListenter.callBack(PlatfromStatusCode.INIT_SUCC,"初始化成功",false);
                    }
                })
                //登陆响应
                .setLoginNotifier(new LoginNotifier() {
                    public void onCancel() {
                        Log.d(TAG, "取消登陆");
                        mLoginPlatformCallBackListener.callBack(PlatfromStatusCode.LOGIN_CANCEL,"取消登陆",false);
                    }

                    public void onFailed(String message, String trace) {
                        Log.d(TAG, "登陆失败--message:" + message + "--trace:" + trace);
                        // Unlike the other login outcomes, failure passes the SDK's own message,
                        // and it also shows the message and trace in a toast.
                        mLoginPlatformCallBackListener.callBack(PlatfromStatusCode.LOGIN_FAIL,message,false);
                        Toast.makeText(context, "message:" + message + "--trace:" + trace, Toast.LENGTH_SHORT).show();
                    }

                    public void onSuccess(UserInfo info) {
                        Log.d(TAG, "登录成功--UserInfo：null");
                        // A success with null user info is only logged, so the login listener gets
                        // no callback in that case.
                        if (info != null) {
                            // The platform UID is delivered as the message string of the success
                            // callback.
                            Log.d(TAG, "登录成功--UserInfo：" + info.toString());
                            // UID
                            mLoginPlatformCallBackListener.callBack(PlatfromStatusCode.LOGIN_SUCCESS,info.getUID(),false);
                        }

                    }
                })
                //注销账号响应
                .setLogoutNotifier(new LogoutNotifier() {
                    public void onFailed(String message, String trace) {
                        Log.d(TAG, "注销失败");
                        Toast.makeText(context, "注销失败", Toast.LENGTH_SHORT).show();
                    }

                    public void onSuccess() {
                        Log.d(TAG, "注销成功");
                        // When the installed app's name equals one specific title, logout success
                        // is reported as LOG_SWITCH instead of LOGOUT. With no listener set,
                        // nothing is reported.
                        if (null != mlogOutPlatformCallBackListenter) {
                            if("飘渺儒仙".equals(AppUtils.getAppName(activity))) {
                                mlogOutPlatformCallBackListenter.callBack(SDKStatusCode.LOG_SWITCH, "注销");
                            } else {
                                mlogOutPlatformCallBackListenter.callBack(SDKStatusCode.LOGOUT, "注销");
                            }
                        }
                    }
                })
                //切换账号响应
                .setSwitchAccountNotifier(new SwitchAccountNotifier() {
                    // 取消切换账号
                    public void onCancel() {
                        Toast.makeText(context, "取消切换账号", Toast.LENGTH_SHORT).show();
                    }

                    // 切换账号失败
                    public void onFailed(String message, String trace) {
                        Toast.makeText(context, "切换账号失败", Toast.LENGTH_SHORT).show();
                    }

                    // 切换账号成功
                    public void onSuccess(UserInfo info) {
                        // A switch is reported only when both user info and a listener are
                        // present, and it reuses the logout listener with LOG_SWITCH. Cancel and
                        // failure only show a toast.
                        if (info != null && null != mlogOutPlatformCallBackListenter) {
                            mlogOutPlatformCallBackListenter.callBack(SDKStatusCode.LOG_SWITCH, "切换账号");
                        }
                    }
                })
                //支付响应
                .setPayNotifier(new PayNotifier() {
                    // 取消支付
                    public void onCancel(String cpOrderId) {
                        // Pay outcomes send fixed texts only. The order ids, the SDK message and
                        // the extras are not passed on.
                        mPayPlatformCallBackListener.callBack(PlatfromStatusCode.PAY_CANCEL,"支付取消",false);
                    }

                    // 支付失败
                    public void onFailed(String cpOrderId, String message, String trace) {
                        mPayPlatformCallBackListener.callBack(PlatfromStatusCode.PAY_FAIL,"支付失败",false);
                    }

                    // 支付成功
                    public void onSuccess(String sdkOrderId, String cpOrderId, String extrasParams) {
                        mPayPlatformCallBackListener.callBack(PlatfromStatusCode.PAY_SUCCESS,"支付成功",false);
                    }
                })
                //退出游戏响应
                .setExitNotifier(new ExitNotifier() {
                    //退出失败
                    @Override
                    public void onFailed(String message, String trace) {
                        // Exit failure passes the SDK's message with GAME_EXIT_CANCEL, and success
                        // passes GAME_EXIT_SUCCESS.
                        ExitListener.callBack(SDKStatusCode.GAME_EXIT_CANCEL,message);
                    }

                    //退出成功
                    @Override
                    public void onSuccess() {
                        ExitListener.callBack(SDKStatusCode.GAME_EXIT_SUCCESS,"退出成功");
                    }

                });

    }

    @Override
    public void closeFloatView(Activity activity) {

    }

    /**
     * 上传游戏角色
     */
    @Override
    public void commitGameRole(GameRoleInfo roleInfo) {
        // roleInfo must not be null. The activity used below comes from initPlatformSdk.
        Log.d(TAG, "GameRoleInfo:" + roleInfo.toString());

        // Null string fields become empty strings, while balance and creation time are numbers
        // turned into text with String.valueOf.
        com.quicksdk.entity.GameRoleInfo data = new com.quicksdk.entity.GameRoleInfo();

        data.setServerID(null == roleInfo.getServerId() ? "" : roleInfo.getServerId());
        data.setServerName(null == roleInfo.getServerName() ? "" :roleInfo.getServerName());
        data.setGameRoleName(null == roleInfo.getRoleName() ? "" : roleInfo.getRoleName());
        data.setGameRoleID(null == roleInfo.getRoleId() ? "" : roleInfo.getRoleId());
        data.setGameBalance(String.valueOf(roleInfo.getBalance()));
        data.setVipLevel(null == roleInfo.getRoleVip() ? "" : roleInfo.getRoleVip());
        data.setGameUserLevel(null == roleInfo.getRoleLevel() ? "" : roleInfo.getRoleLevel());
        data.setPartyName(null == roleInfo.getPartyName() ? "" :roleInfo.getPartyName());
        data.setRoleCreateTime(String.valueOf(roleInfo.getRoleCTime()));

        Log.d(TAG,"roleInfo:"+data.toString());
        // Only upload type 3 sets the flag to true; any other value, including an unknown one,
        // sends false.
        if (roleInfo.getUploadType() == 3) {
            User.getInstance().setGameRoleInfo(activity,data, true); //用户在游戏退出时调用
        } else{
            User.getInstance().setGameRoleInfo(activity,data, false);//用户在游戏进入，创建角色，升级时上传
        }


        // 105: 防沉迷信息查询
        if (Extend.getInstance().isFunctionSupported(105)) {
            // Runs only when the SDK reports function 105 as supported. Otherwise no
            // authentication callback is made at all.
            Extend.getInstance().callFunctionWithParamsCallBack(activity, 105, new BaseCallBack() {
                        @Override
                        public void onSuccess(Object... args) {
                            // A null or empty result array is ignored, and no listener is called.
                            if (args != null && args.length > 0) {
                                JSONObject outObj = (JSONObject) args[0];
                                Log.d("json","=========="+outObj.toString());
                                // All five keys must be present with the expected types. Otherwise
                                // the JSON exception is caught and printed, and no age band is
                                // reported.
                                try {
                                    String uid = outObj.getString("uid");//当前登录用户的uid
                                    int age = outObj.getInt("age");//用户年龄。
                                    boolean isRealName = outObj.getBoolean("realName");//用户是否经过实名认证
                                    boolean resumeGame = outObj.getBoolean("resumeGame");//用户是否需要重连游戏
                                    String other = outObj.getString("other");
                                    //年龄不大于0时上报0
                                    int Ex_state =0;
                                    // Maps age to a band: 1 to 7 gives 1, 8 to 15 gives 2, 16 to
                                    // 17 gives 3, and 18 or more gives 4, while 0 or a negative
                                    // age stays 0. For example, age 12 fails the first test and
                                    // passes the second, giving 2.
                                    if(age>0&&age<8){
                                        Ex_state = 1;
                                    }else if(age>=8&&age<16){
                                        Ex_state =2;
                                    }else if(age>=16&&age<18){
                                        Ex_state =3;
                                    }else if(age>=18){
                                        Ex_state =4;
                                    }

                                    // The age band goes to SdkManager, and its status and message
                                    // are passed unchanged to the authentication listener when one
                                    // is set.
                                    SdkManager.defaultSDK().reportAdult(activity, Ex_state, new SDKCallBackListener() {
                                        @Override
                                        public void callBack(int status, String msg) {
                                            if(mOnAuthenticationListener!=null){
                                                mOnAuthenticationListener.callBack(status, msg);
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                        @Override
                        public void onFailed(Object... args) {
                            // A failed query is reported as ADULT_CERTIFICATION_ERROR.
                            if(mOnAuthenticationListener!=null){
                                mOnAuthenticationListener.callBack(SDKStatusCode.ADULT_CERTIFICATION_ERROR, "失败");
                            }
                        }
                    }
            );
        }


    }

    /**
     * 退出确认
     */
    @Override
    public boolean exitGame(Activity activity, int keyCode, KeyEvent event, SDKCallBackListener sdkExiteGame) {
        // Only the latest exit listener is kept. Without the platform's own exit dialog it gets 243
        // at once, and the game handles the exit itself.
        ExitListener = sdkExiteGame;

        // When the SDK shows its exit dialog, the result arrives later through the ExitNotifier.
        // The immediate callback in the other branch carries a null message.
        if (QuickSDK.getInstance().isShowExitDialog()) {
            Sdk.getInstance().exit(activity);
        } else {
            ExitListener.callBack(SDKStatusCode.GAME_EXIT_UNTREATED, null);
        }
        // Always reports the key event as handled, whichever branch ran.
        return true;
    }

    @Override
    public IPlatformSdkLifecycle getLifecycle() {
        return this;
    }

    @Override
    public String getPayWayCode(Activity activity) {
        // Returns the empty string when the configuration cannot be read or is not a KeyBean.
        String payWayCode = "";
        BaseKeyBean baseKeyBean = AppUtils.appConfigure(activity);
        if (baseKeyBean != null) {
            if(baseKeyBean instanceof KeyBean){
                KeyBean keyBean = (KeyBean)baseKeyBean;
                payWayCode = keyBean.getPayWayCode();
            }
        }
        Log.d(TAG,"payWayCode配置："+ payWayCode);
        return payWayCode;
    }


    @Override
    public String getPlatformName(Activity activity) {
        // Uses the same lookup as getPayWayCode and returns the configured platform name, or an
        // empty string when none is available.
        String appKey = "";
        BaseKeyBean baseKeyBean = AppUtils.appConfigure(activity);
        if (baseKeyBean != null) {
            if(baseKeyBean instanceof KeyBean){
                KeyBean keyBean = (KeyBean)baseKeyBean;
                appKey = keyBean.getPlatformName();
            }
        }
        Log.d(TAG,"platformName配置："+ appKey);
        return appKey;
    }


    @Override
    public void initPlatformSdk(final Activity activity, DaldaRaSdkSetting setting, PlatformCallBackListener callBackListener) {

        // Stored first because commitGameRole and the logout notifier read this activity later.
        this.activity = activity;

        Log.d(TAG, "调用方法:initPlatformSdk（）--DaldaRaSdkSetting : " + setting.toString());

        mInitPlatformCallBackListenter = callBackListener;

        // Forwards the SDK's onCreate before the notifiers are registered and init starts.
        onCreate(activity,activity.getIntent());

        // Notifiers are registered before init so that the init result reaches the listener stored
        // just above.
        initQkNotifiers(activity);

        BaseKeyBean baseKeyBean = AppUtils.appConfigure(activity);
        // Without a readable KeyBean configuration, SDK init never starts and the init listener
        // never gets a callback.
        if (baseKeyBean != null) {
            if(baseKeyBean instanceof KeyBean){
                final KeyBean keyBean = (KeyBean)baseKeyBean;
                Log.d(TAG,"keyBean:"+keyBean.toString());
                // Init is posted to the UI thread with the product code and key from the
                // configuration.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Sdk.getInstance().init(activity,keyBean.getProductCode(),keyBean.getProductKey());
                    }
                });
            }
        }
    }

    @Override
    public boolean isDelayInit() {
        return true;
    }

    @Override
    public boolean isSkipSplash() {
        return false;
    }


    @Override
    public void loginPlatformSdk(Activity activitys, DaldaRaSdkSetting setting, PlatformCallBackListener callBackListener) {

        // Only the latest login listener is kept. The result arrives later through the
        // LoginNotifier.
        mLoginPlatformCallBackListener = callBackListener;

        User.getInstance().login(activitys);

        Log.d(TAG, "调用方法:loginPlatformSdk（）--DaldaRaSdkSetting : " + setting.toString());

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        Sdk.getInstance().onActivityResult(activity, requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed(Activity activity) {
    }

    @Override
    public void onCreate(Activity activity, Intent intent) {
        Sdk.getInstance().onCreate(activity);
    }


    @Override
    public void onDestroy(Activity activity) {
        Sdk.getInstance().onDestroy(activity);
    }


    @Override
    public void onLiuLianInitComplete(Activity activity, DaldaRaSdkSetting setting) {

    }


    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        // Only the intent is forwarded to the SDK, and the activity argument goes unused.
        Sdk.getInstance().onNewIntent(intent);
    }

    @Override
    public void onPause(Activity activity) {
        Sdk.getInstance().onPause(activity);
    }


    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }


    @Override
    public void onRestart(Activity activity) {
        Sdk.getInstance().onRestart(activity);
    }


    @Override
    public void onResume(Activity activity) {
        Sdk.getInstance().onResume(activity);
    }

    @Override
    public void onStart(Activity activity) {
        Sdk.getInstance().onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        Sdk.getInstance().onStop(activity);
    }


    @Override
    public void payPlatformSdk(Activity activity, PayData payData, DaldaRaSdkSetting setting, PlatformCallBackListener callBackListener) {

        // Replaced on every pay call, so the outcome of an earlier pending payment reaches the
        // newest listener.
        mPayPlatformCallBackListener = callBackListener;

        // Role data is built as in commitGameRole but without the creation time. Null strings
        // become empty strings.
        com.quicksdk.entity.GameRoleInfo data = new com.quicksdk.entity.GameRoleInfo();

        data.setServerID(null == payData.getServerId() ? "" : payData.getServerId());
        data.setServerName(null == payData.getServerName() ? "" :payData.getServerName());
        data.setGameRoleName(null == payData.getRoleName() ? "" : payData.getRoleName());
        data.setGameRoleID(null == payData.getRoleId() ? "" : payData.getRoleId());
        data.setGameUserLevel(null == payData.getRoleLevel() ? "" : payData.getRoleLevel());
        data.setVipLevel(null == payData.getRoleVip() ? "" : payData.getRoleVip());
        data.setGameBalance(String.valueOf(payData.getBalance()));
        data.setPartyName(null == payData.getPartyName() ? "" : payData.getPartyName());

        //游戏订单参数
        OrderInfo orderInfo = new OrderInfo();
        // The game order number fills both the CP order id and the extras parameter. A null number
        // gives empty strings for both.
        orderInfo.setCpOrderID(null == payData.getBoRanOrderNum() ? "" : payData.getBoRanOrderNum());//订单号
        orderInfo.setGoodsName(null == payData.getProductName() ? "" : payData.getProductName());//商品名称
        // Count and amount are passed as given, with no range checks.
        orderInfo.setCount(payData.getProductCount());//购买数量
        orderInfo.setAmount(payData.getMoney());//总价
        orderInfo.setGoodsID(null == payData.getProductId() ? "" : payData.getProductId());//商品ID
        orderInfo.setExtrasParams(null == payData.getBoRanOrderNum() ? "" : payData.getBoRanOrderNum());//拓展参数
        Payment.getInstance().pay(activity, orderInfo, data);
    }

    @Override
    public void setOnAuthenticationListener(SDKCallBackListener listener) {
        this.mOnAuthenticationListener = listener;
    }

    @Override
    public void setOnLogoutListener(SDKCallBackListener listener) {
        mlogOutPlatformCallBackListenter = listener;
    }


    @Override
    public void showFloatView(Activity activity) {

    }
}
