package com.sdk.tysdk.event;

/** The user's balances changed (recharge, coupon use). */
public class PropertyChangeEvent {
}
