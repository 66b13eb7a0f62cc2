package com.daldara.game.sdk.data.bean;

/**
 * Status and message of a server reply; status 1 is success.
 */
public class BaseRes {

    private int code;
    private String msg;

    public BaseRes(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public boolean isSuccess() {
        return code == 1;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
