/*
 * Holds the order fields the caller sets; only the money and the order number can be read back.
 */
package com.swiftfintech.pay.bean;

/*
 * STAND-IN for the SwiftPass (威富通) plug-in's order request.
 */
public class RequestMsg {
    private String tokenId;
    private String appId;
    private String miniProgramId;
    private String miniProgramType;
    private String tradeType;
    private double money;
    private String outTradeNo;

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setMiniProgramId(String miniProgramId) {
        this.miniProgramId = miniProgramId;
    }

    public void setMiniProgramType(String miniProgramType) {
        this.miniProgramType = miniProgramType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public double getMoney() {
        return money;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }
}
