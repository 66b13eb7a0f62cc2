/*
 * Holds the init values (URLs, tips, title, game name) from the server's init response in a lazily
 * created, process-wide singleton. initData copies them from a parsed UserInitRes and sets the
 * success flag, but only when isSDKInvoke finds that the caller of initData is a class in the
 * com.daldara.game.sdk package. Calls from other classes change nothing. Until an accepted call,
 * the getters return null and isInitSuc returns false.
 */
package com.daldara.game.sdk.data;

import android.text.TextUtils;

import com.daldara.game.sdk.data.bean.UserInitRes;

public class InitDataContainer {
    private static InitDataContainer mInstance;
    private boolean isInitSuc = false;
    private String forgotPwdUrl;
    private String loginFbTips;
    private String bulletinUrl;
    private String sdkTitle;
    private String userClauseUrl;
    private String gameName;

    private InitDataContainer() {
    }

    public static InitDataContainer getInstance() {
        if (mInstance == null) {
            synchronized (InitDataContainer.class) {
                // The second null check inside the lock keeps two threads that both passed the
                // first check from each creating an instance.
                if (mInstance == null) {
                    mInstance = new InitDataContainer();
                }
            }
        }
        return mInstance;
    }
    /**判断是否为SDK调用*/
    public static boolean isSDKInvoke() {
        //创建数组
        StackTraceElement[] stack = null;
        // The deliberate out-of-bounds write captures the current stack: element 0 is this method,
        // 1 is initData and 2 is whoever called initData.
        try{
            int[] b = new int[2];
            b[4] = 5;//下标越界，用于获取调用栈
        } catch (ArrayIndexOutOfBoundsException e){
            stack = e.getStackTrace();
        }
        // If the trace is shorter than three frames or the class name is empty, the caller is
        // accepted.
        if (stack != null && stack.length >= 3) {
            String className = stack[2].getClassName();
            if (!TextUtils.isEmpty(className) && !className.startsWith("com.daldara.game.sdk")) {
                return false;
            }
        }
        return true;
    }

    public String getBulletinUrl() {
        return bulletinUrl;
    }

    public String getForgotPwdUrl() {
        return forgotPwdUrl;
    }

    public String getLoginFbTips() {
        return loginFbTips;
    }

    public String getSdkTitle() {
        return sdkTitle;
    }

    public String getUserClauseUrl() {
        return this.userClauseUrl;
    }

    public void initData(UserInitRes userInitRes) {
        if (isSDKInvoke()) {
            isInitSuc = true;
            this.forgotPwdUrl = userInitRes.getForgotPwdUrl();
            this.loginFbTips = userInitRes.getLoginFbTips();
            this.bulletinUrl = userInitRes.getBulletinUrl();
            this.sdkTitle = userInitRes.getSdkTitle();
            this.userClauseUrl = userInitRes.getUserClauseUrl();
            this.gameName = userInitRes.getGameName();
        }
    }

    public String getGameName() {
        return gameName;
    }

    public boolean isInitSuc() {
        return isInitSuc;
    }
}
