package com.swiftfintech.pay;

/*
 * STAND-IN for the SwiftPass (威富通) plug-in's trade-type constants.
 */
public class MainApplication {
    public static final String PAY_MINI_PROGRAM = "pay.weixin.mini";
    public static final String PAY_WX_WAP = "pay.weixin.wappay";
}
