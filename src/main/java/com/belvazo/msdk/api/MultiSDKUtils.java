/*
 * Gives static access to three sources: the config JSON from assets, parsed once and cached; the
 * login values in a private SharedPreferences file; and device and package details. Every getter
 * returns "" instead of null when a value is missing, so callers such as
 * RequestManager.commonParams can put the values straight into request parameters.
 */
package com.belvazo.msdk.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.daldara.game.common.util.GetJsonDataUtil;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * 框架配置（assets/belvazo_msdk_config.json）、登录后的 token/用户名、设备信息
 */
public class MultiSDKUtils {

    private static final String CONFIG_FILE = "belvazo_msdk_config.json";
    private static final String PREFS = "belvazo_msdk";

    private static JSONObject config;

    /**
     * synchronized, so concurrent first calls parse the file only once. A parse failure returns an
     * empty object without caching it, so each later call tries the file again.
     */
    private static synchronized JSONObject config(Context context) {
        if (config == null) {
            try {
                config = new JSONObject(GetJsonDataUtil.getJson(context, CONFIG_FILE));
            } catch (JSONException e) {
                e.printStackTrace();
                return new JSONObject();
            }
        }
        return config;
    }

    public static InitBean getInitBean(Context context) {
        JSONObject c = config(context);
        InitBean bean = new InitBean();
        bean.appid = c.optString("appid");
        bean.appkey = c.optString("appkey");
        bean.landScape = c.optInt("landScape");
        bean.debug = c.optBoolean("debug");
        return bean;
    }

    public static String getGID(Context context) {
        return config(context).optString("gid");
    }

    public static String getPID(Context context) {
        return config(context).optString("pid");
    }

    public static String getRefer(Context context) {
        return config(context).optString("refer");
    }

    /** 签名 key，配置中的存储形式（见 ZipString.zipString2Json） */
    public static String getKey(Context context) {
        return config(context).optString("key");
    }

    /** 登录验证成功后保存 */
    public static void saveLoginInfo(Context context, String token, String username, String codeOfLogin) {
        // apply writes to disk in the background, but later reads through prefs already see the
        // new values. An orderRequest made right after this therefore sends the new token.
        prefs(context).edit().putString("token", token).putString("uname", username)
                .putString("scut", codeOfLogin).apply();
    }

    public static String getToken(Context context) {
        return prefs(context).getString("token", "");
    }

    public static String getUsername(Context context) {
        return prefs(context).getString("uname", "");
    }

    public static String getCodeOfLogin(Context context) {
        return prefs(context).getString("scut", "");
    }

    public static String getDevID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getIMEI(Context context) {
        try {
            // Reading the device id needs the phone-state permission. The SecurityException thrown
            // without it is a RuntimeException, so it is caught here and "" is returned.
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
