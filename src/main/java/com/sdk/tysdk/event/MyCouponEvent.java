/*
 * Carries the chosen coupon to its subscribers; PayTyFragment applies it to the recharge price.
 */
package com.sdk.tysdk.event;

import com.sdk.tysdk.bean.MyCouponListBean;

/** A coupon was chosen. */
public class MyCouponEvent {
    public final MyCouponListBean.DataBean dataBean;

    public MyCouponEvent(MyCouponListBean.DataBean dataBean) {
        this.dataBean = dataBean;
    }
}
