package com.sdk.tysdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A faint text laid over a page as a watermark. */
public class WaterMarkText extends TextView {
    public WaterMarkText(Context context) {
        this(context, null);
    }

    public WaterMarkText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAlpha(0.15f);
        setRotation(-20);
    }
}
