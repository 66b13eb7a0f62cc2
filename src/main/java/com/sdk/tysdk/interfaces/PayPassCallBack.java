package com.sdk.tysdk.interfaces;

/** The pay-password dialog's actions. */
public interface PayPassCallBack {
    void forget();

    void close();

    void pay(String pass);
}
