/*
 * Connects a channel game SDK (SdkManager) to the shared Platform base class: it initialises the
 * SDK, runs the channel login and then a server token check, relays activity lifecycle events,
 * reports role data and sends payments. After init succeeds, and again on every resume, it asks
 * for overlay permission before showing the channel floating button. Shared state links the steps:
 * mLoginListener is stored by each login, currentRoleInfo is stored by role reports and read by
 * payment, and verifyingLogin is cleared around login. Payment first passes a real-name and
 * anti-addiction gate before the channel pay screen opens.
 */
package com.belvazo.msdk.api.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.daldara.game.sdk.SDKCallBackListener;
import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.daldara.game.sdk.platform.PayData;
import com.daldara.game.sdk.task.DataCallBack;
import com.belvazo.auth.AuthConfigCache;
import com.belvazo.auth.AuthManager;
import com.belvazo.auth.PayAddictionCache;
import com.belvazo.msdk.BaseBelvaZoCore;
import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.api.InitBean;
import com.belvazo.msdk.api.MRequestCallBack;
import com.belvazo.msdk.api.SQResultListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢聚游
 */
public class HuanJuYou extends Platform {
    /**
     * Sent as "pversion" both in the token-verification parameters and in the pdata JSON built by
     * pay, so both requests carry the same value.
     */
    private static final String PVERSION = "4.0.5";
    /**
     * Built only once and then reused, so the repeated permission checks on init success and on
     * each resume never create a second dialog.
     */
    private Dialog permissionAlertDialog;
    /**
     * Holds the role map from the last create, upgrade or submit report; payHuanJuyou reads its
     * roleId, so a payment made before any role report carries no role id.
     */
    private HashMap<String, String> currentRoleInfo;
	/**
	 * Replaced on each loginPlatform call; the login failure paths and the 216 account-switch
	 * fallback report to it.
	 */
	private SQResultListener mLoginListener;

    public HuanJuYou(Context context, InitBean init, SQResultListener initListener) {
        super(context, init, initListener);
    }

    @Override
    protected void initPlatform() {
        try {
            DaldaRaSdkSetting sdkSetting = new DaldaRaSdkSetting();
            sdkSetting.setAppid(init.getAppid());
            sdkSetting.setAppkey(init.getAppkey());
            sdkSetting.setDEBUG(false);
            // landScape 1 becomes channel orientation 0, and any other value becomes 1; for
            // example, landScape 0 gives 1.
            sdkSetting.setOrientation(init.landScape == 1 ? 0 : 1);
            BelvaZoCore.sendLog("初始化参数：appid:" + init.appid + ", debug:"
                    + init.debug + ", orientation:" + init.landScape);
            // The cast requires context to be an Activity; if it is not, the ClassCastException is
            // caught below and reported as code -1.
            SdkManager.defaultSDK().initSDK((Activity) context, sdkSetting,
                    new SDKCallBackListener() {
                @Override
                public void callBack(int resultCode, String msg) {
                    switch (resultCode) {
                        case 101:
                            BelvaZoCore.sendLog("欢聚游初始化成功");
                            // The game is told init succeeded before the overlay check, so it can
                            // go on even while the permission dialog is open.
                            initListener.onSuccess(new Bundle());
                            checkFloatWindowPermission();
                            break;
                        // Code 103 and any other non-101 code take the same failure path and pass
                        // the channel code and message through unchanged.
                        case 103:
                            BelvaZoCore.sendLog("欢聚游初始化失败code= " + resultCode + " _ msg=" + msg);
                            initListener.onFailture(resultCode, msg);
                            break;
                        default:
                            BelvaZoCore.sendLog("欢聚游初始化失败code= " + resultCode + " _ msg=" + msg);
                            initListener.onFailture(resultCode, msg);
                            break;
                    }
                }
            });
        } catch (Exception e) {
            BelvaZoCore.sendLog("欢聚游初始化异常");
            initListener.onFailture(-1, "欢聚游初始化异常");
        }
        // This registration sits outside the try, so it runs even when initSDK threw, and an
        // exception raised here leaves initPlatform uncaught.
        SdkManager.defaultSDK().setOnLogoutListener(new SDKCallBackListener() {
            @Override
            public void callBack(int code, String msg) {
                // Code 215 hands control back to the game. Code 216 (the channel switched account;
                // its message carries no token) runs the login flow again, with the switch-account
                // listener, or the login listener when the game never switched. Other codes are
                // ignored.
                if (code == 215) {
                    back2GameListener.onSuccess(new Bundle());
                    BelvaZoCore.sendLog("渠道logout回调");
                } else if (code == 216) {
                    BelvaZoCore.sendLog("渠道账号切换回调msg:" + msg);
                    loginPlatform(switchAccountListener != null ? switchAccountListener : mLoginListener);
                }
            }
        });
    }

