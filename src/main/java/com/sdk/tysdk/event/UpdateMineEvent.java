package com.sdk.tysdk.event;

/** The user-centre home page should refresh. */
public class UpdateMineEvent {
}
