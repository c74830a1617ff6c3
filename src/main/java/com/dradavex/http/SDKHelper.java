/*
 * Reads one manifest meta-data entry of the running app as a string.
 */
package com.dradavex.http;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

public class SDKHelper {

    /**
     * 获取meta-data资源
     * 
     * @param ctx
     * @param key AndroidManifes节点中android:name对应的值
     * @return
     */
    public static String getMetaData(Context ctx, String key) {
        String pkgName = ctx.getPackageName();
        String value = null;
        PackageManager pm = ctx.getPackageManager();
        try {
            // GET_META_DATA is required for info.metaData to be filled; null is returned when the
            // bundle, the key or the entry is missing, or when the package lookup fails.
            ApplicationInfo info = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (null != metaData) {
                if (!TextUtils.isEmpty(key)) {
                    Object msg = metaData.get(key);
                    // Non-string values become their toString form, so an integer 123 is returned
                    // as "123".
                    value = msg != null ? msg.toString() : null;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }
}
