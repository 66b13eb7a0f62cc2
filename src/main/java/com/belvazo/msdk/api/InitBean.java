/*
 * Plain holder for the init values that getInitBean fills from the config; missing keys give "", 0
 * or false.
 */
package com.belvazo.msdk.api;

/**
 * 初始化参数（来自框架配置 assets/belvazo_msdk_config.json，见 MultiSDKUtils.getInitBean）
 */
public class InitBean {
    public String appid;
    public String appkey;
    /** 1 横屏，其他竖屏 */
    public int landScape;
    public boolean debug;

    public String getAppid() {
        return appid;
    }

    public String getAppkey() {
        return appkey;
    }
}
