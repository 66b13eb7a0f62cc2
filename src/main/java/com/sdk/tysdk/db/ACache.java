/*
 * Caches Serializable values under the app's cache directory, one file per key, with the key used
 * directly as the file name. put writes the expiry time in milliseconds and then the object.
 * getAsObject reads both back and deletes the file once it has expired, and clear deletes every
 * file in the folder.
 */
package com.sdk.tysdk.db;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A small file cache in the app's cache folder: each key is one file holding its expiry time and
 * the serialized value.
 */
public class ACache {
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    public static ACache get(Context context) {
        File dir = new File(context.getApplicationContext().getCacheDir(), "ACache");
        dir.mkdirs();
        return new ACache(dir);
    }

    public void put(String key, Serializable value, int saveTimeSeconds) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)))) {
            // The product is computed as a long because of 1000L, so a large saveTimeSeconds
            // cannot overflow an int. For example, 3600 gives now plus 3,600,000 ms.
            out.writeLong(System.currentTimeMillis() + saveTimeSeconds * 1000L);
            out.writeObject(value);
        } catch (IOException e) {
            // A failed write surfaces as an unchecked exception, while a failed read returns null.
            throw new IllegalStateException("cannot cache " + key, e);
        }
    }

    /** The value, or null when there is none or it has expired. */
    public Object getAsObject(String key) {
        File file = new File(dir, key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            if (in.readLong() < System.currentTimeMillis()) {
                file.delete();
                return null;
            }
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // A corrupt or unreadable file, or one whose class cannot be found, reads as a miss
            // but is not deleted.
            return null;
        }
    }

    public void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
