/*
 * Sends form POST requests through one shared Volley queue. The queue is built on first use with
 * no response cache and started at once. Each call adds an HttpUtilStringRequest carrying the
 * params and headers, and Volley runs the listener or the error listener on the main thread.
 */
package com.sdk.sq.net;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import java.util.Map;

/**
 * 网络请求入口：表单 POST，结果在主线程回调
 */
public class HttpUtil {

    private static RequestQueue requestQueue;

    /**
     * synchronized so that two threads calling at the same time cannot each build and start a
     * queue of their own.
     */
    private static synchronized RequestQueue queue() {
        if (requestQueue == null) {
            requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }

    public static void post(String url, Map<String, String> params, Map<String, String> headers,
                            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        queue().add(new HttpUtilStringRequest(Request.Method.POST, url, listener, errorListener, params, headers));
    }
}
