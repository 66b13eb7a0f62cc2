/*
 * Sends two age requests to the user server. checkAge reads the player's age type from
 * "/user/check/age_type" and passes an integer to a DataCallBack. updateIsAdult posts an age
 * bracket to "/user/send/age_type" and reports through an SDKCallBackListener with the
 * ADULT_CERTIFICATION codes. Both methods check the network first and build their parameters with
 * NewFetchSdkUrlParams. Both decode the reply with JsonObjectCoder and treat a status of "1" as
 * success. The instance is a lazily created singleton that keeps the context from the first
 * getInstance call.
 */
package com.daldara.game.sdk.task.liulian;

import android.content.Context;
import android.util.Log;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.util.CommonUtils;
import com.daldara.game.sdk.SDKCallBackListener;
import com.daldara.game.sdk.SDKStatusCode;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.task.DataCallBack;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpStandardResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserAgeRequest {

	private static UserAgeRequest instance;
	/**
	 * This is fixed by the first getInstance call, and later contexts are ignored.
	 */
	private static Context mContext;

	private UserAgeRequest(Context context) {
		mContext = context;
	}

	public synchronized static UserAgeRequest getInstance(Context context) {
		if (instance == null) {
			instance = new UserAgeRequest(context);
		}
		return instance;
	}

	public void checkAge(final DataCallBack<Integer> dataCallBack) {
		Log.d(SdkManager.DaldaRaSdkTag, "调用方法 -> 获取年龄信息 updateIsAdult()");
		if (!CommonUtils.getInstance().hasConnectedNetwork(mContext)) {
			if (dataCallBack != null)
				dataCallBack.onError("网络连接异常");
			return;
		}
		// 请求参数
		Map<String, String> params = new NewFetchSdkUrlParams(mContext).fetchParams(null);
		// fetchParams is given null, so no request-specific fields are added.
		TwitterRestClient.post(SdkUrl.getNewUserUrl("/user/check/age_type"), params, new SdkAsyncHttpStandardResponseHandler() {
					@Override
					public void onFailure(int statusCode, Map<String, String> headers, byte[] body, Throwable error) {
						dataCallBack.onError("获取年龄信息失败，请重试(2)...");
						Log.d(SdkManager.DaldaRaSdkTag, "获取年龄信息失败 -> " + error.getMessage());
					}

					@Override
					public void onFinish() {
						// onFinish is forwarded as well, so the DataCallBack gets it in addition
						// to onSuccess or onError.
						dataCallBack.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, Map<String, String> headers, byte[] body) {
						/******** 适用于JSON数据返回结果集 ************/
						String sResponse = new String(body);
						// The parse is done only for logging, and if the body is not valid JSON
						// the raw text is logged instead.
						try {
							JSONObject obj = new JSONObject(sResponse);
							Log.d(SdkManager.DaldaRaSdkTag, "获取年龄信息JSON结果 -> " + obj.toString());
						}catch (Exception e){
							Log.d(SdkManager.DaldaRaSdkTag, "获取年龄信息JSON结果 -> " + sResponse);
						}

						// The outcome depends only on this decoded map, and a null result reports
						// the "(1)" error.
						Map<String, Object> resultMap = new JsonObjectCoder().decode(sResponse, null);
						if (resultMap == null) {
							dataCallBack.onError("获取年龄信息失败，请重试(1)...");
							return;
						}
						// The status is compared as text, so both an Integer 1 and the string "1"
						// match.
						String status = resultMap.get("status").toString();
						if ("1".equals(status)) {
							// The default is 0, and only an Integer value replaces it; for
							// example, an ageType decoded as the string "2" still gives 0.
							int ageType = 0;
							if (resultMap.get("ageType") != null && resultMap.get("ageType") instanceof Integer) {
								ageType = (Integer) resultMap.get("ageType");
							}
							dataCallBack.onSuccess(ageType);
						} else {
							dataCallBack.onError("获取年龄信息失败--" + resultMap.get("msg").toString());
						}
					}
				});

	}

	/**
	 * The age bracket text is sent unchanged as the ageType parameter.
	 */
	public void updateIsAdult(String ageType, final SDKCallBackListener listener) {
		Log.d(SdkManager.DaldaRaSdkTag, "调用方法 -> 玩家年龄上报 updateIsAdult()");
		if (!CommonUtils.getInstance().hasConnectedNetwork(mContext)) {
			if (listener != null)
				listener.callBack(SDKStatusCode.ADULT_CERTIFICATION_ERROR, "网络连接异常");
			return;
		}
		// 请求参数
		Map<String, String> params = new LinkedHashMap<String, String>();
		// The only request-specific field is the caller's ageType text.
		params.put("ageType", ageType);
		Map<String, String> requestParams = new NewFetchSdkUrlParams(mContext).fetchParams(params);
		TwitterRestClient.post(SdkUrl.getNewUserUrl("/user/send/age_type"), requestParams, new SdkAsyncHttpStandardResponseHandler() {
					@Override
					public void onFailure(int statusCode, Map<String, String> headers, byte[] body, Throwable error) {
						listener.callBack(SDKStatusCode.ADULT_CERTIFICATION_ERROR, "年龄信息上报失败，请重试(2)...");
						Log.d(SdkManager.DaldaRaSdkTag, "玩家年龄上报失败 -> " + error.getMessage());
					}

					// onFinish does nothing here, so the listener hears only the success or
					// failure call.
					@Override
					public void onFinish() {
					}

					@Override
					public void onSuccess(int statusCode, Map<String, String> headers, byte[] body) {
						/******** 适用于JSON数据返回结果集 ************/
						String sResponse = new String(body);
						Log.d(SdkManager.DaldaRaSdkTag, "玩家年龄上报JSON结果 -> " + sResponse);
						Map<String, Object> resultMap = new JsonObjectCoder().decode(sResponse, null);
						if (resultMap == null) {
							listener.callBack(SDKStatusCode.ADULT_CERTIFICATION_ERROR, "年龄信息上报失败，请重试(1)...");
							return;
						}
						String status = resultMap.get("status").toString();
						// The success message has the server's "msg" appended after "--", as the
						// failure message does.
						if ("1".equals(status)) {
							listener.callBack(SDKStatusCode.ADULT_CERTIFICATION_SUCCESS, "年龄上报成功!--" + resultMap.get("msg").toString());
						} else {
							listener.callBack(SDKStatusCode.ADULT_CERTIFICATION_ERROR, "年龄信息上报失败--" + resultMap.get("msg").toString());
						}
					}
				});

	}

}
