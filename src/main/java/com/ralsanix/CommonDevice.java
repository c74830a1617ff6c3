/*
 * Mutable data object for one device. Its fields are public and also have getters and setters, so
 * callers can use either. Most setters store the value as given; only setZigbeeMacAddress reshapes
 * its input, into upper-case pairs joined by colons, and writing the public field directly skips
 * that. setIsOnline and setOnline both write the same flag. toString prints every field,
 * encryptKey included.
 */
package com.ralsanix;

/**
 * 公共设备对象
 *
 */
public class CommonDevice {

    /**
     * Starts at 0. The other int fields also start at 0 and the object fields at null, because
     * Java zero-initializes fields.
     */
    public int deviceId = 0;

    /**
     * 所属用户ID
     */
    public int userId;

    /**
     * 设备名称
     */
    public String name;

    /**
     * 设备类型
     */
    public int type;

    /**
     * 设备描述
     */
    public String description;

    /**
     * 设备代码
     */
    public int deviceCode;

    /**
     * 设备条形码
     */
    public String barcode;

    /**
     * 设备厂商代码
     */
    public int manufacturerCode;

    /**
     * 设备厂商名称
     */
    public String manufacturerName;

    /**
     * 产品版本
     */
    public String productVersion;

    /**
     * 是否在线
     */
    public boolean isOnline;

    /**
     * 设备通讯安全key
     */
    public String encryptKey;

    /**
     * 是否为虚拟设备
     */
    public boolean isVirtual = false;

    /**
     * 分享开始
     */
    public int shareStart;

    /**
     * 分享结束
     */
    public int shareEnd;

    /**
     * 重复开始
     */
    public int shareStartRepeat;

    /**
     * 重复结束
     */
    public int shareEndRepeat;
    /**
     * Zigbee版本
     */
    public String zigbeeVersion;
    /**
     * zigbee MAC地址
     */
    public String zigbeeMacAddress;
    /**
     * 主功能
     */
    public int mainFeature;
    /**
     * wifi 屏框类型
     */
    public int wifiFilm;

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(int deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public int getManufacturerCode() {
        return manufacturerCode;
    }

    public void setManufacturerCode(int manufacturerCode) {
        this.manufacturerCode = manufacturerCode;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    /**
     * This is the only getter for the online flag, so both setter names below pair with it.
     */
    public boolean isOnline() {
        return isOnline;
    }

    /**
     * Writes the same field as setOnline below, so the two names have the same effect.
     */
    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }
    public void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    /**
     * False unless set, because the field starts as false.
     */
    public boolean isVirtual() {
        return isVirtual;
    }

    public void setVirtual(boolean isVirtual) {
        this.isVirtual = isVirtual;
    }

    public int getShareStart() {
        return shareStart;
    }

    public void setShareStart(int shareStart) {
        this.shareStart = shareStart;
    }

    public int getShareEnd() {
        return shareEnd;
    }

    public void setShareEnd(int shareEnd) {
        this.shareEnd = shareEnd;
    }

    public int getShareStartRepeat() {
        return shareStartRepeat;
    }

    public void setShareStartRepeat(int shareStartRepeat) {
        this.shareStartRepeat = shareStartRepeat;
    }

    public int getShareEndRepeat() {
        return shareEndRepeat;
    }

    public void setShareEndRepeat(int shareEndRepeat) {
        this.shareEndRepeat = shareEndRepeat;
    }

    public String getZigbeeVersion() {
        return zigbeeVersion;
    }

    public void setZigbeeVersion(String zigbeeVersion) {
        this.zigbeeVersion = zigbeeVersion;
    }

    public String getZigbeeMacAddress() {
        return zigbeeMacAddress;
    }

    public void setZigbeeMacAddress(String zigbeeMacAddress) {
        // Upper-cases the input first, so "a1b2c3" ends up as "A1:B2:C3".
        String upperStr = zigbeeMacAddress.toUpperCase();
        int lengthStr = upperStr.length();
        StringBuffer stringBuffer = new StringBuffer("");
        // Each pass appends one pair and a colon while i stays within the length. With an odd
        // length the last character is dropped: "abc" gives "AB". Input that already has
        // separators is paired blindly, so "a1:b2" becomes "A1::B". The assignment below cuts the
        // final colon, and Math.max keeps its end index at 0 for an empty buffer.
        for(int i = 2;i <= lengthStr;i = i+2){
            stringBuffer.append(upperStr.substring(i-2,i)+":");
        }
        // Input shorter than two characters leaves the buffer empty and yields an empty string. A
        // null argument throws at toUpperCase.
        this.zigbeeMacAddress = stringBuffer.substring(0,Math.max(0,stringBuffer.length()-1));
    }

    public int getMainFeature() {
        return mainFeature;
    }

    public void setMainFeature(int mainFeature) {
        this.mainFeature = mainFeature;
    }

    public int getWifiFilm() {
        return wifiFilm;
    }

    public void setWifiFilm(int wifiFilm) {
        this.wifiFilm = wifiFilm;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, null fields print as null, and encryptKey is
        // printed as stored.
        return "CommonDevice{" +
                "deviceId=" + deviceId +
                ", userId=" + userId +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", description='" + description + '\'' +
                ", deviceCode=" + deviceCode +
                ", barcode='" + barcode + '\'' +
                ", manufacturerCode=" + manufacturerCode +
                ", manufacturerName='" + manufacturerName + '\'' +
                ", productVersion='" + productVersion + '\'' +
                ", isOnline=" + isOnline +
                ", encryptKey='" + encryptKey + '\'' +
                ", isVirtual=" + isVirtual +
                ", shareStart=" + shareStart +
                ", shareEnd=" + shareEnd +
                ", shareStartRepeat=" + shareStartRepeat +
                ", shareEndRepeat=" + shareEndRepeat +
                ", zigbeeVersion='" + zigbeeVersion + '\'' +
                ", zigbeeMacAddress='" + zigbeeMacAddress + '\'' +
                ", mainFeature=" + mainFeature +
                ", wifiFilm=" + wifiFilm +
                '}';
    }
}
