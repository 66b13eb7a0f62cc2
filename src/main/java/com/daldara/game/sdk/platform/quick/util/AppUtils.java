package com.daldara.game.sdk.platform.quick.util;

import android.content.Context;
import android.text.TextUtils;

import com.daldara.game.common.util.GetJsonDataUtil;

/**
 * Reads the QuickSDK channel configuration from assets/quicksdk_config.json.
 */
public class AppUtils {

    public static final String CONFIG_FILE = "quicksdk_config.json";

    /**
     * The channel configuration, or null when the assets file is missing or empty. A key missing
     * from the file reads as null.
     */
    public static BaseKeyBean appConfigure(Context context) {
        String json = GetJsonDataUtil.getJson(context, CONFIG_FILE);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new KeyBean(GetJsonDataUtil.getValue(json, "productCode"), GetJsonDataUtil.getValue(json, "productKey"),
                GetJsonDataUtil.getValue(json, "payWayCode"), GetJsonDataUtil.getValue(json, "platformName"));
    }

    /** The app's label. */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
