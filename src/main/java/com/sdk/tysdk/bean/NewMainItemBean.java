package com.sdk.tysdk.bean;

/** One item of the user-centre grid, from init. */
public class NewMainItemBean {
    public String title;
    public String url;
    public String action;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getAction() {
        return action;
    }
}
