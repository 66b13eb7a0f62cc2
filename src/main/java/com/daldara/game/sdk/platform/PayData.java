/*
 * Mutable order record for one payment: the SDK order number, the paying role's server, identity,
 * level, balance, VIP and party, and the product, amount, count, currency name and exchange rate.
 * It is passed to IPlatformSdk.payPlatformSdk together with the setting and a callback. Each
 * accessor reads or writes one field with no checks, and toString prints all seventeen fields in
 * declaration order.
 */
package com.daldara.game.sdk.platform;

public class PayData {

    /**
     * SDK 生成订单
     */
    private String boRanOrderNum;
    /**
     * 服务器 ID
     */
    private String serverId;
    /**
     * 服务器名称
     */
    private String serverName;
    /**
     * 角色 ID
     */
    private String roleId;
    /**
     * role_name 角色名称
     */
    private String roleName;
    /**
     * 角色等级
     */
    private String roleLevel;
    /**
     * 角色游戏币余额
     */
    private float balance;
    /**
     * 角色 vip
     */
    private String roleVip;
    /**
     * 公会名称
     */
    private String partyName;
    /**
     * 本次充值的金额
     */
    private float money;

    /**
     * 商品名称
     */
    private String productName;

    /**
     * 商品描述
     */
    private String productDec;

    /**
     * 扩展信息
     */
    private String extInfo;

    /**
     * 商品数量
     */
    private int productCount;

    /**
     * 商品id
     */
    private String productId;

    /**
     * 货币名称
     */
    private String currencyName;

    /**
     * 兑换比例
     */
    private int exchangeRate;

    /**
     * balance is a float, as is money, so decimal amounts are approximate: for example, 0.1f is
     * held as about 0.10000000149.
     */
    public float getBalance() {
        return balance;
    }

    public String getBoRanOrderNum() {
        return boRanOrderNum;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    /**
     * exchangeRate is an int, so a rate of 10 fits but 2.5 cannot be stored. How it combines with
     * money is left to the code that receives this object.
     */
    public int getExchangeRate() {
        return exchangeRate;
    }

    /**
     * extInfo is a free-form string that is carried through as is, with no format imposed here.
     */
    public String getExtInfo() {
        return extInfo;
    }

    /**
     * money stays 0.0 until setMoney is called, and nothing here ties it to productCount or
     * exchangeRate.
     */
    public float getMoney() {
        return money;
    }

    public String getPartyName() {
        return partyName;
    }

    /**
     * productCount defaults to 0, and no minimum or maximum is enforced.
     */
    public int getProductCount() {
        return productCount;
    }

    public String getProductDec() {
        return productDec;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleVip() {
        return roleVip;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public void setBoRanOrderNum(String boRanOrderNum) {
        this.boRanOrderNum = boRanOrderNum;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public void setExchangeRate(int exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public void setProductDec(String productDec) {
        this.productDec = productDec;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleVip(String roleVip) {
        this.roleVip = roleVip;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    @Override
    public String toString() {
        // Numbers are printed bare and strings in single quotes, so an unset productId shows as
        // productId='null'.
        return "PayData{" + "boRanOrderNum='" + boRanOrderNum + '\'' + ", serverId='" + serverId + '\'' + ", serverName='" + serverName + '\'' + ", roleId='" + roleId + '\'' + ", roleName='" + roleName + '\'' + ", roleLevel='" + roleLevel + '\'' + ", balance=" + balance + ", roleVip='" + roleVip + '\'' + ", partyName='" + partyName + '\'' + ", money=" + money + ", productName='" + productName + '\'' + ", productDec='" + productDec + '\'' + ", extInfo='" + extInfo + '\'' + ", productCount=" + productCount + ", productId='" + productId + '\'' + ", currencyName='" + currencyName + '\'' + ", exchangeRate=" + exchangeRate + '}';
    }
}
