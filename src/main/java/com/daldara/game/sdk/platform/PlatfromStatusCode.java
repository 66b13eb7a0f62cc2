/*
 * Integer codes a platform SDK returns through PlatformCallBackListener; PlatformPay reads the
 * PAY_ codes and maps them onto SDKStatusCode values.
 */
package com.daldara.game.sdk.platform;

public class PlatfromStatusCode {
	// 平台sdk回调相关
	
	//初始化成功
	public static final int INIT_SUCC = 1;
	//初始化失败
	public static final int INIT_FAIL = 2;
	//登录成功
	public static final int LOGIN_SUCCESS = 3;
	//登录取消
	public static final int LOGIN_CANCEL = 4;
	//登录失败
	public static final int LOGIN_FAIL = 5;
	
	//支付成功
	public static final int PAY_SUCCESS = 6;
	//支付取消
	public static final int PAY_CANCEL = 7;
	//支付失败
	public static final int PAY_FAIL = 8;
	
	//支付结果已提交
	public static final int PAY_SUBMIT_ORDER = 9;

	
	/**
	 * The certification codes sit at 250 and 251, apart from the 1 to 9 range.
	 */
	public static final int ADULT_CERTIFICATION_SUCCESS = 250;
	public static final int ADULT_CERTIFICATION_ERROR = 251;
}
