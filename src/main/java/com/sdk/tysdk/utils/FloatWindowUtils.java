package com.sdk.tysdk.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sdk.tysdk.interfaces.OnFloatViewClickListener;

/** The float ball over the game: a tap goes to the listener (the user centre). */
public class FloatWindowUtils {
    public static final String TAG = "tysdk_float_ball";
    private static View sBall;

    public static void openFloatWindow(Activity activity, final OnFloatViewClickListener listener) {
        closeFloatWindow();
        TextView ball = new TextView(activity);
        ball.setTag(TAG);
        ball.setText("TY");
        ball.setTextColor(Color.WHITE);
        ball.setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(Color.parseColor("#CCFF8A00"));
        ball.setBackground(bg);
        ball.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onClick();
            }
        });
        int size = DimensionUtil.dip2px(activity, 48);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(ball, lp);
        sBall = ball;
    }

    public static void closeFloatWindow() {
        View ball = sBall;
        sBall = null;
        if (ball != null && ball.getParent() instanceof ViewGroup) {
            ((ViewGroup) ball.getParent()).removeView(ball);
        }
    }

    /** Nothing runs in the background for the ball, so there is nothing more to stop. */
    public static void stop() {
    }
}
