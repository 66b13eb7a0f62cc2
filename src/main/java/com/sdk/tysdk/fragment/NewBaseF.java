package com.sdk.tysdk.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sdk.tysdk.TYEvent.TYEvent;
import com.sdk.tysdk.interfaces.OnFragJumpListener;
import com.sdk.tysdk.utils.AppUtils;

/**
 * Base of the SDK's pages: registered with the event bus while alive, and handed the container
 * (OnFragJumpListener) through the constructor.
 */
public abstract class NewBaseF extends Fragment {
    protected OnFragJumpListener onFragJumpListener;

    public NewBaseF(OnFragJumpListener onFragJumpListener) {
        this.onFragJumpListener = onFragJumpListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TYEvent.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        TYEvent.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onScreenOrientationChange(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /** Shows fragment over this page (null: the container builds the page named by tag from data). */
    public void onJump(Fragment fragment, String tag, String data) {
        if (onFragJumpListener != null) {
            onFragJumpListener.onJump(fragment, tag, data);
        }
    }

    public void onBack() {
        if (onFragJumpListener != null) {
            onFragJumpListener.onBack();
        }
    }

    public void show(String msg) {
        AppUtils.show(getActivity(), msg);
    }

    abstract void onScreenOrientationChange(boolean isLand);

    /** A plain page: a back link and the title on top, the body below. */
    protected View page(String title, View body) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setClickable(true);
        root.setBackgroundColor(0xFFFFFFFF);
        LinearLayout bar = new LinearLayout(getContext());
        TextView back = new TextView(getContext());
        back.setText("返回");
        back.setTag("back");
        back.setPadding(24, 24, 24, 24);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBack();
            }
        });
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(back);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        root.addView(bar);
        if (body != null) {
            root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        return root;
    }
}
