package com.daldara.game.sdk.platform.quick.util;

/**
 * QuickSDK channel configuration: the channel's product code and key, the pay-way code sent to
 * /game/init, and the platform name used as the openId prefix.
 */
public class KeyBean extends BaseKeyBean {

    private final String productCode;
    private final String productKey;
    private final String payWayCode;
    private final String platformName;

    public KeyBean(String productCode, String productKey, String payWayCode, String platformName) {
        this.productCode = productCode;
        this.productKey = productKey;
        this.payWayCode = payWayCode;
        this.platformName = platformName;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getPayWayCode() {
        return payWayCode;
    }

    public String getPlatformName() {
        return platformName;
    }

    @Override
    public String toString() {
        return "KeyBean{productCode=" + productCode + ", payWayCode=" + payWayCode + ", platformName=" + platformName + "}";
    }
}
