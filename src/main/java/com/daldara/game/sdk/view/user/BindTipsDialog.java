/*
 * Builds the tip dialog from the br_bind_tips_dialog layout at a width taken from UtilDPI for 400.
 * Touching outside never closes it. Every close ends in dismiss, and the dismiss listener routes
 * it into onClosed. onClosed stores the "不再提示" choice when the tip is closable and then calls
 * OnCloseListener; the isClosed flag keeps that to a single call.
 */
package com.daldara.game.sdk.view.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.util.UserCookies;

/**
 * Tip shown after a channel login whose answer carries dialogTips (PlatformLogin). The button
 * opens linkUrl in the SDK web page and closes the tip. When isCancelTips is true the tip can also
 * be closed without the link (close button or Back) and offers "不再提示", stored per tipsType in
 * UserCookies. Every way of closing calls OnCloseListener once; the login result waits for it.
 */
public class BindTipsDialog extends Dialog implements View.OnClickListener {

    private Activity mActivity;
    private int mTipsType;
    private String mLinkUrl;
    private boolean isCancelTips;
    private OnCloseListener mCloseListener;
    private Button btnCancel, btnBind;
    private CheckBox cbNotShowAgain;
    private boolean isClosed = false;

    public BindTipsDialog(Activity activity, int tipsType, String msg, String btnText, String linkUrl,
                          boolean isCancelTips, OnCloseListener listener) {
        // The dialog style is looked up by name at run time, like the layout and view ids.
        super(activity, UtilResources.getStyleId("br_dialog_tips_black"));
        mActivity = activity;
        mTipsType = tipsType;
        mLinkUrl = linkUrl;
        this.isCancelTips = isCancelTips;
        mCloseListener = listener;
        initViews(msg, btnText);
    }

    private void initViews(String msg, String btnText) {
        View view = View.inflate(mActivity, UtilResources.getLayoutId("br_bind_tips_dialog"), null);
        setContentView(view);
        // Width is set on the window's attributes after setContentView; height keeps the window's
        // own value.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = UtilDPI.getInt(mActivity, 400);
        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(false);
        // Back cancels the dialog only when isCancelTips is true. Because cancel also dismisses,
        // that path reaches onClosed too.
        setCancelable(isCancelTips);

        ((TextView) view.findViewById(UtilResources.getId("tv_updateTipLv1"))).setText("温馨提示");
        ((TextView) view.findViewById(UtilResources.getId("tv_updateTipLv2"))).setText(msg);
        btnBind = (Button) view.findViewById(UtilResources.getId("btn_bind"));
        btnBind.setText(btnText);
        btnBind.setOnClickListener(this);
        btnCancel = (Button) view.findViewById(UtilResources.getId("btn_cancel"));
        btnCancel.setText("关闭");
        btnCancel.setOnClickListener(this);
        cbNotShowAgain = (CheckBox) view.findViewById(UtilResources.getId("cb_notShowAgain"));
        if (!isCancelTips) {
            // Not closable without the button: no close, no "不再提示", Back swallowed.
            btnCancel.setVisibility(View.GONE);
            view.findViewById(UtilResources.getId("v1")).setVisibility(View.GONE);
            cbNotShowAgain.setVisibility(View.GONE);
            setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true consumes Back and lets other keys pass on. Together with
                    // setCancelable(false), the tip then closes only through its button.
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismiss fires for every way of closing: either button, Back, or a dismiss from
                // other code. This makes onClosed the one place the close is handled.
                onClosed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == btnBind) {
            // With an empty link, the button only closes the tip.
            if (!TextUtils.isEmpty(mLinkUrl)) {
                Intent intent = new Intent(mActivity, SDKActivity.class);
                intent.putExtra("KEY_POSITION", 4);
                intent.putExtra(SDKActivity.INTENT_KEY_WEB_VIEW_URL, mLinkUrl);
                mActivity.startActivity(intent);
            }
            // The dismiss comes after the web page is started, so OnCloseListener runs while that
            // page opens.
            dismiss();
        } else if (v == btnCancel) {
            dismiss();
        }
    }

    private void onClosed() {
        // A later dismiss callback, such as after the dialog is shown and closed again, does
        // nothing.
        if (isClosed) {
            return;
        }
        isClosed = true;
        if (isCancelTips) {
            // The checkbox is stored either way, so unchecking clears an earlier choice for this
            // tipsType. Tips that cannot be closed store nothing, since their box is hidden.
            UserCookies.getInstance(mActivity).setNotShowTipsDialog(mTipsType, cbNotShowAgain.isChecked());
        }
        // A null listener is allowed; the close is still recorded.
        if (mCloseListener != null) {
            mCloseListener.onCloseListener();
        }
    }

    public interface OnCloseListener {
        void onCloseListener();
    }
}
