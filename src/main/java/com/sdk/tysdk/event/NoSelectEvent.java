package com.sdk.tysdk.event;

/** No coupon was chosen. */
public class NoSelectEvent {
}
