/*
 * Request code constants; holds one, for a device-settings rename.
 */
package com.norrolor.p2p.foscam;

/**
 * 全局请求码定义：
 *
 */
public class RequestCode
{
    public final static int RequestCode_FoscamDevSetting_Rename = 1;
}
