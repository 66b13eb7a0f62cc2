/*
 * Downloads an APK over HTTP into a ".tmp" file under the SD card's "apk/" directory. It can
 * resume from a byte offset kept through DownLoadDAO, and when done it renames the file to ".apk"
 * and opens the system installer. start() runs init(), startTask() and down() in that order on a
 * new thread. init() opens the connection and either records a new entry with the content length
 * or loads the saved offset and sends a Range header. startTask() starts a Timer whose DownTask
 * reads the shared byte counters and posts speed and percent to the caller's Handler, while down()
 * streams bytes into the temp file. The state field is shared across threads: pause() or reset()
 * called from outside make the read loop save its offset and stop.
 */
package com.daldara.game.common.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.daldara.game.common.util.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class ApkDownLoadManager {

    /** 初始化状态 ～正在下载 ～暂停 ～下载完毕 */
    private static final int INIT = 1, DOWNLOADING = 2, PAUSE = 3, FINISH = 4;
    /**
     * A download lives at saveFilePath + apkName + TMP until finished and is then renamed to the
     * APK suffix; if that .apk file already exists, down() skips downloading entirely.
     */
    private static String TMP = ".tmp", APK = ".apk";
    private String saveFilePath, iconUrl, urlString, apkName;
    private int state = INIT;
    /**
     * DownTask turns this into KB per tick and zeroes it, e.g. 512000 bytes since the last tick
     * gives a speed of 500.
     */
    private int downloadSize = 0;    // 上次统计速度后下载的字节数
    private int beforedownload_all_size;    // 已下载的总大小
    private int apkSize; // APK包的长度，单位是字节
    private Context context;
    /**
     * Used as message.what for progress messages, while the finish message always uses what = 1.
     */
    public int downType;
    private Handler downloadHandler;
    private HttpURLConnection connection;
    private InputStream inputStream;
    private ThreadInfo threadinfo;
    private DownLoadDAO downLoadApkDAO;
    private Timer timer; //开始下载速度的定时器
    private int downloadSpeed = 0;//下载的速度
    private int downloadPercent = 0; //已下载的百分比
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the manager, so
     * the toast for what == 1 (sent by freeSdCardSize) shows on that thread.
     */
    private Handler mmHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Toast.makeText(context, "SD存储卡空间不足", Toast.LENGTH_SHORT).show();
            }
        };
    };

    public ApkDownLoadManager() {
    }

    /**
     * Only sets fields and creates the "apk/" directory if missing; no network work happens until
     * start().
     */
    public ApkDownLoadManager(Context context, String iconUrl, String urlString,
                              String apkName, int downType, Handler downloadHandler) {
        this.urlString = urlString;
        this.iconUrl = iconUrl;
        this.apkName = apkName;
        downLoadApkDAO = new DownLoadDAOImpl(context);
        saveFilePath = CommonUtils.getInstance().getSDPath() + "/apk/";
        // 创建目录
        File saveFileDir = new File(saveFilePath);
        if (!saveFileDir.exists()) {
            saveFileDir.mkdirs();
        }
        this.context = context;
        this.downType = downType;
        this.downloadHandler = downloadHandler;

    }

    // 删除根据下载地址的下载任务
    public static void delete(Context context, String path, String apkName) {
        DownLoadDAO downLoadApkDAO = new DownLoadDAOImpl(context);
        downLoadApkDAO.delete(path);
        try {
            String filePath = CommonUtils.getInstance().getSDPath()
                    + "/apk/" + apkName + TMP;
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the timer unconditionally, so startTask() must have run first. It then renames .tmp
     * to .apk and posts what = 1 with arg2 = 100 and obj {url, size, size, name}.
     */
    private void downFinished() {
        timer.cancel();
        state = ApkDownLoadManager.FINISH;
        File file2 = new File(saveFilePath + apkName + TMP);
        file2.renameTo(new File(saveFilePath + apkName + APK));
        Message message = downloadHandler.obtainMessage();
        message.arg1 = 0;
        message.arg2 = 100;
        message.what = 1;
        message.obj = new Object[]{urlString, apkSize, apkSize, apkName};
        downloadHandler.sendMessage(message);
        // The record is marked finished and then removed, so a later init() for the same URL
        // treats it as a first download.
        downLoadApkDAO.updateInfo(0, beforedownload_all_size, 1, urlString);
        downLoadApkDAO.delete(urlString);
        //通知安装
        notifyInstalled();

    }


    /**
     * 初始化文件信息，初始化本地资源notify
     */
    private synchronized void init() {
        try {
            connection = null;
            beforedownload_all_size = 0;
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            // Connect and read each time out after 5 seconds.
            connection.setConnectTimeout(5 * 1000);
            connection.setReadTimeout(5 * 1000);
            // 如果是第一次或者当前缺失批量下载配置文件，则获取连接的内容长度，即APK长度
            if (isFirstDownload()) {
                // getContentLength() can be -1 when the server sends no length; that value is
                // stored as apkSize and handled in the read loop.
                apkSize = connection.getContentLength();
                threadinfo = new ThreadInfoImpl(iconUrl, urlString, 0, 0, apkSize,
                        0, 0, apkName, apkSize);
                threadinfo.setDownLoadManager(this);
                downLoadApkDAO.saveApkInfo(threadinfo);
                mmHandler.sendEmptyMessage(0);
            } else {
                // 之前有下载地址，及其地址下的配置信息，先拿到，让程序继续批量下载
                threadinfo = downLoadApkDAO.getThreadInfos(urlString);
                apkSize = threadinfo.getSize();
                // 从数据库中取出之前已下载的大小，并设置Range从该位置继续下载
                beforedownload_all_size = threadinfo.getBeforedownload_size();
                // Resumes from the saved offset, e.g. offset 1000 of a 5000-byte file sends
                // "bytes=1000-5000".
                connection.setRequestProperty("Range", "bytes="
                        + beforedownload_all_size + "-" + apkSize);
            }
            // Creates the empty temp file once so down() can open it and seek into it.
            File tmpFile = new File(saveFilePath + apkName + TMP);
            if (!tmpFile.exists()) {
                tmpFile.createNewFile();
                RandomAccessFile myRandomAccessFile = new BufferedRandomAccessFile(
                        tmpFile, "rwd");
                myRandomAccessFile.close();
            }
        } catch (IOException e) {
            // Any IOException stops the progress timer; only an exception whose text names a
            // connect timeout triggers a disconnect and a full retry of init().
            if (timer != null) {
                timer.cancel();
            }
            String info = e.toString();
            if (info.contains("org.apache.http.conn.ConnectTimeoutException")) {
                connection.disconnect();
                init();
            }
            e.printStackTrace();
        }
    }

    // 检查是否可以下载文件
    private boolean freeSdCardSize(int downFileSize) {
        boolean flag = false;// 设置空间不够
        String sdStatus = Environment.getExternalStorageState();
        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            StatFs sf = new StatFs(Environment.getExternalStorageDirectory()
                    .getPath());
            // 获取单个数据块的大小(Byte)
            long blockSize = sf.getBlockSize();
            // 空闲的数据块的数量
            long freeBlocks = sf.getAvailableBlocks();
            // SD卡空闲大小，单位Byte
            double freeSpace = (double) freeBlocks * blockSize;
            if (freeSpace >= downFileSize) {
                flag = true;
            } else {
                mmHandler.sendEmptyMessage(1);
            }
        }
        return flag;
    }

    //判断是否为首次下载该地址
    private boolean isFirstDownload() {
        return downLoadApkDAO.hasNoApkInfo(urlString);
    }

    // 创建文件
    public void createFile(int filesize) {
        File apkFile = new File(saveFilePath + apkName);
        if (!apkFile.exists()) {
            try {
                apkFile.createNewFile();
                RandomAccessFile raf = new RandomAccessFile(apkFile, "rwd");
                raf.setLength(filesize);
                raf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 下载apk
    public void down(String fileName) {
        // Compares free space against the whole package size, not the remaining bytes; when
        // apkSize is -1 the check always passes.
        if (!freeSdCardSize(apkSize)) {
            return;
        }
        // An already finished .apk skips the download: the timer is stopped, the record and temp
        // file are dropped, and the installer opens.
        File apkFile = new File(saveFilePath + apkName + APK);
        if (apkFile.exists()) {
            if (timer != null) {
                timer.cancel();
            }
            delete(context, urlString, apkName);
            notifyInstalled();
            return;
        }
        // Refuses a second concurrent run while DOWNLOADING; if init() failed to set threadinfo,
        // state is left unchanged.
        if (this.threadinfo != null) {
            if (state == DOWNLOADING) {
                return;
            } else {
                state = DOWNLOADING;
            }
        }
        int len = 0;
        RandomAccessFile tmpFile = null;
        this.inputStream = null;
        boolean isfinished=true;
        try {
            //打开输入流
            inputStream = connection.getInputStream();
            //创建临时文件
            tmpFile = new RandomAccessFile(saveFilePath + apkName + TMP, "rwd");
            // Seeking to the saved offset makes resumed bytes follow the part already on disk.
            tmpFile.seek(beforedownload_all_size);// 找到下载的文件要保存的地方
            byte[] buffer = new byte[1024 * 50];
            while ((len = inputStream.read(buffer)) != -1) {
                // When the size is known, this stops once the offset reaches apkSize; the check
                // runs before each chunk is written.
                if(apkSize > 0 && beforedownload_all_size >= apkSize) break; // 无长度（-1）时读到流结束
                tmpFile.write(buffer, 0, len); // 写入相关文件中(临时文件)
                downloadSize += len; // 统计当前下载大小，用于统计实时下载速度
                System.out.println("==downloadSize======"+downloadSize);
                beforedownload_all_size += len;// 记录该文件已下载的总大小
                // A pause or reset stores the offset with finished flag 0 and leaves the loop with
                // isfinished false, so the temp file stays for a later resume.
                if (state == PAUSE || state == INIT) {
                    //更新数据库的下载信息时,请注意beforedownload_all_size是否成功设值到数据库中
                    downLoadApkDAO.updateInfo(0, beforedownload_all_size, 0, urlString);
                    isfinished=false;
                    break;
                }
            }
            if (isfinished) {
                downFinished();
            }
        } catch (IOException e) {
            //  更新数据库的下载信息时,请注意beforedownload_all_size是否成功设值到数据库中
            downLoadApkDAO.updateInfo(0, beforedownload_all_size, 0, urlString);
            timer.cancel();
            state = PAUSE; // 下载中断，可再次start()续传
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (tmpFile != null) {
                    tmpFile.close();
                }
                // The connection is dropped on every exit, and each start() opens a fresh one
                // through init().
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    // 获取下载速度
    public int getDownSpeed() {
        return downloadSpeed;
    }

    // 获取当前的下载百分比
    public int getDownloadPercent() {
        return downloadPercent;
    }


    // 用于判断文件是否正在下载
    public boolean isDownloading() {
        return state == DOWNLOADING ? true : false;
    }

    // 用于判断文件是否正在暂停
    public boolean isPause() {
        return state == PAUSE ? true : false;
    }

    // 通知安装APK
    public void notifyInstalled() {
        String path = saveFilePath + apkName + ".apk";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Android 7.0+ refuses a file:// Uri in an Intent (FileUriExposedException); there the
        // package goes out as content:// through the FileProvider of the manifest.
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path))
                : Uri.parse("file://" + path);
        intent.setDataAndType(uri,
                "application/vnd.android.package-archive");
        // The installer needs read permission on the content Uri produced on Android 7.0 and
        // later.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    // 暂停
    public void pause() {
        // Requires the timer to exist. The read loop only notices PAUSE after its next chunk, and
        // saves the offset then.
        timer.cancel();
        state = PAUSE;
    }

    // 重置
    public void reset() {
        // INIT also makes the read loop save its offset and stop, the same way PAUSE does.
        state = INIT;
    }

    /**
     * The order matters: init() sets connection, apkSize and the offset that both DownTask and
     * down() read.
     */
    public void start() {
        new Thread() {
            public void run() {
                init();
                startTask();
                down(urlString);
            }
        }.start();
    }

    //定时任务
    private class DownTask extends TimerTask {
        public void run() {
            if (state != PAUSE && state != FINISH) {
                downloadSpeed = (downloadSize) / 1024;
                long percent = beforedownload_all_size * 100L;
                downloadPercent = (int) (percent / apkSize);
                downloadSize = 0;
                Message message = downloadHandler.obtainMessage();
                message.arg1 = downloadSpeed;
                message.arg2 = downloadPercent;
                message.what = downType;
                message.obj = new Object[]{urlString, beforedownload_all_size,
                        apkSize, apkName};
                if (downloadPercent != 100) {
                    downloadHandler.sendMessage(message);
                }
            }
        }
    }

    // 启动一个定时器，实时获取下载速度，根据下载大小/每秒
    public void startTask() {
        // Each call makes a new Timer whose first tick comes after 1000 ms and then every 1100 ms,
        // so the speed is KB per about 1.1 s.
        timer = new Timer();
        timer.schedule(new DownTask(), 1000L, 1100L);
    }
}
