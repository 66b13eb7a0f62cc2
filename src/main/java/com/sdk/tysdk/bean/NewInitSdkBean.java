/*
 * Carries the init reply as public fields. MineItemAdapter reads new_main_item to fill the
 * user-centre grid, and each IndexconfigBean pairs a title with an httpurl.
 */
package com.sdk.tysdk.bean;

import java.util.List;

/** The server's init reply. */
public class NewInitSdkBean {
    public int status;
    public String packageurl;
    public String tips_currency;
    public String tips_integral;
    public String tips_phone_unbind;
    public String jifenjieshao;
    public String vipjieshao;
    public String noalipay_text;
    public String nowechat_text;
    public List<NewMainItemBean> new_main_item;
    public List<IndexconfigBean> indexconfig;

    public static class IndexconfigBean {
        public String title;
        public String httpurl;
    }
}
