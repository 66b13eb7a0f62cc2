/*
 * Holds the real-name authentication config as one static JSONObject, which saveAuthConfig
 * replaces and clearAuthConfig drops. Every reader checks for null and reads keys with opt, so a
 * missing key counts as 0 or empty.
 */
package com.belvazo.auth;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证配置：{"isAuth":0|1,"code":0|1|2,"url":"…","needAddiction":0|1,"interval":N,
 * "accumulateDuration":0|1,"allowRecharge":0|1}；code 1 需要认证，2 强制认证
 */
public class AuthConfigCache {
	public static JSONObject authConfig = null;

	public static boolean getIsAuth() {
		return authConfig != null && authConfig.optInt("isAuth") == 1;
	}

	public static void setIsAuth(boolean isAuth) {
		if (authConfig != null) {
			try {
				authConfig.put("isAuth", isAuth ? 1 : 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean needAuth() {
		// Needs all three: a config, isAuth not equal to 1, and code above 0. For example,
		// {"code":1} gives true and {"isAuth":1,"code":2} gives false.
		return authConfig != null && !getIsAuth() && authConfig.optInt("code") > 0;
	}

	public static boolean isAuthForce() {
		// Unlike needAuth, this ignores isAuth.
		return authConfig != null && authConfig.optInt("code") == 2;
	}

	public static String getAuthUrl() {
		return authConfig == null ? "" : authConfig.optString("url");
	}

	public static boolean needAddiction() {
		return authConfig != null && authConfig.optInt("needAddiction") == 1;
	}

	public static boolean needAccumulateDuration() {
		return authConfig != null && authConfig.optInt("accumulateDuration") == 1;
	}

	/** 上报间隔（分钟） */
	public static int getInterval() {
		return authConfig == null ? 1 : authConfig.optInt("interval", 1);
	}

	/** 未实名时是否允许充值 */
	public static boolean allowRecharge() {
		// With no config, recharge is allowed; with a config, allowRecharge must be 1.
		return authConfig == null || authConfig.optInt("allowRecharge") == 1;
	}

	public static void saveAuthConfig(String authConfig_content) {
		try {
			authConfig = new JSONObject(authConfig_content);
		} catch (JSONException e) {
			// A string that fails to parse leaves the previous config in place.
			e.printStackTrace();
		}
	}

	public static void clearAuthConfig() {
		authConfig = null;
	}
}
