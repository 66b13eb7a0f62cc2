package com.daldara.game.sdk.task;

import android.content.Context;

import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the parameters of an SDK request: the caller's own, then the common ones (game id,
 * device, SDK version and the logged-in user's token) where the caller has not set them.
 */
public class NewFetchSdkUrlParams {

    private Context mContext;

    public NewFetchSdkUrlParams(Context context) {
        mContext = context;
    }

    public Map<String, String> fetchParams(Map<String, String> extra) {
        Map<String, String> params = new HashMap<String, String>();
        if (extra != null) {
            params.putAll(extra);
        }
        DaldaRaSdkSetting setting = SdkManager.defaultSDK().getBoRanSdkSetting();
        putCommon(params, "appid", setting == null ? "" : setting.getAppid());
        putCommon(params, "deviceId", Utils.getInstance().getDeviceId(mContext));
        putCommon(params, "sdkVersion", String.valueOf(SdkManager.SDK_VERSION_CODE));
        putCommon(params, "userToken", LoginDataContainer.getInstance().getUserToken());
        return params;
    }

    private void putCommon(Map<String, String> params, String key, String value) {
        if (!params.containsKey(key)) {
            params.put(key, value == null ? "" : value);
        }
    }
}
