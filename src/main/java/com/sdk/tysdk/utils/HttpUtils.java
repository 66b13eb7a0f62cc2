/*
 * Network helpers: a connectivity check, and an image loader that fetches on its own thread and
 * posts the decoded bitmap back to the main thread, where views may be changed.
 */
package com.sdk.tysdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    public static boolean isNetWorkConneted(Context context) {
        // A null context, a missing service or no active network all count as offline.
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Loads the image at url in the background and shows it in the view (sampled down by sample). */
    public static void onNetAcition(final ImageView view, final String url, final int sample) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    c.setConnectTimeout(10000);
                    c.setReadTimeout(10000);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Values below 1 are raised to 1. A sample of 2 decodes at half width and
                    // height, a quarter of the pixels.
                    options.inSampleSize = Math.max(1, sample);
                    final Bitmap bitmap;
                    // The connection is closed in finally, whether decoding succeeds or throws.
                    try (InputStream in = c.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in, null, options);
                    } finally {
                        c.disconnect();
                    }
                    // A failed decode leaves the view unchanged. Any exception is only logged, so
                    // the caller never learns the load failed.
                    if (bitmap != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                view.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e("HttpUtils", "image " + url + ": " + e);
                }
            }
        }, "tysdk-image").start();
    }
}
