/*
 * Formats the current time with a caller-given SimpleDateFormat pattern such as
 * FORMAT_MMdd_HHmmss; Locale.US keeps the digits and month names independent of the device
 * language.
 */
package com.norrolor.peephole.brivaro;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    public static final String FORMAT_MMdd_HHmmss = "MMdd_HHmmss";
    
    /**
     * 获得当前时间，并将当前时间转换为指定格式的字符串
     * @param format 指定格式
     */
    public static String getFormatString(String format) {
        
         SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
         Date curDate = new Date(System.currentTimeMillis());//获取当前时间
         return sdf.format(curDate);
    }
}
