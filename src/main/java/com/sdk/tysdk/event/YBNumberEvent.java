package com.sdk.tysdk.event;

/** The 宇币 balance changed. */
public class YBNumberEvent {
}
