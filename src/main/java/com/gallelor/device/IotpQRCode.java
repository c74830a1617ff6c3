/*
 * Parses a 19-character device code into fixed-width fields and checks them against allowed
 * values. The constructor splits the raw string as follows: manufacturer at 0-2, main type at 2,
 * sub-type at 3-5, main features at 5, wifi type at 6, and a 12-character device ID from 7.
 * isLegal then validates the stored fields. A null code or one of any other length leaves every
 * field unset, so isLegal returns false.
 */
package com.gallelor.device;

import java.util.Arrays;

public class IotpQRCode {
    private static final int MAXLEN = 19;
    private String devCode;

    private String manufacturerCode;    /*制造商代码LH/lH/Lh/lh 长度2*/
    private int mainType; /*设备主类类型 0~7 长度1*/
    private String subType; /*子型号 长度2*/
    private int mainFeatures;   /*主要功能类型 长度1*/
    private int wifiType; /*wifi 接口类型 0~4 长度1*/
    private String devId;    /*设备ID 长度12*/

    private String[] manufacturerArray = new String[]{"LH", "Lh", "lH", "lh"};
    /**
     * These int arrays are kept in ascending order because isLegal searches them with
     * Arrays.binarySearch.
     */
    private int[] mainTypeArray = new int[]{0, 1, 2, 3, 4, 5, 6, 7};
    private String[] subTypeGw = new String[]{"00", "01", "03"};
    private int[] mainFeatureArray = new int[]{0, 1, 2, 3, 4, 5};
    private int[] wifiTypeArray = new int[]{0, 1, 2, 3, 4};

    public IotpQRCode(String rawCode) {
        devCode = rawCode;
        parseQRCode(devCode);
    }

    /*
    	制造商代号（2位）
    	设备主类类型（1位）
    	子型号（2位）
    	主要功能类型（1位）
    	WIFI接口类型（1位）
    	设备ID（12位）
    */
    private void parseQRCode(String code) {
        int start = 0;
        // Example: "LH1002" followed by "2" and "A1B2C3D4E5F6" gives manufacturer LH, main type 1,
        // sub-type "00", main features 2, wifi type 2 and device ID "A1B2C3D4E5F6". A non-digit at
        // a numeric position throws NumberFormatException out of the constructor.
        if (code != null && code.length() == MAXLEN) {
            manufacturerCode = code.substring(start, start += 2);
            mainType = Integer.parseInt(code.substring(start, start += 1));
            subType = code.substring(start, start += 2);
            mainFeatures = Integer.parseInt(code.substring(start, start += 1));
            wifiType = Integer.parseInt(code.substring(start, start += 1));
            devId = code.substring(start);
        }
    }

    public String getManufacturerCode() {
        return manufacturerCode;
    }

    public void setManufacturerCode(String manufacturerCode) {
        this.manufacturerCode = manufacturerCode;
    }

    public int getMainType() {
        return mainType;
    }

    public void setMainType(int mainType) {
        this.mainType = mainType;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public int getWifiType() {
        return wifiType;
    }

    public void setWifiType(int wifiType) {
        this.wifiType = wifiType;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public int getMainFeatures() {
        return mainFeatures;
    }

    public void setMainFeatures(int mainFeatures) {
        this.mainFeatures = mainFeatures;
    }

    /**
     * Checks the current field values, so setters can change the result. Passing needs one of the
     * four manufacturer spellings, main type 0-7, sub-type 00, 01 or 03, main features 0-5 and
     * wifi type 0-4.
     */
    public boolean isLegal() {
        return (devCode != null
                && devCode.length() == MAXLEN
                && Arrays.asList(manufacturerArray).contains(getManufacturerCode())
                && Arrays.binarySearch(mainTypeArray, getMainType()) >= 0
                && Arrays.asList(subTypeGw).contains(getSubType())
                && Arrays.binarySearch(mainFeatureArray, getMainFeatures()) >= 0
                && Arrays.binarySearch(wifiTypeArray, getWifiType()) >= 0);
    }

    @Override
    public String toString() {
        return devCode;
    }
}
