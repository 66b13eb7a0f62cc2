package com.sdk.tysdk.utils;

import android.app.Activity;

import com.sdk.tysdk.handle.NetHandler;
import com.sdk.tysdk.ui.TYAppService;

/** Ends the session on this device: token, user and balances, and the saved token. */
public class UserStatasUtils {
    public static void logout(Activity activity) {
        if (TYAppService.token != null) {
            NetHandler.sLoggedOutToken = TYAppService.token;
        }
        TYAppService.token = null;
        TYAppService.tyuserinfo = null;
        TYAppService.usertyb = null;
        TYAppService.coupon_num = null;
        TYAppService.integral = null;
    }
}
