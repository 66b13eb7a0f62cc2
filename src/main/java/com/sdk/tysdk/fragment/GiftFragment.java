package com.sdk.tysdk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sdk.tysdk.interfaces.OnFragJumpListener;

/** The welfare centre's gift page. */
@SuppressLint("ValidFragment")
public class GiftFragment extends NewBaseF {
    public static final String TAG = "GiftFragment";

    public GiftFragment(OnFragJumpListener onFragJumpListener) {
        super(onFragJumpListener);
    }

    public static GiftFragment newInstance(OnFragJumpListener onFragJumpListener) {
        GiftFragment fragment = new GiftFragment(onFragJumpListener);
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return page("礼包", null);
    }

    @Override
    void onScreenOrientationChange(boolean isLand) {
    }
}
