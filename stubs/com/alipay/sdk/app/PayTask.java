package com.alipay.sdk.app;

/*
 * STAND-IN for the Alipay SDK's PayTask, which hands a signed order to the Alipay app or cashier
 * and returns "resultStatus={..};result={..};memo={..}". No money moves here: it answers 6001
 * (cancelled, unpaid) unless a test has called PayTask.setPaid(true); then 9000 with the order,
 * after telling the order's notify_url (if it has one) that out_trade_no is paid, as Alipay does.
 */

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class PayTask {
    private static volatile boolean sPaid = false;

    public PayTask(Activity activity) {
    }

    /** Test hook: true makes every following payment succeed. */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public String pay(String orderInfo, boolean showLoading) {
        if (sPaid) {
            notifyPaid(orderInfo);
            return "resultStatus={9000};result={" + orderInfo + "};memo={}";
        }
        return "resultStatus={6001};result={};memo={用户中途取消}";
    }

    private static void notifyPaid(String orderInfo) {
        String notifyUrl = null;
        String tradeNo = null;
        for (String kv : orderInfo.split("&")) {
            if (kv.startsWith("notify_url=")) {
                notifyUrl = kv.substring("notify_url=".length());
            } else if (kv.startsWith("out_trade_no=")) {
                tradeNo = kv.substring("out_trade_no=".length());
            }
        }
        if (notifyUrl == null || tradeNo == null) {
            return;
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(notifyUrl).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(("out_trade_no=" + tradeNo + "&trade_status=TRADE_SUCCESS").getBytes(StandardCharsets.UTF_8));
            }
            c.getResponseCode();
            c.disconnect();
        } catch (Exception e) {
            // Alipay retries its notices later; the stand-in does not.
        }
    }
}
