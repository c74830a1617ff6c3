/*
 * Downloads an app package from the "downloadUrl" extra and reports on it in one notification with
 * the fixed id 100. On start it builds that notification and deletes any earlier package at the
 * fixed cache path. It then hands the URL and path to the download helper, with this service as
 * the listener. The callbacks reuse the same builder to show a percentage while downloading, a
 * tap-to-install intent when done, or an error text for known codes. notificationManager, mBuilder
 * and apkFileName are set only when a non-null intent arrives, so the callbacks and onDestroy
 * depend on such a start having happened.
 */
package com.norrolor.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.norrolor.R;
import com.norrolor.helper.FileHelper;
import com.norrolor.helper.Lg;
import com.norrolor.widget.MyApkDownloadInstallUtil;
import com.norrolor.widget.SysApp;
import com.norrolor.widget.UpdateVersions;
import com.ralsanix.ComBase;
import com.ralsanix.Tt;

import java.io.File;

public class UpdateService extends Service implements MyApkDownloadInstallUtil.OnDownLoadListener
{
    private static String TAG = UpdateService.class.getSimpleName();
    private NotificationManager notificationManager;// 通知管理
    private NotificationCompat.Builder mBuilder;
    private String apkFileName;
    private PendingIntent pendingIntent;
    protected static final int NotificationID = 100;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // A null intent skips all setup, leaving the notification fields and the file name unset.
        if (intent != null) {
            String downloadUrl = intent.getStringExtra("downloadUrl");

            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // The app's own launch intent is later used as the full-screen intent on error;
            // SINGLE_TOP reuses the activity if it is already on top.
            Intent completingIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());

            completingIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // The string resource id serves as the request code, and FLAG_UPDATE_CURRENT replaces
            // the extras of a matching existing PendingIntent.
            pendingIntent = PendingIntent.getActivity(this, R.string.app_name, completingIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setContentTitle(getString(R.string.update_app))
                    .setContentText("0%")
                    .setSmallIcon(R.mipmap.ic_icon_small)
                    .setLargeIcon(BitmapFactory.decodeResource(SysApp.context.getResources(), R.mipmap.ic_garrotia))
                    .setColor(Color.TRANSPARENT)
                    .setAutoCancel(false);
            Notification notification = mBuilder.build();

            // Cancelling first clears any notification left with this id before the new one is
            // posted.
            notificationManager.cancel(NotificationID);
            notificationManager.notify(NotificationID, notification);

            // A single fixed path means each download replaces the previously cached package.
            File saveApkFile = new File(FileHelper.getExternalSdCardPath() + "/hnn/dataCache/app.apk");
            apkFileName = saveApkFile.getAbsolutePath();
            // Creates the cache directory before the helper writes into it.
            saveApkFile.getParentFile().mkdirs();
            if (saveApkFile.exists()) {
                saveApkFile.delete();
                Lg.i(TAG, "老应用包已删除");
            }
            MyApkDownloadInstallUtil MyApkDownloadInstallUtilInstance = MyApkDownloadInstallUtil.Maker(getApplication(), downloadUrl, apkFileName);

            MyApkDownloadInstallUtilInstance.setOnDownLoadListener(UpdateService.this);
            // Starts the download; progress and results arrive through the listener methods below.
            MyApkDownloadInstallUtilInstance.GetFile();

        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDownLoading(int downloadProgress) {
        // Progress is shown as plain percent text, e.g. 42 becomes "42%".
        mBuilder.setContentText(downloadProgress + "%");
        notificationManager.notify(NotificationID, mBuilder.build());
    }

    @Override
    public void onDownLoaded(int fileSize) {
        // Plays the default sound when the download completes.
        mBuilder.setDefaults(Notification.DEFAULT_SOUND);
        mBuilder.setContentText(getResources().getString((R.string.EndDownload)));
        File file = new File(apkFileName);

        // A file URI typed as a package archive makes the notification tap open the installer.
        Uri uri = Uri.fromFile(file);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");

        // This local PendingIntent shadows the field, so the error path still uses the app launch
        // intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(SysApp.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(pendingIntent);
        notificationManager.notify(NotificationID, mBuilder.build());

    }

    @Override
    public void onDownLoadError(int code) {
        // The shared downloading flag is cleared on every error code.
        UpdateVersions.DOWNLOADING = false;
        String errorString = "";
        Lg.e(TAG, "on DownLoad error code:" + code);
        // 3004 and 3006 are download failures with different toasts, 3005 is an install error and
        // 3007 is a network failure; any other code leaves the text empty but still updates the
        // notification.
        switch (code) {
            case 3004:
                //下载失败
                errorString = getResources().getString(R.string.download_fail);
                Tt.show(getApplication(), getResources().getString(R.string.DownloadException));
                break;
            case 3006:
                //下载失败
                errorString = getResources().getString(R.string.download_fail);
                Tt.show(getApplication(), getResources().getString(R.string.IllegalApk));
                break;
            case 3005:
                //安装错误
                errorString = getResources().getString(R.string.InstallException);
                Tt.show(getApplication(), getResources().getString(R.string.InstallException));
                break;
            case 3007:
                //网络连接失败
                errorString = getResources().getString(ComBase.NET_FAIL_REMIND_RES);
                Tt.show(getApplication(), getResources().getString(ComBase.NET_FAIL_REMIND_RES));
                break;
            default:
                break;
        }
        // The title changes to the hint string, and the app launch intent is attached as a
        // non-high-priority full-screen intent.
        mBuilder.setContentTitle(getString(R.string.Hint)).setDefaults(Notification.DEFAULT_SOUND).setFullScreenIntent(pendingIntent, false).setContentText(errorString);

        notificationManager.notify(NotificationID, mBuilder.build());
    }


    @Override
    public void onDestroy() {
        // Removes the progress or result notification when the service is destroyed.
        notificationManager.cancel(NotificationID);
        super.onDestroy();
    }

}
