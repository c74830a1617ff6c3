/*
 * Static-singleton wrapper over one named SharedPreferences file, holding string, boolean and int
 * values and tokens, plus a separate "reminds" file for one-time flags. The main file is opened
 * once, by whichever of getI or get runs first, and later calls return that object whatever
 * arguments they pass. Reads return "", false or 0 for absent keys. The typed save methods write
 * with apply, which is asynchronous. The delete methods, saveInfo and setSingleMark write with
 * commit, which returns only after the write finishes.
 */
package com.norrolor.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 操作这个类，绝对不能用多线程处理
 */

public class MySampleDate {
    private static SharedPreferences remindSharedPreferences;
    /**
     * This field is set by the constructor, so the static getInstance and deleteInfo depend on a
     * MySampleDate having been built first.
     */
    private static SharedPreferences instance;
    private static MySampleDate mySampleDate;
    private static String mFileName;
    private static Context mContext;

    private MySampleDate(Context context, String fileName) {
        // MODE_PRIVATE limits the file to this app.
        instance = context.getSharedPreferences(fileName,
                context.MODE_PRIVATE);
    }

    /**
     * Only stores the arguments; no file is opened until get is called.
     */
    public static void Init(Context context, String fileName) {
        mContext = context;
        mFileName = fileName;
    }

    public static MySampleDate getI(Context context, String fileName) {
        if (mySampleDate == null) {
            mySampleDate = new MySampleDate(context, fileName);
        }
        return mySampleDate;
    }

    public static MySampleDate get() {
        if (mySampleDate == null) {
            // Init must be called first, because getSharedPreferences on a null context throws a
            // NullPointerException.
            mySampleDate = new MySampleDate(mContext, mFileName);
        }
        return mySampleDate;
    }

    public String getStringValue(String key) {
        return instance.getString(key, "");
    }

    public void deleteStringValue(String key) {
        SharedPreferences.Editor editor = instance.edit();
        editor.remove(key);
        editor.commit();
    }

    public String getToKen() {
        return instance.getString("ToKen", "");
    }


    /**
     * 获取萤石登录的token
     */
    public String getEzToKen() {
        return instance.getString("EzvizTokey", "");
    }

    /**
     * 保存萤石token
     */
    public void saveEzToKen(String ezToKen) {
        SharedPreferences.Editor editor = instance.edit();
        editor.putString("EzvizTokey", ezToKen);
        editor.apply();
    }


    /**
     * Returns null until an instance has been built.
     */
    public static SharedPreferences getInstance() {
        return instance;
    }

    public boolean getBooleanValue(String key) {
        return instance.getBoolean(key, false);
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        return instance.getBoolean(key, defaultValue);
    }

    public int getIntValue(String key) {
        return instance.getInt(key, 0);
    }

    public void saveStringValue(String key, String value) {
        SharedPreferences.Editor editor = instance.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void saveBooleanValue(String key, boolean value) {
        SharedPreferences.Editor editor = instance.edit();
        editor.putBoolean(key, value);
        editor.apply();

    }

    public void saveIntValue(String key, int value) {
        SharedPreferences.Editor editor = instance.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void clearPasswrdValue() {
        // Clearing stores "" instead of removing the key, so exist("Password") is still true
        // afterward.
        saveStringValue("Password", "");
    }

    public void clearIsRememberPassword() {
        saveBooleanValue("RememberPassword", false);
    }

    public void clearTokenValue() {
        saveStringValue("ToKen", "");
    }

    public void clearValue(String key) {
        // As above, the key stays present with an empty value; use deleteStringValue or deleteInfo
        // to remove it.
        saveStringValue(key, "");
    }

    /**
     * The value must not be null. Only String, Boolean, Integer, Long and Float are stored; any
     * other type commits nothing.
     */
    @SuppressLint("CommitPrefEdits")
    public void saveInfo(String mark, Object value) {
        SharedPreferences.Editor editor = instance.edit();
        String type = value.getClass().getSimpleName();
        if (type.equals("String")) {
            editor.putString(mark, value.toString());
        } else if (type.equals("Boolean")) {
            editor.putBoolean(mark, (Boolean) value);
        } else if (type.equals("Integer")) {
            editor.putInt(mark, (Integer) value);
        } else if (type.equals("Long")) {
            editor.putLong(mark, (Long) value);
        } else if (type.equals("Float")) {
            editor.putFloat(mark, (Float) value);
        }
        // 提交修改
        editor.commit();
    }

    public boolean exist(String mark) {
        return instance.contains(mark);// 用于判断时候存在一个指定的变量
    }

    public static void deleteInfo(String mark) {
        SharedPreferences.Editor editor = instance.edit();
        editor.remove(mark);// 删除指定变量
        editor.commit();
    }

    /**
     * 获取只能操作一次的传值
     */
    public static boolean getSingleMark(Context context, String mark,
                                        boolean defValue) {
        // The "reminds" file is opened lazily from whichever context asks first and is shared by
        // getSingleMark and setSingleMark. Removing keys from the main file does not touch it.
        if (remindSharedPreferences == null) {
            String fileName = "reminds";
            remindSharedPreferences = context.getSharedPreferences(fileName,
                    Context.MODE_PRIVATE);
        }
        return remindSharedPreferences.getBoolean(mark, defValue);
    }

    /**
     * 保存只能操作一次的传值
     */
    public static void setSingleMark(Context context, String mark, boolean is) {
        if (remindSharedPreferences == null) {
            String fileName = "reminds";
            remindSharedPreferences = context.getSharedPreferences(fileName,
                    Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = remindSharedPreferences.edit();
        editor.putBoolean(mark, is);
        // commit ensures the flag is written before this method returns.
        editor.commit();

    }
}
