/*
 * Stand-in for the volley-like com.sqnetwork.voly network library: runs each added request over
 * HttpURLConnection on a worker thread (headers from getHeaders, form body from getParams on
 * POST/PUT) and delivers the result or error on the main thread.
 */
package com.sqnetwork.voly;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public <T> Request<T> add(final Request<T> request) {
        executor.execute(() -> {
            try {
                final T result = request.parseResponse(perform(request));
                mainHandler.post(() -> request.deliverResponse(result));
            } catch (final VolyError e) {
                mainHandler.post(() -> request.deliverError(e));
            } catch (final Exception e) {
                mainHandler.post(() -> request.deliverError(new VolyError(-1, e.toString())));
            }
        });
        return request;
    }

    private static byte[] perform(Request<?> request) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        String[] methods = {"GET", "POST", "PUT", "DELETE"};
        conn.setRequestMethod(methods[request.getMethod()]);
        for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
            conn.setRequestProperty(h.getKey(), h.getValue());
        }
        Map<String, String> params = request.getParams();
        if ((request.getMethod() == Request.Method.POST || request.getMethod() == Request.Method.PUT) && params != null) {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> p : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
            }
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = conn.getResponseCode();
        if (status < 200 || status > 299) {
            throw new VolyError(status, "HTTP " + status);
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }
}
