/*
 * Lists the user's coupons. onCreateView returns a titled page around an empty ListView at once
 * and asks NetHandler for coupon list type 1 with the current token and appid. The rows are filled
 * in when the reply comes back on the main thread; a failed request shows its message instead.
 */
package com.sdk.tysdk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sdk.tysdk.bean.MyCouponListBean;
import com.sdk.tysdk.bean.OnetError;
import com.sdk.tysdk.handle.NetHandler;
import com.sdk.tysdk.interfaces.NewNetCallBack;
import com.sdk.tysdk.interfaces.OnFragJumpListener;
import com.sdk.tysdk.ui.TYAppService;

import java.util.ArrayList;
import java.util.List;

/** The welfare centre's coupon page. */
@SuppressLint("ValidFragment")
public class RechargeDiscountFra extends NewBaseF {
    public static final String TAG = "RechargeDiscountFra";

    public RechargeDiscountFra(OnFragJumpListener onFragJumpListener) {
        super(onFragJumpListener);
    }

    /**
     * Gives the fragment an empty argument Bundle, so getArguments is not null.
     */
    public static RechargeDiscountFra newInstance(OnFragJumpListener onFragJumpListener) {
        RechargeDiscountFra fragment = new RechargeDiscountFra(onFragJumpListener);
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ListView list = new ListView(getContext());
        NetHandler.getMyCouponList(TYAppService.token, TYAppService.appid, 1, new NewNetCallBack<MyCouponListBean>() {
            public void onSuccess(MyCouponListBean bean) {
                List<String> rows = new ArrayList<>();
                for (MyCouponListBean.DataBean c : bean.getData()) {
                    // Each row is the coupon's title, content and end time, separated by two
                    // spaces, with a marker just before the end time.
                    rows.add(c.getTitle() + "  " + c.getContent() + "  至" + c.getEnd_time());
                }
                // Setting the adapter inside the callback is what makes the rows appear; until
                // then the list stays empty.
                list.setAdapter(new ArrayAdapter<>(list.getContext(), android.R.layout.simple_list_item_1, rows));
            }

            public void onFail(OnetError error) {
                show(error.getMsg());
            }
        });
        return page("优惠券", list);
    }

    @Override
    void onScreenOrientationChange(boolean isLand) {
    }
}
