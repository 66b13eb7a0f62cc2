/*
 * Stand-in for the volley-like com.sqnetwork.voly network library: a failed request (HTTP status,
 * or -1 when no answer came).
 */
package com.sqnetwork.voly;

public class VolyError extends Exception {

    public final int statusCode;

    public VolyError(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }
}
