/*
 * Groups the integer status codes reported for SDK events: init, login, logout and account switch,
 * payment, role loading, game exit and age certification. Every value is distinct across all
 * groups, so a single code identifies both the event and its outcome.
 */
package com.daldara.game.sdk;

/**
 * SDK 平台事件状态值封装
 */
public class SDKStatusCode {
	public static final int INIT_SUCC = 101;
	public static final int INIT_FAIL = 103;
	// 登陆
	public static final int LOGIN_SUCCESS = 210;
	public static final int LOGIN_ERROR = 211;
	public static final int LOGIN_CANCEL = 212;

	// 注销
	public static final int LOGOUT = 215;
	public static final int LOG_SWITCH = 216;
	// 支付
	public static final int PAY_CANCEL = 221;
	public static final int PAY_ERROR = 222;
	public static final int PAY_SUCCESS = 223;
	// 加载游戏
	public static final int GAME_ROLE_SUCCESS = 231;
	public static final int GAME_ROLE_FAIL = 232;
	// 退出游戏
	public static final int GAME_EXIT_SUCCESS = 241;
	public static final int GAME_EXIT_CANCEL = 242;
	public static final int GAME_EXIT_UNTREATED = 243;
	// 防沉迷
	public final static int ADULT_CERTIFICATION_SUCCESS = 250;
	public final static int ADULT_CERTIFICATION_ERROR = 251;
}
