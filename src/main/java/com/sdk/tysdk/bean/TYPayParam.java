/*
 * One game order held as public fields. It is Serializable, so it can travel in a Bundle, and
 * money is a boxed Double that stays null when unset.
 */
package com.sdk.tysdk.bean;

import java.io.Serializable;

/** One order of the game. */
public class TYPayParam implements Serializable {
    public String roleid;
    public String serverid;
    public String productname;
    public String productdesc;
    public String attach;
    public String remark;
    public Double money;

    @Override
    public String toString() {
        // Lists every field, attach and remark included.
        return "TYPayParam{roleid=" + roleid + ", serverid=" + serverid + ", productname=" + productname
                + ", productdesc=" + productdesc + ", attach=" + attach + ", remark=" + remark + ", money=" + money + "}";
    }
}
