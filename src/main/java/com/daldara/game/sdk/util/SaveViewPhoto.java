package com.daldara.game.sdk.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.daldara.game.sdk.SdkManager;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves a picture of a view (the one-key register account card) to the photo gallery as a PNG,
 * through MediaStore. Before Android 10 this needs the storage write permission; without it the
 * picture is not saved and only a log line says so.
 */
public class SaveViewPhoto {

    private Activity mActivity;

    public SaveViewPhoto(Activity activity) {
        mActivity = activity;
    }

    /**
     * May be called from any thread: the view is drawn and saved on the main thread.
     */
    public void SaveBitmapFromView(final View view) {
        if (view == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            saveOnMainThread(view);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    saveOnMainThread(view);
                }
            });
        }
    }

    private void saveOnMainThread(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            Log.d(SdkManager.DaldaRaSdkTag, "截图失败 -> 界面未显示");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The view itself is transparent; a white ground keeps the text readable in the gallery.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        try {
            savePng(bitmap, "account_" + System.currentTimeMillis() + ".png");
        } finally {
            bitmap.recycle();
        }
    }

    private void savePng(Bitmap bitmap, String fileName) {
        ContentResolver resolver = mActivity.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        boolean pending = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        if (pending) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        }
        Uri uri = null;
        OutputStream out = null;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                Log.d(SdkManager.DaldaRaSdkTag, "截图保存失败 -> 相册不可用");
                return;
            }
            out = resolver.openOutputStream(uri);
            if (out == null || !bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("写入失败");
            }
            // The stream writes straight to the file, so the picture is complete once compress
            // returns; a failing close does not undo it.
            closeQuietly(out);
            out = null;
            if (pending) {
                ContentValues done = new ContentValues();
                done.put(MediaStore.MediaColumns.IS_PENDING, 0);
                resolver.update(uri, done, null, null);
            }
            Log.d(SdkManager.DaldaRaSdkTag, "截图已保存 -> " + uri);
        } catch (Exception e) {
            Log.d(SdkManager.DaldaRaSdkTag, "截图保存失败 -> " + e);
            closeQuietly(out);
            if (uri != null) {
                try {
                    resolver.delete(uri, null, null);
                } catch (Exception ignored) {
                }
            }
        }
    }

    private static void closeQuietly(OutputStream out) {
        if (out == null) {
            return;
        }
        try {
            out.close();
        } catch (Exception e) {
            Log.d(SdkManager.DaldaRaSdkTag, "截图文件关闭失败 -> " + e);
        }
    }
}
