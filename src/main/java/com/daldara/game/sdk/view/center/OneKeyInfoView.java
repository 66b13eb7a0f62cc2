/*
 * Builds the one-key register card from the br_one_key_info layout and fills in the game name,
 * account and password. The bind-phone link appears only when a URL is given. The join button
 * reports once to OnJoinGameListener and is then disabled.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.activity.SDKActivity;

/**
 * Card shown after a one-key register: the new account and password (LoginHomeDialog saves a
 * screenshot of it), a link to the bind-phone page, and "进入游戏", which finishes the login.
 */
public class OneKeyInfoView extends FrameLayout implements View.OnClickListener {

    private Activity mActivity;
    private String mBindPhoneUrl;
    private OnJoinGameListener mJoinGameListener;
    private TextView tvBindPhone;
    private Button btnJoinGame;
    private boolean isJoined = false;

    public OneKeyInfoView(Activity activity, String bindPhoneUrl, String gameName, String account,
                          String password, OnJoinGameListener listener) {
        super(activity);
        mActivity = activity;
        mBindPhoneUrl = bindPhoneUrl;
        mJoinGameListener = listener;
        initViews(gameName, account, password);
    }

    private void initViews(String gameName, String account, String password) {
        inflate(mActivity, UtilResources.getLayoutId("br_one_key_info"), this);

        TextView tvTitle = (TextView) findViewById(UtilResources.getId("tv_oneKeyTitle"));
        // Without a game name, the layout's own title text stays.
        if (!TextUtils.isEmpty(gameName)) {
            tvTitle.setText(gameName + " 账号注册成功");
        }
        ((TextView) findViewById(UtilResources.getId("tv_oneKeyAccount"))).setText("账号：" + account);
        ((TextView) findViewById(UtilResources.getId("tv_oneKeyPassword"))).setText("密码：" + password);

        tvBindPhone = (TextView) findViewById(UtilResources.getId("tv_oneKeyBindPhone"));
        // With no URL the link is hidden and gets no click listener, so onClick only reacts to the
        // join button.
        if (TextUtils.isEmpty(mBindPhoneUrl)) {
            tvBindPhone.setVisibility(View.GONE);
        } else {
            // Adds the underline flag while keeping the paint flags already set.
            tvBindPhone.setPaintFlags(tvBindPhone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            tvBindPhone.setOnClickListener(this);
        }

        btnJoinGame = (Button) findViewById(UtilResources.getId("btn_oneKeyJoinGame"));
        btnJoinGame.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btnJoinGame) {
            // One tap only: a second one would finish the login twice.
            if (isJoined) {
                return;
            }
            // The flag is set before the listener runs, so a tap that arrives during or after
            // onJoinGame returns early.
            isJoined = true;
            btnJoinGame.setEnabled(false);
            mJoinGameListener.onJoinGame();
        } else if (v == tvBindPhone) {
            Intent intent = new Intent(mActivity, SDKActivity.class);
            // KEY_POSITION 4 goes with the URL, as in the other SDK web links. The card stays in
            // place and the join listener is not called.
            intent.putExtra("KEY_POSITION", 4);
            intent.putExtra(SDKActivity.INTENT_KEY_WEB_VIEW_URL, mBindPhoneUrl);
            mActivity.startActivity(intent);
        }
    }

    public interface OnJoinGameListener {
        void onJoinGame();
    }
}
