package com.sdk.tysdk.bean;

/** The game's TY ids and key, given to initSDK. */
public class TYParam {
    public String TY_APPID;
    public String TY_CLIENTID;
    public String TY_CLIENTKEY;
}
