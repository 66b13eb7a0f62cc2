package com.sdk.tysdk.bean;

/** A z-pay WeChat order: the URL-encoded cashier URL. */
public class ZYFPayBean {
    public ZpayconfigBean zpayconfig;

    public static class ZpayconfigBean {
        public String url;
    }
}
