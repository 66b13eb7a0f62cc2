package com.quicksdk;

/*
 * STAND-IN for QuickSDK's Payment (channel billing). No money moves: the answer is unpaid
 * (PayNotifier.onFailed) unless a test has called Payment.setPaid(true).
 */

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

public class Payment {

    private static final Payment INSTANCE = new Payment();
    private static volatile boolean sPaid = false;
    private OrderInfo lastOrder;
    private int sdkOrders;

    public static Payment getInstance() {
        return INSTANCE;
    }

    /** Test hook: true makes every following payment succeed, false (the default) leaves it unpaid. */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    /** The last order handed to pay (test hook). */
    public OrderInfo lastOrder() {
        return lastOrder;
    }

    public void pay(Activity activity, final OrderInfo order, GameRoleInfo role) {
        lastOrder = order;
        final boolean paid = sPaid;
        final String sdkOrderId = "QK" + (++sdkOrders);
        QuickSDK.post(() -> {
            if (paid) {
                QuickSDK.getInstance().payNotifier.onSuccess(sdkOrderId, order.getCpOrderID(), order.getExtrasParams());
            } else {
                QuickSDK.getInstance().payNotifier.onFailed(order.getCpOrderID(), "支付未完成", "pay");
            }
        });
    }
}
