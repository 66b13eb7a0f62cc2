package com.sdk.tysdk.event;

/** A SwiftPass order of this amount was handed to the pay plug-in. */
public class WFTPayEvent {
    public final Double money;

    public WFTPayEvent(Double money) {
        this.money = money;
    }
}