    /**
     * 检查悬浮窗权限
     */
    private void checkFloatWindowPermission() {
        // On API 23 and above without overlay permission, the dialog is shown and the floating
        // button is not. Below API 23, or once permission is granted, the button is shown
        // directly; for example, an API 22 device always takes the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            if (permissionAlertDialog == null) {
                permissionAlertDialog = new AlertDialog.Builder(context).setMessage("需要悬浮窗权限")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent permissionIntent = new Intent(
                                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                                // The package: URI opens the overlay settings page for this app
                                // rather than the general list.
                                permissionIntent.setData(Uri.parse("package:" + context.getPackageName()));
                                ((Activity) context).startActivityForResult(permissionIntent, 100);
                            }
                        }).create();
            }
            // Stops a second show() when onResume fires while the dialog is already on screen.
            if (!permissionAlertDialog.isShowing()) {
                permissionAlertDialog.show();
            }
        } else {

            SdkManager.defaultSDK().showFloatingButton((Activity) context);
        }
    }

    private void checkAge() {
        try {
            SdkManager.defaultSDK().checkAge(new DataCallBack<Integer>() {
                @Override
                public void onSuccess(Integer integer) {
                    switch (integer){
                        default:
                            return;
                    }
                }

                @Override
                public void onError(String s) {

                }

                @Override
                public void onFinish() {

                }
            });
        } catch (Exception e) {
            BelvaZoCore.sendLog("渠道checkAge调用异常");
            e.printStackTrace();
        }
    }

    /**
     * 实名认证
     */
    private void handleAuth() {
        try {
            SdkManager.defaultSDK().setOnAuthenticationListener((Activity) context, new SDKCallBackListener() {
                @Override
                public void callBack(int resultCode, String msg) {
                    // Both outcomes are only logged, no listener is called, and codes other than
                    // 250 and 251 are ignored.
                    switch (resultCode) {
                        case 250:
                            BelvaZoCore.sendLog("实名认证成功");
                            break;
                        case 251:
                            BelvaZoCore.sendLog("实名认证失败code:" + resultCode + ", msg:" + msg);
                            break;
                    }
                }
            });
        } catch (Exception e) {
            BelvaZoCore.sendLog("实名认证过程异常");
            e.printStackTrace();
        }
    }

    @Override
    protected void loginPlatform(final SQResultListener loginListener) {
        // Also cleared in both verification callbacks, so a new login always starts with the flag
        // false.
        verifyingLogin = false;
        // Stored before the SDK call, so the catch block below and the later channel callbacks can
        // report failures to it.
        this.mLoginListener = loginListener;
        try {
            SdkManager.defaultSDK().login((Activity) context, new SDKCallBackListener() {
                @Override
                public void callBack(int resultCode, String msg) {
                    switch (resultCode) {
                        case 210:
                            BelvaZoCore.sendLog("渠道登录成功");
                            // Success reports to the captured parameter, while failures report to
                            // the field. The two differ only if another loginPlatform call
                            // replaced the field before this callback fired.
                            handleLoginData(msg, loginListener);
                            break;
                        case 212:
                            BelvaZoCore.sendLog("登录取消");
                            mLoginListener.onFailture(resultCode, msg);
                            break;
                        // 登陆错误
                        default:
                            BelvaZoCore.sendLog("登录错误");
                            mLoginListener.onFailture(resultCode, msg);
                            break;
                    }
                }
            });
        } catch (Exception e) {
            BelvaZoCore.sendLog("渠道登录异常");
            // Any exception from the login call is reported as code -1 with a fixed message.
            mLoginListener.onFailture(-1, "渠道登录异常");
            e.printStackTrace();
        }
    }

    /**
     * 处理登录数据，取出token进行验证
     */
    private void handleLoginData(String msg, final SQResultListener loginListener) {
        try {

            BelvaZoCore.sendLog("渠道登录成功 data--> " + msg);
            // msg must be a JSON object. If it cannot be parsed, the error is only logged and no
            // listener is called, so the login never completes either way.
            JSONObject jsonObject = new JSONObject(msg);
            // A missing "token" key does not throw here, and verification still goes ahead with
            // whatever optString returns.
            String accessToken = jsonObject.optString("token");
            verifyToken(accessToken, loginListener);
        } catch (JSONException e) {
            e.printStackTrace();
            BelvaZoCore.sendLog("解析数据异常");
        }
    }

    /**
     * sdk验证token
     */
    private void verifyToken(String accessToken, final SQResultListener sqResultListener) {
        HashMap<String, String> params = new HashMap<>();
        // The channel token is sent under the key "uid" and is also passed on its own as the
        // second argument.
        params.put("uid", accessToken);
        params.put("pversion", PVERSION);
        params.put("appId",init.getAppid());
        String simulateResult = mapToJson(params);
        requestManager.verifyTokenRequst(simulateResult, accessToken, new MRequestCallBack() {

            @Override
            public void onRequestSuccess(String result) {
                // The order is base success callback, floating button, clearing the flag, then
                // refreshing the real-name config for this session.
                loginSuccessCallBack(result, sqResultListener);
                SdkManager.defaultSDK().showFloatingButton((Activity) context);
                verifyingLogin = false;
                AuthManager.getInstance(context).refreshAuthConfig();
            }

            @Override
            public void onRequestError(String errorMsg) {
                // Every request error becomes code 203 with a fixed message, and errorMsg is not
                // passed on.
                sqResultListener.onFailture(203, "登录失败！");
                verifyingLogin = false;
            }
        }, true);
    }

    @Override
    public void logout(Context context, final SQResultListener exitListener) {
        // The base logout runs first, and then the channel's exit dialog opens.
        super.logout(context, exitListener);
        SdkManager.defaultSDK().exitGame((Activity) context, 0, null, new SDKCallBackListener() {
            @Override
            public void callBack(int resultCode, String msg) {
                switch (resultCode) {
                    // Codes 241 and 243 both count as a successful exit and 242 as a cancel. Any
                    // other code calls no listener, so exitListener never hears back.
                    case 241:
                        BelvaZoCore.sendLog("退出成功");
                        exitListener.onSuccess(new Bundle());
                        break;

                    case 242:
                        BelvaZoCore.sendLog("取消退出code:" + resultCode + ", msg:" + msg);
                        exitListener.onFailture(resultCode, msg);
                        break;
                    case 243:
                        BelvaZoCore.sendLog("退出成功");
                        exitListener.onSuccess(new Bundle());
                        break;
                }
            }
        });
    }

    @Override
    public void changeAccount(Context context, SQResultListener switchAccountListener) {
        super.changeAccount(context, switchAccountListener);
        // This reuses the whole login flow, so mLoginListener becomes the switch-account listener
        // and all results reach it.
        loginPlatform(switchAccountListener);
    }

    @Override
    public void onStart() {
        // Each lifecycle override calls super first and then passes the same Activity to the
        // matching channel SDK method.
        super.onStart();
        SdkManager.defaultSDK().onStart((Activity) context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This also forwards the request code 100 result from the overlay permission screen.
        SdkManager.defaultSDK().onActivityResult((Activity) context, requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        SdkManager.defaultSDK().onResume((Activity) context);
        // The check runs again on every resume, so coming back from the settings page shows the
        // floating button once permission is granted.
        checkFloatWindowPermission();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        SdkManager.defaultSDK().onRestart((Activity) context);
    }

    @Override
    public void onPause() {
        super.onPause();
        SdkManager.defaultSDK().onPause((Activity) context);
    }

    @Override
    public void onStop() {
        super.onStop();
        SdkManager.defaultSDK().onStop((Activity) context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SdkManager.defaultSDK().onDestroy((Activity) context);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SdkManager.defaultSDK().onNewIntent((Activity) context, intent);
    }

    @Override
    public void creatRoleInfo(HashMap<String, String> currentRoleInfo) {
        super.creatRoleInfo(currentRoleInfo);
        this.currentRoleInfo = currentRoleInfo;
        // Upload type 3 means created, 4 means upgraded and 2 means submitted, matching the
        // private overload's documented codes.
        submitRoleInfo(currentRoleInfo, 3);
    }

    @Override
    public void upgradeRoleInfo(HashMap<String, String> currentRoleInfo) {
        super.upgradeRoleInfo(currentRoleInfo);
        this.currentRoleInfo = currentRoleInfo;
        submitRoleInfo(currentRoleInfo, 4);
    }

    @Override
    public void submitRoleInfo(HashMap<String, String> currentRoleInfo) {
        super.submitRoleInfo(currentRoleInfo);
        this.currentRoleInfo = currentRoleInfo;
        submitRoleInfo(currentRoleInfo, 2);
    }

    /**
     * @param currentRoleInfo 当前角色信息
     * @param type            角色上报类型 ：2提交角色，3创建角色，4升级
     */
    private void submitRoleInfo(HashMap<String, String> currentRoleInfo, int type) {
        try {
            GameRoleInfo gameRoleInfo = new GameRoleInfo();
            // A missing key leaves the matching GameRoleInfo field null, and no error is raised.
            gameRoleInfo.setServerId(currentRoleInfo.get("serverId"));
            gameRoleInfo.setServerName(currentRoleInfo.get("serverName"));
            gameRoleInfo.setRoleId(currentRoleInfo.get("roleId"));
            gameRoleInfo.setRoleLevel(currentRoleInfo.get("roleLevel"));
            gameRoleInfo.setRoleName(currentRoleInfo.get("roleName"));
            if (!TextUtils.isEmpty(currentRoleInfo.get("roleCTime"))) {//角色创建时间
                // roleCTime is parsed twice. A value that is not a number throws
                // NumberFormatException, which the outer catch takes, so the whole report is
                // skipped.
                BaseBelvaZoCore.sendLog("增加创建角色时间 ：" + Long.parseLong(currentRoleInfo.get("roleCTime")));
                gameRoleInfo.setRoleCTime(Long.parseLong(currentRoleInfo.get("roleCTime")));
            } else {
                BaseBelvaZoCore.sendLog("角色信息中不包含有创建角色时间");
            }
            // A missing balance becomes 0. A value that is not a number throws and skips the
            // report, as roleCTime does.
            gameRoleInfo.setBalance(currentRoleInfo.get("balance") == null ? 0 : Float.parseFloat(currentRoleInfo.get("balance")));
            gameRoleInfo.setRoleVip(currentRoleInfo.get("vipLevel"));
            // A missing partyName is reported as the fixed text "无帮派".
            gameRoleInfo.setPartyName(currentRoleInfo.get("partyName") == null ? "无帮派" : currentRoleInfo.get("partyName"));
            gameRoleInfo.setUploadType(type);
            BaseBelvaZoCore.sendLog(gameRoleInfo.toString());
            SdkManager.defaultSDK().reportGameRole((Activity) context, gameRoleInfo, new SDKCallBackListener() {
                @Override
                public void callBack(int resultCode, String msg) {
                    // Report results are only logged, and codes other than 231 and 232 are
                    // ignored.
                    switch (resultCode) {
                        case 231:
                            BelvaZoCore.sendLog("角色上报成功");
                            break;
                        case 232:
                            BelvaZoCore.sendLog("角色上报失败code=" + resultCode + ", msg=" + msg);
                            break;
                    }
                }
            });
        } catch (Exception e) {
            BelvaZoCore.sendLog("上报角色信息失败");
            e.printStackTrace();
        }
    }

    @Override
    public void pay(Context context, String doid, String dpt, String dcn, String dsid, String dsname, String dext, String drid, String drname, int drlevel, float dmoney, int dradio, SQResultListener payListener) {
        try {
            JSONObject jsonObject = new JSONObject();
            // pdata must be set before super.pay so the base class can send it. If building the
            // JSON fails, pdata keeps whatever it held before.
            jsonObject.put("pversion", PVERSION);
            jsonObject.put("gwversion", AuthManager.GW_VERSION);
            pdata = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // super.pay is called even when building the JSON failed, using pdata as it then stands.
        super.pay(context, doid, dpt, dcn, dsid, dsname, dext, drid, drname, drlevel, dmoney, dradio, payListener);
    }

    @Override
    protected void payPlatform(Context context, String doid, String dpt, String dcn, String dsid, String dsname, String dext, String drid, String drname, int drlevel, float dmoney, int dradio, String moid, String data, SQResultListener payListener) {
        //刷新支付实名认证配置
        AuthManager.getInstance(context).refreshPayAuthConfig(data);
        //判断是否需要实名认证
        if (AuthConfigCache.needAuth()) {
            // When real-name auth is needed, the dialog decides the result. A successful auth runs
            // anti-addiction and then fails this order, so the game has to place a new one. A
            // failed or skipped auth pays only if the auth config allows recharge.
            AuthManager.getInstance(context).showAuthDialog(AuthConfigCache.getAuthUrl(), AuthConfigCache.isAuthForce(), new AuthManager.AuthCallback() {
                @Override
                public void onSuccess() {
                    AuthManager.getInstance(context).doAnti();//执行防沉迷逻辑
                    payListener.onFailture(-1, "实名认证成功，需要重新下单！");
                }

                @Override
                public void onFailure() {
                    // This path checks only AuthConfigCache.allowRecharge; the PayAddictionCache
                    // limit in the else branch is not checked here.
                    if (AuthConfigCache.allowRecharge()) {
                        payHuanJuyou(context, doid, dpt, dcn, dsid, dsname, dext, drid, drname, drlevel, dmoney, dradio, moid, data, payListener);
                    } else {
                        payListener.onFailture(-1, "未实名认证");
                    }
                }
            });
        } else {
            //判断防沉迷是否允许充值
            if (!PayAddictionCache.allowRecharge()) {
                // The user sees the same text in the toast that the game receives in the failure
                // message.
                Toast.makeText(context, PayAddictionCache.toastContent(), Toast.LENGTH_SHORT).show();
                payListener.onFailture(-1, PayAddictionCache.toastContent());
            } else {
                payHuanJuyou(context, doid, dpt, dcn, dsid, dsname, dext, drid, drname, drlevel, dmoney, dradio, moid, data, payListener);
            }
        }
    }

    private void payHuanJuyou(Context context, String doid, String dpt, String dcn, String dsid, String dsname, String dext, String drid, String drname, int drlevel, float dmoney, int dradio, String moid, String data, final SQResultListener payListener) {
        // PayData is filled only from the arguments and the stored role map; the channel then uses
        // it to build its own pay screen.
        final PayData payData = new PayData();
        payData.setMoney(dmoney);
        payData.setProductName(dpt);
        payData.setProductDec(dpt);
        // The product code dpt is used for the product name, the description and the id alike.
        payData.setProductId(dpt);
        // The count is always 1 and the currency name is a fixed label, while dradio is passed
        // through as the exchange rate.
        payData.setProductCount(1);
        payData.setCurrencyName("金币");
        payData.setExchangeRate(dradio);
        payData.setServerId(dsid);
        payData.setServerName(dsname);
        // The role id comes from the last reported role map, not from the drid argument. Name and
        // level come from the arguments, with the level turned into a string.
        if (currentRoleInfo != null) {
            payData.setRoleId(currentRoleInfo.get("roleId"));
        }
        payData.setRoleName(drname);
        payData.setRoleLevel(drlevel + "");
        try {
            // data must be JSON holding "ext". If parsing fails, the error is logged and the pay
            // still goes ahead without ext info.
            JSONObject jsonObject = new JSONObject(data);
            String ext = jsonObject.optString("ext");
            BelvaZoCore.sendLog("ext --> " + ext);
            payData.setExtInfo(ext);
        } catch (Exception e) {
            BelvaZoCore.sendLog("解析ext信息异常");
            e.printStackTrace();
        }

        try {
            // Code 223 is success, and 221 (cancel) and 222 (failure) pass the code and message
            // through. Other codes are ignored.
            SdkManager.defaultSDK().pay((Activity) context, payData, new SDKCallBackListener() {
                @Override
                public void callBack(int resultCode, String msg) {
                    switch (resultCode) {
                        case 222:
                            BelvaZoCore.sendLog("渠道支付失败 msg=" + msg);
                            payListener.onFailture(resultCode, msg);
                            break;
                        case 221:
                            BelvaZoCore.sendLog("渠道支付取消 ");
                            payListener.onFailture(resultCode, msg);
                            break;
                        case 223:
                            BelvaZoCore.sendLog("渠道支付成功");
                            payListener.onSuccess(new Bundle());
                            break;
                        default:
                            break;
                    }
                }
            });
        } catch (Exception e) {
            // An exception thrown by the channel pay call is only logged, so payListener is never
            // called for it.
            BelvaZoCore.sendLog("渠道支付异常");
            e.printStackTrace();
        }
    }
}
