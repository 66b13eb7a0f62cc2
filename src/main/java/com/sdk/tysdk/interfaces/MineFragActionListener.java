package com.sdk.tysdk.interfaces;

/** Actions of the user-centre home page, implemented by its container. */
public interface MineFragActionListener {
}
