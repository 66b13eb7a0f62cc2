/*
 * Keeps the logged-in session in the private preferences file ll_user_cookies. saveUserInfo writes
 * the account, encoded password and two login flags, and sets the login flag, all in one edit.
 * clearUserInfo removes those values and clears the flag, but leaves the per-type tip choices in
 * place.
 */
package com.daldara.game.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in user's session kept in SharedPreferences: account, device-keyed encoded password,
 * login flag, and the tips the user asked not to see again.
 */
public class UserCookies {

    private static final String PREFS_NAME = "ll_user_cookies";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_PWD = "pwd";
    private static final String KEY_IS_LOGIN = "is_login";
    private static final String KEY_NOT_BIND_PHONE = "not_bind_phone";
    private static final String KEY_CHECK_LOGIN = "check_login";
    private static final String KEY_NOT_SHOW_TIPS = "not_show_tips_";
    private SharedPreferences mPreferences;

    private UserCookies(Context context) {
        // The application context is used, so an activity passed in is not held by this object.
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** A light view of the app's preferences; every call reads and writes the same file. */
    public static UserCookies getInstance(Context context) {
        return new UserCookies(context);
    }

    public void saveUserInfo(String account, String encodedPwd, boolean notBindPhone, boolean checkLogin) {
        // All five values go into one editor, so apply stores them together. The write to disk
        // happens in the background, but later reads in the process see the new values at once.
        mPreferences.edit().putString(KEY_ACCOUNT, account).putString(KEY_PWD, encodedPwd)
                .putBoolean(KEY_NOT_BIND_PHONE, notBindPhone).putBoolean(KEY_CHECK_LOGIN, checkLogin)
                .putBoolean(KEY_IS_LOGIN, true).apply();
    }

    public boolean isLogin() {
        return mPreferences.getBoolean(KEY_IS_LOGIN, false);
    }

    public String getAccount() {
        // Returns an empty string when nothing is stored, as after clearUserInfo.
        return mPreferences.getString(KEY_ACCOUNT, "");
    }

    public String getPwd() {
        return mPreferences.getString(KEY_PWD, "");
    }

    /**
     * Only the password changes; the account and login flag stay as they are.
     */
    public void pwdChange(String encodedPwd) {
        mPreferences.edit().putString(KEY_PWD, encodedPwd).apply();
    }

    public void clearUserInfo() {
        mPreferences.edit().remove(KEY_ACCOUNT).remove(KEY_PWD).remove(KEY_NOT_BIND_PHONE)
                .remove(KEY_CHECK_LOGIN).putBoolean(KEY_IS_LOGIN, false).apply();
    }

    public boolean isNotShowTipsDialog(int tipsType) {
        // The key is the prefix plus the type number, so tipsType 3 reads not_show_tips_3. It is
        // false when never set.
        return mPreferences.getBoolean(KEY_NOT_SHOW_TIPS + tipsType, false);
    }

    public void setNotShowTipsDialog(int tipsType, boolean notShow) {
        mPreferences.edit().putBoolean(KEY_NOT_SHOW_TIPS + tipsType, notShow).apply();
    }
}
