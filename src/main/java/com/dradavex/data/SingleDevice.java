/*
 * Describes one device as a serializable bean that holds permission flags, sharing times, fields
 * prefixed with ipc, and a list of child devices. Every field has a getter and a setter, and all
 * of them but getName just read or write the field. getName rewrites the stored name itself, so
 * reading it can change the object. Fields that are never set stay at Java's defaults: null for
 * strings and for the children list, 0 for numbers and false for flags.
 */
package com.dradavex.data;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so adding, removing or retyping any field changes the derived
 * one and stops older serialized instances from loading.
 */
public class SingleDevice implements Serializable {
    private int userId;
    private int type;
    private String name;
    private boolean authAlarmPush;
    private boolean authDefendControl;
    private boolean isOnline;
    private boolean delayEnable;
    private boolean isVirtual;
    private boolean authIpcAlarm;
    private int alarmDelay;
    private boolean authIpcCloud;
    private int companyCode;
    private int defendState;
    private boolean authIpcPreview;
    private boolean authIpcPlayback;
    private boolean authIpcTalk;
    private int dependDelay;
    /**
     * deviceCode and deviceId are ints here but Strings in SharingDevice.
     */
    private int deviceCode;
    private int deviceId;
    private int manufacturerCode;
    private boolean isSelect;
    private String barcode;
    /**
     * shareStart, shareEnd and their Repeat counterparts are four independent ints; no code here
     * checks their ranges or that start comes before end.
     */
    private int shareEnd;
    private String encryptKey;
    private int shareEndRepeat;
    private int shareStart;
    private int shareStartRepeat;
    /**
     * The list is held by reference: setChildren keeps the list it is given and getChildren
     * returns that same list, so changes made through either call show up in this object.
     */
    private List<ChildrenDevice> children;
    /**
     * addOn is a long here but an int in UserData, so copying it from this class to UserData needs
     * a narrowing cast.
     */
    private long addOn;
    private String ipcCameraId;
    private String ipcCameraNo;
    private String ipcDeviceId;
    private String ipcDeviceSerial;
    private String macAddress;
    private String productVersion;
    private int sirenDuration;
    private int parentId;
    private String username;

