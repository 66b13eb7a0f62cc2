package com.quicksdk.notifier;

/** Stand-in for QuickSDK's notifier of the same name (see com.quicksdk.QuickSDK). */
public interface PayNotifier {
    void onSuccess(String sdkOrderId, String cpOrderId, String extrasParams);
    void onCancel(String cpOrderId);
    void onFailed(String cpOrderId, String message, String trace);
}
