package com.daldara.game.common.volley.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.daldara.game.common.util.Md5;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a URL image into an ImageView or the cache, with a memory cache and a file cache.
 */
public class ImageHelper {

    private static final int TIMEOUT = 15000;
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** Sized in KB: an eighth of the heap the app may use. */
    private static final LruCache<String, Bitmap> MEMORY_CACHE =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount() / 1024;
                }
            };

    private final Context context;
    private String url;
    private int placeholderId;
    private int errorId;

    private ImageHelper(Context context) {
        this.context = context;
    }

    public static ImageHelper with(Context context) {
        return new ImageHelper(context);
    }

    public ImageHelper load(String url) {
        this.url = url;
        return this;
    }

    /** Shown while loading and when the URL is null or empty. 0 means none. */
    public ImageHelper placeholder(int resId) {
        this.placeholderId = resId;
        return this;
    }

    /** Shown when loading fails; without it the placeholder stays. 0 means none. */
    public ImageHelper error(int resId) {
        this.errorId = resId;
        return this;
    }

    /**
     * Call on the main thread. The picture is set on the main thread once loaded.
     */
    public void into(final ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            showResource(imageView, placeholderId);
            return;
        }
        Bitmap cached = MEMORY_CACHE.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        showResource(imageView, placeholderId);
        final String key = url;
        final File cacheFile = getCacheFile();
        final int failId = errorId != 0 ? errorId : placeholderId;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                if (cacheFile.exists() || fetch(key, cacheFile)) {
                    bitmap = decode(cacheFile, null);
                    if (bitmap == null) {
                        // A damaged cache file is dropped so the next load fetches it again.
                        cacheFile.delete();
                    } else {
                        MEMORY_CACHE.put(key, bitmap);
                    }
                }
                final Bitmap result = bitmap;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            imageView.setImageBitmap(result);
                        } else {
                            showResource(imageView, failId);
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches the picture into the file cache, unless it is there already, so a later into()
     * shows it.
     */
    public void download() {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final String key = url;
        final File cacheFile = getCacheFile();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (!cacheFile.exists()) {
                    fetch(key, cacheFile);
                }
            }
        });
    }

    private File getCacheFile() {
        return new File(context.getCacheDir(), Md5.MD5(url));
    }

    private static void showResource(ImageView imageView, int resId) {
        if (resId != 0) {
            imageView.setImageResource(resId);
        }
    }

    /**
     * Decodes a file; null when it is not a picture or there is not enough memory.
     */
    private static Bitmap decode(File file, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Downloads url into cacheFile through a temporary file; only an answer that decodes as a
     * picture is kept. Returns true when cacheFile now holds it.
     */
    private static boolean fetch(String url, File cacheFile) {
        File tmpFile = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            File dir = cacheFile.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            tmpFile = File.createTempFile(cacheFile.getName(), ".tmp", dir);
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(tmpFile);
            try {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
            } finally {
                out.close();
                in.close();
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(tmpFile, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return false;
            }
            return tmpFile.renameTo(cacheFile);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (tmpFile != null && tmpFile.exists()) {
                tmpFile.delete();
            }
        }
    }
}
