package com.sdk.tysdk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sdk.tysdk.interfaces.OnFragJumpListener;

/** The user's messages. */
@SuppressLint("ValidFragment")
public class NewsFragment extends NewBaseF {
    public static final String TAG = "NewsFragment";

    public NewsFragment(OnFragJumpListener onFragJumpListener) {
        super(onFragJumpListener);
    }

    public static NewsFragment newInstance(OnFragJumpListener onFragJumpListener) {
        NewsFragment fragment = new NewsFragment(onFragJumpListener);
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return page("我的消息", null);
    }

    @Override
    void onScreenOrientationChange(boolean isLand) {
    }
}
