/*
 * Mutable record of one saved login: user id, an optional numeric history id, account, password, a
 * second string p2, game name, and the last login time kept as a string. The two constructors
 * differ only in whether historyId is set.
 */
package com.daldara.game.sdk.data.bean;

public class LoginHistory {

	private String uid;
	
	/**
	 * historyId is a boxed Integer so that it can be null, which is what the six-argument
	 * constructor leaves it as.
	 */
	private Integer historyId;
	private String account;
	private String password;
	private String p2;
	private String gameName;
	private String lastLoginTime;
	
	public LoginHistory() {
	}

	/**
	 * The arguments come in a different order from the field declarations, with historyId first
	 * and uid second.
	 */
	public LoginHistory(Integer historyId, String uid, String account, String password, String p2, String gameName,
			String lastLoginTime) {
		super();
		this.uid = uid;
		this.historyId = historyId;
		this.account = account;
		this.password = password;
		this.p2 = p2;
		this.gameName = gameName;
		this.lastLoginTime = lastLoginTime;
	}

	/**
	 * Every field except historyId is set here, so getHistoryId returns null until setHistoryId is
	 * called.
	 */
	public LoginHistory(String uid, String account, String password, String p2, String gameName, String lastLoginTime) {
		super();
		this.uid = uid;
		this.account = account;
		this.password = password;
		this.p2 = p2;
		this.gameName = gameName;
		this.lastLoginTime = lastLoginTime;
	}

	public String getAccount() {
		return account;
	}

	public String getGameName() {
		return gameName;
	}

	public Integer getHistoryId() {
		return historyId;
	}

	public String getLastLoginTime() {
		return lastLoginTime;
	}

	public String getP2() {
		return p2;
	}

	public String getPassword() {
		return password;
	}

	public String getUid() {
		return uid;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public void setHistoryId(Integer historyId) {
		this.historyId = historyId;
	}

	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public void setP2(String p2) {
		this.p2 = p2;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public String toString() {
		// uid is left out of this string, so two entries that differ only in uid print the same.
		return "LoginHistory [historyId=" + historyId + ", account=" + account + ", password=" + password + ", p2=" + p2 + ", gameName="
				+ gameName + ", lastLoginTime=" + lastLoginTime + "]";
	}
	
}
