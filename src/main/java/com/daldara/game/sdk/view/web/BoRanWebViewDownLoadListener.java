package com.daldara.game.sdk.view.web;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.daldara.game.common.download.ApkDownLoadManager;
import com.daldara.game.sdk.SdkManager;

/**
 * Download links of the SDK web pages: ApkDownLoadManager downloads the package on its own thread
 * and then asks Android to install it. The WebView calls this on the main thread, where the
 * manager makes its handler.
 */
public class BoRanWebViewDownLoadListener implements DownloadListener {

    /** what of the manager's progress messages; its finish message has what 1. */
    private static final int DOWN_TYPE_PROGRESS = 2;

    private Activity mActivity;

    public BoRanWebViewDownLoadListener(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                String mimetype, long contentLength) {
        String apkName = URLUtil.guessFileName(url, contentDisposition, mimetype).replaceFirst("\\.apk$", "");
        new ApkDownLoadManager(mActivity, "", url, apkName, DOWN_TYPE_PROGRESS, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.d(SdkManager.DaldaRaSdkTag, msg.what == 1 ? "下载完成" : "下载进度 " + msg.arg2 + "%");
            }
        }).start();
        Toast.makeText(mActivity, "开始下载，请稍候", Toast.LENGTH_SHORT).show();
    }
}
