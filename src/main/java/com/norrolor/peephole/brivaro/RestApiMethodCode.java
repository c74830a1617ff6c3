package com.norrolor.peephole.brivaro;

/**
 * Integer method codes for REST API calls. Each value must stay distinct.
 */
public class RestApiMethodCode {

    public static final int METHODCODE_SYNC = 1285;
    public static final int METHODCODE_REPEAT = 1286;
    //获取告警记录
    public static final int METHODCODE_OBTAIN_ALRAMRECORD = 1297;
    //删除设备
    public static final int METHODCODE_DELETEDEVICE = 1283;

    //获取设备会话和连接标识
    public static final int METHODCODE_GETHOSTANDKEY = 1345;
    
    //添加猫眼设备
    public static final int METHODCODE_ADD_DEVICE_CATEYE = 1360;
    
    //设置设备共同属性名
    public static final int METHODCODE_CONFIGDEVICE_COMMON_NAME = 5251073;
    
 	public static final int METHODCODE_COMMON_GET_DEVICE_DETAILINFO = 1284;

    //设备属性配置 猫眼 PIR开关
     public static final int METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_ALARMENABLE = 5252353;
     //设备属性配置 猫眼 门铃使能开关
     public static final int METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_DOORBELLLIGHT_ENABLE = 5252354;
     //设备属性配置 猫眼 告警持续时间
     public static final int METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_ALARMTIME = 5252356;
     //设备属性配置 猫眼 PIR灵敏度
     public static final int METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_SENSITIVITY = 5252357;
     //设备属性配置 猫眼 告警模式
     public static final int METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_ALARMINGMODE = 5252358;
     //设备属性配置 猫眼 PIR抓拍张数
     public static final int METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_CAPTURENUM = 5252359;
     //设备属性配置 猫眼 门铃音乐
     public static final int METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_RINGTONE = 5252360;
     //设备属性配置 猫眼 音量
     public static final int METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_VOLUME = 5252361;
     //设备属性配置 猫眼 门铃触发
     public static final int METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_DOORBELL_RING = 5252355;
     
}
