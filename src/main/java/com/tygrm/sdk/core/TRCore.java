package com.tygrm.sdk.core;

/**
 * The TY game layer's session: its token, used when the SDK itself holds none.
 */
public class TRCore {
    public static String tianyuyou_token;
}
