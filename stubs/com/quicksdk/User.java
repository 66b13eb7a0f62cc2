package com.quicksdk;

/*
 * STAND-IN for QuickSDK's User (channel login, role data); see QuickSDK for what the stand-in does.
 * The uid is computed from the device and install; the channel's own logout and switch-account
 * screens are played by a test's calls. A switched-to account stays the current user (login
 * answers its uid) until the next switch or logout.
 */

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class User {

    private static final User INSTANCE = new User();
    private String nextLoginFailure;
    private boolean cancelNextLogin;
    private int switches;
    private String switchedUid;
    private String lastRole;

    public static User getInstance() {
        return INSTANCE;
    }

    /** The channel uid of this device and install (the same on every call). */
    public static String deviceUid(Context context) {
        String seed = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                + "|" + Build.FINGERPRINT + "|" + context.getPackageName();
        UUID uuid = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8));
        return String.valueOf((uuid.getMostSignificantBits() & Long.MAX_VALUE) % 10000000000L);
    }

    public void login(final Activity activity) {
        final QuickSDK sdk = QuickSDK.getInstance();
        final boolean cancel = cancelNextLogin;
        final String failure = nextLoginFailure;
        cancelNextLogin = false;
        nextLoginFailure = null;
        QuickSDK.post(() -> {
            if (cancel) {
                sdk.loginNotifier.onCancel();
            } else if (failure != null) {
                sdk.loginNotifier.onFailed(failure, "login");
            } else {
                sdk.loginNotifier.onSuccess(new UserInfo(switchedUid != null ? switchedUid : deviceUid(activity)));
            }
        });
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo role, boolean isCreateRole) {
        lastRole = (isCreateRole ? "create " : "update ") + role;
    }

    /** The last role handed over, "create …" or "update …" (test hook). */
    public String lastRole() {
        return lastRole;
    }

    /** Test hook: the user closes the next channel login. */
    public void cancelNextLogin() {
        cancelNextLogin = true;
    }

    /** Test hook: the next channel login fails with this message. */
    public void failNextLogin(String message) {
        nextLoginFailure = message;
    }

    /** Test hook: the user logs out in the channel's own screen. */
    public void channelLogout() {
        switchedUid = null;
        QuickSDK.post(() -> QuickSDK.getInstance().logoutNotifier.onSuccess());
    }

    /** Test hook: the user switches to another channel account in the channel's own screen. */
    public void channelSwitchAccount(final Context context) {
        final String uid = deviceUid(context) + "_" + (++switches);
        switchedUid = uid;
        QuickSDK.post(() -> QuickSDK.getInstance().switchAccountNotifier.onSuccess(new UserInfo(uid)));
    }
}
