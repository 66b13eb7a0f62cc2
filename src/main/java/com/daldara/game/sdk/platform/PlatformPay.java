/*
 * Starts a game payment by posting the order fields from SdkManager.payData, a sign and a pay-way
 * code to the pay server's /game/init endpoint. On an accepted reply it either launches the
 * built-in pay activity or hands the server's orderNum and orderMoney to the IPlatformSdk given
 * through setPlatformSdk. The platform SDK reports back through mPlatformCallBackListener, which
 * turns its codes into SDKStatusCode values for SdkManager's pay listener. Server and network
 * errors go straight to that listener as PAY_ERROR. One shared instance keeps the last activity
 * and web view between calls.
 */
package com.daldara.game.sdk.platform;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.SDKStatusCode;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpStandardResponseHandler;
import com.daldara.game.sdk.util.DaldaRaProgress;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.view.pay.PayWebView;

import java.util.HashMap;
import java.util.Map;

/**
 * pay interface
 * 
 * 
 */
public class PlatformPay {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile PlatformPay mInstance;
    private IPlatformSdk mPlatformSdk;
    private PayWebView mPayWebView;
    private Activity mActivity;
    private DaldaRaSdkSetting mBoRanSdkSetting;
    private String mPayWayCode;

    /**
     * The settings reference is taken once, when getInstance first runs.
     */
    private PlatformPay() {
	 mBoRanSdkSetting = SdkManager.defaultSDK().getBoRanSdkSetting();
    }

    public static PlatformPay getInstance() {
	if (mInstance == null) {
	    synchronized (PlatformPay.class) {
		if (mInstance == null) {
		    mInstance = new PlatformPay();
		}
	    }
	}
	return mInstance;
    }

    /**
     * set platform sdk
     * 
     * @param platformSdk
     *            interface platform sdk
     * @return platform pay
     */
    public PlatformPay setPlatformSdk(IPlatformSdk platformSdk) {
	mPlatformSdk = platformSdk;
	return this;
    }

    /**
     * start payment
     * 
     * @param activity
     *            context
     */
    public void platformPay(Activity activity) {
	// Kept so the init response handler can show a server error message on this activity.
	mActivity = activity;
	 initPayChannel(activity);
    }

    /**
     * 调用定Sdk支付
     * 
     * @param activity
     * @param orderNum
     * @param orderMoney
     */
    public void platFormSdkPay(Activity activity, String orderNum,
	    String orderMoney, PayWebView payWebView) {
	// A null web view, as initPayChannel passes, makes the callback use its full code mapping
	// instead of the close-the-view path.
	mPayWebView = payWebView;
	mActivity = activity;

	SdkManager.payData.setBoRanOrderNum(orderNum);
	// Float.valueOf turns "12.50" into 12.5f and throws NumberFormatException for text that is not
	// a number.
	SdkManager.payData.setMoney(Float.valueOf(orderMoney));
	// With no platform SDK set, payData is still updated but no payment starts and the pay
	// listener gets no result.
	if (mPlatformSdk != null) {
	    mPlatformSdk.payPlatformSdk(activity, SdkManager.payData,
		    mBoRanSdkSetting, mPlatformCallBackListener);
	}
    }

    /**
     * pay result
     */
    private PlatformCallBackListener mPlatformCallBackListener = new PlatformCallBackListener() {
	@Override
	public void callBack(int code, String msg, boolean isShowProgress) {
		Log.d("PlatformPay", "code:"+code+"--msg:"+msg);
	    // With a web view, only PAY_SUCCESS and PAY_SUBMIT_ORDER are acted on: both are reported
	    // as SDKStatusCode.PAY_SUCCESS with the SDK's message and close the view, and any other
	    // code makes no listener call.
	    if (mPayWebView != null) {
		switch (code) {
		case PlatfromStatusCode.PAY_SUCCESS:
		    SdkManager.defaultSDK().getOnPayListener()
			    .callBack(SDKStatusCode.PAY_SUCCESS, msg);
		    mPayWebView.close();
		    break;
		case PlatfromStatusCode.PAY_SUBMIT_ORDER:
		    SdkManager.defaultSDK().getOnPayListener()
			    .callBack(SDKStatusCode.PAY_SUCCESS, msg);
		    mPayWebView.close();
		    break;
		}
	    } else {
		// Without a web view, PAY_SUBMIT_ORDER is also reported as success but with a fixed
		// pending message, and every code not listed, PAY_FAIL included, becomes PAY_ERROR.
		switch (code) {
		case PlatfromStatusCode.PAY_SUCCESS:
		    SdkManager.defaultSDK().getOnPayListener()
			    .callBack(SDKStatusCode.PAY_SUCCESS, msg);
		    break;
		case PlatfromStatusCode.PAY_SUBMIT_ORDER:
		    SdkManager.defaultSDK().getOnPayListener()
			    .callBack(SDKStatusCode.PAY_SUCCESS, "支付完成，等待结果");
		    break;
		case PlatfromStatusCode.PAY_CANCEL:
		    SdkManager.defaultSDK().getOnPayListener()
			    .callBack(SDKStatusCode.PAY_CANCEL, "支付已取消");
		    break;
		default:
		    SdkManager.defaultSDK().getOnPayListener()
			    .callBack(SDKStatusCode.PAY_ERROR, "支付失败");
		}
	    }
	}
    };

