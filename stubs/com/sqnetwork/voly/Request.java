/*
 * Stand-in for the volley-like com.sqnetwork.voly network library: one HTTP request. Unlike
 * Volley, getHeaders declares no checked exception.
 */
package com.sqnetwork.voly;

import java.util.Collections;
import java.util.Map;

public abstract class Request<T> {

    public interface Method {
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
    }

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;

    public Request(int method, String url, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    /** The form body on POST and PUT; null for none. */
    protected Map<String, String> getParams() {
        return null;
    }

    /** Turns the answer's body into the result; called on the network thread. */
    protected abstract T parseResponse(byte[] body);

    /** Called on the main thread with the parsed result. */
    protected abstract void deliverResponse(T response);

    /** Called on the main thread when the request failed. */
    public void deliverError(VolyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }
}