    /**
     * setSelect pairs with isSelect, while the online and virtual flags use
     * setIsOnline/getIsOnline and setIsVirtual/getIsVirtual, so the accessor naming is not uniform
     * across fields.
     */
    public void setSelect(boolean select) {
        isSelect = select;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isAuthAlarmPush() {
        return authAlarmPush;
    }

    public boolean isAuthDefendControl() {
        return authDefendControl;
    }

    /**
     * This getter and getIsVirtual use a get prefix, while the other boolean getters use is.
     */
    public boolean getIsOnline() {
        return isOnline;
    }

    public boolean isDelayEnable() {
        return delayEnable;
    }

    public boolean getIsVirtual() {
        return isVirtual;
    }

    public boolean isAuthIpcAlarm() {
        return authIpcAlarm;
    }

    public int getAlarmDelay() {
        return alarmDelay;
    }

    public boolean isAuthIpcCloud() {
        return authIpcCloud;
    }

    public int getCompanyCode() {
        return companyCode;
    }

    public int getDefendState() {
        return defendState;
    }

    public boolean isAuthIpcPreview() {
        return authIpcPreview;
    }

    public boolean isAuthIpcPlayback() {
        return authIpcPlayback;
    }

    public boolean isAuthIpcTalk() {
        return authIpcTalk;
    }

    public int getDependDelay() {
        return dependDelay;
    }

    public int getDeviceCode() {
        return deviceCode;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public int getManufacturerCode() {
        return manufacturerCode;
    }

    public int getParentId() {
        return parentId;
    }

    public int getUserId() {
        return userId;
    }

    public int getSirenDuration() {
        return sirenDuration;
    }

    public int getType() {
        return type;
    }

    public String getBarcode() {
        return barcode;
    }

    public int getShareEnd() {
        return shareEnd;
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public int getShareEndRepeat() {
        return shareEndRepeat;
    }

    public int getShareStart() {
        return shareStart;
    }

    public int getShareStartRepeat() {
        return shareStartRepeat;
    }

    public List<ChildrenDevice> getChildren() {
        return children;
    }

    public long getAddOn() {
        return addOn;
    }

    public String getIpcCameraId() {
        return ipcCameraId;
    }

    public String getIpcCameraNo() {
        return ipcCameraNo;
    }

    public String getIpcDeviceId() {
        return ipcDeviceId;
    }

    public String getIpcDeviceSerial() {
        return ipcDeviceSerial;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getName() {
        // name must be set before this is called, because contains is invoked on the field
        // directly.
        if (name.contains("T1")){
            // String.replace changes every occurrence and the result is written back to the field.
            // "T1 hall" becomes "HT-Z03 hall" and "T12" becomes "HT-Z032", and the new value is
            // what later reads and serialization see. The replacement text does not contain "T1",
            // so a second call finds nothing to change.
            name=name.replace("T1","HT-Z03");
        }
        return name;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public String getUsername() {
        return username;
    }

    public void setAlarmDelay(int alarmDelay) {
        this.alarmDelay = alarmDelay;
    }

    public void setAuthAlarmPush(boolean authAlarmPush) {
        this.authAlarmPush = authAlarmPush;
    }

    public void setAuthDefendControl(boolean authDefendControl) {
        this.authDefendControl = authDefendControl;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setAddOn(long addOn) {
        this.addOn = addOn;
    }

    public void setAuthIpcPreview(boolean authIpcPreview) {
        this.authIpcPreview = authIpcPreview;
    }

    public void setAuthIpcAlarm(boolean authIpcAlarm) {
        this.authIpcAlarm = authIpcAlarm;
    }

    public void setCompanyCode(int companyCode) {
        this.companyCode = companyCode;
    }

    public void setAuthIpcPlayback(boolean authIpcPlayback) {
        this.authIpcPlayback = authIpcPlayback;
    }

    public void setDefendState(int defendState) {
        this.defendState = defendState;
    }

    public void setAuthIpcCloud(boolean authIpcCloud) {
        this.authIpcCloud = authIpcCloud;
    }

    public void setAuthIpcTalk(boolean authIpcTalk) {
        this.authIpcTalk = authIpcTalk;
    }

    /**
     * The caller's list is kept as is, not copied.
     */
    public void setChildren(List<ChildrenDevice> children) {
        this.children = children;
    }

    public void setDelayEnable(boolean delayEnable) {
        this.delayEnable = delayEnable;
    }

    public void setDependDelay(int dependDelay) {
        this.dependDelay = dependDelay;
    }

    public void setDeviceCode(int deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    public void setIpcCameraId(String ipcCameraId) {
        this.ipcCameraId = ipcCameraId;
    }

    public void setIpcCameraNo(String ipcCameraNo) {
        this.ipcCameraNo = ipcCameraNo;
    }

    public void setIpcDeviceId(String ipcDeviceId) {
        this.ipcDeviceId = ipcDeviceId;
    }

    public void setIpcDeviceSerial(String ipcDeviceSerial) {
        this.ipcDeviceSerial = ipcDeviceSerial;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setManufacturerCode(int manufacturerCode) {
        this.manufacturerCode = manufacturerCode;
    }

    public void setIsOnline(boolean online) {
        isOnline = online;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    public void setSirenDuration(int sirenDuration) {
        this.sirenDuration = sirenDuration;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setIsVirtual(boolean virtual) {
        isVirtual = virtual;
    }

    public void setShareEnd(int shareEnd) {
        this.shareEnd = shareEnd;
    }

    public void setShareEndRepeat(int shareEndRepeat) {
        this.shareEndRepeat = shareEndRepeat;
    }

    public void setShareStart(int shareStart) {
        this.shareStart = shareStart;
    }

    public void setShareStartRepeat(int shareStartRepeat) {
        this.shareStartRepeat = shareStartRepeat;
    }
}
