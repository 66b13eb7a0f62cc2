/*
 * The calls a game makes on the SDK: init, login, pay, logout and exit, the float ball and user
 * centre, account switching, role info reporting, state queries and switches for error handling
 * and messages. Results come back through the listener and callback interfaces passed in, not
 * through return values; only the state getters return something.
 */
package com.sdk.tysdk.interfaces;

import android.app.Activity;

import com.sdk.tysdk.bean.RealNameInfo;
import com.sdk.tysdk.bean.TYParam;
import com.sdk.tysdk.bean.TYPayParam;

import java.util.HashMap;

import org.json.JSONObject;

/** The calls a game makes on the TY SDK. */
public interface ITYApi {
    void initSDK(Activity activity, TYParam param, InitSDKListener listener);

    void initSDK(Activity activity, TYParam param, boolean debug, InitSDKListener listener);

    /**
     * The callback is for a later session expiry, separate from the result of this login.
     */
    void Login(Activity activity, OnLoginListener listener, NeedLogoutCallBack callBack);

    void Pay(Activity activity, TYPayParam pay, OnPaymentListener listener);

    void LogOut(Activity activity, UserLoginOutFinishCallBack callBack);

    void exit(Activity activity);

    void preExit(Activity activity);

    void showFloatView(Activity activity);

    void removeFloatView(Activity activity);

    void showSDKMainView(Activity activity);

    void switchUser(Activity activity, SwitchUserCallBack callBack);

    void setSwitchAccountListener(SwitchAccountCallBack callBack);

    void setInfo(Activity activity, HashMap<String, Object> info);

    void setInfo(Activity activity, JSONObject info);

    void setServerID(String serverID);

    RealNameInfo getRealNameInfo();

    String getSDKVer();

    boolean isDebug();

    boolean isInit();

    boolean isLogin();

    boolean getCanLoginErrorCB();

    void setCanLoginErrorCB(boolean canerrorcb);

    void setCrashCatch(boolean iscash);

    void setLoginErrorMsgShow(boolean show);

    void setShowregistErrorMsg(boolean show);
}
