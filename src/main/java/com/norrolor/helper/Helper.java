/*
 * Decides whether the current moment lies in a weekly repeating window: a seven-bit day mask, then
 * a start and end time compared by minute of day.
 */
package com.norrolor.helper;

import com.norrolor.control.T1Manage;

import java.util.Date;

public class Helper {
    /**
     * 比较当前时间是否在有效时间段内
     */
    public static boolean inEffectiveTime(int startRepeat, int startTime, int endTime)
    {
        Date dateStart;
        // Bit week-1 of startRepeat marks the day. On a Wednesday (week 3), startRepeat 4 gives
        // (4<<4)>>6 = 1, so the day counts.
        Date datenow = new Date();
        //将0(SUNDAY) - 6(SATURDAY)映射到1-7
        int week = datenow.getDay() == 0 ? 7 : datenow.getDay();
        //取重复周期中当天对应的位（第 week - 1 位）
        if (((startRepeat << (7 - week)) >> 6 & 1) == 0)
            return false;
        else
        {
            // Start 0 with end 86400 skips the time test and accepts the whole marked day.
            if (startTime != 0 || endTime != 86400){
                dateStart = T1Manage.getLocalTime(startTime);
                Date dateEnd = T1Manage.getLocalTime(endTime);
                int nowMinute = datenow.getHours() * 60 + datenow.getMinutes();
                int startMinute = dateStart.getHours() * 60 + dateStart.getMinutes();
                int endMinute = dateEnd.getHours() * 60 + dateEnd.getMinutes();
                //正序
                if (endMinute > startMinute){
                    // Both bounds are exclusive. For a window from 480 to 1050, minute 480 gives
                    // false and 481 gives true.
                    if (nowMinute > startMinute && nowMinute < endMinute)
                        return true;
                    else
                        return false;
                }
                //倒序（跨零点）
                else if (endMinute < startMinute){
                    // For a window crossing midnight, from 1320 to 360, minutes 1380 and 180 pass
                    // and 720 fails.
                    if (nowMinute < endMinute || nowMinute > startMinute)
                        return true;
                    else
                        return false;
                }
                // Reached when start and end fall on the same minute.
                return false;
            }
            return true;
        }
    }
}
