package com.daldara.game.sdk.task.alipay;

/*
 * STAND-IN for the Alipay payment SDK call (the app's wrapper around Alipay's PayTask, which hands
 * the signed order to the Alipay app or H5 cashier and reports the result). No money moves here:
 * it answers "unpaid" (status 0, "支付未完成") unless a test has called Alipay.setPaid(true); then
 * it answers status 1 with the order number. The answer always arrives on the main thread.
 */

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.daldara.game.sdk.task.PayPlatformCallBackListener;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Alipay {

    private static final Pattern ORDER_NUMBER = Pattern.compile(
            "(?:out_trade_no|orderNum|order_num|orderNo|order_no)\"?\\s*[=:]\\s*\"?([^\"&,}\\s]+)");

    private static volatile boolean sPaid = false;

    private final Activity mActivity;

    public Alipay(Activity activity) {
        mActivity = activity;
    }

    /** Test hook: true makes every following payment succeed, false (the default) leaves it unpaid. */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    /**
     * payType 1 (CommonWebView): (productName, money, orderNum). payType 2 (PayWebView): (orderInfo,
     * sign, signType). On success msg is the order number: for type 2 the out_trade_no found in
     * orderInfo, else the third argument.
     */
    public void doAlipay(String first, String second, String third, int payType,
                         final PayPlatformCallBackListener listener) {
        final int status;
        final String msg;
        if (sPaid) {
            status = 1;
            String orderNumber = payType == 2 ? findOrderNumber(first) : null;
            msg = orderNumber != null ? orderNumber : third;
        } else {
            status = 0;
            msg = "支付未完成";
        }
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.callBack(status, msg);
            }
        });
    }

    private static String findOrderNumber(String orderInfo) {
        if (orderInfo == null) {
            return null;
        }
        String text = orderInfo;
        try {
            text = URLDecoder.decode(orderInfo, "UTF-8");
        } catch (Exception ignored) {
            // not URL-encoded text: read it as it is
        }
        Matcher matcher = ORDER_NUMBER.matcher(text);
        return matcher.find() ? matcher.group(1) : null;
    }
}
