/*
 * Checks the server for a newer app version and offers to download it. Each getI call builds a new
 * instance that reads the installed versionName. checkVersion registers that instance as
 * HttpUtil's callback and sends a GET for appversion/ plus the stored AppVersion. The reply,
 * tagged with event 726, is parsed into a map, and its appVersion is compared part by part with
 * the installed one. A newer version opens a dialog whose confirm button starts UpdateService with
 * appUrl. The static remind and DOWNLOADING flags are shared by all instances, so the prompt and
 * the download start at most once until they are reset.
 */
package com.norrolor.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.norrolor.R;
import com.norrolor.helper.ErrorHelper;
import com.norrolor.helper.JsonHelper;
import com.norrolor.helper.Lg;
import com.norrolor.http.HttpUtil;
import com.norrolor.service.UpdateService;
import com.ralsanix.Tt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateVersions implements HttpUtil.OnHttpCallback {
    private static UpdateVersions instance;
    private Context mContext;
    private static final String TAG = "UpdateVersions";
    private String versionInfo;
    private int versionCode;
    private boolean flag;
    /**
     * Static, so after any instance shows the upgrade dialog no later instance shows it again
     * until checkVersionProactive sets it back to true.
     */
    private static boolean remind = true;
    /**
     * Per instance and cleared only by checkVersionWithoutShowToast; when false, the
     * already-latest toast is not shown.
     */
    private boolean showNewToast = true;
    /**
     * Set when the download service is started and not cleared in this class, so later confirm
     * presses in this process start nothing.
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
     * Returns a new object on every call, so showNewToast starts true each time while remind stays
     * shared.
     */
    public static UpdateVersions getI(Context context) {
        return new UpdateVersions(context);
    }

    /**
     * If the package lookup throws, versionInfo stays null and hasNewVersions returns false, so no
     * upgrade is offered.
     */
    private void initialize() {
        PackageManager manager = mContext.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(mContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionInfo = info.versionName;
            versionCode = info.versionCode;
            Log.i(TAG, "current APP version:" + versionInfo);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Replies come back to onSuccess or onError of this object. With nothing stored, the path
     * becomes appversion/2, and event code 726 routes the reply to onCompareVersionUpdate.
     */
    public void checkVersion() {
        HttpUtil httpUtil = HttpUtil.getI();
        httpUtil.setEntireCallback(this);
        String appVer = MySampleDate.get().getStringValue("AppVersion");
        if (appVer == null || appVer.isEmpty())
            appVer = "2"; //default
        httpUtil.Get("appversion/" + appVer, null, 726);
    }

    public void checkVersionWithoutShowToast() {
        showNewToast = false;
        checkVersion();
    }

    public void checkVersionProactive() {
        remind = true;
        checkVersion();
    }

    public void onSuccess(int statusCode, String responseBody, int event) {
        Lg.i(TAG, "on success result :" + responseBody);
        switch (event) {
            case 726:
                onCompareVersionUpdate(responseBody);
                break;
        }
    }

    public void onError(int code, String result, int eventCode) {
        Lg.e(TAG, "on error code:" + code);
        Lg.e(TAG, "on error result :" + result);
        Lg.e(TAG, "on error event Code :" + eventCode);
        ErrorHelper.getE(mContext).showError(code, result, eventCode);
    }

    /**
     * An empty body or a null map shows the no-new-version message even when showNewToast is
     * false.
     */
    private void onCompareVersionUpdate(String response) {
        HashMap<String, String> map = JsonHelper.transHashMap(response);
        if (response.isEmpty() || map == null) {
            Tt.show(mContext, mContext.getString(R.string.ServerNoNewVersion));
            return;
        }

        String newVersionInfo = map.get("appVersion");
        String downloadUrl = map.get("appUrl");
        Log.i(TAG, "obtain new version:" + newVersionInfo);
        Log.i(TAG, "obtain downloadUrl:" + downloadUrl);
        Lg.i(TAG, "has new versions :" + hasNewVersions(versionInfo, newVersionInfo));

        // When the server version is not newer, the toast depends on showNewToast. A newer one
        // opens the dialog only while remind is set, and remind is cleared before the dialog is
        // built, so a later response cannot open a second one.
        if (!hasNewVersions(versionInfo, newVersionInfo) && showNewToast) {
            Tt.show(mContext, mContext.getString(R.string.AlreadyHighestVersion));

        } else if (hasNewVersions(versionInfo, newVersionInfo) && remind) {
            remind = false;
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(mContext.getString(R.string.Hint));
            builder.setMessage(mContext.getString(R.string.whetherOrNotToUpgrade));
            builder.setPositiveButton(mContext.getString(R.string.Sys_Yes), new PositigveClickListener(downloadUrl));
            builder.setNegativeButton(mContext.getString(R.string.sys_next_time_going), new NegativeClickListener());
            builder.show();
        }
    }

    /**
     * Compares numeric parts left to right and decides at the first difference; if the shared
     * prefix is equal, the longer list counts as newer. Example: "1.2.3" against "1.2.10" gives
     * [1, 2, 3] and [1, 2, 10], and 10 > 3 returns true. "1.2" against "1.2.0" returns true
     * because the new list is longer, and a null or empty string on either side returns false.
     */
    public static boolean hasNewVersions(String currentVersions,String newVersions){
        if (TextUtils.isEmpty(currentVersions)||TextUtils.isEmpty(newVersions))
            return false;

        List<Integer> curVerInt = parseVersion(currentVersions);
        List<Integer> newVerInt = parseVersion(newVersions);
        Lg.i(TAG, "current versions :" + curVerInt.toString());
        Lg.i(TAG, "new     versions :" + newVerInt.toString());
        int len=Math.min(curVerInt.size(),newVerInt.size());
        for(int i=0;i<len;i++){
            if (newVerInt.get(i)==null||curVerInt.get(i)==null)
                continue;
            if (newVerInt.get(i)>curVerInt.get(i))
                return true;
            else if (newVerInt.get(i)<curVerInt.get(i))
                return false;
        }
        return newVerInt.size() > curVerInt.size();
    }

    /**
     * Collects each run of digits in order and ignores everything else, so "2.1-beta3" yields [2,
     * 1, 3]; a run too large for an int makes Integer.valueOf throw NumberFormatException.
     */
    private static List<Integer> parseVersion(String versionInfo){
        List<Integer> vers = new ArrayList<Integer>();
        Pattern p = Pattern.compile("\\d+");
        Matcher m = p.matcher(versionInfo);
        while (m.find()) {
            vers.add(Integer.valueOf(m.group()));
        }
        return vers;
    }

    private class NegativeClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

    }

    private class PositigveClickListener implements DialogInterface.OnClickListener {
        private String downloadUrl = null;

        public PositigveClickListener(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        /**
         * The DOWNLOADING check keeps a second confirm from starting another download; the dialog
         * is dismissed either way.
         */
        public void onClick(DialogInterface dialog, int which) {
            if (!DOWNLOADING) {
                Intent intent = new Intent(mContext, UpdateService.class);
                intent.putExtra("downloadUrl", downloadUrl);
                mContext.startService(intent);
                DOWNLOADING = true;
            }
            dialog.dismiss();
        }
    }
}
