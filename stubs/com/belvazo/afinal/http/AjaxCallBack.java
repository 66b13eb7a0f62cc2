/*
 * Stand-in for the afinal-like com.belvazo.afinal HTTP library: the answer of a request, called on
 * the main thread.
 */
package com.belvazo.afinal.http;

public abstract class AjaxCallBack<T> {

    /** The body of a 2xx answer. */
    public void onSuccess(T t) {
    }

    /** No answer (errorNo -1) or a non-2xx HTTP status (errorNo = the status). */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
