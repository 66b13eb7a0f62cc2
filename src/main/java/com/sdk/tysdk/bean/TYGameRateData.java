package com.sdk.tysdk.bean;

import java.util.List;

/** The pay page's data: pay ways, the discount rate, coupons and points. */
public class TYGameRateData {
    public List<String> payway;
    public double rate;
    public List<MyCouponListBean.DataBean> coupon;
    public double bonus_points;
    public int platform_discount_type;
    /** 1: Alipay is paid in the platform app (the "pay in the app" dialog). */
    public int goappalipay;
    /** 1: WeChat is paid in the platform app. */
    public int goappwechat;

    public List<String> getPayway() {
        return payway;
    }

    public List<MyCouponListBean.DataBean> getCoupon() {
        return coupon;
    }

    public double getBonus_points() {
        return bonus_points;
    }

    public int getPlatform_discount_type() {
        return platform_discount_type;
    }

    private boolean has(String way) {
        return payway != null && payway.contains(way);
    }

    public boolean canZFB() {
        return has("alipay") || has("alipayh5") || has("z_pay_ali_pay");
    }

    public boolean canWX() {
        return has("officialweixin");
    }

    public boolean canWFT() {
        return has("weixin") || has("spay_small") || has("z_pay_wei_xin") || has("fu_iou_small");
    }

    public boolean canYB() {
        return has("gamepay");
    }

    public boolean canNOW() {
        return has("nowweixin");
    }

    public boolean canAlipayH5() {
        return has("alipayh5");
    }

    public boolean canGoAppAlipay() {
        return goappalipay == 1;
    }

    public boolean canGoAppWechat() {
        return goappwechat == 1;
    }
}
