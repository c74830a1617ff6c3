/*
 * Reads one value from the application's manifest meta-data and returns it as text.
 */
package com.norrolor.http;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * SDK帮助类
 */

public class SDKHelper {

    //从Manifest中获取指定参数
    public static String getMetaData(Context ctx, String key) {
        // The result stays null when the package lookup fails, there is no meta-data, the key is
        // empty or the key is absent. A non-string entry such as an integer is turned into text by
        // toString.
        String res = null;
        String pkgName = ctx.getPackageName();
        PackageManager pm = ctx.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (null != metaData) {
                if (!TextUtils.isEmpty(key)) {
                    Object obj = metaData.get(key);
                    if (obj != null) {
                        res = obj.toString();
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return res;
    }
}
