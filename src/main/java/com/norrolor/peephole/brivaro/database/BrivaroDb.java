/*
 * Keeps visit records, one row per T1Event, through a single writable database opened once by a
 * process-wide singleton. Incoming batches are deduplicated by eventRecordId against that day's
 * stored rows, using the day query, which returns records newest first with only their id and read
 * flag. Rows can also be marked read by event id or removed per device.
 */
package com.norrolor.peephole.brivaro.database;

import static com.norrolor.peephole.brivaro.database.BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_ALARMTIME;
import static com.norrolor.peephole.brivaro.database.BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_DEVICEID;
import static com.norrolor.peephole.brivaro.database.BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_EVENTRECORDID;
import static com.norrolor.peephole.brivaro.database.BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_HASREAD;
import static com.norrolor.peephole.brivaro.database.BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_NAME;
import static com.norrolor.peephole.brivaro.database.BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_USERID;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.ralsanix.T1Event;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BrivaroDb {
	private static BrivaroDb   INSTANCE = null;
	private static final String TAG      = "BrivaroDb";
	
	//数据库操作类
	private SQLiteDatabase mDb;
	
	private BrivaroDb(Context context){
	
		BrivaroDatabaseHelper mDbHelper = new BrivaroDatabaseHelper(context);
		
		this.mDb = mDbHelper.getWritableDatabase();
	}
	
	//单例: the main thread (queries) and the executor (inserts, read marks) may ask first at once
	public static synchronized BrivaroDb getInstance(Context context){
		
		// Only the first call's context opens the database; later calls return that instance
		// whatever context they pass.
		if(INSTANCE == null){
			INSTANCE = new BrivaroDb(context);
		}
		return INSTANCE;
	}
	
	
	//插入数据
	public void insertVisitRecord( List<T1Event> alarmResultVos ,Calendar calendar){
		
		// A null or empty batch returns without touching the database.
		if(alarmResultVos == null || alarmResultVos.size() <=0 ){
			return;
		}else{
			// 查找 当天是否已有记录
			List<T1Event> visitRecordList =
					queryVisitRecordByCalender(
							Integer.toString(alarmResultVos.get(0).getUserId()),
							Integer.toString(alarmResultVos.get(0).getDeviceId()), 
							calendar);
			
			boolean isContain ;
			
			// An event is inserted only when no stored row of that day has its eventRecordId: with
			// stored ids {5, 7} and incoming {5, 6, 7}, only 6 is written. The lookup uses the
			// first element's user and device, and the stored list is not refreshed in the loop.
			for(T1Event alarmResultVo : alarmResultVos){
				isContain = false;
				for(T1Event alarmResultVo1 : visitRecordList){
					// 本地有记录
					if(alarmResultVo.getEventRecordId() == alarmResultVo1.getEventRecordId() ){
						isContain	= true;
						break;
					}
				}
				
				if(!isContain){// 本地无记录
					this.insertVisitRecord(alarmResultVo);
				}
			}
		}
	}
	
	//插入数据
	public long insertVisitRecord( T1Event t1Event ){
		
		// -1 is returned when t1Event is null, when insert reports an error, or when an
		// IllegalStateException is caught.
		long rowId = -1;
		if(t1Event != null)
		try
		{
			ContentValues values = new ContentValues();
			values.put(BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_USERID, t1Event.getUserId());
			values.put(BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_DEVICEID, t1Event.getDeviceId());
			values.put(BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_EVENTRECORDID, t1Event.getEventRecordId());
			values.put(BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_ALARMTIME, t1Event.getAlarmTime());
			values.put(BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_HASIMAGE, t1Event.isHasImage());
			
			
			rowId = mDb.insert(BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_NAME, null, values);
		}catch (IllegalStateException e)
		{
			Log.e(TAG, "add VisitRecord error.");
		}
		return rowId;
	}

	public void deleteAllVisitRecord(int devId)
	{
		try
		{
			// Removes rows of every user for that device; devId 12 gives the clause deviceId=
			// '12', matching the text stored in that column.
			String where = BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_DEVICEID + "= '" +  devId+"'";
			mDb.delete(BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_NAME, where, null);
		}catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
	}
	
	public void updateVisitRecord( String eventRecordId,boolean isRead){
		
		try{
			ContentValues values = new ContentValues();
			// Stored as 1 or 0, which the query's ==1 test reads back as true or false.
			values.put(BRIVARO_VISITRECORDS_TABLE_HASREAD, (isRead? 1 : 0));
			
			// Matches on eventRecordId alone, so all rows with that id are updated, across users
			// and devices.
			String where = BRIVARO_VISITRECORDS_TABLE_EVENTRECORDID+" = ?";
			
			mDb.update(BRIVARO_VISITRECORDS_TABLE_NAME, values, where, new String[] { String.valueOf(eventRecordId) });
		}catch(IllegalStateException e){
		}
	}

	/**
	 * Returns a list whose items carry only eventRecordId and hasRead; it is empty when nothing
	 * matches or an IllegalStateException is caught.
	 */
	public List<T1Event> queryVisitRecordByCalender(String userId,String deviceId, Calendar cal){
		
		List<T1Event> vData = new ArrayList<T1Event>();
		if(!TextUtils.isEmpty(userId)){
			TextUtils.isEmpty(deviceId);
		}
		try
		{
			String[] result_columns = new String[] {
					BRIVARO_VISITRECORDS_TABLE_EVENTRECORDID,BRIVARO_VISITRECORDS_TABLE_HASREAD
			};
			Calendar startTime = (Calendar) cal.clone();
			
			startTime.set(Calendar.HOUR_OF_DAY, 0);
			startTime.set(Calendar.MINUTE, 0);
			startTime.set(Calendar.SECOND, 0);

			// Bounds are cal's day at 00:00:00 and 23:59:59 in its time zone, in seconds: a day
			// starting at second 86400 gives 86400 and 172799.
			long l = startTime.getTimeInMillis() / 1000;// 开始 时间 (秒 为单位)
			Integer intObj = Long.valueOf(l).intValue();

			Calendar endTime = (Calendar) cal.clone();

			endTime.set(Calendar.HOUR_OF_DAY, 23);
			endTime.set(Calendar.MINUTE, 59);
			endTime.set(Calendar.SECOND, 59);

			long l2 =  endTime.getTimeInMillis() / 1000;// 截至 时间 (秒 为单位)
			Integer intObj2 = Long.valueOf(l2).intValue();

			// ORDER BY rides inside the selection string, so rows come back newest alarmTime first
			// while the orderBy argument stays null.
			String 	whereclause =	BRIVARO_VISITRECORDS_TABLE_USERID+"=? and "+BRIVARO_VISITRECORDS_TABLE_DEVICEID+"=? and "
					+BRIVARO_VISITRECORDS_TABLE_ALARMTIME+">=? and "+BRIVARO_VISITRECORDS_TABLE_ALARMTIME+"<=? order by "+BRIVARO_VISITRECORDS_TABLE_ALARMTIME+" desc";
			String[] whereArgs = new String[] {
					String.valueOf(userId), String.valueOf(deviceId), String.valueOf(intObj), String.valueOf(intObj2)
			};
			
			Cursor cur = mDb.query(BRIVARO_VISITRECORDS_TABLE_NAME, result_columns, whereclause, whereArgs, null, null, null);
			try {
			if (cur!=null&&cur.getCount()>0)
			{
				while(cur.moveToNext())
				{
					T1Event   item   = new T1Event();
					item.setHasRead((cur.getInt(cur.getColumnIndexOrThrow(BRIVARO_VISITRECORDS_TABLE_HASREAD))==1?true:false));
					item.setEventRecordId(cur.getInt(cur.getColumnIndexOrThrow(BRIVARO_VISITRECORDS_TABLE_EVENTRECORDID)));
					
					vData.add(item);
				}
			}
			} finally {
				// Closed in finally so the cursor is released even if reading a row throws.
				if (cur != null) cur.close();
			}
		}catch(IllegalStateException e)
		{
			e.printStackTrace();
		}
			
		return vData;
	}

}
