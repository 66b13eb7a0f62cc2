/*
 * Stand-in for the volley-like com.sqnetwork.voly network library: a request whose answer is the
 * body as UTF-8 text.
 */
package com.sqnetwork.voly.toolbox;

import com.sqnetwork.voly.Request;
import com.sqnetwork.voly.Response;

import java.nio.charset.StandardCharsets;

public class StringRequest extends Request<String> {

    private final Response.Listener<String> listener;

    public StringRequest(int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected String parseResponse(byte[] body) {
        return new String(body, StandardCharsets.UTF_8);
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
