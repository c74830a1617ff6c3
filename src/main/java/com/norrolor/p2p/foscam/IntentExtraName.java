package com.norrolor.p2p.foscam;

/**
 * 全局意图extra的名称
 *
 */
public class IntentExtraName {

    /**设备model*/
    public final static String DEVICEMODEL = "devicemodel";

    /**发起界面的类名*/
    public final static String CLASSNAME = "classname";

    /**扫描到的二维码*/
    public final static String SCANCODE = "scan_code";

    /**输入的wifi名*/
    public final static String WIFI_SSID = "wifi_name";

    /**输入的wifi密码*/
    public final static String WIFI_PASSWORD = "wifi_password";
}
