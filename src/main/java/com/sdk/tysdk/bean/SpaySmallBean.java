/*
 * Holds a SwiftPass mini-program order reply. Its spayconfig holds a token id, a WeChat app id, a
 * mini-program id and a mini-program type, all plain strings read through getters; spayconfig
 * itself may be null.
 */
package com.sdk.tysdk.bean;

/** A SwiftPass mini-program order. */
public class SpaySmallBean {
    public SpayconfigBean spayconfig;

    public SpayconfigBean getSpayconfig() {
        return spayconfig;
    }

    public static class SpayconfigBean {
        public String token_id;
        public String wx_app_id;
        public String wx_mini_id;
        public String wx_mini_type;

        public String getToken_id() {
            return token_id;
        }

        public String getWx_app_id() {
            return wx_app_id;
        }

        public String getWx_mini_id() {
            return wx_mini_id;
        }

        public String getWx_mini_type() {
            return wx_mini_type;
        }
    }
}
