/*
 * Checks the installed version against the server. checkVersion sends a GET for appversion/<stored
 * AppVersion or "2"> through HttpUtil, with this object as callback and event code 726. onSuccess
 * passes that code to onCompareVersionUpdate, which parses the JSON, compares appVersion with the
 * installed versionName through hasNewVersions, and either shows a toast or shows an upgrade
 * dialog whose positive button starts UpdateService with appUrl. The static remind lets the dialog
 * show once until checkVersionProactive resets it, and the static DOWNLOADING blocks a second
 * service start.
 */
package com.dradavex.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.dradavex.R;
import com.dradavex.helper.ErrorHelper;
import com.dradavex.helper.JsonHelper;
import com.dradavex.helper.Lg;
import com.dradavex.http.HttpUtil;
import com.dradavex.service.UpdateService;
import com.ralsanix.Tt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * APP升级
 *
 */
public class UpdateVersions implements HttpUtil.OnHttpCallback {

    private String versionInfo;// 当前APP的版本信息
    private int versionCode; // 当前APP的版本号
    /**
     * Controls the "already newest" toast; checkVersionWithoutShowToast clears it for this
     * instance.
     */
    private boolean showNewToast = true;
    private Context mContext;
    private static final String TAG = "UpdateVersions";
    private boolean flag;

    private static UpdateVersions instance;

    /**
     * Static and shared by every instance; set to false once the dialog is shown, and set back to
     * true only by checkVersionProactive.
     */
    private static boolean remind = true;

    /**
     * Set to true when UpdateService is started; nothing in this class sets it back.
     */
    public static boolean DOWNLOADING = false;

    private UpdateVersions(Context context, boolean flag) {
        this.mContext = context;
        this.flag = flag;
        initialize();
    }

    private UpdateVersions(Context context) {
        this.mContext = context;
        this.flag = true;
        initialize();
    }

    /**
     * Builds a new object on each call, so showNewToast starts at true each time while remind and
     * DOWNLOADING carry over.
     */
    public static UpdateVersions getI(Context context) {
        return new UpdateVersions(context);
    }

