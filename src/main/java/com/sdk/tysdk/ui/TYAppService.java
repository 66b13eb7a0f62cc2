package com.sdk.tysdk.ui;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.sdk.tysdk.bean.NewInitSdkBean;
import com.sdk.tysdk.bean.TYUserInfo;
import com.sdk.tysdk.utils.DeviceMsg;

import java.math.BigDecimal;

/**
 * The SDK's service: started at init so the process keeps the SDK alive, and the holder of the
 * SDK's state (ids, device, init reply, session, balances).
 */
public class TYAppService extends Service {
    public static DeviceMsg dm;
    public static boolean sIsInitSuccess;
    public static boolean sSDKInit;
    public static boolean iscanshake;
    public static boolean isYub;
    public static boolean isBindPhone;
    public static int targetSdkVersion;
    public static String appid;
    public static String clientId;
    public static String clientKey;
    public static String token;
    public static String server_id;
    public static String coupon_num;
    public static String integral;
    public static NewInitSdkBean sNewInitSdkBean;
    public static TYUserInfo tyuserinfo;
    public static BigDecimal usertyb;
    /** The pay discount: 1 none, between 0 and 1 a discount. */
    public static double rate = 1;
    /** 0: 宇币 pay asks for the pay password. */
    public static int pay_pwd_free;

    public static void startService(Context context) {
        context.startService(new Intent(context, TYAppService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
