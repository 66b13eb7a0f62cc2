package com.swiftfintech.pay.activity;

/*
 * STAND-IN for the SwiftPass (威富通) pay plug-in, which opens its WeChat cashier for an order.
 * No money moves here: it only keeps the last order handed to it, and nothing is paid.
 */

import android.app.Activity;

import com.swiftfintech.pay.bean.RequestMsg;

public class PayPlugin {
    private static volatile RequestMsg sLastRequest;

    public static void unifiedH5Pay(Activity activity, RequestMsg msg) {
        sLastRequest = msg;
    }

    /** The last order handed to the plug-in, or null. */
    public static RequestMsg lastRequest() {
        return sLastRequest;
    }
}
