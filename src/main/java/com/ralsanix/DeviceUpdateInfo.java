package com.ralsanix;

/**
 * Newest firmware of a device class (Gson: field names are the JSON keys).
 */
public class DeviceUpdateInfo {

    private String productVersion;
    private String text;
    private String deviceClassification;

    public String getProductVersion() {
        return productVersion;
    }

    public String getText() {
        return text;
    }

    public String getDeviceClassification() {
        return deviceClassification;
    }
}
