/*
 * An immutable pair of name and identity, fixed by the constructor. Neither value is checked, so
 * either may be null.
 */
package com.sdk.tysdk.bean;

/** The logged-in user's real-name data. */
public class RealNameInfo {
    private final String name;
    private final String identity;

    public RealNameInfo(String name, String identity) {
        this.name = name;
        this.identity = identity;
    }

    public String getName() {
        return name;
    }

    public String getIdentity() {
        return identity;
    }
}
