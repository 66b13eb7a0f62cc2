/*
 * Holds one login's account, password, game name, sign and phone-binding flag. The constructor
 * sets every field, and there are only getters.
 */
package com.daldara.game.sdk.task.liulian;

public class LoginData {
	
	private String account;
	private String password;
	private String gameName;
	/**
	 * LoginComplete returns this value to the caller as the "token".
	 */
	private String sign;
	private boolean isBindPhone;
	
	public LoginData(String account, String password, String gameName,String sign,boolean isBindPhone) {
		super();
		this.account = account;
		this.password = password;
		this.gameName = gameName;
		this.sign = sign;
		this.isBindPhone = isBindPhone;
	}

	public String getAccount() {
		return account;
	}

	public String getGameName() {
		return gameName;
	}

	public String getPassword() {
		return password;
	}

	public String getSign() {
		return sign;
	}

	public boolean isBindPhone() {
		return isBindPhone;
	}
}
