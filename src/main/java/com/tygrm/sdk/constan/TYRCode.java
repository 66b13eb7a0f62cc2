package com.tygrm.sdk.constan;

/**
 * Shared pay values: the amount of the order being paid (the coupon chooser compares with it) and
 * the scene (1 = first recharge, where first-recharge coupons apply).
 */
public class TYRCode {
    public static float money;
    public static int scene;
}
