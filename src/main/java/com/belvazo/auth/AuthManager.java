/*
 * Runs real-name verification and anti-addiction timing through one shared instance.
 * refreshAuthConfig fetches the verification config, stores it in AuthConfigCache and calls
 * doAuth. doAuth starts the anti-addiction tick for verified users; for others it shows the
 * verification dialog, and a failed or closed dialog may start a tick that reports device duration
 * instead. On each tick a duration is reported, and the server reply can stop that tick or ask for
 * a dialog. The dialog-open flag and the single deferred forced dialog are shared by every
 * showAuthDialog call.
 */
package com.belvazo.auth;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.belvazo.afinal.http.AjaxCallBack;
import com.belvazo.msdk.BaseBelvaZoCore;
import com.sy37sdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthManager {
    
    public static final String GW_VERSION = "1.0.0";
    
    private Context mContext;

    /**
     * Created by the first getInstance call and kept with that call's context.
     */
    private static AuthManager mInstance;

    /**
     * Set to true right after ChannelAuthDialog.showAuthDialog is called, and back to false in
     * that dialog's onClose.
     */
    private boolean isAuthDialogShow = false;
    /**
     * Holds at most one deferred forced dialog. A later forced call made while a dialog is open
     * overwrites an earlier one, so only the last one waits.
     */
    private Runnable pendingForcedDialog;

    /**
     * Both monitors are created on first use and reused afterwards; each one's frequency is set
     * again from AuthConfigCache.getInterval before every register.
     */
    private TimeTickMonitor authTimeTickMonitor;
    private TimeTickMonitor antiTimeTickMonitor;

    private AuthManager(Context context) {
        mContext = context;
    }

    /**
     * Once the instance exists, the context passed here is ignored, so every caller shares the
     * first caller's context.
     */
    public static AuthManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (AuthManager.class) {
                if (mInstance == null) {
                    mInstance = new AuthManager(context);
                }
            }
        }
        return mInstance;
    }
    
    /**
     * 防沉迷
     */
    public void doAnti() {
        // With anti-addiction off in the cached config, nothing is registered.
        if (AuthConfigCache.needAddiction()) {
            if (antiTimeTickMonitor == null) {
                antiTimeTickMonitor = new TimeTickMonitor(mContext, antiTimeTickListener);
            }
            antiTimeTickMonitor.setTimeTickFrequency(AuthConfigCache.getInterval());
            antiTimeTickMonitor.register();
        }
    }
    
    /**
     * 实名认证逻辑
     */
    public void doAuth() {
        // 已经认证
        if (AuthConfigCache.getIsAuth()) {
            // 防沉迷
            doAnti();
        } 
        // 未认证
        else {
            // 需要认证
            if (AuthConfigCache.needAuth()) {
                // Whether the dialog is forced comes from the cached config. Success stores the
                // verified state and moves on to anti-addiction. Failure can start the
                // device-duration tick.
                showAuthDialog(AuthConfigCache.getAuthUrl(), AuthConfigCache.isAuthForce(), new AuthCallback() {

                    @Override
                    public void onSuccess() {
                        AuthConfigCache.setIsAuth(true);
                        doAnti();
                    }

                    @Override
                    public void onFailure() {
                        // 认证失败或者关闭了弹窗
                        if (AuthConfigCache.needAccumulateDuration()) {
                            if (authTimeTickMonitor == null) {
                                authTimeTickMonitor = new TimeTickMonitor(mContext, authTimeTickListener);
                            }
                            authTimeTickMonitor.setTimeTickFrequency(AuthConfigCache.getInterval());
                            authTimeTickMonitor.register();
                        }
                    }
                });
            }
        }
    }
    
    /**
     * On each tick it reports device duration for an unverified user. Only the success reply is
     * handled here.
     */
    private TimeTickMonitor.OnTimeTickListener authTimeTickListener = new TimeTickMonitor.OnTimeTickListener() {
        
        @Override
        public void onTimeTick() {
            AuthRequestHelper.reportDevDuration(mContext, new AjaxCallBack<Object>() {

                @Override
                public void onSuccess(Object t) {
                    try {
                        // The reply body is read as a JSON string, and state 1 marks an accepted
                        // report. Any other state is only logged.
                        JSONObject response = new JSONObject((String) t);
                        int state = response.optInt("state");
                        if (state == 1) {
                            // getJSONObject throws when "data" is missing. The catch below then
                            // skips both the stop and the dialog.
                            JSONObject jsonData = response.getJSONObject("data");
                            PopConfig config = PopConfig.parseFromJson(jsonData);
                            // The stop check comes before the dialog check, so one reply can both
                            // end the tick and show a dialog.
                            if(config.getNeedStop() && authTimeTickMonitor != null){
                                authTimeTickMonitor.unregister();
                            }
                            if (!TextUtils.isEmpty(config.getUrl()) && config.isShow()) {
                                showAuthDialog(config.getUrl(), config.isFocus(), new AuthCallback() {
                                    
                                    @Override
                                    public void onSuccess() {
                                        // Verifying from this dialog switches to the
                                        // anti-addiction tick. The device-duration tick keeps
                                        // running unless a reply set needStop.
                                        AuthConfigCache.setIsAuth(true);
                                        doAnti();
                                    }
                                    
                                    @Override
                                    public void onFailure() {}
                                });
                            }
                        } else {
                            LogUtil.i("上报请求失败 msg:" + response.optString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };
    
    /**
     * Reports user play time on each tick, and it can stop the tick or show a dialog that ends the
     * game.
     */
    private TimeTickMonitor.OnTimeTickListener antiTimeTickListener = new TimeTickMonitor.OnTimeTickListener() {
        @Override
        public void onTimeTick() {
            AuthRequestHelper.reportUserDuration(mContext, new AjaxCallBack<Object>() {
                @Override
                public void onSuccess(Object t) {
                    // Unlike the device-duration listener, this one also calls the base onSuccess.
                    super.onSuccess(t);
                    try {
                        JSONObject response = new JSONObject((String) t);
                        int state = response.optInt("state");
                        if (state == 1) {
                            JSONObject jsonData = response.getJSONObject("data");
                            PopConfig config = PopConfig.parseFromJson(jsonData);
                            if (config.getNeedStop() && antiTimeTickMonitor != null) {
                                antiTimeTickMonitor.unregister();
                            }
                            if (!TextUtils.isEmpty(config.getUrl()) && config.isShow()) {
                                //关闭弹窗，关闭应用（已有弹窗时，强制弹窗在其关闭后弹出）
                                showAuthDialog(config.getUrl(), config.isFocus(), new AuthCallback() {
                                    @Override
                                    public void onSuccess() {
                                        // mContext must be an Activity here, or the cast throws.
                                        // The activity is finished first, then the process exits.
                                        LogUtil.i("退出游戏");
                                        ((Activity) mContext).finish();
                                        System.exit(0);
                                    }

                                    @Override
                                    public void onFailure() {}
                                });
                            }
                        } else {
                            LogUtil.i("上报请求失败 msg:" + response.optString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };
    
    /**
     * 刷新实名配置
     */
    public void refreshAuthConfig() {
        // The empty second argument is passed as is. A failed request is only logged and leaves
        // the cached config unchanged.
        AuthRequestHelper.antiIndulge(mContext, "", new AjaxCallBack<Object>() {
    
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                BaseBelvaZoCore.sendLog("获取实名认证配置，请求失败 code:" + errorNo + ", msg:" + strMsg);
            }
    
            @Override
            public void onSuccess(Object t) {
                try {
                    JSONObject response = new JSONObject((String) t);
                    int state = response.optInt("state");
                    if (state == 1) {
                        // The data field is stored as a raw string, and AuthConfigCache interprets
                        // it. doAuth then acts on the new values right away.
                        AuthConfigCache.saveAuthConfig(response.optString("data"));
                        doAuth();
                    }
                } catch (JSONException e) {
                    BaseBelvaZoCore.sendLog("获取实名认证配置，解析错误");
                    e.printStackTrace();
                }
            }
    
        });
    }
    
    /**
     * 刷新支付防沉迷配置
     */
    public void refreshPayAuthConfig(String authConfig) {
        // Each key present is saved and each key absent is cleared. For example, "{}" clears both
        // caches. Malformed input throws before either cache is touched.
        try {
            JSONObject configObj = new JSONObject(authConfig);
            if (configObj.has("auth")) { 
                AuthConfigCache.saveAuthConfig(configObj.getString("auth"));
            } else {
                AuthConfigCache.clearAuthConfig();
            }
            if (configObj.has("addiction")) { 
                PayAddictionCache.savePayAddictionConfig(configObj.getString("addiction"));
            } else {
                PayAddictionCache.clearPayAddictionConfig();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 弹出认证框接口
     */
    public void showAuthDialog(String url, boolean focus, final AuthCallback callback) {
        // While a dialog is open, later calls return here and their callback never fires, except a
        // forced one: it is kept and shown when the open dialog closes. The flag is cleared only in
        // onClose, so each dialog reports to the callback of the call that opened it.
        if (isAuthDialogShow) {
            if (focus) {
                // For example, if a forced call arrives while a non-forced dialog is open, it runs
                // again with the same callback once that dialog closes.
                pendingForcedDialog = () -> showAuthDialog(url, true, callback);
            }
            return;
        }
        
        ChannelAuthDialog.showAuthDialog(mContext, url, focus, new ChannelAuthDialog.CloseListener() {
            @Override
            public void onClose(String authState, String grant_str) {
                isAuthDialogShow = false;
                
                // Any state other than AUTH_RESULT_SUCCESS counts as failure, and that includes
                // simply closing the dialog.
                boolean success = authState.equals(ChannelAuthDialog.AUTH_RESULT_SUCCESS);
                if (callback != null) {
                    if (success) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                }
                // The flag is cleared before this point, so the deferred call opens a new dialog
                // instead of returning early.
                if (pendingForcedDialog != null) {
                    Runnable pending = pendingForcedDialog;
                    // The field is emptied before running, because the call may store a new
                    // pending dialog that must not be wiped out.
                    pendingForcedDialog = null;
                    pending.run();
                }
            }
        });
        
        isAuthDialogShow = true;
    }
    
    /**
     * Receives the result of a single dialog. Exactly one of the two methods fires, and only for
     * the call that opened the dialog.
     */
    public interface AuthCallback {
        public void onSuccess();
        public void onFailure();
    }
}
