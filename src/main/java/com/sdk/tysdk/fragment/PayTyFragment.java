package com.sdk.tysdk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sdk.tysdk.interfaces.OnFragJumpListener;

/** The 宇币 recharge page. */
@SuppressLint("ValidFragment")
public class PayTyFragment extends NewBaseF {
    public static final String TAG = "PayTyFragment";

    public PayTyFragment(OnFragJumpListener onFragJumpListener) {
        super(onFragJumpListener);
    }

    public static PayTyFragment newInstance(OnFragJumpListener onFragJumpListener) {
        PayTyFragment fragment = new PayTyFragment(onFragJumpListener);
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return page("充值宇币", null);
    }

    @Override
    void onScreenOrientationChange(boolean isLand) {
    }
}
