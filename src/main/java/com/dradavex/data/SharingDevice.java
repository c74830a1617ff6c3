/*
 * Holds the details of one device as a serializable bean. It has seventeen private fields, and
 * each one is read and written only through its own getter and setter, with no checks, defaults or
 * derived values. Fields that are never set keep Java's defaults: null for strings, 0 for ints and
 * false for booleans, so callers must handle null text.
 */
package com.dradavex.data;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding, removing or
 * retyping a field makes instances serialized before the change fail to load.
 */
public class SharingDevice implements Serializable {
    private String avatar;
    private String barCode;
    private String deviceId;
    private String name;
    private int alarmDelay;
    private int dependDelay;
    private String description;
    /**
     * deviceCode and deviceId are Strings here, while SingleDevice keeps both as ints, so moving
     * values between the two classes needs parsing or formatting.
     */
    private String deviceCode;
    private boolean isOnline;
    private int manufacturerCode;
    private String manufacturerName;
    private String productVersion;
    private int sirenDuration;
    private int sirenVolume;
    private String sharedCode;
    /**
     * isSelect is independent of every other field and changes only through setIsSelect.
     */
    private boolean isSelect;
    private int type;

    public int getAlarmDelay() {
        return alarmDelay;
    }

    public int getDependDelay() {
        return dependDelay;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public int getManufacturerCode() {
        return manufacturerCode;
    }

    public int getSirenDuration() {
        return sirenDuration;
    }

    public int getSirenVolume() {
        return sirenVolume;
    }

    public int getType() {
        return type;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBarCode() {
        return barCode;
    }

    public String getDescription() {
        return description;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public String getName() {
        return name;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public String getSharedCode() {
        return sharedCode;
    }

    public boolean isSelect() {
        return isSelect;
    }

    /**
     * The flag setters here are named setIsSelect and setIsOnline, while their getters are
     * isSelect and isOnline, so code that pairs accessors by name must use these exact names.
     */
    public void setIsSelect(boolean select) {
        isSelect = select;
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

    public void setIsOnline(boolean online) {
        isOnline = online;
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
