package com.quicksdk;

/*
 * STAND-IN for the QuickSDK channel SDK (com.quicksdk.*: a channel login and billing aggregator), only
 * the members the QuickSDK plug-in calls. No channel server is reached: init succeeds for a non-empty
 * product code and key, login answers a uid computed from the device (or the account the channel
 * last switched to), pay answers unpaid unless a test calls Payment.setPaid(true), exit tells its
 * notifier. Logout and switch-account come from the channel's own screens; here a test tells them
 * (User.channelLogout / channelSwitchAccount). Every notifier is called on the main thread after the
 * call returns.
 */

import android.os.Handler;
import android.os.Looper;

import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

public class QuickSDK {

    private static final QuickSDK INSTANCE = new QuickSDK();

    InitNotifier initNotifier;
    LoginNotifier loginNotifier;
    LogoutNotifier logoutNotifier;
    SwitchAccountNotifier switchAccountNotifier;
    PayNotifier payNotifier;
    ExitNotifier exitNotifier;
    private boolean showExitDialog = true;

    public static QuickSDK getInstance() {
        return INSTANCE;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public QuickSDK setInitNotifier(InitNotifier notifier) {
        initNotifier = notifier;
        return this;
    }

    public QuickSDK setLoginNotifier(LoginNotifier notifier) {
        loginNotifier = notifier;
        return this;
    }

    public QuickSDK setLogoutNotifier(LogoutNotifier notifier) {
        logoutNotifier = notifier;
        return this;
    }

    public QuickSDK setSwitchAccountNotifier(SwitchAccountNotifier notifier) {
        switchAccountNotifier = notifier;
        return this;
    }

    public QuickSDK setPayNotifier(PayNotifier notifier) {
        payNotifier = notifier;
        return this;
    }

    public void setExitNotifier(ExitNotifier notifier) {
        exitNotifier = notifier;
    }

    /** True (the default): the channel shows its own exit dialog on Sdk.exit. */
    public boolean isShowExitDialog() {
        return showExitDialog;
    }

    /** Test hook: false plays a channel without an exit dialog of its own. */
    public void setShowExitDialog(boolean show) {
        showExitDialog = show;
    }
}
