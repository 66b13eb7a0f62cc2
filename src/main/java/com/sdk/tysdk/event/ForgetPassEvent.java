package com.sdk.tysdk.event;

/** The user forgot the pay password. */
public class ForgetPassEvent {
}
