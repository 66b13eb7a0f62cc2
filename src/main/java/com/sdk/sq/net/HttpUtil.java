package com.sdk.sq.net;

import com.sqnetwork.voly.Request;
import com.sqnetwork.voly.RequestQueue;
import com.sqnetwork.voly.Response;

import java.util.Map;

/**
 * 网络请求入口：表单 POST，结果在主线程回调
 */
public class HttpUtil {

    private static RequestQueue requestQueue;

    private static synchronized RequestQueue queue() {
        if (requestQueue == null) {
            requestQueue = new RequestQueue();
        }
        return requestQueue;
    }

    public static void post(String url, Map<String, String> params, Map<String, String> headers,
                            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        queue().add(new HttpUtilStringRequest(Request.Method.POST, url, listener, errorListener, params, headers));
    }
}
