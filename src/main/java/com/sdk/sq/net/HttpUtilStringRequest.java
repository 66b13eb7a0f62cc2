/*
 * Volley string request that carries its own form parameters and header map, both fixed at
 * construction. Volley reads them back through getParams and getHeaders when it builds and sends
 * the request.
 */
package com.sdk.sq.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

class HttpUtilStringRequest extends StringRequest {
    HttpUtilStringRequest(int method, String url,
                          Response.Listener<String> listener,
                          Response.ErrorListener errorListener,
                          final Map<String, String> params,
                          final Map<String, String> _headers) {
        super(method,url, listener, errorListener);

        this.params = params;
        this.headers = _headers;
    }

    final Map<String, String> params;
    final Map<String, String> headers;

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null or empty header map falls back to Volley's default headers, so callers can pass
        // null to mean no custom headers.
        if (headers != null && headers.size() > 0) {
            return headers;
        }

        return super.getHeaders();
    }

    @Override
    protected Map<String, String> getParams() {
        // Returned as given, including null; Volley only encodes a form body when this map is
        // non-null and non-empty.
        return params;
    }
}
