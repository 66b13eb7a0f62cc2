package com.sdk.tysdk.event;

/** The SDK's open screens close. */
public class FinishSDkEvent {
}
