/*
 * Stand-in for the volley-like com.sqnetwork.voly network library (an outside library): the
 * listener types of a request's answer.
 */
package com.sqnetwork.voly;

public class Response<T> {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolyError error);
    }

    private Response() {
    }
}
