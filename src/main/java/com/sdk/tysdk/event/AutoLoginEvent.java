package com.sdk.tysdk.event;

/** The user-centre auto-login box changed. */
public class AutoLoginEvent {
    public final boolean isAutoLogin;

    public AutoLoginEvent(boolean isAutoLogin) {
        this.isAutoLogin = isAutoLogin;
    }
}
