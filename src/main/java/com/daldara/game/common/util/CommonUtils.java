package com.daldara.game.common.util;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.daldara.game.sdk.util.Utils;

import java.util.UUID;

/**
 * Storage path, raw device id and network state helpers.
 */

public class CommonUtils {

	private static CommonUtils commonUtils;

	private CommonUtils() {
	}

	public static CommonUtils getInstance() {
		if (commonUtils == null) {
			synchronized (CommonUtils.class) {
				if (commonUtils == null) {
					commonUtils = new CommonUtils();
				}
			}
		}
		return commonUtils;
	}

	/**
	 * Returns the external storage root path. It is returned even when the storage is not
	 * mounted; callers that write there check the mount state themselves.
	 */
	public String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * Returns ANDROID_ID, or a new random UUID when it is unavailable. The value is not stored
	 * here; Utils.getDeviceId saves it so later calls get the same id.
	 */
	public String getDeviceId(Context context) {
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = UUID.randomUUID().toString();
		}
		return deviceId;
	}

	/**
	 * 判断网络是否连接
	 */
	public boolean hasConnectedNetwork(Context context) {
		return Utils.getInstance().hasConnectedNetwork(context);
	}
}
