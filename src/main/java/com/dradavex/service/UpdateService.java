/*
 * Downloads a new APK, shows its progress in one notification and offers the file for
 * installation. A start intent carrying "downloadUrl" sets up the notification and an intent back
 * to the app, deletes any older hn.apk in the file cache, then starts MyApkDownloadInstallUtil
 * with this service as its listener. The listener callbacks update the same notification with the
 * percent, the finished state or an error message. Before the install intent is offered, the
 * downloaded file's signing certificates must equal those of the installed app; otherwise the file
 * is deleted and reported as error 3006.
 */
package com.dradavex.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.dradavex.R;
import com.dradavex.helper.Lg;
import com.dradavex.widget.FileCache;
import com.dradavex.widget.MyApkDownloadInstallUtil;
import com.dradavex.widget.SysApp;
import com.dradavex.widget.UpdateVersions;
import com.ralsanix.ComBase;
import com.ralsanix.Tt;

import java.io.File;
import java.util.Arrays;

public class UpdateService extends Service implements MyApkDownloadInstallUtil.OnDownLoadListener {
    private static String TAG = UpdateService.class.getSimpleName();
    private NotificationManager notificationManager;
    private PendingIntent pendingIntent;
    private NotificationCompat.Builder mBuilder;
    private String apkFileName;

    /**
     * One id is used for every update, so progress, completion and error replace one another in a
     * single notification.
     */
    protected static final int NotificationID = 100;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With a null intent nothing is set up and no download starts.
        if (intent != null) {
            String downLoadUrl = intent.getStringExtra("downloadUrl");
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Intent is = getPackageManager().getLaunchIntentForPackage(getPackageName());
            is.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The launch intent goes back to the app; it is used later as the full-screen intent
            // of the error notification.
            pendingIntent = PendingIntent.getActivity(this, R.string.app_name, is, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setContentTitle(getString(R.string.update_app))
                    .setContentText("0%")
                    .setSmallIcon(R.mipmap.ic_icon_small)
                    .setLargeIcon(BitmapFactory.decodeResource(SysApp.context.getResources(), R.mipmap.ic_garrotia)) /*设置通知右侧大图标*/
                    .setColor(Color.TRANSPARENT) // 设置通知颜色
                    .setAutoCancel(false);
            Notification notify = mBuilder.build();
            // Cancelling first clears a notification left by an earlier download before the fresh
            // "0%" one is shown.
            notificationManager.cancel(NotificationID);
            notificationManager.notify(NotificationID, notify);

            // The download always goes to the same cache file, so an old copy is deleted first to
            // keep it from being taken as the new one.
            File apk = FileCache.Maker(this.getApplication()).getFile("hn.apk");
            apkFileName = apk.getAbsolutePath();
            if (apk.exists()) {
                apk.delete();
                Lg.i(TAG, "老应用包已删除");
            }
            MyApkDownloadInstallUtil load = MyApkDownloadInstallUtil.Maker(getApplication(), downLoadUrl, apkFileName);
            load.setOnDownLoadListener(this);
            load.GetFile();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /* (non-Javadoc)
    * @see com.dradavex.widget.MyApkDownloadInstallUtil.OnDownLoadListener#onDownLoading(int)
    */
    @Override
    public void onDownLoading(int percent) {
        // Rebuilding and notifying with the same id updates the text in place, e.g. 37 becomes
        // "37%".
        this.mBuilder.setContentText(percent + "%");
        this.notificationManager.notify(this.NotificationID, this.mBuilder.build());
    }

    /* (non-Javadoc)
     * @see com.dradavex.widget.MyApkDownloadInstallUtil.OnDownLoadListener#onDownLoaded(int)
     */
    @Override
    public void onDownLoaded(int actionCode) {
        File file = new File(this.apkFileName);
        // A file that cannot be parsed or is signed with other keys is never offered for install.
        if (!hasSameSignatures(file)) {
            Lg.e(TAG, "downloaded apk signature does not match the installed app");
            file.delete();
            onDownLoadError(3006);
            return;
        }

        // The builder is reused, so the title and icons set in onStartCommand stay; DEFAULT_SOUND
        // makes this update play a sound.
        this.mBuilder.setDefaults(Notification.DEFAULT_SOUND).setContentText(
                this.getResources().getString(R.string.EndDownload));
        Uri data = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        // Tapping the notification opens the installer for the downloaded file;
        // FLAG_UPDATE_CURRENT replaces the data of an earlier pending intent with request code 0.
        PendingIntent pendingIntentOpen = PendingIntent.getActivity(SysApp.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntentOpen);

        this.notificationManager.notify(this.NotificationID, this.mBuilder.build());
    }

    /* (non-Javadoc)
     * @see com.dradavex.widget.MyApkDownloadInstallUtil.OnDownLoadListener#onDownLoadError(int)
     */
    @Override
    public void onDownLoadError(int errorCode) {
        // Clears the shared downloading flag so another update can be started.
        UpdateVersions.DOWNLOADING = false;
        String str = "";
        Lg.e(TAG, "on DownLoad error code:" + errorCode);
        switch (errorCode) {
            case 3004:
                str = this.getResources().getString(R.string.download_fail);
                Tt.show(this.getApplication(), this.getResources().getString(R.string.DownloadException));
                break;
            case 3005:
                str = this.getResources().getString(R.string.InstallException);
                Tt.show(this.getApplication(), this.getResources().getString(R.string.InstallException));
                break;
            case 3006:
                str = this.getResources().getString(R.string.download_fail);
                Tt.show(this.getApplication(), this.getResources().getString(R.string.IllegalApk));
                break;
            case 3007:
                str = this.getResources().getString(ComBase.NET_FAIL_REMIND_RES);
                Tt.show(this.getApplication(), this.getResources().getString(ComBase.NET_FAIL_REMIND_RES));
                break;
            // An unknown code leaves the text empty and shows no toast, but the notification still
            // switches to the hint title.
            default:
                break;
        }
        mBuilder.setContentTitle(getString(R.string.Hint))
                .setDefaults(Notification.DEFAULT_SOUND)
                .setFullScreenIntent(pendingIntent, false)
                .setContentText(str);
        this.notificationManager.notify(this.NotificationID, this.mBuilder.build());
    }

    /**
     * Both the archive and the installed package are read with GET_SIGNATURES; false is returned
     * when either has no usable signature data.
     */
    private boolean hasSameSignatures(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the certificates one by one in order, e.g. one identical
            // certificate on each side gives true, and any different certificate or count gives
            // false.
            return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }



    @Override
    public void onDestroy() {
        // the manager is only set up when the service was started with an intent
        if (notificationManager != null) {
            notificationManager.cancel(NotificationID);
        }
        super.onDestroy();
    }

}
