/*
 * A SwiftPass or ipaynow order reply. PayTyFragment parses payamount as a Double and hands
 * token_id and order_no to the pay plug-in.
 */
package com.sdk.tysdk.bean;

/** A SwiftPass / ipaynow order. */
public class WFTData {
    public String pay_info;
    public String payamount;
    public String token_id;
    public String order_no;

    public String getPay_info() {
        return pay_info;
    }

    public String getPayamount() {
        return payamount;
    }

    public String getToken_id() {
        return token_id;
    }

    public String getOrder_no() {
        return order_no;
    }
}
