package com.sdk.tysdk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sdk.tysdk.interfaces.OnFragJumpListener;

/** The welfare centre's coupon page. */
@SuppressLint("ValidFragment")
public class RechargeDiscountFra extends NewBaseF {
    public static final String TAG = "RechargeDiscountFra";

    public RechargeDiscountFra(OnFragJumpListener onFragJumpListener) {
        super(onFragJumpListener);
    }

    public static RechargeDiscountFra newInstance(OnFragJumpListener onFragJumpListener) {
        RechargeDiscountFra fragment = new RechargeDiscountFra(onFragJumpListener);
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return page("优惠券", null);
    }

    @Override
    void onScreenOrientationChange(boolean isLand) {
    }
}
