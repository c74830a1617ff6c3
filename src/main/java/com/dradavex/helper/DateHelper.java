/*
 * Converts times of day between the device's zone and GMT+08:00, and formats times, durations and
 * weekday masks as strings. Server times travel as seconds since midnight in GMT+08:00: the two
 * transferGMT8TO methods decode that form, and getMillFromHm computes the same count from a
 * Calendar's hour and minute. Every method is static, and each call builds its own
 * SimpleDateFormat, so no formatter state is shared.
 */
package com.dradavex.helper;

import android.content.Context;

import com.dradavex.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateHelper {
    private static String TAG = DateHelper.class.getSimpleName();

    public static String calanderToStr(Calendar calendar) {
        if (calendar == null) return "";
        // The time part uses hyphens, not colons. The formatter uses the default zone, so the
        // Calendar's own zone is ignored.
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.US);
        return timeFormat.format(calendar.getTime());
    }

    /**
     * 将时间的Hour ,minute 转换为 GMT+8 时区
     *
     * @param hour   小时
     * @param minute 分钟
     * @return
     */
    public static Calendar transferLocalTimeToGMT8(int hour, int minute) {
        // Date.setHours reads the values in the local zone on today's date, and the GMT+08:00
        // Calendar keeps that instant. So local 09:30 on a UTC device reads back as HOUR_OF_DAY 17
        // and MINUTE 30. Seconds and milliseconds are those of the moment of the call.
        Calendar dateServer = Calendar.getInstance();
        dateServer.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        Date date = new Date();
        date.setHours(hour);
        date.setMinutes(minute);
        dateServer.setTime(date);
        Lg.i(TAG, "DAY_OF_MONTH:" + dateServer.get(Calendar.DATE));
        Lg.i(TAG, "HOUR_OF_DAY:" + dateServer.get(Calendar.HOUR_OF_DAY));
        Lg.i(TAG, "MINUTE:" + dateServer.get(Calendar.MINUTE));
        return dateServer;

    }

    public static Calendar transferLocalTimeToGMT8(Calendar localCalendar) {
        // The clone keeps the local hour and minute as GMT+08:00 wall-clock values. Whenever the
        // zones differ, the result therefore names a different instant from the input, unlike the
        // int overload.
        Calendar calendarMT8 = (Calendar) localCalendar.clone();
        calendarMT8.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        calendarMT8.set(Calendar.HOUR_OF_DAY, localCalendar.get(Calendar.HOUR_OF_DAY));
        calendarMT8.set(Calendar.MINUTE, localCalendar.get(Calendar.MINUTE));
        Lg.i(TAG, "DAY_OF_MONTH:" + calendarMT8.get(Calendar.DATE));
        Lg.i(TAG, "HOUR_OF_DAY:" + calendarMT8.get(Calendar.HOUR_OF_DAY));
        Lg.i(TAG, "MINUTE:" + calendarMT8.get(Calendar.MINUTE));
        return calendarMT8;

    }

    public static Calendar transferLocalCalendarForHm(int hour, int minute) {
        // This is the int overload above without the zone change: today's date in the local zone,
        // with the seconds of the moment of the call kept.
        Calendar dateServer = Calendar.getInstance();
        Date date = new Date();
        date.setHours(hour);
        date.setMinutes(minute);
        dateServer.setTime(date);
        Lg.i(TAG, "Local DAY_OF_MONTH:" + dateServer.get(Calendar.DATE));
        Lg.i(TAG, "Local HOUR_OF_DAY:" + dateServer.get(Calendar.HOUR_OF_DAY));
        Lg.i(TAG, "Local MINUTE:" + dateServer.get(Calendar.MINUTE));
        return dateServer;
    }

    /**
     * 通过服务器时间得到本地时分
     *
     * @param time 服务器时间
     * @return 本地时分
     */
    public static Date transferGMT8TOLocalTime(int time) {
        // time is seconds since midnight: 34200 gives hour 9 and minute 30, and any leftover
        // seconds are dropped. The instant is today at 09:30 GMT+08:00, which a UTC device reads
        // as 01:30.
        int hour = time / 3600;
        int minute = time % 3600 / 60;
        Calendar dateServer = Calendar.getInstance();
        dateServer.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        dateServer.set(Calendar.HOUR_OF_DAY, hour);
        dateServer.set(Calendar.MINUTE, minute);
        Calendar dateLocal = Calendar.getInstance();
        dateLocal.setTimeZone(TimeZone.getDefault());
        dateLocal.setTime(dateServer.getTime());
        return dateLocal.getTime();
    }

    /**
     * 通过服务器时间得到本地时分
     *
     * @param time 服务器时间
     * @return 本地时分
     */
    public static Calendar transferGMT8TOLocalCalendar(int time) {
        int hour = time / 3600;
        int minute = time % 3600 / 60;
        Calendar dateServer = Calendar.getInstance();
        dateServer.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        dateServer.set(Calendar.HOUR_OF_DAY, hour);
        dateServer.set(Calendar.MINUTE, minute);
        Calendar dateLocal = Calendar.getInstance();
        dateLocal.setTimeZone(TimeZone.getDefault());
        dateLocal.setTime(dateServer.getTime());
        // This returns the Calendar itself, in the default zone, so get(HOUR_OF_DAY) yields the
        // local hour.
        return dateLocal;
    }

    /**
     * 24 小时时分显示
     *
     * @param calendar
     * @return
     */
    public static String calanderToHHmmStr(Calendar calendar) {
        if (calendar == null) return "";
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
        return timeFormat.format(calendar.getTime());
    }

    /**
     * 设置当前日期的小时(12小时制字段)和分钟，返回 HH:mm 字符串
     *
     * @param hour
     * @param minut
     * @return
     */
    public static String LocalHmTranStrin(int hour, int minut) {
        Calendar calendar1 = Calendar.getInstance(TimeZone.getDefault());
        // AM_PM keeps the current half of the day. Called in the afternoon with hour 9 and minute
        // 5, it gives "21:05".
        calendar1.set(Calendar.HOUR, hour);
        calendar1.set(Calendar.MINUTE, minut);
        return calanderToHHmmStr(calendar1);
    }


    /**
     * 根据星期位掩码返回星期名称
     *
     * @param week 位掩码，bit0 为星期一
     * @param c    资源
     * @return
     */
    public static String getWeekValue(Context c, int week) {
        // The result starts with a space, and each name is followed by one. A mask of 5 (binary
        // 101) gives Monday and Wednesday. Bits above bit 6 are ignored, and 0 returns " ".
        String weekText = " ";
        int[] iD = {R.string.Monday, R.string.Tuesday, R.string.Wednesday, R.string.Thursday, R.string.Friday, R.string.Saturday, R.string.Sunday};
        int common = 1;
        for (int i = 0; i < 7; i++) {
            int tem = common << i;
            if ((tem & week) != 0) {
                weekText += c.getString(iD[i]) + " ";
            }
        }
        return weekText;
    }

    public static String LocalHmTranStrin(Date date) {
        Calendar calendar1 = Calendar.getInstance(TimeZone.getDefault());
        calendar1.setTime(date);
        return calanderToHHmmStr(calendar1);
    }

    public static String calanderAddStr(Calendar calendar, String format) {
        if (calendar == null) return "";
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH : mm : ss", Locale.US);
        // format needs a placeholder such as %s. With "Left %s" the result reads "Left 01 : 02 :
        // 03", and a null or empty format returns "".
        return format != null && !format.isEmpty() ? String.format(format, timeFormat.format(calendar.getTime())) : "";

    }

    /**
     * 根据时分 获取秒数
     *
     * @param calendar
     * @return
     */
    public static int getMillFromHm(Calendar calendar) {
        // Seconds are ignored, so 09:30:45 gives 34200, the form transferGMT8TOLocalTime decodes.
        int hour = calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60;
        hour += calendar.get(Calendar.MINUTE) * 60;
        return hour;
    }

    public static int getGM8AndLocalTimeZoneDiffe() {
        Calendar calendar2 = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        calendar2.set(Calendar.HOUR, 1);
        Calendar calendar1 = Calendar.getInstance(Locale.getDefault());
        calendar1.set(Calendar.HOUR, 1);
        long now = System.currentTimeMillis();
        // Offsets are taken at the current instant, so daylight saving applies. Integer division
        // truncates: a UTC+5:30 device gives (8 − 5.5) hours, which becomes 2.
        return (calendar2.getTimeZone().getOffset(now) - calendar1.getTimeZone().getOffset(now)) / 3600000;
    }

    /**
     * 返回 时:分:秒 格式的时间差
     *
     * @param startTime
     * @param endTime
     */
    public static String getTimeDiffe(Calendar startTime, Calendar endTime) {
        // A range of 3,723,000 ms gives "01:02:03". Hours are not wrapped at 24, so they can take
        // three or more digits.
        long rang = endTime.getTimeInMillis() - startTime.getTimeInMillis();
        if (rang <= 0) {
            return "00:00:00";
        }
        SimpleDateFormat calanderFormat = new SimpleDateFormat("HH : mm : ss", Locale.US);
        String format = "";
        if (rang / 60 / 60 / 1000 <= 9)
            format += "0" + rang / 60 / 60 / 1000 + ":";
        else format += rang / 60 / 60 / 1000 + ":";

        if (rang / 1000 / 60 % 60 <= 9)
            format += "0" + rang / 1000 / 60 % 60 + ":";
        else format += rang / 1000 / 60 % 60 + ":";

        if (rang / 1000 % 60 % 60 <= 9)
            format += "0" + rang / 1000 % 60 % 60;
        else format += rang / 1000 % 60 % 60;
        return format;
    }


    /**
     * @param startTime
     * @param endTime
     * @return 如 42:23:34
     */
    public static String getTimeDiffe(long startTime, long endTime) {
        // Inputs are millisecond timestamps and the output matches the Calendar overload. An end
        // at or before the start gives "00:00:00".
        long rang = endTime - startTime;
        if (rang <= 0) {
            return "00:00:00";
        }
        String format = "";
        if (rang / 60 / 60 / 1000 <= 9)
            format += "0" + rang / 60 / 60 / 1000 + ":";
        else format += rang / 60 / 60 / 1000 + ":";

        if (rang / 1000 / 60 % 60 <= 9)
            format += "0" + rang / 1000 / 60 % 60 + ":";
        else format += rang / 1000 / 60 % 60 + ":";

        if (rang / 1000 % 60 % 60 <= 9)
            format += "0" + rang / 1000 % 60 % 60;
        else format += rang / 1000 % 60 % 60;
        return format;
    }

    /**
     * 当前时间
     *
     * @return 如 0401_13_36_11
     */
    public static String getCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat timeFormat = new SimpleDateFormat("MMdd_HH_mm_ss", Locale.US);
        return timeFormat.format(calendar.getTime());
    }

    public static String getCurTime() {
        Calendar calendar = Calendar.getInstance();
        // The output has underscores in place of every separator, with no year, in the default
        // zone.
        SimpleDateFormat timeFormat = new SimpleDateFormat("MM_dd_HH_mm_ss", Locale.US);
        return timeFormat.format(calendar.getTime());
    }

    public static String getCurTimeColonFormat() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat timeFormat = new SimpleDateFormat("MM_dd HH:mm:ss", Locale.US);
        return timeFormat.format(calendar.getTime());
    }

    /**
     * 返回相差的秒数
     *
     * @param startTime
     * @param endTime
     */
    public static int getSecondsDiffer(Calendar startTime, Calendar endTime) {
        int rang = 0;
        // A null endTime or a negative difference gives 0. Partial seconds are truncated, and a
        // null startTime throws.
        if (endTime == null) return rang;

        long rang1 = endTime.getTimeInMillis() - startTime.getTimeInMillis();
        if (rang1 > 0) {
            Lg.i(TAG, "getTimeDiffe :" + rang1 / 1000);
            rang = (int) (rang1 / 1000);

        }

        return rang;

    }

    /**
     * 时间戳转换成时间
     *
     * @param unixDate System.currentTimeMillis()/1000
     */
    public static String transDate(String unixDate) {
        String r = "";
        try {
            String d = unixDate;
            // The input is seconds, so it is scaled to milliseconds. Null or non-numeric text is
            // caught and returns "". The output uses the default locale and zone.
            Long timestamp = Long.parseLong(d) * 1000;
            r = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(timestamp));
        } catch (Exception x) {
        }
        return r;

    }

    public static String transDate(Long unixDate) {
        String r = "";
        try {
            // A null argument fails on unboxing, and that exception is caught, so it returns ""
            // like any other failure.
            Long timestamp = unixDate * 1000;
            r = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(timestamp));
        } catch (Exception x) {
        }
        return r;

    }


}
