package com.sdk.tysdk.TYEvent;

/**
 * Where a subscriber method runs: POSTING on the thread that posts, MAIN on the main looper.
 */
public enum ThreadMode {
    POSTING,
    MAIN
}
