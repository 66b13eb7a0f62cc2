package com.quicksdk.notifier;

/** Stand-in for QuickSDK's notifier of the same name (see com.quicksdk.QuickSDK). */
public interface ExitNotifier {
    void onSuccess();
    void onFailed(String message, String trace);
}
