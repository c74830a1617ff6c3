/*
 * Downloads an APK from a URL to a file on a pool thread, reporting progress and the result to a
 * listener through a Handler. It installs the file only when it parses as a package and is signed
 * like the running app. Maker keeps one instance and, on later calls, only replaces the static URL
 * and destination. A listener must be set before GetFile. The worker posts 3003 for progress, 3002
 * for completion, 3004 for an I/O failure and 3005 for a failed close. The handler turns these
 * codes into listener callbacks; on 3002 it checks the file and either starts the install or posts
 * 3006.
 */
package com.norrolor.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.norrolor.helper.Lg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * 用于下载、安装apk的工具类
 * <p>下载过程中有回调</p>
 * <p>下载完成后判断文件格式是否是apk</p>
 */

public class MyApkDownloadInstallUtil {
    private static final String TAG = "MyApkDownloadInstallUtil";
    private static MyApkDownloadInstallUtil instanse;
    /**
     * These are static so that Maker can update them for the single instance. The handler reads
     * destFileName when completion arrives, so a Maker call made during a download changes which
     * file is checked and installed.
     */
    private static String destFileName, urlStr;
    private Context mContext;
    /**
     * The no-argument Handler constructor binds to the constructing thread's Looper. So the first
     * Maker call must run on a thread with a Looper, and every callback is delivered on that
     * thread.
     */
    private MyHandler myHandler;
    protected OnDownLoadListener loadListener;

    private MyApkDownloadInstallUtil(Context context, String urlStr, String destFileName) {
        this.urlStr = urlStr;
        this.destFileName = destFileName;
        this.mContext = context;
        myHandler = new MyHandler(this);
    }

    /**
     * 实例化
     */
    public static MyApkDownloadInstallUtil Maker(Context context, String urlStr, String destFileName) {
        // The context from the first call is kept; context arguments on later calls are ignored.
        if (instanse == null) {
            instanse = new MyApkDownloadInstallUtil(context, urlStr, destFileName);
        } else {
            MyApkDownloadInstallUtil.urlStr = urlStr;
            MyApkDownloadInstallUtil.destFileName = destFileName;
        }
        return instanse;
    }

    public void GetFile() {
        if (loadListener == null) {
            Lg.e(TAG, "没有设置监听事件！");
            return;
        }
        // The runnable receives the current URL and file name as its own copies when the task is
        // submitted.
        MyExecutors.getInstace().submit(new GetFileRunable(urlStr, destFileName));
    }