    private void initialize() {
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo packInfo;
        try {
            // If the lookup fails, versionInfo stays null; hasNewVersions then returns false and
            // no dialog can appear.
            packInfo = packageManager.getPackageInfo(mContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            this.versionInfo = packInfo.versionName;
            this.versionCode = packInfo.versionCode;
            Log.i(TAG, "current APP version:" + versionInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 检测版本
     */
    public void checkVersion() {
        HttpUtil util = HttpUtil.getI();
        // Makes this object receive onSuccess and onError for the request below.
        util.setEntireCallback(this);
        final String appUpdateVersion = MySampleDate.get().getStringValue("AppVersion");
        // A stored "5" requests appversion/5, and a missing or empty value requests appversion/2.
        // 726 is the event code that onSuccess matches.
        util.Get("appversion/" + (null == appUpdateVersion || appUpdateVersion.isEmpty() ? "2" : appUpdateVersion), null, 726);
    }

    public void checkVersionWithoutShowToast() {
        this.showNewToast = false;
        checkVersion();
    }

    public void checkVersionProactive() {
        // Clearing the shared flag lets the upgrade dialog show again even if an earlier check
        // already showed it.
        UpdateVersions.remind = true;
        checkVersion();
    }

    @Override
    public void onSuccess(int code, String result, int eventCode) {
        Lg.i(TAG, "on success result :" + result);
        // Only event code 726 is handled; other codes are ignored.
        switch (eventCode) {
            case 726:
                onCompareVersionUpdate(result);
                break;
        }
    }

    @Override
    public void onError(int code, String result, int eventCode) {
        Lg.e(TAG, "on error code:" + code);
        Lg.e(TAG, "on error result :" + result);
        Lg.e(TAG, "on error event Code :" + eventCode);
        ErrorHelper.getE(mContext).showError(code, result, eventCode);
    }

    private void onCompareVersionUpdate(String result) {
        HashMap<String, String> map = JsonHelper.transHashMap(result);
        // An empty body, or a null from transHashMap, always shows the no-version toast, even when
        // showNewToast is false.
        if (result.isEmpty() || map == null) {
            // 服务器上还没有APP版本信息
            Tt.show(mContext, mContext.getString(R.string.ServerNoNewVersion));
            return;
        }
        final String newVersion = (String) map.get("appVersion");
        String downloadUrl = (String) map.get("appUrl");
        Log.i(TAG, "obtain new version:" + newVersion);
        Log.i(TAG, "obtain downloadUrl:" + downloadUrl);
        Lg.i(TAG, "has new versions :" + hasNewVersions(versionInfo, newVersion));
        // When the server version is not newer and showNewToast is false, this falls through, and
        // the check below is also false, so nothing is shown.
        if (!hasNewVersions(versionInfo, newVersion) && showNewToast) {
            Tt.show(mContext, mContext.getString(R.string.AlreadyHighestVersion));
            return;
        }
        if (hasNewVersions(versionInfo, newVersion)) {
            if (remind) {
                remind = false;
                AlertDialog.Builder versionDialog = new AlertDialog.Builder(mContext);
                versionDialog.setTitle(mContext.getString(R.string.Hint));
                versionDialog.setMessage(mContext.getString(R.string.whetherOrNotToUpgrade));
                versionDialog.setPositiveButton(mContext.getString(R.string.Sys_Yes), new PositigveClickListener(downloadUrl));
                versionDialog.setNegativeButton(mContext.getString(R.string.sys_next_time_going), new NegativeClickListener());
                versionDialog.show();
            }
        }
    }

    /**
     * 判断服务器版本是否高于当前运行的版本
     */
    public static boolean hasNewVersions(String versionOld, String versionNew) {
        // A missing version on either side counts as no update.
        if (TextUtils.isEmpty(versionOld) || TextUtils.isEmpty(versionNew)) {
            return false;
        }
        List<Integer> cur_versions = parseVersion(versionOld);
        List<Integer> new_versions = parseVersion(versionNew);
        Lg.i(TAG, "current versions :" + cur_versions.toString());
        Lg.i(TAG, "new     versions :" + new_versions.toString());
        // Parts are compared pairwise up to the shorter list; on a tie the longer new version is
        // newer. New 1.10 against current 1.9 counts as newer (10 > 9), and so does new 1.2.1
        // against current 1.2.
        for (int n = 0; n < cur_versions.size() && n < new_versions.size(); n++) {
            if (new_versions.get(n) > cur_versions.get(n)) {
                return true; // 服务器版本更新
            }
            if (new_versions.get(n) < cur_versions.get(n)) {
                return false; // 当前版本更新
            }
        }
        return new_versions.size() > cur_versions.size();
    }

    /**
     * Collects each run of digits as an integer, so "1.2.3-beta4" gives [1, 2, 3, 4]; a run too
     * large for an int makes Integer.valueOf throw NumberFormatException.
     */
    private static List<Integer> parseVersion(String versions) {
        List<Integer> cur_versions = new ArrayList<Integer>();
        Pattern p = Pattern.compile("\\d+");
        Matcher m = p.matcher(versions);
        while (m.find()) {
            cur_versions.add(Integer.valueOf(m.group()));
        }
        return cur_versions;
    }

    private class PositigveClickListener implements DialogInterface.OnClickListener {
        private String downloadUrl;

        public PositigveClickListener(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Stops a second tap, or a later dialog, from starting UpdateService again in this
            // process.
            if (!DOWNLOADING) {
                Intent serviceIntent = new Intent(mContext, UpdateService.class);
                serviceIntent.putExtra("downloadUrl", downloadUrl);
                mContext.startService(serviceIntent);
                DOWNLOADING = true;
            }
            dialog.dismiss();
        }
    }

    /**
     * Only dismisses; remind is already false, so the dialog stays hidden until
     * checkVersionProactive runs.
     */
    private class NegativeClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

}
