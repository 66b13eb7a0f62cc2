/*
 * Builds and sends three signed form POSTs: an anti-indulgence check that carries the caller's
 * platform data, a device stay-duration report and a user stay-duration report. Each public method
 * reads identifiers from MultiSDKUtils and takes a seconds timestamp, puts everything into
 * AjaxParams, and passes the finished map to sign. It then adds the result as "sign", logs the
 * request and posts it through a fresh FinalHttp, which hands the response to the caller's
 * callback. The signature is computed after every other field is set and before "sign" is added,
 * so the signature never covers itself.
 */
package com.belvazo.auth;

import android.content.Context;
import android.content.res.Configuration;

import com.belvazo.afinal.FinalHttp;
import com.belvazo.afinal.http.AjaxCallBack;
import com.belvazo.afinal.http.AjaxParams;
import com.belvazo.msdk.BaseBelvaZoCore;
import com.belvazo.msdk.api.MultiSDKUtils;
import com.belvazo.msdk.utils.ZipString;
import com.sy37sdk.utils.LogUtil;
import com.sy37sdk.utils.Util;

import java.util.Map;
import java.util.TreeMap;

/**
 * 实名认证接口请求助手
 */
public class AuthRequestHelper {
	/**
	 * 实名认证请求
	 * 
	 * @param context
	 * @param pData
	 *            平台数据
	 * @param callBack
	 */
	public static void antiIndulge(Context context, String pData, AjaxCallBack<Object> callBack) {
		String gid = MultiSDKUtils.getGID(context);
		String pid = MultiSDKUtils.getPID(context);
		String token = MultiSDKUtils.getToken(context);
		String dev = MultiSDKUtils.getDevID(context);
		String version = MultiSDKUtils.getVersionName(context);
		String refer = MultiSDKUtils.getRefer(context);
		String sversion = "3.5.4";
		String gwversion = AuthManager.GW_VERSION;
		// Whole Unix seconds, because integer division drops the milliseconds: 12345678 ms becomes
		// 12345, sent as "12345".
		String time = (System.currentTimeMillis() / 1000) + "";
		String scut = MultiSDKUtils.getCodeOfLogin(context);
		String from = "android";

		AjaxParams params = new AjaxParams();
		params.put("gid", gid);
		params.put("pid", pid);
		params.put("pdata", pData);
		params.put("token", token);
		params.put("dev", dev);
		params.put("version", version);
		params.put("refer", refer);
		params.put("sversion", sversion);
		params.put("gwversion", gwversion);
		params.put("time", time);
		// Only the check request carries actionType, and it is fixed to "login".
		params.put("actionType", "login");
		params.put("scut", scut);
		params.put("from", from);

		// The signature covers exactly the fields put so far; a field put after the next line
		// would reach the server unsigned.
		String sign = sign(context, params.getParams());
		params.put("sign", sign);

		// A new client is made for every request, and the callback is the only way the caller sees
		// the outcome.
		FinalHttp fh = new FinalHttp();
		BaseBelvaZoCore.sendLog("request: https://api.sdk.example/antiindulge/pcheck, "
				+ params.getParams().toString());
		fh.post("https://api.sdk.example/antiindulge/pcheck", params, callBack);
	}

