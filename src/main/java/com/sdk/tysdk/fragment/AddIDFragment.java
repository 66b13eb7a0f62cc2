package com.sdk.tysdk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sdk.tysdk.interfaces.OnFragJumpListener;

/** The user's sub-accounts. */
@SuppressLint("ValidFragment")
public class AddIDFragment extends NewBaseF {
    public static final String TAG = "AddIDFragment";

    public AddIDFragment(OnFragJumpListener onFragJumpListener) {
        super(onFragJumpListener);
    }

    public static AddIDFragment newInstance(OnFragJumpListener onFragJumpListener) {
        AddIDFragment fragment = new AddIDFragment(onFragJumpListener);
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return page("小号管理", null);
    }

    @Override
    void onScreenOrientationChange(boolean isLand) {
    }
}
