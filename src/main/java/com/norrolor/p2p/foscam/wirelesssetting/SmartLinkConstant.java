/*
 * Two mutable static fields holding link settings, readable and writable from anywhere.
 */
package com.norrolor.p2p.foscam.wirelesssetting;

public class SmartLinkConstant {
    /**
     * 配置是否为第一次配网
     */
    public static boolean firstSmartLink = true;
    public static String curWifiPassword = "";
}
