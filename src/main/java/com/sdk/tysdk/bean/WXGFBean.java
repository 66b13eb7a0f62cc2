package com.sdk.tysdk.bean;

/** An official WeChat order: the cashier URL. */
public class WXGFBean {
    public String officialweixinconfig;
}
