package com.sdk.tysdk.interfaces;

/** The game's pay result, with the amount of the order. */
public interface OnPaymentListener {
    void onPaySuccess(String msg, Double money);

    void onPayFailed(String msg, Double money);
}
