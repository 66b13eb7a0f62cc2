package com.daldara.game.sdk.view.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.daldara.game.common.download.ApkDownLoadManager;
import com.daldara.game.sdk.SdkManager;

import java.util.Locale;

/**
 * Download links of the SDK web pages. An APK is handed to ApkDownLoadManager, which downloads it
 * on its own thread and then starts the installer; any other file is opened in the browser.
 */
public class BoRanWebViewDownLoadListener implements DownloadListener {

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
    /** what of ApkDownLoadManager's progress messages; the finish message always has what 1. */
    private static final int DOWN_TYPE_PROGRESS = 2;

    private Activity mActivity;
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    public BoRanWebViewDownLoadListener(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onDownloadStart(final String url, String userAgent, final String contentDisposition,
                                final String mimetype, long contentLength) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // ApkDownLoadManager makes a Handler for the looper of the thread that builds it, so it is
        // built on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            startDownload(url, contentDisposition, mimetype);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    startDownload(url, contentDisposition, mimetype);
                }
            });
        }
    }

    private void startDownload(String url, String contentDisposition, String mimetype) {
        String apkName = apkName(url, contentDisposition, mimetype);
        if (apkName == null || !URLUtil.isNetworkUrl(url)) {
            openInBrowser(url);
            return;
        }
        Log.d(SdkManager.DaldaRaSdkTag, "下载APK -> " + url + " 保存为 " + apkName + ".apk");
        ApkDownLoadManager manager = new ApkDownLoadManager(new InstallerContext(mActivity), "", url,
                apkName, DOWN_TYPE_PROGRESS, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Progress (what DOWN_TYPE_PROGRESS) is not shown; the manager starts the
                // installer itself when it sends the finish message.
                if (msg.what == 1) {
                    Log.d(SdkManager.DaldaRaSdkTag, "APK下载完成");
                }
            }
        });
        manager.start();
        Toast.makeText(mActivity, "开始下载，请稍候", Toast.LENGTH_SHORT).show();
    }

    /**
     * The APK's file name without ".apk", or null when the link is not an APK.
     */
    private static String apkName(String url, String contentDisposition, String mimetype) {
        String pathName = Uri.parse(url).getLastPathSegment();
        String guessedName = URLUtil.guessFileName(url, contentDisposition, mimetype);
        String name;
        if (pathName != null && pathName.toLowerCase(Locale.ROOT).endsWith(".apk")) {
            name = pathName;
        } else if (guessedName != null && guessedName.toLowerCase(Locale.ROOT).endsWith(".apk")) {
            name = guessedName;
        } else if (APK_MIME_TYPE.equalsIgnoreCase(mimetype)) {
            name = guessedName != null ? guessedName : "";
        } else {
            return null;
        }
        int dot = name.toLowerCase(Locale.ROOT).lastIndexOf(".apk");
        if (dot >= 0) {
            name = name.substring(0, dot);
        }
        name = name.replaceAll("[^A-Za-z0-9._-]", "_");
        if (name.isEmpty()) {
            name = "download_" + Integer.toHexString(url.hashCode());
        }
        return name;
    }

    private void openInBrowser(String url) {
        try {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.d(SdkManager.DaldaRaSdkTag, "无法打开下载链接 -> " + url);
        }
    }

    /**
     * The context given to ApkDownLoadManager. The manager starts the installer from its download
     * thread with a file:// Uri, which Android 7.0+ refuses with an exception; caught here it
     * costs only the install prompt instead of the app.
     */
    private static class InstallerContext extends ContextWrapper {

        InstallerContext(Activity activity) {
            super(activity);
        }

        @Override
        public void startActivity(final Intent intent) {
            try {
                super.startActivity(intent);
            } catch (RuntimeException e) {
                Log.d(SdkManager.DaldaRaSdkTag, "无法启动安装 -> " + e);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Uri data = intent.getData();
                        Toast.makeText(getBaseContext(), "安装包已下载：" + (data != null ? data.getPath() : ""),
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }
}
