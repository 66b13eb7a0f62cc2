package com.sdk.tysdk.bean;

/** A failed pay request: the server's message. */
public class ErrorMsg {
    public String msg;

    public ErrorMsg() {
    }

    public ErrorMsg(String msg) {
        this.msg = msg;
    }
}
