/*
 * Wraps the system TelephonyManager to read the SIM subscriber id, the line's phone number, and a
 * carrier code taken from the subscriber id prefix.
 */
package com.daldara.game.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 *	获取手机卡的信息
 */

public class SIMCardInfo {
	/** SIM卡中国电信运营商常量 */
	public final static int CHINA_TELECOM = 1;
	/** SIM卡中国移动运营商常量 */
	public final static int CHINA_MOBIL = 2;
	/** SIM卡中国联通运营商常量 */
	public final static int CHINA_UNICOM = 3;

	private TelephonyManager telephonyManager;
	/**
	 * Holds only the last subscriber id read by getProvidersName.
	 */
	private String IMSI;

	public SIMCardInfo(Context context){
		//创建 telephonyManager 对象，使用 TELEPHONY_SERVICE服务
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}


	public String getIMSI(){
		// These TelephonyManager calls need phone permissions, and a SecurityException from them
		// is not caught here.
		return telephonyManager.getSubscriberId();
	}

	//获取本机号码
	public String getNativePhoneNumber(){
		String NativePhoneNumber = telephonyManager.getLine1Number();

		if (NativePhoneNumber == null){
			return "";
		}else{
			if (NativePhoneNumber.startsWith("+86")){
				// replace removes every "+86", not only a leading one; "+86123" becomes "123". A
				// null number is returned as "".
				NativePhoneNumber = NativePhoneNumber.replace("+86","");
			}
			return NativePhoneNumber;
		}

	}
	/**
	 * 获取 SIM 卡运营商
	 * 中国联通：46001
	 * 中国移动：46000/46002
	 * 中国电信：46003
	 *
	 * 0：未知
	 * 2：中国移动
	 * 3：中国联通
	 * 1：中国电信
	 */
	public int getProvidersName() {
		// Returns 0 when the subscriber id is null or matches none of the listed prefixes.
		IMSI = telephonyManager.getSubscriberId();
		if(IMSI!=null){
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
				return CHINA_MOBIL;
			} else if (IMSI.startsWith("46001")) {
				return CHINA_UNICOM;
			} else if (IMSI.startsWith("46003")) {
				return CHINA_TELECOM;
			}
		}
		return 0;
	}

}
