/*
 * Builds a progress dialog entirely in code, with no layout file for the frame. A full root holds
 * a centered wrapper. The wrapper holds a 310 by 70 panel scaled through UtilDPI, with the
 * inflated progress view on the left and a single-line white label to its right. setText pads the
 * label with four spaces on each side. A null or empty string leaves the previous text in place.
 */
package com.daldara.game.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.common.util.UtilResources;

public final class WaitingDialog extends Dialog {

	private RelativeLayout relativeLayout;
	private TextView textView;

	/**
	 * Not cancelable by the back key unless the two-argument constructor is given true.
	 */
	public WaitingDialog(Context activity) {

		this(activity, false);
	}

	public WaitingDialog(Context activity, boolean isCancelable) {

		super(activity, UtilResources.getStyleId("ll_dialog_waiting"));
		setCanceledOnTouchOutside(false);
		setCancelable(isCancelable);
		RelativeLayout rootLayout = new RelativeLayout(activity);
		setContentView(rootLayout);
		RelativeLayout centerLayout = new RelativeLayout(activity);
		centerLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		centerLayout.setGravity(Gravity.CENTER);
		rootLayout.addView(centerLayout);
		int width = UtilDPI.getInt(activity, 310);
		int height = UtilDPI.getInt(activity, 70);
		relativeLayout = new RelativeLayout(activity);
		relativeLayout
				.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		relativeLayout.setBackgroundResource(
				UtilResources.getDrawableId("ll_bg_dialog"));
		centerLayout.addView(relativeLayout);
		int imgWidth = UtilDPI.getInt(activity, 30);
		View view = View.inflate(activity,
				UtilResources.getLayoutId("ll_layout_progress"), null);
		// This id is what the label's RIGHT_OF rule refers to, so the two values must stay equal.
		view.setId(1001201);
		LayoutParams layoutParams = new LayoutParams(imgWidth, imgWidth);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// The progress view is 30 square and inset 20 from the panel's left edge, both scaled
		// through UtilDPI.
		layoutParams.leftMargin = UtilDPI.getInt(activity, 20);
		view.setLayoutParams(layoutParams);
		relativeLayout.addView(view);
		textView = new TextView(activity);
		textView.setTextSize(UtilDPI.getTextSize(activity, 20));
		textView.setTextColor(Color.WHITE);
		textView.setSingleLine();
		// Text too long for the 310-wide panel is cut with an ellipsis at the end.
		textView.setEllipsize(TextUtils.TruncateAt.END);
		LayoutParams layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
		// The label is pinned between the progress view and the panel's right edge, so it takes up
		// the remaining width.
		layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams2.addRule(RelativeLayout.RIGHT_OF, 1001201);
		textView.setLayoutParams(layoutParams2);
		relativeLayout.addView(textView);
	}

	public final void setText(String str) {

		// For example, setText("加载中") shows "    加载中    ", while setText("") keeps whatever was
		// shown before.
		if (!TextUtils.isEmpty(str)) {
			textView.setText("    " + str + "    ");
		}
		
	}
}
