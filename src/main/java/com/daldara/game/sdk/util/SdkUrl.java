/*
 * Builds request addresses and signed query strings for the SDK's user and payment servers. Path
 * constants are appended to a domain chosen by the public DEBUG flag. genParamsStr turns a
 * parameter map into an encoded query string that ends with a sign from getSign. That sign is an
 * MD5 of the parameters sorted by key, with the app key added as an extra entry.
 */
package com.daldara.game.sdk.util;

import com.daldara.game.common.util.Md5;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

public class SdkUrl {
    /**
     * Public and writable, and each URL builder reads it at call time, so setting it changes every
     * later address.
     */
    public static boolean DEBUG = false;

    /**
     * Each path begins with a slash and is appended to the domain with no separator, so
     * getNewUserUrl(USER_LOGIN) gives the user domain followed by /login.
     */
    public static final String USER_AGE_CHECK = "/user/check/age_type";
    public static final String USER_AGE_REPORT = "/user/send/age_type";
    public static final String USER_INIT = "/init";
    public static final String USER_LOGIN_USER_NAME = "/register/user_name";
    public static final String USER_LOGIN_GET_PHONE = "/register/get_phone";
    public static final String USER_BIND_PHONE_GET_CODE = "/user/bind_phone/get_code";
    public static final String USER_LOGIN_AUTH_PHONE = "/register/auth_phone";
    public static final String USER_BIND_PHONE_AUTH_CODE = "/user/bind_phone/auth";
    public static final String USER_LOGIN = "/login";
    public static final String USER_BIND_IDENTIFY = "/user/bind_identify";//绑定身份证
    public static final String USER_REGIST_AUTO = "/register/auto";
    public static final String USER_GAME_ROLE = "/game/role";
    public static final String PAY_INIT = "/game/init";
    public static final String USER_PLATFORM_LOGIN = "/platform/login";
    /**
     * 新用户系统登录地址
     */
    private static final String NEW_USER_DOMAIN_TEST = "https://sdk.user.a.sample.example";

    /**
     * The test and live constants for each server hold the same text here, so DEBUG does not
     * change the resulting address.
     */
    public static final String NEW_PAY_DOMAIN_TEST = "https://sdk.pay.a.sample.example";

    public static final String NEW_PAY_DOMAIN = "https://sdk.pay.a.sample.example";

    private static final String NEW_USER_DOMAIN = "https://sdk.user.a.sample.example";


    public static String getNewUserUrl(String path) {
        StringBuilder url = new StringBuilder();
        if (DEBUG) {
            url.append(NEW_USER_DOMAIN_TEST)
                    .append(path);
        } else {
            url.append(NEW_USER_DOMAIN)
                    .append(path);
        }
        return url.toString();
    }

    public static String getNewPayUrl(String path) {
        StringBuilder url = new StringBuilder();
        if (DEBUG) {
            url.append(NEW_PAY_DOMAIN_TEST)
                    .append(path);
        } else {
            url.append(NEW_PAY_DOMAIN)
                    .append(path);
        }
        return url.toString();
    }

    /**
     * Pairs follow the map's own iteration order, each key and value URL-encoded (UTF-8). The sign
     * is computed over the same params before encoding, so the two orders need not match.
     */
    public static String genParamsStr(Map<String, String> params, String appKey) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first) {
                first = false;
                sb.append(encode(entry.getKey())).append("=").append(encode(entry.getValue()));
            } else {
                sb.append("&").append(encode(entry.getKey())).append("=").append(encode(entry.getValue()));
            }
        }
        // The sign is appended last and is not itself part of the text that getSign hashes.
        sb.append("&sign=").append(getSign(params, appKey));
        return sb.toString();
    }

    /** A null value is sent as "null", the text the sign hashes for it. */
    private static String encode(String text) {
        try {
            return URLEncoder.encode(String.valueOf(text), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getSign(Map<String, String> params, String appKey) {
        // TreeMap orders entries by key, so the signed text does not depend on the iteration order
        // of the caller's map.
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        treeMap.putAll(params);
        // Put after putAll, so a parameter that is itself named "key" is replaced by appKey in the
        // signed text.
        treeMap.put("key", appKey);
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : treeMap.entrySet()) {
            if (first) {
                first = false;
                // Values are joined raw, not URL-encoded; for params {b=2, a=1} and app key k, the
                // hashed text is a=1&b=2&key=k.
                sb.append(entry.getKey()).append("=").append(entry.getValue());
            } else {
                sb.append("&").append(entry.getKey()).append("=").append(entry.getValue());
            }
        }
        return Md5.MD5(sb.toString());
    }
}
