package com.sdk.tysdk.bean;

import java.math.BigDecimal;

/** The user's pay account: 宇币, coupons, points and whether 宇币 pay needs the password. */
public class NewZJInfo {
    public BigDecimal usertyb;
    public String coupon_num;
    public String integral;
    public int pay_pwd_free;
}
