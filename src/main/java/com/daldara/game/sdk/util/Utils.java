/*
 * Helpers for the SDK's account screens: input checks that show a toast and return false on the
 * first rule that fails, network and device queries, ID-card parsing, and a waiting dialog.
 * Instance methods run through the lazily created singleton from getInstance. Its fields hold the
 * current waiting dialog and a cached phone model. showProgress and dissmissProgress share that
 * one dialog field, so each show closes and replaces any dialog left from an earlier call. The
 * network-failure toast is rate-limited by a static timestamp that all callers share.
 */
package com.daldara.game.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.daldara.game.common.util.CommonUtils;
import com.daldara.game.sdk.widget.WaitingDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class Utils {
    public static final String SDCARD_NAME = "ExampleSdk";
    private static Utils sdkUtils = null;
    private WaitingDialog waitingDialog;
    private String phoneModel = null;

    private Utils() {

    }

    /**
     * Returns an empty map when a 15-character number has a non-digit before its last character,
     * or when an 18-character number has one among its first 16. Otherwise the map has birthday,
     * age and sexCode, which stay "", "0" and "" when the length is neither 15 nor 18 or when the
     * last checked character is not a digit.
     */
    public static Map<String, String> getBirAgeSex(String identifyCard) {
        String birthday = "";
        int age = 0;
        String sex = "";

        Calendar cal = Calendar.getInstance();
        int yearNow = cal.get(Calendar.YEAR);

        boolean flag = true;
        char identifyCardObj[] = identifyCard.toCharArray();

        if (identifyCardObj.length == 15) {
            for (int j = 0; j < identifyCardObj.length; j++) {
                if (flag == true) {
                    flag = Character.isDigit(identifyCardObj[j]);
                } else {
                    return new HashMap<String, String>();
                }
            }
        } else if (identifyCardObj.length == 18) {
            // The final character is never checked, so an 18-character number may end in a letter
            // such as X.
            for (int j = 0; j < identifyCardObj.length - 1; j++) {
                if (flag) {
                    flag = Character.isDigit(identifyCardObj[j]);
                } else {
                    return new HashMap<String, String>();
                }
            }
        }
        if (flag && identifyCard.length() == 15) {
            // Example: "110105491231002" gives 1949-12-31; "002" is even, so "F"; age counts from
            // 1949-12-31.
            birthday = "19" + identifyCard.substring(6, 8) + "-"
                    + identifyCard.substring(8, 10) + "-"
                    + identifyCard.substring(10, 12);
            sex = Integer.parseInt(identifyCard.substring(identifyCard.length() - 3,
                    identifyCard.length())) % 2 == 0 ? "F" : "M";
            // At this point the age is only the difference in years; the month and day test below
            // may take one year off.
            age = yearNow - Integer.parseInt("19" + identifyCard.substring(6, 8));
        } else if (flag && identifyCard.length() == 18) {
            birthday = identifyCard.substring(6, 10) + "-"
                    + identifyCard.substring(10, 12) + "-"
                    + identifyCard.substring(12, 14);
            // Sex comes from characters 14-16, leaving out the final character.
            sex = Integer.parseInt(identifyCard.substring(identifyCard.length() - 4,
                    identifyCard.length() - 1)) % 2 == 0 ? "F" : "M";
            age = yearNow - Integer.parseInt(identifyCard.substring(6, 10));
        }

        // A birthday not yet reached this year takes one year off the age.
        if (!birthday.isEmpty() && Integer.parseInt(birthday.substring(5, 7) + birthday.substring(8, 10))
                > (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH)) {
            // Month and day are compared as one number: month 12 day 31 gives 1231, which exceeds
            // month 6 day 15 as 615, so the age drops by one; month 3 day 7, giving 307, would
            // not.
            age--;
        }
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("birthday", birthday);
        maps.put("age", String.valueOf(age));
        maps.put("sexCode", sex);
        return maps;
    }

    /**
     * Creates the shared instance on first use; the second null check inside the lock stops a
     * thread that waited on the lock from building another instance.
     */
    public static Utils getInstance() {
        if (sdkUtils == null) {
            synchronized (Utils.class) {
                if (sdkUtils == null) {
                    sdkUtils = new Utils();
                }
            }
        }
        return sdkUtils;
    }

    public static boolean isPhone(String str) {
        boolean result = false;
        if (!TextUtils.isEmpty(str)) {
            // Matches one or more 1s, then at least one digit, then nine digits, so any all-digit
            // string of 11 or more characters that starts with 1 passes, and nothing shorter does.
            String regex = "1+[0-9]+[0-9]{9}";
            result = str.matches(regex);
        }
        return result;
    }

    /**
     * 上次提示网络获得的时间
     */
    private static long lastShowTime = 0;

    /**
     * 检测是否连接上网络,未连接上提示错误
     */
    public boolean checkNet(Context mContext) {
        boolean result = false;
        // Here "connected" means only that an active network is reported, as hasConnectedNetwork
        // defines it.
        if (hasConnectedNetwork(mContext)) {
            result = true;
        } else {
            // The timestamp is static, so the 3-second gap holds across every caller; the first
            // failure shows a toast, since the start value is 0.
            if ((System.currentTimeMillis() - lastShowTime) > 3000) {
                // 3秒提示一次
                toast(mContext, "网络连接失败，请检查您的网络");
                lastShowTime = System.currentTimeMillis();
            }
        }
        return result;
    }

    /**
     * 关掉提示登录框对话框
     */
    public void dissmissProgress() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next showProgress starts from a new
        // dialog.
        waitingDialog = null;
    }

    public boolean equalStr(String obj) {
        // The string must be non-empty, since charAt(0) throws on "". Returns true only when every
        // character equals the first: "aaaaaa" gives true and "aaaaab" gives false.
        char temp = obj.charAt(0);
        boolean result = false;
        for (int i = 0; i < obj.length(); i++) {
            if (temp == obj.charAt(i)) {
                result = true;
            } else {
                result = false;
                break;
            }
        }
        return result;
    }

    public boolean formatIdentify(Context mContext, String user) {
        boolean result = true;
        // Only emptiness is checked, not length or digits.
        if (TextUtils.isEmpty(user)) {
            result = false;
            toast(mContext, "请输入身份证号码");
        }
        return result;
    }

    public boolean formatPass(Context mContext, String user) {
        boolean result = true;
        if (TextUtils.isEmpty(user)) {
            result = false;
            toast(mContext,"请输入密码");
        } else if (user.contains(" ")) {
            result = false;
            toast(mContext, "密码不能有空格");
        } else if (user.length() < 6 || user.length() > 20) {
            result = false;
            toast(mContext, "密码要求6-20位之间");
        } else if (equalStr(user)) {
            result = false;
            getInstance().toast(mContext, "密码太简单，请重新设置");
        }
        return result;
    }

    public boolean formatPassAgain(Context mContext, String passw, String again_passw) {
        boolean result = true;
        if (TextUtils.isEmpty(passw)) {
            result = false;
            toast(mContext, "请输入密码");
        } else if (passw.contains(" ")) {
            result = false;
            toast(mContext, "密码不能有空格");
        } else if (passw.length() < 6 || passw.length() > 20) {
            result = false;
            toast(mContext, "密码要求6-20位之间");
        } else if (!again_passw.equals(passw)) {
            result = false;
            toast(mContext, "两次输入不一致");
        }
        return result;
    }

    public boolean formatPhone(Context mContext, String phone) {
        boolean result = true;
        if (TextUtils.isEmpty(phone)) {
            result = false;
            toast(mContext, "请输入手机号");
        } else if (!phone.matches("1+[0-9]+[0-9]{9}")) {
            result = false;
            toast(mContext, "请输入正确手机号");
        }
        return result;
    }

    public boolean formatPhoneCode(Context mContext, String code) {
        boolean result = true;
        if (TextUtils.isEmpty(code)) {
            result = false;
            toast(mContext, "请输入验证码");
        } else if (code.length() != 4) {
            result = false;
            toast(mContext, "请输入正确的验证码");
        }
        return result;
    }

    public boolean formatPhonePassword(Context mContext, String passw) {
        boolean result = true;
        if (TextUtils.isEmpty(passw)) {
            result = false;
            toast(mContext, "请输入密码");
        } else if (passw.length() < 6 || passw.length() > 20) {
            result = false;
            toast(mContext, "密码长度应为(6-20位)");
        }
        return result;
    }

    public boolean formatRePassword(Context mContext, String passw, String spassw) {
        boolean result = true;
        if (TextUtils.isEmpty(spassw)) {
            result = false;
            toast(mContext, "请再次输入密码");
        } else if (!passw.equals(spassw)) {
            result = false;
            toast(mContext, "密码不一致请重新输入");
        }
        return result;
    }

    public boolean formatRealName(Context mContext, String user) {
        boolean result = true;
        if (TextUtils.isEmpty(user)) {
            result = false;
            toast(mContext, "请输入真实姓名");
        }
        return result;
    }

    public boolean formatUser(Context mContext, String user) {
        boolean result = true;
        if (TextUtils.isEmpty(user)) {
            result = false;
            toast(mContext, "请输入用户名");
        } else if (user.contains(" ")) {
            result = false;
            toast(mContext, "用户名不能有空格");
        }
        return result;
    }

    public boolean formatUserName(Context mContext, String user) {
        boolean result = true;
        if (TextUtils.isEmpty(user)) {
            result = false;
            toast(mContext, "请输入账号");
        } else if (user.length() < 6 || user.length() > 15) {
            result = false;
            toast(mContext, "账号长度应为(6-15位)");
        }
        return result;
    }

    public String getDeviceId(Context mContext) {
        // Preferences act as a cache: the first call, with nothing stored, asks CommonUtils and
        // saves the result, and later calls reuse the saved value.
        String deviceId = UtilSharedPreferences.getInstance(mContext)
                .getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = CommonUtils.getInstance().getDeviceId(mContext);
            UtilSharedPreferences.getInstance(mContext)
                    .savaDeviceId(mContext, deviceId);
        }
        return deviceId;
    }

    public String getNetworkState(Context context) {
        // Stays "UNKNOWN" when no network is connected or when the type is neither Wi-Fi nor
        // mobile.
        String netWorkState = "UNKNOWN";
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                netWorkState = "WIFI";
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    netWorkState = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    netWorkState = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    netWorkState = "4G";
                    break;
                default:
                    // Subtypes not listed above fall back to their name: three known 3G names map
                    // to "3G", and any other name is returned unchanged.
                    String subtypeName = info.getSubtypeName();
                    if (subtypeName.equalsIgnoreCase("TD-SCDMA")
                            || subtypeName.equalsIgnoreCase("WCDMA")
                            || subtypeName.equalsIgnoreCase("CDMA2000")) {
                        netWorkState = "3G";
                    } else {
                        netWorkState = subtypeName;
                    }
                    break;
                }
            }
        }
        return netWorkState;
    }

    public String getPhoneModel() {
        // Cached in the instance field; because the singleton is reused, the build values are read
        // once.
        if (TextUtils.isEmpty(phoneModel)) {
            phoneModel = Build.BRAND + " " + Build.MODEL;
        }
        return phoneModel;
    }

    public int getScreenOrientation(Activity context) {
        // Any orientation other than landscape or portrait, such as square, yields
        // ORIENTATION_UNDEFINED.
        int screenOrientation = Configuration.ORIENTATION_UNDEFINED;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenOrientation = Configuration.ORIENTATION_LANDSCAPE;
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenOrientation = Configuration.ORIENTATION_PORTRAIT;
        }
        return screenOrientation;
    }

    public WaitingDialog getWaitingDialog(Context mContext, String text) {
        // A separate dialog that is neither stored nor shown; the caller must show and dismiss it,
        // and dissmissProgress does not reach it.
        WaitingDialog waitingDialog = new WaitingDialog(mContext);
        waitingDialog.setText(text);
        return waitingDialog;
    }

    /**
     * 判断网络是否连接
     */
    public boolean hasConnectedNetwork(Context context) {
        boolean result = false;
        if (context != null) {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // True whenever an active network is reported, without the isConnected test that
            // getNetworkState applies.
            if (connectivity != null
                    && connectivity.getActiveNetworkInfo() != null) {
                result = true;
            }
        }
        return result;
    }

    public boolean isEmpty(String obj) {
        // null and "" give true; a string of spaces gives false.
        if (obj == null || "".equals(obj)) {
            return true;
        }
        return false;
    }

    public void showProgress(Context mContext, String text) {
        // Replaces the stored dialog on every call, closing one from an earlier call first.
        dissmissProgress();
        waitingDialog = new WaitingDialog(mContext);
        waitingDialog.setText(text);
        if (!waitingDialog.isShowing()) {
            waitingDialog.show();
        }
    }

    public void toast(Context mContext, String text) {
        // Every check above reports its failure through here, as a long toast.
        Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
    }
}
