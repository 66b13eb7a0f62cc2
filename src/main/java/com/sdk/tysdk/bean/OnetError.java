/*
 * Wraps the server message of a failed request. The no-argument constructor leaves msg null, so
 * getMsg can return null.
 */
package com.sdk.tysdk.bean;

/** A failed request: the server's message. */
public class OnetError {
    public String msg;

    public OnetError() {
    }

    public OnetError(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "OnetError{msg=" + msg + "}";
    }
}
