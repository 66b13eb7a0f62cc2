package com.sdk.tysdk.event;

/** The user asked to switch account from the user centre. */
public class SwitchUserEvent {
}
