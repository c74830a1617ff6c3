/*
 * Opens the local SQLite file hn.db at version 1 through SQLiteOpenHelper and, the first time that
 * file is created, builds the single visit records table. The schema string is assembled from
 * BrivaroDatabaseColumns names, and BrivaroDb obtains its writable database from this helper.
 */
package com.norrolor.peephole.brivaro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.norrolor.helper.Lg;

public class BrivaroDatabaseHelper extends SQLiteOpenHelper {
    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";

    /**
     * Expands to CREATE TABLE BrivaroVisitRecords (_id PRIMARY KEY,userId TEXT,deviceId
     * TEXT,eventRecordId INTEGER,alarmTime INTEGER,hasImage INTEGER,hasRead INTEGER ); because
     * userId and deviceId are TEXT, integer ids put there are stored as text.
     */
    private static final String SQL_CREATETABLE_BRIVARO_VISITRECORDS =
            "CREATE TABLE " + BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_NAME + " ("
                    + BrivaroDatabaseColumns._ID + " PRIMARY KEY" + COMMA_SEP
                    + BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_USERID + TEXT_TYPE + COMMA_SEP
                    + BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_DEVICEID + TEXT_TYPE + COMMA_SEP
                    + BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_EVENTRECORDID + INTEGER_TYPE + COMMA_SEP
                    + BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_ALARMTIME + INTEGER_TYPE + COMMA_SEP
                    + BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_HASIMAGE + INTEGER_TYPE + COMMA_SEP
                    + BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_HASREAD + INTEGER_TYPE + " )";


    //数据库版本号
    public static final int DATABASE_VERSION = 1;
    //数据库名字
    public static final String DATABASE_NAME = "hn.db";
    //外部存储上的数据库路径
    public static final String DATABASE_NAME_MNT = Environment.getExternalStorageDirectory() + "/hn/hn.db";

    /**
     * 构造函数
     *
     * @param mContext 上下文
     */
    public BrivaroDatabaseHelper(Context mContext) {
        // A null CursorFactory selects the default cursor; the name and version decide which file
        // is opened and whether onCreate runs.
        super(mContext, 
                DATABASE_NAME,
                null, 
                DATABASE_VERSION);
    }

    // 判断sdcard是否存在
    private static boolean isExistSdcard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    //创建
    @Override
    public void onCreate(SQLiteDatabase db) {
        Lg.e("", "SQL = " + SQL_CREATETABLE_BRIVARO_VISITRECORDS);
        // Runs only when hn.db does not yet exist, so edits to the schema string reach fresh
        // installs only.
        db.execSQL(SQL_CREATETABLE_BRIVARO_VISITRECORDS);
    }

    //更新
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

}
