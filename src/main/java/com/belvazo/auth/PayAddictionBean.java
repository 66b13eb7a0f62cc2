/*
 * Holds a recharge restriction decoded from JSON: a status code, a message to toast and a flag
 * saying whether recharging is allowed.
 */
package com.belvazo.auth;

import org.json.JSONObject;

public class PayAddictionBean {
	private int code;
	private String toastContent;
	private int allowRecharge;

	public PayAddictionBean() {
	}

	/**
	 * Missing keys give 0 and "", so a JSON object without allowRecharge means recharging is
	 * refused.
	 */
	public static PayAddictionBean parseFromJson(JSONObject json) {
		PayAddictionBean addictionBean = new PayAddictionBean();
		addictionBean.setCode(json.optInt("code"));
		addictionBean.setToastContent(json.optString("toastContent"));
		addictionBean.setAllowRecharge(json.optInt("allowRecharge"));
		return addictionBean;
	}

	public int getCode() {
		return code;
	}

	public String getToastContent() {
		return toastContent;
	}

	/**
	 * Only the exact value 1 allows recharging; 0, 2 or a missing key give false.
	 */
	public boolean getAllowRecharge() {
		return 1 == allowRecharge;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setToastContent(String toastContent) {
		this.toastContent = toastContent;
	}

	public void setAllowRecharge(int allowRecharge) {
		this.allowRecharge = allowRecharge;
	}
}
