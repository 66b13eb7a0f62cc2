/*
 * Shows a one-button tip panel inflated from the bind-phone tip layout. The cancel button and the
 * view with id v1 are hidden, so btnBind is the only action. Each setter stores its value and
 * writes it to its widget at once, and setOnClickListener sends the click to btnBind instead of to
 * the panel.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.common.util.UtilResources;

public class TipsView extends FrameLayout {

    private TextView titleTextView;
    private TextView textTextView;
    private Button btnCancel, btnBind;
    private String butText, title, text;
    private OnClickListener onClickListener;

    private Activity mActivity;

    public TipsView(Activity context) {
        super(context);
        mActivity = context;
        this.initViews();
    }

    private void initViews() {
        inflate(mActivity, UtilResources.getLayoutId("br_bind_phone_tip"), this);

        titleTextView = (TextView) this.findViewById(UtilResources.getId("tv_updateTipLv1"));
        textTextView = (TextView) this.findViewById(UtilResources.getId("tv_updateTipLv2"));
        // The body text gets a fixed width, converted by UtilDPI.getInt from 400.
        textTextView.setWidth(UtilDPI.getInt(mActivity, 400));
        btnCancel = (Button) this.findViewById(UtilResources.getId("btn_cancel"));
        btnCancel.setVisibility(View.GONE);
        findViewById(UtilResources.getId("v1")).setVisibility(View.GONE);

        btnBind = (Button) this.findViewById(UtilResources.getId("btn_bind"));
    }

    /**
     * This setter and the ones below need initViews to have run first; the constructor guarantees
     * that.
     */
    public void setButText(String butText) {
        this.butText = butText;
        btnBind.setText(butText);
    }

    /**
     * Does not call super, so the listener goes only on btnBind and the panel itself gets no click
     * listener.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        this.onClickListener = l;
        btnBind.setOnClickListener(this.onClickListener);
    }

    public void setText(String text) {
        this.text = text;
        textTextView.setText(text);
    }

    public void setTitle(String title) {
        this.title = title;
        titleTextView.setText(title);
    }
}
