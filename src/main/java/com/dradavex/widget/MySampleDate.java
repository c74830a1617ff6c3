/*
 * Wraps one SharedPreferences file, shared through static fields, plus a separate file named
 * reminds for one-off boolean marks. The main file is opened once, by whichever of getI or get
 * runs first, and later file names are ignored. get relies on Init having stored a Context and
 * name beforehand, and the static getInstance and deleteInfo work only after that first opening.
 * The typed getters fall back to empty, false or 0 defaults when a key is absent.
 */
package com.dradavex.widget;

import android.content.Context;
import android.content.SharedPreferences;

public class MySampleDate {

    private static MySampleDate mySampleDate;
    private static SharedPreferences instance;
    private static SharedPreferences remindSharedPreferences;
    private static Context mContext;
    private static String mFileName;

    /**
     * Assigns the static instance field, so every caller shares the preferences opened here.
     */
    private MySampleDate(Context c, String fileName) {
        instance = c.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static void Init(Context c, String fileName) {
        mContext = c;
        mFileName = fileName;
    }

    public static MySampleDate getI(Context c, String fileName) {
        if (mySampleDate == null)
            mySampleDate = new MySampleDate(c, fileName);
        return mySampleDate;
    }

    /**
     * Uses the Context and file name saved by Init; without an earlier Init or getI, these are
     * null.
     */
    public static MySampleDate get() {
        if (mySampleDate == null)
            mySampleDate = new MySampleDate(mContext, mFileName);
        return mySampleDate;
    }

    public String getStringValue(String key) {
        return instance.getString(key, "");
    }

    public String getToKen(){
        return  instance.getString("ToKen", "");
    }

    public String getEzToKen(){
        return  instance.getString("EzvizTokey", "");
    }

    /**
     * apply writes asynchronously, unlike saveInfo and deleteInfo, which use the blocking commit.
     */
    public void saveEzToKen(String value){
        SharedPreferences.Editor editor = instance.edit();
        editor.putString("EzvizTokey", value);
        editor.apply();
    }

    public static SharedPreferences getInstance(){
        return instance;
    }

    public boolean getBooleanValue(String key) {
        return instance.getBoolean(key, false);
    }

    public boolean getBooleanValue(String key, boolean def) {
        return instance.getBoolean(key, def);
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

    public void clearPasswrdValue(){
        saveStringValue("Password", "");
    }

    public void clearIsRememberPassword(){
        saveBooleanValue("RememberPassword", false);
    }

    /**
     * Stores an empty value rather than removing the key, so exist("ToKen") stays true.
     */
    public void clearTokenValue(){
        saveStringValue("ToKen", "");
    }

    /**
     * Chooses the typed put by the value's simple class name; a value of any other type writes
     * nothing, though commit still runs, and a null value throws at getClass.
     */
    public void saveInfo(String key, Object v){
        SharedPreferences.Editor editor = instance.edit();
        String tmpClassName = v.getClass().getSimpleName();
        if(tmpClassName.equals("String")){
            editor.putString(key, v.toString());
        }else if(tmpClassName.equals("Boolean")){
            editor.putBoolean(key, (boolean) v);
        }else if(tmpClassName.equals("Integer")){
            editor.putInt(key, (int) v);
        }else if(tmpClassName.equals("Long")){
            editor.putLong(key, (long) v);
        }else if(tmpClassName.equals("Float")){
            editor.putFloat(key, (float) v);
        }
        editor.commit();
    }

    public boolean exist(String key){
        return  instance.contains(key);
    }

    public static void deleteInfo(String key){
        SharedPreferences.Editor editor = instance.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Opens the reminds file lazily on first use and keeps it in a static field, so only the
     * Context of the first call is used.
     */
    public static boolean getSingleMark(Context context, String key, boolean defVal){
        if (remindSharedPreferences == null)
            remindSharedPreferences = context.getSharedPreferences("reminds", Context.MODE_PRIVATE);
        return remindSharedPreferences.getBoolean(key, defVal);
    }

    public static void setSingleMark(Context context, String key, boolean val){
        if (remindSharedPreferences == null)
            remindSharedPreferences = context.getSharedPreferences("reminds", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = remindSharedPreferences.edit();
        editor.putBoolean(key, val);
        editor.commit();
    }
}
