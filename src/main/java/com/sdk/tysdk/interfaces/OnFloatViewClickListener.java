package com.sdk.tysdk.interfaces;

/** A tap on the float ball. */
public interface OnFloatViewClickListener {
    void onClick();
}