    /**
     * 判断下载的文件是不是apk格式的文件
     */
    private boolean isApkFile(String apkFile) {
        PackageManager packageManager = mContext.getPackageManager();
        // getPackageArchiveInfo returns null when the file cannot be parsed as a package, so any
        // non-APK download yields false.
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkFile, PackageManager.GET_ACTIVITIES);
        return packageInfo != null;
    }

    /**
     * 判断下载的apk是否与当前应用使用相同的签名
     */
    private boolean hasAppSignature(String apkFile) {
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apkFile, PackageManager.GET_SIGNATURES);
        // An archive with no readable signatures is treated as a mismatch.
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo appInfo = packageManager.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] appSignatures = appInfo.signatures;
            // Arrays.equals compares element by element with Signature.equals, so the same
            // signatures are required in the same order.
            return appSignatures != null && Arrays.equals(appSignatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 安装下载的apk包
     */
    private void installApkPackage(String apkFile) {
        File apkfile = new File(apkFile);
        Uri apkFileUri = Uri.fromFile(apkfile);
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.setDataAndType(apkFileUri, "application/vnd.android.package-archive");
        mContext.getApplicationContext().startActivity(installIntent);
    }


    /**
     * 下载监听
     */
    public void setOnDownLoadListener(OnDownLoadListener listener) {
        this.loadListener = listener;
    }

    private class GetFileRunable implements Runnable {
        /**
         * 文件长度
         */
        private long fileSize = 0;
        /**
         * 已下载文件长度
         */
        private long totleSize = 0;
        private String urlStr;
        private String fileName;
        /**
         * percent is the latest computed value; tempPercent is the last value reported to the
         * handler.
         */
        private int percent = 0, tempPercent = 0;
        private FileOutputStream os = null;
        private InputStream is = null;

        public GetFileRunable(String urlStr, String fileName) {
            this.urlStr = urlStr;
            this.fileName = fileName;
        }

        @Override
        public void run() {
            try {
                URL url = new URL(urlStr);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Connect and read each give up after 15 seconds without progress.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                connection.connect();
                // getContentLength returns -1 when the length is unknown. In that case percent
                // stays 0 and no progress messages are sent.
                this.fileSize = connection.getContentLength();
                Lg.i(TAG, "file size:" + fileSize);
                //从连接中获取数据流
                is = connection.getInputStream();
                String encoder = connection.getHeaderField("Content-Encoding");
                Lg.i(TAG, "getHeaderField:" + encoder);
                //读文件并写入
                os = new FileOutputStream(fileName);
                byte[] tmp = new byte[32 * 1024];
                int readSize = 0;
                // read returns -1 at end of stream, which ends the loop. Each chunk is flushed to
                // the file as soon as it is written.
                while ((readSize = is.read(tmp)) > 0) {
                    os.write(tmp, 0, readSize);
                    os.flush();
                    totleSize += readSize;
                    if (this.fileSize > 0) {
                        // The multiplication is done in long before the cast. Example: 524288 of
                        // 1048576 bytes gives 50.
                        percent = (int) (totleSize * 100 / this.fileSize);
                    }
                    // A message goes out only when the percentage rises, so there are at most
                    // about 100 progress messages whatever the chunk count.
                    if ((percent - tempPercent) > 0) {
                        tempPercent = percent;
                        Message message = Message.obtain();
                        message.what = 3003;
                        message.obj = percent;
                        myHandler.sendMessage(message);
                        Lg.i(TAG, "percent:" + percent);
                    }
                }
                if (totleSize < 0) {
                    totleSize = 0;
                } else {
                    Message message = Message.obtain();
                    message.what = 3002;
                    // The byte count is sent as a Long. The handler reads it back through toString
                    // and Integer.decode.
                    message.obj = totleSize;
                    myHandler.sendMessage(message);
                }


            } catch (IOException e) {
                // Any IOException from opening, connecting, reading or writing maps to 3004. A
                // partly written file stays on disk.
                Message message = Message.obtain();
                message.what = 3004;
                myHandler.sendMessage(message);
            } finally {
                // A failure while closing sends 3005, which can arrive after a 3002 or 3004 has
                // already been sent.
                try {
                    if (os != null) {
                        os.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException ex) {
                    Message message = Message.obtain();
                    message.what = 3005;
                    myHandler.sendMessage(message);
                }
            }
        }
    }

    /**
     * Posts an empty message carrying only the code; a null handler is ignored.
     */
    public static void sendMsg(int what, Handler myHandler) {
        if (myHandler != null) {
            Message message = Message.obtain();
            message.what = what;
            myHandler.sendMessage(message);
        }
    }

    private class MyHandler extends Handler {
        final WeakReference<MyApkDownloadInstallUtil> reference;

        public MyHandler(MyApkDownloadInstallUtil reference) {
            this.reference = new WeakReference<>(reference);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages are acted on only while the weak reference still returns the instance.
            if (reference.get() != null) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 3002:
                        File newFile = new File(destFileName);
                        // The listener hears of completion before the file checks run, so
                        // onDownLoaded fires even when the checks then fail with 3006.
                        loadListener.onDownLoaded(Integer.decode(msg.obj.toString()));
                        if (newFile.exists() && newFile.isFile() && isApkFile(destFileName)
                                && hasAppSignature(destFileName)) {
                            installApkPackage(destFileName);
                        } else {
                            // The 3006 code is posted back to this handler and arrives later as
                            // onDownLoadError(3006).
                            sendMsg(3006, this);
                        }
                        break;
                    case 3003:
                        loadListener.onDownLoading(Integer.decode(msg.obj.toString()));
                        break;
                    case 3004:
                        loadListener.onDownLoadError(3004);
                        break;
                    case 3005:
                        loadListener.onDownLoadError(3005);
                        break;
                    case 3006:
                        loadListener.onDownLoadError(3006);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * onDownLoadError receives 3004, 3005 or 3006.
     */
    public interface OnDownLoadListener {

        /**
         * 下载失败
         */
        void onDownLoadError(int code);

        /**
         * 下载完成
         *
         * @param totleSize 文件大小
         */
        void onDownLoaded(int totleSize);

        /**
         * 下载过程中
         */
        void onDownLoading(int percent);
    }
}
