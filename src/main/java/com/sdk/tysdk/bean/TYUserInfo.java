/*
 * Holds the logged-in user as public fields with getters, and is Serializable. nickname starts as
 * an empty string rather than null, the other strings start as null and the ints start at 0.
 */
package com.sdk.tysdk.bean;

import java.io.Serializable;

/** The logged-in user. */
public class TYUserInfo implements Serializable {
    public String username;
    /**
     * Only nickname has a setter; every other field is assigned directly.
     */
    public String nickname = "";
    public String avatar;
    public String phone;
    public String name;
    public String identity;
    public int memberlevel;
    public int couponRedDot;
    /** The login reply this user came from (kept for the user-info request). */
    public String loginbean;

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public String getIdentity() {
        return identity;
    }

    public int getMemberlevel() {
        return memberlevel;
    }

    public int getCouponRedDot() {
        return couponRedDot;
    }
}
