package com.alipay.sdk.app;

/*
 * STAND-IN for the Alipay SDK's PayTask, which hands a signed order to the Alipay app or cashier
 * and returns "resultStatus={..};result={..};memo={..}". No money moves here: it answers 6001
 * (cancelled, unpaid) unless a test has called PayTask.setPaid(true); then 9000 with the order.
 */

import android.app.Activity;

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
            return "resultStatus={9000};result={" + orderInfo + "};memo={}";
        }
        return "resultStatus={6001};result={};memo={用户中途取消}";
    }
}
