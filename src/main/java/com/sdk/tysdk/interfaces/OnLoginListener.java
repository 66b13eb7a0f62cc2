/*
 * Gets a login's outcome: the user, or a failure message.
 */
package com.sdk.tysdk.interfaces;

import com.sdk.tysdk.bean.TYUserInfo;

/** The game's login result. */
public interface OnLoginListener {
    void onLoginSuccess(TYUserInfo userInfo);

    void onLoginFailed(String msg);
}
