/*
 * Serializable holder for a camera's id, name, channel number and device serial; it declares no
 * constructor or accessors.
 */
package com.norrolor.widget;

import java.io.Serializable;

public class MyEzCameraInfo implements Serializable {
    private String cameraId;// 相机id
    private String cameraName;// 相机名称
    private String channelNo;// 通道号
    private String deviceSerial;// 设备序列号
}
