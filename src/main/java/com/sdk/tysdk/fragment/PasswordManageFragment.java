/*
 * Shows a plain page titled 密码管理 with two tappable rows, 修改密码 and 绑定手机. Each row asks the
 * container to show ChangePasswordFragment or BindPhoneFragment over this page. The same
 * OnFragJumpListener is passed on, so the new page can also jump and go back through the
 * container.
 */
package com.sdk.tysdk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sdk.tysdk.interfaces.OnFragJumpListener;

/** Password management: change the login password, bind a phone. */
@SuppressLint("ValidFragment")
public class PasswordManageFragment extends NewBaseF {
    public static final String TAG = "PasswordManageFragment";

    public PasswordManageFragment(OnFragJumpListener onFragJumpListener) {
        super(onFragJumpListener);
    }

    public static PasswordManageFragment newInstance(OnFragJumpListener onFragJumpListener) {
        PasswordManageFragment fragment = new PasswordManageFragment(onFragJumpListener);
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout rows = new LinearLayout(getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.addView(row("修改密码", new View.OnClickListener() {
            public void onClick(View v) {
                // The data string is empty because the fragment is already built here, so the
                // container does not need to build it from the tag.
                onJump(ChangePasswordFragment.newInstance(onFragJumpListener), ChangePasswordFragment.TAG, "");
            }
        }));
        rows.addView(row("绑定手机", new View.OnClickListener() {
            public void onClick(View v) {
                onJump(BindPhoneFragment.newInstance(onFragJumpListener), BindPhoneFragment.TAG, "");
            }
        }));
        return page("密码管理", rows);
    }

    /**
     * Builds one row as a padded TextView; the row's text also serves as its tag.
     */
    private View row(String text, View.OnClickListener onClick) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setTag(text);
        row.setPadding(24, 32, 24, 32);
        row.setOnClickListener(onClick);
        return row;
    }

    @Override
    void onScreenOrientationChange(boolean isLand) {
    }
}
