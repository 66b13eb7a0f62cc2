/*
 * Records uncaught exceptions: toWork installs a process-wide default handler that appends a
 * timestamp, the thread name and the stack trace to a file in the app's files directory. It then
 * passes the same exception to the handler that was the default before, kept in previous, so the
 * earlier behaviour still runs after the log is written.
 */
package com.sdk.tysdk.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Keeps uncaught exceptions: writes each one to the app's files/tysdk_crash.log, then hands it to
 * the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String FILE = "tysdk_crash.log";
    private final File file;
    private final Thread.UncaughtExceptionHandler previous;

    private CrashHandler(File file, Thread.UncaughtExceptionHandler previous) {
        this.file = file;
        this.previous = previous;
    }

    public static void toWork(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second toWork call changes nothing when the default is already one of these, so the
        // handler never wraps itself.
        if (current instanceof CrashHandler) {
            return;
        }
        File file = new File(context.getApplicationContext().getFilesDir(), FILE);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(file, current));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // The file is opened in append mode, so each crash adds to it; a failed write is only
        // logged and the chain below still runs.
        try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
            out.println(new Date() + " " + thread.getName());
            e.printStackTrace(out);
        } catch (IOException io) {
            Log.e("CrashHandler", "cannot keep the crash", io);
        }
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
