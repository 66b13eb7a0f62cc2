/*
 * Fills the shared bind-phone layout with fixed texts and shows the skip button and its divider.
 * Each button tap goes to the listener as a number. With a link, the tip text becomes tappable and
 * opens the web page itself, without telling the listener.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.activity.SDKActivity;

/**
 * Bind-phone tip shown after a login whose answer carries phoneDialogTips. It is the two-button
 * form of TipsView (same layout br_bind_phone_tip): skip reports 1, bind now reports 2. When
 * linkUrl is not empty, the tip text opens it in the SDK web page.
 */
public class BindPhoneTipsView extends FrameLayout implements View.OnClickListener {

    public static final int BIND_PHONE_SKIP = 1;
    public static final int BIND_PHONE_NOW = 2;

    private Activity mActivity;
    private String mLinkUrl;
    private OnBindPhoneDialogClickListener mListener;
    private TextView textTextView;
    private Button btnCancel, btnBind;

    public BindPhoneTipsView(Activity activity, String linkUrl, OnBindPhoneDialogClickListener listener) {
        super(activity);
        mActivity = activity;
        mLinkUrl = linkUrl;
        mListener = listener;
        initViews();
    }

    private void initViews() {
        // Inflates into this FrameLayout, so each findViewById below searches the inflated layout.
        // Resource ids are looked up by name at run time.
        inflate(mActivity, UtilResources.getLayoutId("br_bind_phone_tip"), this);

        TextView titleTextView = (TextView) findViewById(UtilResources.getId("tv_updateTipLv1"));
        titleTextView.setText("绑定手机");
        textTextView = (TextView) findViewById(UtilResources.getId("tv_updateTipLv2"));
        btnCancel = (Button) findViewById(UtilResources.getId("btn_cancel"));
        btnBind = (Button) findViewById(UtilResources.getId("btn_bind"));
        // The cancel button and the divider v1 are shown here whatever the layout sets, which
        // gives the two-button form.
        btnCancel.setVisibility(View.VISIBLE);
        findViewById(UtilResources.getId("v1")).setVisibility(View.VISIBLE);

        String text = "为了您的账号安全，建议绑定手机号。绑定后可通过手机找回密码。";
        if (TextUtils.isEmpty(mLinkUrl)) {
            textTextView.setText(text);
        } else {
            // The underlined tail marks the text as a link to linkUrl.
            String more = "了解详情>>";
            SpannableString spannable = new SpannableString(text + "\n" + more);
            // The span covers only the last more.length() characters. Text plus the newline come
            // first, so only the six-character tail is underlined.
            spannable.setSpan(new UnderlineSpan(), spannable.length() - more.length(), spannable.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textTextView.setText(spannable);
            // The click listener is set only when there is a link. Without one, the text ignores
            // taps and onClick never sees it.
            textTextView.setOnClickListener(this);
        }
        btnCancel.setText("跳过");
        btnBind.setText("立即绑定");
        btnCancel.setOnClickListener(this);
        btnBind.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference, so only the three views wired in initViews lead
        // anywhere.
        if (v == btnCancel) {
            mListener.bindDialogClick(BIND_PHONE_SKIP);
        } else if (v == btnBind) {
            mListener.bindDialogClick(BIND_PHONE_NOW);
        } else if (v == textTextView) {
            Intent intent = new Intent(mActivity, SDKActivity.class);
            // KEY_POSITION 4 is passed with the URL, as in the other SDK views that open a web
            // page. The tip stays open and the listener is not told.
            intent.putExtra("KEY_POSITION", 4);
            intent.putExtra(SDKActivity.INTENT_KEY_WEB_VIEW_URL, mLinkUrl);
            mActivity.startActivity(intent);
        }
    }

    /**
     * clickType: 1 skip, 2 bind now.
     */
    public interface OnBindPhoneDialogClickListener {
        void bindDialogClick(int clickType);
    }
}
