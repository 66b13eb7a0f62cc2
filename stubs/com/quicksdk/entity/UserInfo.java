package com.quicksdk.entity;

/** Stand-in for QuickSDK's logged-in channel user (see com.quicksdk.QuickSDK). */
public class UserInfo {

    private final String uid;

    public UserInfo(String uid) {
        this.uid = uid;
    }

    public String getUID() {
        return uid;
    }

    @Override
    public String toString() {
        return "UserInfo{uid=" + uid + "}";
    }
}
