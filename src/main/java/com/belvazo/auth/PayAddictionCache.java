/*
 * Keeps the last parsed recharge restriction in a static field shared across the whole process.
 * Recharging is allowed and the toast text is "" until a config is saved, and again after one is
 * cleared.
 */
package com.belvazo.auth;

import org.json.JSONException;
import org.json.JSONObject;

public class PayAddictionCache {
	/**
	 * Public, static and unsynchronized, so any class can read or replace it directly.
	 */
	public static PayAddictionBean payAddictionBean = null;

	public static boolean allowRecharge() {
		if (payAddictionBean == null) {
			return true;
		}
		return payAddictionBean.getAllowRecharge();
	}

	public static String toastContent() {
		if (payAddictionBean != null) {
			return payAddictionBean.getToastContent();
		}
		return "";
	}

	public static void savePayAddictionConfig(String payAddiction_content) {
		try {
			// If the text is not valid JSON, the exception is printed and the previous bean stays
			// in place.
			payAddictionBean = PayAddictionBean
					.parseFromJson(new JSONObject(payAddiction_content));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void clearPayAddictionConfig() {
		payAddictionBean = null;
	}
}
