/*
 * Turns the init response JSON into a UserInitRes, always filling status and msg and filling the
 * other fields only when the result reports success. Malformed JSON is logged and yields null, so
 * callers must check for null.
 */
package com.daldara.game.sdk.data;

import com.daldara.game.sdk.data.bean.UserInitRes;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonDataParser {

    public static UserInitRes userInitInfoParser(String userInitInfo) {
        UserInitRes data = null;
        try {
            JSONObject jsonObject = new JSONObject(userInitInfo);
            // A missing status becomes -1 and a missing msg becomes an empty string through
            // optString.
            data = new UserInitRes(
                    jsonObject.optInt("status", -1), jsonObject
                    .optString("msg"));
            if (data.isSuccess()) {
                data.setGameName(jsonObject.optString("gameName"));
                // loginMode and floatingMode default to 1 when absent; missing string fields
                // become empty strings.
                data.setLoginMode(jsonObject.optInt("loginMode", 1));
                data.setFloatingMode(jsonObject.optInt("floatingMode", 1));
                data.setSplash_p(jsonObject.optString("splash_p"));
                data.setSplash_h(jsonObject.optString("splash_h"));
                data.setForgotPwdUrl(jsonObject.optString("forgotPwdUrl"));
                data.setLoginFbTips(jsonObject.optString("loginFbTips"));
                data.setBulletinUrl(jsonObject.optString("bulletinUrl"));
                data.setSdkTitle(jsonObject.optString("sdkTitle"));
                data.setUserClauseUrl(jsonObject.optString("userClauseUrl"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            data = null;
        }

        return data;
    }
}
