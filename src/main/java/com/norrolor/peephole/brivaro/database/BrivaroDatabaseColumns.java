/*
 * Names the SQLite table and columns for visit records; the helper's CREATE TABLE and BrivaroDb's
 * queries build their SQL from these constants, with _ID from BaseColumns.
 */
package com.norrolor.peephole.brivaro.database;

import android.provider.BaseColumns;

/**
 * Table and column names for the visit records table
 */
public class BrivaroDatabaseColumns implements BaseColumns
{
	public static final String BRIVARO_VISITRECORDS_TABLE_NAME = "BrivaroVisitRecords";
	public static final String BRIVARO_VISITRECORDS_TABLE_HASREAD = "hasRead";
	public static final String BRIVARO_VISITRECORDS_TABLE_EVENTRECORDID = "eventRecordId";
	public static final String BRIVARO_VISITRECORDS_TABLE_HASIMAGE = "hasImage";
    /**
     * Compared by BrivaroDb against day bounds given in epoch seconds.
     */
    public static final String BRIVARO_VISITRECORDS_TABLE_ALARMTIME = "alarmTime";
	public static final String BRIVARO_VISITRECORDS_TABLE_DEVICEID = "deviceId";
    public static final String BRIVARO_VISITRECORDS_TABLE_USERID = "userId";
}
