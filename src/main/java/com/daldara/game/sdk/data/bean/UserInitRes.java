/*
 * Init response carrying a game's settings: its name, login and floating modes as ints, portrait
 * and landscape splash images, and several URLs and texts. It extends BaseRes. The only
 * constructor passes the code and message up and leaves every field declared here null or 0, so
 * the rest must be filled through setters. toString does not call super.toString, so the values
 * held by BaseRes are not printed.
 */
package com.daldara.game.sdk.data.bean;

public class UserInitRes extends BaseRes {

    /**
     * 游戏名称
     */
    private String gameName;

    /**
     * 登录模式
     */
    private int loginMode;

    /**
     * 浮标模式
     */
    private int floatingMode;

    /**
     * 竖版的启动页
     */
    private String splash_p;

    /**
     * 横版的启动页
     */
    private String splash_h;

    /**
     * 忘记密码的url
     */
    private String forgotPwdUrl;

    /**
     * 登录提醒的文字
     */
    private String loginFbTips;

    /**
     * 公告链接
     */
    private String bulletinUrl;

    /**
     * SDK提示标题
     */
    private String sdkTitle;

    /**
     * 用户协议链接
     */
    private String userClauseUrl;



    /**
     * There is no no-argument constructor, so every instance starts from a code and a message.
     */
    public UserInitRes(int code, String msg) {
        super(code, msg);
    }

    public String getBulletinUrl() {
        return bulletinUrl;
    }

    /**
     * floatingMode, like loginMode, is a raw int with no range enforced here, and it reads 0 until
     * it is set.
     */
    public int getFloatingMode() {
        return floatingMode;
    }

    public String getForgotPwdUrl() {
        return forgotPwdUrl;
    }

    public String getGameName() {
        return gameName;
    }

    public String getLoginFbTips() {
        return loginFbTips;
    }

    /**
     * Callers branch on this int, and nothing in this class maps its values to named modes.
     */
    public int getLoginMode() {
        return loginMode;
    }

    public String getSdkTitle() {
        return sdkTitle;
    }

    /**
     * The landscape splash is the _h field and the portrait splash is the _p field, so the two are
     * easy to swap by mistake.
     */
    public String getSplash_h() {
        return splash_h;
    }

    public String getSplash_p() {
        return splash_p;
    }

    public String getUserClauseUrl() {
        return userClauseUrl;
    }

    public void setBulletinUrl(String bulletinUrl) {
        this.bulletinUrl = bulletinUrl;
    }

    public void setFloatingMode(int floatingMode) {
        this.floatingMode = floatingMode;
    }

    public void setForgotPwdUrl(String forgotPwdUrl) {
        this.forgotPwdUrl = forgotPwdUrl;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setLoginFbTips(String loginFbTips) {
        this.loginFbTips = loginFbTips;
    }

    public void setLoginMode(int loginMode) {
        this.loginMode = loginMode;
    }

    public void setSdkTitle(String sdkTitle) {
        this.sdkTitle = sdkTitle;
    }

    public void setSplash_h(String splash_h) {
        this.splash_h = splash_h;
    }

    public void setSplash_p(String splash_p) {
        this.splash_p = splash_p;
    }

    public void setUserClauseUrl(String userClauseUrl) {
        this.userClauseUrl = userClauseUrl;
    }

    @Override
    public String toString() {
        // Every field declared in this class is printed, with strings in single quotes and the two
        // mode ints bare.
        return "UserInitRes{" + "gameName='" + gameName + '\'' + ", loginMode=" + loginMode + ", floatingMode=" + floatingMode + ", splash_p='" + splash_p + '\'' + ", splash_h='" + splash_h + '\'' + ", forgotPwdUrl='" + forgotPwdUrl + '\'' + ", loginFbTips='" + loginFbTips + '\'' + ", bulletinUrl='" + bulletinUrl + '\'' + ", sdkTitle='" + sdkTitle + '\'' + ", userClauseUrl='" + userClauseUrl + '\'' + '}';
    }
}