	/**
	 * 上报游戏停留时长
	 * 
	 * @param context
	 * @param callBack
	 */
	public static void reportDevDuration(Context context,
			AjaxCallBack<Object> callBack) {
		// Unlike the check request, this report adds imei and uname and carries no pdata or
		// actionType.
		String imei = MultiSDKUtils.getIMEI(context);
		String gid = MultiSDKUtils.getGID(context);
		String pid = MultiSDKUtils.getPID(context);
		String uname = MultiSDKUtils.getUsername(context);
		String token = MultiSDKUtils.getToken(context);
		String dev = MultiSDKUtils.getDevID(context);
		String version = MultiSDKUtils.getVersionName(context);
		String refer = MultiSDKUtils.getRefer(context);
		String sversion = "3.5.4";
		String gwversion = AuthManager.GW_VERSION;
		String time = (System.currentTimeMillis() / 1000) + "";
		String scut = MultiSDKUtils.getCodeOfLogin(context);
		String from = "android";

		AjaxParams params = new AjaxParams();
		params.put("imei", imei);
		params.put("gid", gid);
		params.put("pid", pid);
		params.put("uname", uname);
		params.put("token", token);
		params.put("dev", dev);
		params.put("version", version);
		params.put("refer", refer);
		params.put("sversion", sversion);
		params.put("gwversion", gwversion);
		params.put("time", time);
		params.put("scut", scut);
		params.put("from", from);

		String sign = sign(context, params.getParams());
		params.put("sign", sign);

		FinalHttp fh = new FinalHttp();
		BaseBelvaZoCore.sendLog("request: https://report.sdk.example/go/sdk/reportDevDuration, "
				+ params.getParams().toString());
		fh.post("https://report.sdk.example/go/sdk/reportDevDuration", params, callBack);
	}

	/**
	 * 上报用户停留时长
	 * 
	 * @param context
	 * @param callBack
	 */
	public static void reportUserDuration(Context context,
			AjaxCallBack<Object> callBack) {
		String gid = MultiSDKUtils.getGID(context);
		String pid = MultiSDKUtils.getPID(context);
		String uname = MultiSDKUtils.getUsername(context);
		String token = MultiSDKUtils.getToken(context);
		String dev = MultiSDKUtils.getDevID(context);
		String version = MultiSDKUtils.getVersionName(context);
		String refer = MultiSDKUtils.getRefer(context);
		String sversion = "3.5.4";
		String gwversion = AuthManager.GW_VERSION;
		String time = (System.currentTimeMillis() / 1000) + "";
		// type 1-横屏，2-竖屏
		boolean isLand = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		// Only a landscape configuration gives "1"; portrait and any other orientation value give
		// "2".
		String type = isLand ? "1" : "2";
		String scut = MultiSDKUtils.getCodeOfLogin(context);
		String from = "android";

		AjaxParams params = new AjaxParams();
		params.put("gid", gid);
		params.put("pid", pid);
		params.put("uname", uname);
		params.put("token", token);
		params.put("dev", dev);
		params.put("version", version);
		params.put("refer", refer);
		params.put("sversion", sversion);
		params.put("gwversion", gwversion);
		params.put("time", time);
		params.put("type", type);
		params.put("scut", scut);
		params.put("from", from);

		String sign = sign(context, params.getParams());
		params.put("sign", sign);

		FinalHttp fh = new FinalHttp();
		BaseBelvaZoCore.sendLog("request: https://report.sdk.example/go/sdk/reportUserDuration, "
				+ params.getParams().toString());
		fh.post("https://report.sdk.example/go/sdk/reportUserDuration", params, callBack);
	}

	/**
	 * Builds the signature from the request fields and the app key. Example: {pid=7, gid=3} sorts
	 * to "gid=3pid=7", the key is appended, and the MD5 result is lowercased.
	 */
	private static String sign(Context context, Map<String, String> valueMap) {
		// The TreeMap copy orders keys by case-sensitive String.compareTo and leaves the caller's
		// map untouched.
		Map<String, String> sortedValueMap = new TreeMap<String, String>(
				valueMap);
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : sortedValueMap.entrySet()) {
			String k = entry.getKey();
			String v = entry.getValue();
			builder.append(k);
			builder.append("=");
			// Pairs are joined with no separator between them. A null value would be appended as
			// the text "null".
			builder.append(v);
		}
		String appKey = ZipString.zipString2Json(MultiSDKUtils.getKey(context));
		// the app key is kept out of the log
		LogUtil.i("common sgin: signStr :" + builder);
		builder.append(appKey);
		// The result is lowercased whatever casing Util.Md5 returns, so the sent value is always
		// lowercase.
		return Util.Md5(builder.toString()).toLowerCase();
	}
}
