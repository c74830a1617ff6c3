/*
 * Converts times between the device's default time zone and fixed GMT+8, and formats Calendars,
 * durations and Unix timestamps as strings. Seconds-of-day values (hour*3600 + minute*60) come
 * from getMillFromHm and go into transferGMT8TOLocalTime and transferGMT8TOLocalCalendar, which
 * drop any leftover seconds. Every method builds a fresh Calendar or SimpleDateFormat, so apart
 * from TAG no state is shared. The date part of most results comes from the current day, so the
 * same arguments can give different instants on different days.
 */
package com.norrolor.helper;

import android.content.Context;

import com.norrolor.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateHelper {
    private static String TAG = DateHelper.class.getSimpleName();

    /**
     * 日历对象转字符串
     */
    public static String calanderToStr(Calendar calendar){
        String curTimeStr = "";
        if (null == calendar) {
            return curTimeStr;
        }
        // The time part uses hyphens, e.g. 13:05:09 prints as "13-05-09". Locale.US keeps the
        // digits ASCII whatever the device locale is.
        SimpleDateFormat curTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.US);
        curTimeStr = curTimeFormat.format(calendar.getTime());
        return curTimeStr;
    }

    /**
     * 用当天的时分生成GMT+8时区的日历对象
     */
    public static Calendar transferLocalTimeToGMT8(int hourOfDay, int minute) {
        Calendar localCalendar = Calendar.getInstance();
        localCalendar.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        Date date = new Date();
        // Date.setHours works in the default zone, and the calendar then shows that same instant
        // in GMT+8. For example, 9:30 set on a device at GMT+1 reads back as HOUR_OF_DAY 16,
        // MINUTE 30. The seconds and milliseconds of the current time are kept.
        date.setHours(hourOfDay);
        date.setMinutes(minute);
        localCalendar.setTime(date);
        Lg.i(TAG, "DAY_OF_MONTH:" + localCalendar.get(Calendar.DAY_OF_MONTH));
        Lg.i(TAG, "HOUR_OF_DAY:" + localCalendar.get(Calendar.HOUR_OF_DAY));
        Lg.i(TAG, "MINUTE:" + localCalendar.get(Calendar.MINUTE));

        return localCalendar;
    }

    /**
     * 复制当地日历对象，设为GMT+8时区，并保留原来的时分
     */
    public static Calendar transferLocalTimeToGMT8(Calendar localCalendar) {
        // The clone leaves the caller's calendar unchanged. Re-setting hour and minute after the
        // zone change keeps the wall-clock time but moves the instant, e.g. 09:30 at GMT+2 becomes
        // 09:30 in GMT+8, six hours earlier.
        Calendar localCalendarT8 = (Calendar) localCalendar.clone();
        localCalendarT8.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        localCalendarT8.set(localCalendar.HOUR_OF_DAY, localCalendar.get(localCalendar.HOUR_OF_DAY));
        localCalendarT8.set(localCalendar.MINUTE, localCalendar.get(localCalendar.MINUTE));

        Lg.i(TAG, "DAY_OF_MONTH:" + localCalendarT8.get(Calendar.DAY_OF_MONTH));
        Lg.i(TAG, "HOUR_OF_DAY:" + localCalendarT8.get(Calendar.HOUR_OF_DAY));
        Lg.i(TAG, "MINUTE:" + localCalendarT8.get(Calendar.MINUTE));

        return localCalendarT8;
    }

    /**
     * 用当地时区当天的时分生成日历对象
     */
    public static Calendar transferLocalCalendarForHm(int startHour, int startMinute) {

        // Same as the int overload of transferLocalTimeToGMT8 but in the default zone, so the
        // fields read back match the arguments.
        Calendar localCalendarT8 = Calendar.getInstance();
        Date date = new Date();
        date.setHours(startHour);
        date.setMinutes(startMinute);
        localCalendarT8.setTime(date);
        Lg.i(TAG, "Local DAY_OF_MONTH:" + localCalendarT8.get(Calendar.DAY_OF_MONTH));
        Lg.i(TAG, "Local HOUR_OF_DAY:" + localCalendarT8.get(Calendar.HOUR_OF_DAY));
        Lg.i(TAG, "Local MINUTE:" + localCalendarT8.get(Calendar.MINUTE));
        return  localCalendarT8;
    }

   //把GMT+8时区的当天秒数转为当地时间
    public static Date transferGMT8TOLocalTime(int time){
        // Example: 30600 gives hour 8 and minute 30, and 30659 gives the same because leftover
        // seconds are dropped. Values of 86400 or more give hours of 24 or more, which the lenient
        // Calendar rolls into the next day.
        int hourOfDay = time/3600;
        int minute = (time%3600)/60;
        Calendar localCalendarGMT8 = Calendar.getInstance();
        localCalendarGMT8.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        localCalendarGMT8.set(Calendar.HOUR_OF_DAY, hourOfDay);
        localCalendarGMT8.set(Calendar.MINUTE, minute);
        //转换时区与当地相同
        Calendar localCalendar= Calendar.getInstance();
        localCalendar.setTimeZone(TimeZone.getDefault());
        // The instant is unchanged and only the viewing zone differs. GMT+8 08:30 seen at GMT+1 is
        // 01:30, and it may fall on a different local day.
        localCalendar.setTime(localCalendarGMT8.getTime());
        return localCalendar.getTime();
    }

    //把GMT+8时区的当天秒数转为当地日历
    public static Calendar transferGMT8TOLocalCalendar(int time){
        // Same conversion as transferGMT8TOLocalTime, but it returns the Calendar in the default
        // zone instead of its Date.
        int hourOfDay = time/3600;
        int minute = (time%3600)/60;
        Calendar localCalendarGMT8 = Calendar.getInstance();
        localCalendarGMT8.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        localCalendarGMT8.set(Calendar.HOUR_OF_DAY, hourOfDay);
        localCalendarGMT8.set(Calendar.MINUTE, minute);
        //转换时区与当地相同
        Calendar localCalendar= Calendar.getInstance();
        localCalendar.setTimeZone(TimeZone.getDefault());
        localCalendar.setTime(localCalendarGMT8.getTime());
        return localCalendar;
    }

    /**
     * 日历对象转HHmm字符串
     */
    public static String calanderToHHmmStr(Calendar calendar){
        String curTimeStr = "";
        if (null == calendar) {
            return curTimeStr;
        }
        SimpleDateFormat curTimeFormat = new SimpleDateFormat("HH:mm", Locale.US);
        curTimeStr = curTimeFormat.format(calendar.getTime());
        return curTimeStr;
    }

    public static String LocalHmTranStrin(int hour, int minut){
        Calendar localCalendar = Calendar.getInstance(TimeZone.getDefault());
        // The Calendar is lenient, so out-of-range input rolls over, e.g. (25, 0) gives "01:00"
        // and (7, 5) gives "07:05".
        localCalendar.set(localCalendar.HOUR_OF_DAY, hour);
        localCalendar.set(localCalendar.MINUTE, minut);
        return calanderToHHmmStr(localCalendar);
    }
    /**
     * 获取每周
     */
    public static String getWeekValue(Context c, int weekday) {
        int[] weeks = {R.string.Monday, R.string.Tuesday, R.string.Wednesday
                , R.string.Thursday, R.string.Friday, R.string.Saturday, R.string.Sunday
        };
        String weekName = " ";
        // Bit 0 is Monday through bit 6 is Sunday, so 0x05 gives " Monday Wednesday " with
        // localised names. A weekday of 0 returns a single space.
        for (int i = 0, w = 0x01; i < 7; i++) {
            if ((w << i & weekday) != 0) {
                weekName += c.getString(weeks[i]) + " ";
            }
        }
        return weekName;
    }
    public static String LocalHmTranStrin(Date date){
        Calendar localCalendar = Calendar.getInstance(TimeZone.getDefault());
        // Formats the instant in the default zone as "HH:mm".
        localCalendar.setTime(date);
        return calanderToHHmmStr(localCalendar);
    }
    /**
     * 日历对象转字符串
     */
    public static String calanderAddStr(Calendar calendar, String addStr) {
        String curTimeStr = "";
        if (null == calendar) {
            return curTimeStr;
        }
        SimpleDateFormat curTimeFormat = new SimpleDateFormat("HH : mm : ss", Locale.US);
        // addStr is a format pattern that receives the time as its one argument, e.g. "Left %s"
        // gives "Left 01 : 02 : 03". A null or empty addStr returns "".
        if (null == addStr || addStr.isEmpty()) {
            return curTimeStr;
        }
        curTimeStr = String.format(addStr, curTimeFormat.format(calendar.getTime()));
        return curTimeStr;
    }

    /**
     * 由时分转换为秒数
     */
    public static int getMillFromHm(Calendar calendar) {
        int mill = 0;
        // The result is seconds since midnight, with the seconds field ignored, e.g. 14:05 gives
        // 50700.
        mill = calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60;
        mill += calendar.get(Calendar.MINUTE) * 60;
        return mill;
    }

    /**
     * 获取GMT+8时区当前的小时数
     */
    public static int getGM8AndLocalTimeZoneDiffe() {
        Calendar gMT8 = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        gMT8.set(gMT8.HOUR, 1);
        Calendar localCalendar = Calendar.getInstance(Locale.getDefault());
        localCalendar.set(localCalendar.HOUR, 1);
        // Returns the current hour of day in GMT+8, in the range 0 to 23.
        return Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).get(Calendar.HOUR_OF_DAY);
    }

    public static String getTimeDiffe(Calendar startTime,Calendar endTime){
        String timeStr = "00:00:00";
        // A non-positive difference returns "00:00:00". Otherwise minutes are not folded into
        // hours, e.g. 3725000 ms gives "62:05".
        long timeDiffe = endTime.getTimeInMillis() - startTime.getTimeInMillis();
        if(timeDiffe <= 0){
            return timeStr;
        }
        int min = (int)(timeDiffe/1000/60);
        int sec = (int)(timeDiffe/1000%60);
        timeStr = String.format("%02d",min)+":"+String.format("%02d",sec);
        return timeStr;
    }
    public static String getTimeDiffe(long startTime,long endTime){
        String timeStr = "00:00";
        long timeDiffe = endTime - startTime;
        if(timeDiffe <= 0){
            return timeStr;
        }
        // Example: 65000 ms gives "01:05". A non-positive difference returns "00:00".
        int min = (int)timeDiffe/1000/60;
        int sec = (int)timeDiffe/1000%60;
        timeStr = String.format("%02d",min)+":"+String.format("%02d",sec);
        return timeStr;
    }



    /**
     *获取当前时间
     */
    public static String getCurrentTime(){
        Calendar localCalendar = Calendar.getInstance();
        // Underscores separate the fields, so the result contains no colons or spaces.
        SimpleDateFormat curTimeFormat = new SimpleDateFormat("MMdd_HH_mm_ss", Locale.US);
        return curTimeFormat.format(localCalendar.getTime());
    }

    public static String getCurTime(){
        Calendar localCalendar = Calendar.getInstance();
        SimpleDateFormat curTimeFormat = new SimpleDateFormat("MM_dd_HH_mm_ss", Locale.US);
        return curTimeFormat.format(localCalendar.getTime());
    }

    public static String getCurTimeColonFormat(){
        Calendar localCalendar = Calendar.getInstance();
        SimpleDateFormat curTimeFormat = new SimpleDateFormat("MM_dd HH:mm:ss", Locale.US);
        return curTimeFormat.format(localCalendar.getTime());
    }


    /**
     * @param startCalen 开始日历
     * @param endCalen  结束时间
     * @return 返回n秒差
     */
    public static int getSecondsDiffer(Calendar startCalen,Calendar endCalen){
        int secondTime = 0;
        if(null == endCalen){
            return secondTime;
        }
        // A null endCalen or a non-positive difference returns 0. Partial seconds are truncated,
        // e.g. 2500 ms gives 2.
        long timeDiffe = endCalen.getTimeInMillis() - startCalen.getTimeInMillis();
        if(timeDiffe <= 0){
            return secondTime;
        }
        Lg.i(TAG, "getTimeDiffe :" + timeDiffe/1000);
        secondTime = (int)(timeDiffe/1000);
        return secondTime;
    }


    /**
     * 时间戳转化为"yyyy-MM-dd HH:mm:ss"
     */
    public static String transDate(String unixDate) {
        String date = "";
        try {
            // Input is in seconds and is formatted in the default zone. A null or non-numeric
            // string makes parseLong throw, and the empty string is returned.
            Long timestamp = Long.parseLong(unixDate) * 1000;
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(timestamp));
        } catch (Exception e) {

        }
        return date;
    }
    public static String transDate(Long unixDate) {
        String date = "";
        try {
            // A null Long fails on unboxing, which is caught, so the empty string is returned.
            Long timestamp = unixDate*1000;
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(timestamp));
        } catch (Exception e) {

        }
        return date;
    }

}
