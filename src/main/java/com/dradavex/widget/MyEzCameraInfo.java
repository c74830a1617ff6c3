/*
 * Serializable holder of four private camera string fields, with no methods.
 */
package com.dradavex.widget;

import java.io.Serializable;

public class MyEzCameraInfo implements Serializable {
    private String cameraId;
    private String cameraName;
    private String deviceSerial;
    private String channelNo;
}
