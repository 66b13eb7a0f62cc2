package com.ipaynow.plugin.api;

/*
 * STAND-IN for the ipaynow (现在支付) payment plug-in. No money moves here: pay() answers
 * "02" (cancelled, unpaid) on the main thread unless a test has called setPaid(true); then "00".
 */

import android.os.Handler;
import android.os.Looper;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

public class IpaynowPlugin {
    private static volatile boolean sPaid = false;
    private static final IpaynowPlugin INSTANCE = new IpaynowPlugin();
    private ReceivePayResult receiver;

    public static IpaynowPlugin getInstance() {
        return INSTANCE;
    }

    /** Test hook: true makes every following payment succeed. */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    public void pay(String payInfo) {
        final ReceivePayResult r = receiver;
        if (r == null) {
            return;
        }
        final ResponseParams response = new ResponseParams();
        response.respCode = sPaid ? "00" : "02";
        response.errorCode = "";
        response.respMsg = sPaid ? "支付成功" : "用户取消支付";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                r.onIpaynowTransResult(response);
            }
        });
    }
}
