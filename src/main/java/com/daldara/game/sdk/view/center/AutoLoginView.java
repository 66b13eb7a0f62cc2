/*
 * Shows which saved account is being logged in and counts three seconds down on the join button,
 * then calls the auto-login listener by itself. Tapping the button logs in at once, and tapping
 * the switch-account text hands control to the switch listener. Both clicks cancel the countdown
 * before notifying, so the timer cannot fire the auto-login callback after a click.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.util.UserCookies;

import java.util.Locale;

/**
 * 登陆 - 自动登陆提示框
 */

public class AutoLoginView extends FrameLayout implements View.OnClickListener {

    private Activity mActivity;
    private Button mBtnJoinGame;
    private TextView mTvSwitchLoginAccount;
    private CountDownTimer mCountDownTimer;

    private OnAutoLoginListener mOnAutoLoginListener;
    private OnSwitchAccountListener mOnSwitchAccountListener;

    public AutoLoginView(Activity activity,
                         OnAutoLoginListener onAutoLoginListener,
                         OnSwitchAccountListener onSwitchAccountListener
    ) {
        super(activity);
        mActivity = activity;
        mOnAutoLoginListener = onAutoLoginListener;
        mOnSwitchAccountListener = onSwitchAccountListener;

        initViews();
    }

    private void initViews() {
        inflate(mActivity, UtilResources.getLayoutId("br_auto_login_view"), this);
        // The saved account name is only displayed here; the login itself is left to the
        // auto-login listener.
        String account = UserCookies.getInstance(mActivity).getAccount();

        TextView tvLoginAccount = (TextView) findViewById(UtilResources.getId("tv_loginAccount"));
        mTvSwitchLoginAccount = (TextView) findViewById(UtilResources.getId("tv_switchAccount"));
        mTvSwitchLoginAccount.setOnClickListener(this);
        tvLoginAccount.setText(String.format(Locale.getDefault(), "账号 %s 登录中...", account));

        mBtnJoinGame = (Button) findViewById(UtilResources.getId("btn_switchLoginAccountSubmit"));

        mBtnJoinGame.setOnClickListener(this);

        // The label starts at 3, matching the 3000 ms countdown below, before any tick has updated
        // it.
        mBtnJoinGame.setText(
                mActivity.getResources().getString(UtilResources.getStringId("ll_login_switch_account"), 3)
        );

        //自动登录
        mCountDownTimer = new CountDownTimer(3 * 1000, 1000) {
            @Override
            public void onTick(long millis) {
                mBtnJoinGame.setText(
                        mActivity.getResources().getString(UtilResources.getStringId("ll_login_switch_account"), (int) Math.abs(millis / 1000))
                );
            }

            @Override
            public void onFinish() {
                mBtnJoinGame.setText(
                        mActivity.getResources().getString(UtilResources.getStringId("ll_login_switch_account"), 0)
                );
                mOnAutoLoginListener.onAutoLoginListener();
            }
        };
        mCountDownTimer.start();
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnJoinGame) {
            // The timer is cancelled before notifying, so it cannot call the auto-login listener a
            // second time.
            mCountDownTimer.cancel();
            mOnAutoLoginListener.onAutoLoginListener();
        } else if (v == mTvSwitchLoginAccount) {
            mCountDownTimer.cancel();
            mOnSwitchAccountListener.onSwitchAccountListener();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A view taken off its closed dialog does not log in by itself any more.
        mCountDownTimer.cancel();
    }

    public interface OnAutoLoginListener {
        void onAutoLoginListener();
    }

    public interface OnSwitchAccountListener {
        void onSwitchAccountListener();
    }
}
