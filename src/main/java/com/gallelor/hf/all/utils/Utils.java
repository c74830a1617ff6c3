package com.gallelor.hf.all.utils;

import java.util.regex.Pattern;

public class Utils {
    private static final Pattern IP = Pattern.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

    /**
     * An AT command or value as the module expects it on UDP, ended by a carriage return.
     */
    public static String generateCMD(String cmd) {
        return cmd + "\r";
    }

    public static boolean isIP(String s) {
        return s != null && IP.matcher(s.trim()).matches();
    }
}