    /**
     * 请求SDK服务初始化支付数据信息
     */
    private void initPayChannel(final Activity activity) {
	Log.d(SdkManager.DaldaRaSdkTag, "调用方法 -> 初始化支付数据信息 initPayChannel()");
	final Map<String, String> psm = new HashMap<String, String>();

	// The pay-way code tells the server which channel pays; "boRan" is used when no platform SDK
	// is set.
	if (mPlatformSdk != null) {
	    mPayWayCode = mPlatformSdk.getPayWayCode(activity);
	} else {
	    mPayWayCode = "boRan";
	}
	psm.put("money",
		String.valueOf(SdkManager.payData.getMoney()));
	psm.put("serverId", SdkManager.payData.getServerId());
	psm.put("roleId", SdkManager.payData.getRoleId());
	// The sign is computed while the map holds only money, serverId and roleId, so the fields
	// added after it are not part of the signed data.
	psm.put("sign", SdkUrl.getSign(psm, "YOUR_SIGN_KEY"));
	psm.put("extInfo", SdkManager.payData.getExtInfo());
	psm.put("roleName", SdkManager.payData.getRoleName());
	psm.put("payWayCode", mPayWayCode);
	psm.put("product", SdkManager.payData.getProductName());

	DaldaRaProgress.getInstance(activity).showProgress("加载中");
	TwitterRestClient.post(SdkUrl.getNewPayUrl("/game/init"),
		new NewFetchSdkUrlParams(activity).fetchParams(psm),
		new SdkAsyncHttpStandardResponseHandler() {
		    @Override
		    public void onFinish() {
			DaldaRaProgress.getInstance(activity).dissmissProgress();
		    }

		    @Override
		    public void onSuccess(int stateCode,
			    Map<String, String> headers, byte[] body) {
			String jsonStr = new String(body);
			Log.d(SdkManager.DaldaRaSdkTag,
				"初始化支付数据信息JSON结果 -> " + jsonStr);
			// Only 200 counts as success here; any other code reaching onSuccess is reported as
			// PAY_ERROR with that code in the message.
			if (stateCode == 200) {
			    JsonObjectCoder jsonObjectTransform = new JsonObjectCoder();
			    final Map<?, ?> maps = jsonObjectTransform.decode(
				    jsonStr, null);
			    // Status 1 means the server accepted the order; a missing status or msg field
			    // throws NullPointerException, and a non-integer status throws
			    // NumberFormatException.
			    if (Integer.parseInt(maps.get("status").toString()) == 1) {
				// payMode 1 or the yxchannelmain platform uses the built-in pay page
				if (Integer
					.parseInt(maps.get("payMode")
						.toString()) == 1
					|| SdkManager.defaultSDK()
						.getPlatformName()
						.equals("yxchannelmain")) {
                                    boRanPay(activity);                              
				} else {
				    // orderInfo must be a map holding orderNum and orderMoney, which become the
				    // order handed to the platform SDK.
				    final Map<?, ?> orderDataMap = (Map<?, ?>) maps
					    .get("orderInfo");
				    // The platform SDK payment is started on the activity's UI thread rather than
				    // inside this response callback.
				    activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							platFormSdkPay(activity,
									orderDataMap.get("orderNum")
											.toString(), orderDataMap
											.get("orderMoney")
											.toString(), null);
						}
					});
				}
			    } else {
				String resultMsg = maps.get("msg").toString();
				// mActivity is the activity saved by platformPay, the same one this request was
				// started from.
				Utils.getInstance().toast(mActivity, resultMsg);
				SdkManager.defaultSDK().getOnPayListener().callBack(SDKStatusCode.PAY_ERROR, resultMsg);
			    }
			} else {
			    SdkManager.defaultSDK()
				    .getOnPayListener()
				    .callBack(SDKStatusCode.PAY_ERROR,
					    "支付失败 pay mode 3（statusCode="
						    + stateCode + "）");
			}
		    }

		    @Override
		    public void onFailure(int statusCode,
			    Map<String, String> headers, byte[] body,
			    Throwable error) {
			// Transport failures are reported as PAY_ERROR, with the status code and the error
			// text in the message.
			SdkManager
				.defaultSDK()
				.getOnPayListener()
				.callBack(
					SDKStatusCode.PAY_ERROR,
					"支付失败 pay mode 1（statusCode="
						+ statusCode
						+ "_error="
						+ (error != null ? error.toString()
							: "") + "）");
			Log.d(SdkManager.DaldaRaSdkTag,
				"初始化支付数据信息失败 -> " + (error != null ? error.getMessage() : ""));
		    }
		});
    }

    /**
     * 使用BoRan支付
     */
    private   void boRanPay(Activity activity) {
        // Opens SDKActivity at position 2 with the current payData fields, so the built-in pay
        // page gets the order without the server's orderInfo.
        Intent intent = new Intent(activity,
                SDKActivity.class);
        intent.putExtra(
                "KEY_POSITION",
                2);
        intent.putExtra(
                "KEY_MONEY",
                SdkManager.payData.getMoney());
        intent.putExtra(
                "KEY_PRDUCTNAME",
                SdkManager.payData.getProductName());
        intent.putExtra(
                "KEY_EXTINFO",
                SdkManager.payData.getExtInfo());
        intent.putExtra(
                "KEY_SERVERID",
                SdkManager.payData.getServerId());
        intent.putExtra(
                "KEY_ROLEID",
                SdkManager.payData.getRoleId());
        intent.putExtra(
                "KEY_ROLENAME",
                SdkManager.payData.getRoleName());
        activity.startActivity(intent);
    }
}
