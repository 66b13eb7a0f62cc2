/*
 * Keeps the values returned at login (web and pay URLs, notify URLs, token, game name and floating
 * menu items) in a lazily created singleton. initData fills it from a map, but only when
 * isSDKInvoke finds that the caller of initData lives in the com.daldara.game.sdk package;
 * otherwise the call does nothing. The values stay until the next accepted initData call
 * overwrites them.
 */
package com.daldara.game.sdk.data;

import android.text.TextUtils;

import com.daldara.game.sdk.data.bean.FloatingItemInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoginDataContainer {
    private static LoginDataContainer mInstance;
    private String webViewUrl;
    private String payWebViewUrl;
    private String aliPayNotifyUrl;
    private String aliPayCoinNotifyUrl;
    private String userToken;
    private String gameName;
    /**
     * Null until a login map with a non-empty floatingItems list arrives; an empty or absent list
     * leaves the previous list in place.
     */
    private List<FloatingItemInfo> floatingItemList;

    private LoginDataContainer() {
    }

    public static LoginDataContainer getInstance() {
        if (mInstance == null) {
            synchronized (LoginDataContainer.class) {
                if (mInstance == null) {
                    mInstance = new LoginDataContainer();
                }
            }
        }
        return mInstance;
    }
    /**判断是否为SDK调用*/
    public static boolean isSDKInvoke() {
        //创建数组
        StackTraceElement[] stack = null;
        // The out-of-bounds write captures the stack: element 0 is this method, 1 is initData and
        // 2 is the class that called initData.
        try{
            int[] b = new int[2];
            b[4] = 5;//下标越界，用于获取调用栈
        } catch (ArrayIndexOutOfBoundsException e){
            stack = e.getStackTrace();
        }
        if (stack != null && stack.length >= 3) {
            String className = stack[2].getClassName();
            if (!TextUtils.isEmpty(className) && !className.startsWith("com.daldara.game.sdk")) {
                return false;
            }
        }
        return true;
    }

    public String getAliPayCoinNotifyUrl() {
        return aliPayCoinNotifyUrl;
    }

    public String getAliPayNotifyUrl() {
        return aliPayNotifyUrl;
    }

    public List<FloatingItemInfo> getFloatingItemList() {
        return floatingItemList;
    }

    public String getGameName() {
        return gameName;
    }

    public String getPayWebViewUrl() {
        return payWebViewUrl;
    }

    public String getUserToken() {
        return userToken;
    }

    public String getWebViewUrl() {
        return webViewUrl;
    }

    public void initData(Map<String, Object> data) {
        if (isSDKInvoke()) {
            // Each of these six keys must map to a non-null value, because toString is called on
            // it; a missing one throws NullPointerException after the fields before it have
            // already been overwritten.
            this.webViewUrl = data.get("webViewUrl").toString();
            this.payWebViewUrl = data.get("payWebViewUrl").toString();
            this.aliPayNotifyUrl = data.get("aliPayNotifyUrl").toString();
            this.aliPayCoinNotifyUrl = data.get("aliPayCoinNotifyUrl").toString();
            this.userToken = data.get("userToken").toString();
            this.gameName = data.get("gameName").toString();
            // The instanceof test also rejects a null value; the list's elements are then cast to
            // raw maps without any check.
            if (data.containsKey("floatingItems") && data.get("floatingItems") instanceof List) {
                List<Map> floatingItems = (List<Map>) data.get("floatingItems");
                if (!floatingItems.isEmpty()) {
                    // A fresh list is built each time, so earlier items are replaced rather than
                    // appended to.
                    floatingItemList = new ArrayList<>();
                    for (Map itemInfo : floatingItems) {
                        FloatingItemInfo floatingItemInfo = new FloatingItemInfo();
                        floatingItemInfo.setName(itemInfo.get("name").toString());
                        floatingItemInfo.setIcon(itemInfo.get("icon").toString());
                        floatingItemInfo.setLinkUrl(itemInfo.get("linkUrl").toString());
                        // Boolean.parseBoolean gives true only for "true" in any case; values such
                        // as "1" or "yes" become false.
                        floatingItemInfo.setHasNewMsg(Boolean.parseBoolean(itemInfo.get("newMsg").toString()));
                        floatingItemList.add(floatingItemInfo);
                    }
                }
            }
        }
    }
}
