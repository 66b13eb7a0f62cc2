/*
 * Holds the coupon-list reply as public fields behind plain getters. The list and every field of
 * an entry may be null or 0 when the reply leaves them out.
 */
package com.sdk.tysdk.bean;

import java.util.List;

/** The user's coupons. */
public class MyCouponListBean {
    public List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "MyCouponListBean{data=" + data + "}";
    }

    /** type: 1 first recharge, 2/3 trade subsidy, 4 points multiplier, 5 宇币, 6 recharge deduction. */
    public static class DataBean {
        public int id;
        public int type;
        public double value;
        /**
         * Kept as a string; PayTyFragment parses it as the minimum amount, so a value that is not
         * a number throws there.
         */
        public String condition;
        public String title;
        public String content;
        public String end_time;
        public int not_get;

        public int getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public double getValue() {
            return value;
        }

        public String getCondition() {
            return condition;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getEnd_time() {
            return end_time;
        }

        public int getNot_get() {
            return not_get;
        }

        @Override
        public String toString() {
            // Leaves out title, content, end_time and not_get.
            return "DataBean{id=" + id + ", type=" + type + ", value=" + value + ", condition=" + condition + "}";
        }
    }
}
