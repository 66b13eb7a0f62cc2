/*
 * Stand-in for the com.sy37sdk.utils helpers (an outside library): web page URLs with the user's
 * common parameters, and opening a URL in the browser.
 */
package com.sy37sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belvazo.msdk.api.MultiSDKUtils;

public class AppUtils {

    /** The URL with gid, pid, uname, token, dev and time appended. */
    public static String constructWebUrlParam(Context context, String url) {
        Uri.Builder b = Uri.parse(url).buildUpon();
        b.appendQueryParameter("gid", MultiSDKUtils.getGID(context));
        b.appendQueryParameter("pid", MultiSDKUtils.getPID(context));
        b.appendQueryParameter("uname", MultiSDKUtils.getUsername(context));
        b.appendQueryParameter("token", MultiSDKUtils.getToken(context));
        b.appendQueryParameter("dev", MultiSDKUtils.getDevID(context));
        b.appendQueryParameter("time", String.valueOf(System.currentTimeMillis() / 1000));
        return b.build().toString();
    }

    public static void toSdkUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
