/*
 * Holds one device record as plain Serializable state: each field has exactly one getter and one
 * setter that store and return the value unchanged, with no checks, conversions or defaults. Until
 * a setter runs, int fields read 0, booleans read false and Strings read null, and no call order
 * is required.
 */
package com.norrolor.data;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * retyping a field changes it, and copies serialized before such a change will not read back.
 */
public class SharingDevice implements Serializable {

    private int alarmDelay;
    private String avatar;
    private String barCode;
    private int dependDelay;
    private String description;
    /**
     * deviceCode and deviceId are Strings here, so compare them with equals rather than ==.
     */
    private String deviceCode;
    private String deviceId;
    /**
     * These two boolean fields keep the is prefix in their names, giving getter isOnline() but
     * setter setIsOnline(). Under JavaBeans naming these map to different properties, online and
     * isOnline, so renaming either side changes how reflection-based tools pair them.
     */
    private boolean isOnline;
    private boolean isSelect;
    private int manufacturerCode;
    private String manufacturerName;
    private String name;
    private String productVersion;
    private String sharedCode;
    private int sirenDuration;
    private int sirenVolume;
    private int type;


    public int getAlarmDelay() {
        return this.alarmDelay;
    }

    public int getDependDelay() {
        return this.dependDelay;
    }

    public boolean isOnline() {
        return this.isOnline;
    }

    public int getManufacturerCode() {
        return this.manufacturerCode;
    }

    public int getSirenDuration() {
        return this.sirenDuration;
    }

    public int getSirenVolume() {
        return this.sirenVolume;
    }

    public int getType() {
        return this.type;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public String getBarCode() {
        return this.barCode;
    }

    public String getDescription() {
        return this.description;
    }

    public String getDeviceCode() {
        return this.deviceCode;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getManufacturerName() {
        return this.manufacturerName;
    }

    public String getName() {
        return this.name;
    }

    public String getProductVersion() {
        return this.productVersion;
    }

    public String getSharedCode() {
        return this.sharedCode;
    }

    /**
     * This follows the same pattern as isOnline: isSelect() pairs with setIsSelect, not with
     * setSelect.
     */
    public boolean isSelect() {
        return this.isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }


    public void setAlarmDelay(int alarmDelay) {
        this.alarmDelay = alarmDelay;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public void setDependDelay(int dependDelay) {
        this.dependDelay = dependDelay;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public void setManufacturerCode(int manufacturerCode) {
        this.manufacturerCode = manufacturerCode;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    public void setSharedCode(String sharedCode) {
        this.sharedCode = sharedCode;
    }

    public void setSirenDuration(int sirenDuration) {
        this.sirenDuration = sirenDuration;
    }

    public void setSirenVolume(int sirenVolume) {
        this.sirenVolume = sirenVolume;
    }

    public void setType(int type) {
        this.type = type;
    }
}
