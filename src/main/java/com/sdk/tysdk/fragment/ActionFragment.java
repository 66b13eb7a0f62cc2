package com.sdk.tysdk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sdk.tysdk.interfaces.OnFragJumpListener;

/** The welfare centre's activity page. */
@SuppressLint("ValidFragment")
public class ActionFragment extends NewBaseF {
    public static final String TAG = "ActionFragment";

    public ActionFragment(OnFragJumpListener onFragJumpListener) {
        super(onFragJumpListener);
    }

    public static ActionFragment newInstance(OnFragJumpListener onFragJumpListener) {
        ActionFragment fragment = new ActionFragment(onFragJumpListener);
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return page("活动", null);
    }

    @Override
    void onScreenOrientationChange(boolean isLand) {
    }
}
