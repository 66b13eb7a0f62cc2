package com.sdk.tysdk.utils;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The SDK's resource ids, looked up by name in the app package: init() fills every field of the
 * nested classes with the id of the resource of that name and type (0 when there is none).
 */
public final class Ry {
    private static boolean sInited;

    public static synchronized void init(Context context) {
        if (sInited) {
            return;
        }
        Context app = context.getApplicationContext();
        String pkg = app.getPackageName();
        for (Class<?> type : Ry.class.getDeclaredClasses()) {
            for (Field f : type.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) {
                    continue;
                }
                int id = app.getResources().getIdentifier(f.getName(), type.getSimpleName(), pkg);
                try {
                    f.setInt(null, id);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        sInited = true;
    }

    public static final class layout {
        public static int tysdkn_dialog_login;
        public static int tysdkn_dialog_logout;
        public static int tysdkn_dialog_realname;
        public static int tysdkn_fragment_bind_phone;
        public static int tysdkn_fragment_change_password;
        public static int tysdkn_fragment_choose_discount;
        public static int tysdkn_fragment_mine;
        public static int tysdkn_fragment_mine_vertical;
        public static int tysdkn_game_pay_item;
        public static int tysdkn_game_recharge_content;
        public static int tysdkn_item_choose_discount;
        public static int tysdkn_item_no_selection_discount;
        public static int tysdkn_welfare_center_fragment;
    }

    public static final class id {
        public static int tysdkn_bind_phone_back;
        public static int tysdkn_btn_bind_phone;
        public static int tysdkn_btn_change_password;
        public static int tysdkn_btn_get_code;
        public static int tysdkn_btn_pay_ty_id;
        public static int tysdkn_cb_choose_choose_coupon;
        public static int tysdkn_cb_choose_coupon;
        public static int tysdkn_cb_no_selection_discount;
        public static int tysdkn_cb_self_auto_login;
        public static int tysdkn_change_password_back;
        public static int tysdkn_choose_discount_back;
        public static int tysdkn_discount_img_bg;
        public static int tysdkn_discount_layout_id;
        public static int tysdkn_et_code;
        public static int tysdkn_et_confirm_password;
        public static int tysdkn_et_new_password;
        public static int tysdkn_et_old_password;
        public static int tysdkn_et_phone_number;
        public static int tysdkn_game_name_tv;
        public static int tysdkn_game_pay_back;
        public static int tysdkn_game_pay_bottom;
        public static int tysdkn_game_pay_cancel_tv;
        public static int tysdkn_game_pay_discount;
        public static int tysdkn_game_pay_icon;
        public static int tysdkn_game_pay_jf;
        public static int tysdkn_game_pay_jf_dialog;
        public static int tysdkn_game_pay_name;
        public static int tysdkn_game_pay_no_land_topay;
        public static int tysdkn_game_pay_pay;
        public static int tysdkn_game_pay_price;
        public static int tysdkn_game_pay_refresh_iv;
        public static int tysdkn_game_pay_select;
        public static int tysdkn_game_pay_vip_dialog;
        public static int tysdkn_game_pay_yb_count_land;
        public static int tysdkn_game_pay_zk;
        public static int tysdkn_img_new_vip;
        public static int tysdkn_integral_info_layout_id;
        public static int tysdkn_layout_game_pay_zk;
        public static int tysdkn_layout_member_lable;
        public static int tysdkn_ll_choose_choose_coupon;
        public static int tysdkn_ll_game_pay_jf;
        public static int tysdkn_ll_no_selection_discount;
        public static int tysdkn_login_account;
        public static int tysdkn_login_btn;
        public static int tysdkn_login_password;
        public static int tysdkn_login_register;
        public static int tysdkn_logout_cancel;
        public static int tysdkn_logout_confirm;
        public static int tysdkn_lv_choose_discount;
        public static int tysdkn_pay_gridview;
        public static int tysdkn_progressbar;
        public static int tysdkn_realname_identity;
        public static int tysdkn_realname_name;
        public static int tysdkn_realname_skip;
        public static int tysdkn_realname_submit;
        public static int tysdkn_recharge_icon_discount;
        public static int tysdkn_recharge_tv_cotent;
        public static int tysdkn_recharge_tv_discount;
        public static int tysdkn_rg_pay_list_layout;
        public static int tysdkn_rl_choose_coupon_bg;
        public static int tysdkn_rl_mine_gridview_id;
        public static int tysdkn_rl_pay_page;
        public static int tysdkn_rl_self_motion_login;
        public static int tysdkn_sdk_version_tv;
        public static int tysdkn_tv_bind_phone_hint;
        public static int tysdkn_tv_choose_choose_coupon_desc;
        public static int tysdkn_tv_choose_choose_coupon_name;
        public static int tysdkn_tv_choose_choose_coupon_time;
        public static int tysdkn_tv_choose_coupon_condition;
        public static int tysdkn_tv_choose_coupon_title;
        public static int tysdkn_tv_choose_coupon_value;
        public static int tysdkn_tv_choose_coupon_value_left;
        public static int tysdkn_tv_choose_coupon_value_right;
        public static int tysdkn_tv_cz_history;
        public static int tysdkn_tv_cz_integral;
        public static int tysdkn_tv_game_pay_change_discount;
        public static int tysdkn_tv_mine_my_balance;
        public static int tysdkn_tv_mine_my_yubi;
        public static int tysdkn_tv_mine_nick_name;
        public static int tysdkn_tv_mine_user_name;
        public static int tysdkn_tv_my_integral;
        public static int tysdkn_tv_real_name_hint;
        public static int tysdkn_tv_select_pay;
        public static int tysdkn_tv_use_coupon;
        public static int tysdkn_tysdkn_float_item_red_iv;
        public static int tysdkn_user_img;
        public static int tysdkn_welfare_action_tv;
        public static int tysdkn_welfare_back_rl;
        public static int tysdkn_welfare_center_vp;
        public static int tysdkn_welfare_coupon_tv;
        public static int tysdkn_welfare_gift_tv;
        public static int tysdkn_welfare_tab_line_iv;
        public static int tysdkn_yubi_info_layout_id;
    }

    public static final class drawable {
        public static int memberlevel1;
        public static int memberlevel2;
        public static int memberlevel3;
        public static int memberlevel4;
        public static int memberlevel5;
        public static int memberlevel6;
        public static int tysdk_pay_method_select;
        public static int tysdkn_alipay_icon;
        public static int tysdkn_blue_discount_bg;
        public static int tysdkn_btn_yuanjiao_1;
        public static int tysdkn_button_yuanjiao_2;
        public static int tysdkn_center_usercenter_fg;
        public static int tysdkn_game_pay_unselect_background;
        public static int tysdkn_green_discount_bg;
        public static int tysdkn_recharge_icon_discount;
        public static int tysdkn_recharge_icon_discount_unuse;
        public static int tysdkn_wechat_icon_new;
        public static int tysdkn_yellow_discount_bg;
        public static int tysdkn_yubi_icon;
    }

    public static final class anim {
        public static int tysdkn_slide_in_from_bottom_to_top;
        public static int tysdkn_slide_out_to_bottom;
        public static int tysdkn_slide_out_to_left;
        public static int tysdkn_slide_out_to_right;
    }
}
