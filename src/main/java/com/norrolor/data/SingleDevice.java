/*
 * Holds one device record: identity, sharing values, permission flags, connection settings, status
 * readings and a nested list of ChildrenDevice entries. Most accessors store and return fields
 * unchanged. getName is an exception: it can fill an empty name from an app string resource and
 * keep it. getSenseTime, getRingtone and getCaptureNum are also exceptions, reporting 1 when the
 * stored value is 0. Because getName writes to the field, toString shows a filled name only after
 * getName has run once. The seven fields from p2pSerialNum to dns start with fixed defaults, and
 * every other field starts at the Java zero value.
 */
package com.norrolor.data;

import android.text.TextUtils;

import com.norrolor.R;
import com.norrolor.widget.SysApp;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable with no serialVersionUID, so the JVM computes one from the class layout, and
 * changing the field set breaks reading back objects serialized earlier. For the whole object to
 * serialize, the children list and each of its elements must be serializable too.
 */
public class SingleDevice implements Serializable {

    /**
     * deviceId is an int here, so an object whose id was never set reports 0, the same as a real
     * id of 0.
     */
    private int deviceId;
    private int userId;
    private int parentId;
    /**
     * isVirtual and isOnline keep the is prefix in the field name. Their accessors are therefore
     * getIsVirtual/setIsVirtual and getIsOnline/setIsOnline, rather than the isX form used by the
     * auth flags.
     */
    private boolean isVirtual;
    private int companyCode;
    private String username;
    private String name;
    private String barcode;
    private String macAddress;
    private String encryptKey;
    private int type;
    private int deviceCode;
    private int manufacturerCode;
    private String productVersion;
    private int defendState;
    private int sirenDuration;
    private boolean isOnline;
    private boolean delayEnable;
    private int alarmDelay;
    private int dependDelay;
    private boolean authAlarmPush;
    private boolean authDefendControl;
    private String ipcDeviceSerial;
    private String ipcCameraId;
    private String ipcCameraNo;
    private String ipcDeviceId;
    private boolean authIpcPreview;
    private boolean authIpcPlayback;
    private boolean authIpcTalk;
    private boolean authIpcCloud;
    private boolean authIpcAlarm;
    /**
     * The four share fields are ints stored and returned exactly as given. This class never checks
     * that shareStart comes before shareEnd and never reads the repeat values itself.
     */
    private int shareStart;
    private int shareEnd;
    private int shareStartRepeat;
    private int shareEndRepeat;
    private long addOn;
    /**
     * Stays null until setChildren runs, because no empty list is created, so callers of
     * getChildren must handle null.
     */
    private List<ChildrenDevice> children;

    /**
     * These seven fields start as empty strings or as 88, so a new object yields those values
     * instead of null and 0. The setters still accept null and any int, and that value then
     * replaces the default.
     */
    private String p2pSerialNum = "";
    private String p2pUsername = "";
    private String p2pPassword = "";
    private String innerIp = "";
    private int port = 88;
    private int mediaPort = 88;
    private String dns = "";
    /**
     * From here on, fields have no initializer, so Strings read null and ints read 0 until set.
     * Only senseTime, ringtone and captureNum have getters that remap that 0.
     */
    private String deviceUuid;
    private int batteryLevel;
    private int batteryStatus;
    /**
     * Both storage sizes are ints, so neither can hold more than 2147483647. Nothing here checks
     * that the free size does not exceed the total.
     */
    private int storageTotalSize;
    private int storageFreeSize;
    private String wifiConfig;
    private int wifiLevel;
    /**
     * alarmEnable and dbLightEnable are ints, not booleans, and their getters return the raw
     * stored number.
     */
    private int alarmEnable;
    private int dbLightEnable;
    private String hwVersion;
    private String swVersion;
    private int doorbellRing;
    private int senseTime;
    private int senseSensitivity;
    private int ringtone;
    private int volume;
    private int captureNum;
    private int format;
    private String tutkSn;

    /**
     * The selection flag uses setSelect/isSelect here, while SharingDevice uses setIsSelect. Code
     * that copies this flag between the two types must therefore call different names.
     */
    private boolean isSelect;
    private String owner;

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
     * Named getIsOnline to match setIsOnline. JavaBeans allows a get prefix on a boolean getter,
     * so the pair maps to one property called isOnline.
     */
    public boolean getIsOnline() {
        return isOnline;
    }

    public boolean isDelayEnable() {
        return delayEnable;
    }

    /**
     * Same naming as getIsOnline: getIsVirtual and setIsVirtual form one bean property, isVirtual.
     */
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
        // Returns the stored list itself, so any change a caller makes to it is seen by this
        // object and by anyone else holding that list.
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

    /**
     * Fills an empty name lazily. When name is null or "" and type is 2, the app string resource
     * is read and written into the field, so later calls and toString see it. Any other type,
     * including 0, returns the empty or null name unchanged. Example: type 2 with name "" returns
     * the resource text and name now holds it, while type 5 with name null returns null.
     */
    public String getName() {
        if (TextUtils.isEmpty(name)) {
            if (type != 0) {
                switch (type) {
                    case 2:
                        // SysApp.context must hold a context whenever this branch runs. The text
                        // resolved on the first call stays in the field, so later configuration
                        // changes do not update it.
                        name = SysApp.context.getString(R.string.brivaro_peephole);
                        break;
                }
            }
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

    public void setChildren(List<ChildrenDevice> children) {
        // Keeps the caller's list by reference rather than copying it.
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

    /**
     * The p2p getters return null only if a setter stored null, since these fields start as empty
     * strings.
     */
    public String getP2pSerialNum() {
        return p2pSerialNum;
    }

    public void setP2pSerialNum(String p2pSerialNum) {
        this.p2pSerialNum = p2pSerialNum;
    }

    public String getP2pUsername() {
        return p2pUsername;
    }

    public void setP2pUsername(String p2pUsername) {
        this.p2pUsername = p2pUsername;
    }

    public String getP2pPassword() {
        return p2pPassword;
    }

    public void setP2pPassword(String p2pPassword) {
        this.p2pPassword = p2pPassword;
    }

    public String getInnerIp() {
        return innerIp;
    }

    public void setInnerIp(String innerIp) {
        this.innerIp = innerIp;
    }

    /**
     * Returns 88 until setPort runs. Setting 0 stores and returns 0, because this getter has no
     * fallback, unlike the 0-to-1 getters below.
     */
    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getMediaPort() {
        return mediaPort;
    }

    public void setMediaPort(int mediaPort) {
        this.mediaPort = mediaPort;
    }

    public String getDns() {
        return dns;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public int getBatteryStatus() {
        return batteryStatus;
    }

    public void setBatteryStatus(int batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    public int getStorageTotalSize() {
        return storageTotalSize;
    }

    public void setStorageTotalSize(int storageTotalSize) {
        this.storageTotalSize = storageTotalSize;
    }

    public int getStorageFreeSize() {
        return storageFreeSize;
    }

    public void setStorageFreeSize(int storageFreeSize) {
        this.storageFreeSize = storageFreeSize;
    }

    public String getWifiConfig() {
        return wifiConfig;
    }

    public void setWifiConfig(String wifiConfig) {
        this.wifiConfig = wifiConfig;
    }

    public int getWifiLevel() {
        return wifiLevel;
    }

    public void setWifiLevel(int wifiLevel) {
        this.wifiLevel = wifiLevel;
    }

    public int getAlarmEnable() {
        return alarmEnable;
    }

    public void setAlarmEnable(int alarmEnable) {
        this.alarmEnable = alarmEnable;
    }

    public int getDbLightEnable() {
        return dbLightEnable;
    }

    public void setDbLightEnable(int dbLightEnable) {
        this.dbLightEnable = dbLightEnable;
    }

    public String getHwVersion() {
        return hwVersion;
    }

    public void setHwVersion(String hwVersion) {
        this.hwVersion = hwVersion;
    }

    public String getSwVersion() {
        return swVersion;
    }

    public void setSwVersion(String swVersion) {
        this.swVersion = swVersion;
    }

    public int getDoorbellRing() {
        return doorbellRing;
    }

    public void setDoorbellRing(int doorbellRing) {
        this.doorbellRing = doorbellRing;
    }

    /**
     * A stored 0, which is the value of an unset field, reads as 1, and any other value, including
     * a negative one, passes through. Example: senseTime 0 returns 1, 4 returns 4 and -1 returns
     * -1. The field itself still holds 0, so toString prints 0.
     */
    public int getSenseTime() {
        return senseTime == 0 ? 1 : senseTime;
    }

    public void setSenseTime(int senseTime) {
        this.senseTime = senseTime;
    }

    public int getSenseSensitivity() {
        return senseSensitivity;
    }

    public void setSenseSensitivity(int senseSensitivity) {
        this.senseSensitivity = senseSensitivity;
    }

    /**
     * Same 0-to-1 rule as getSenseTime, so ringtone 0 reads as 1 and a stored 0 can never be read
     * back through this getter.
     */
    public int getRingtone() {
        return ringtone == 0 ? 1 : ringtone;
    }

    public void setRingtone(int ringtone) {
        this.ringtone = ringtone;
    }

    /**
     * Unlike ringtone, volume has no 0 fallback, so a new object reports volume 0.
     */
    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getCaptureNum() {
        // Same 0-to-1 rule: captureNum 0 reads as 1, and 2 reads as 2.
        return captureNum == 0 ? 1 : captureNum;
    }

    public void setCaptureNum(int captureNum) {
        this.captureNum = captureNum;
    }

    public int getFormat() {
        return format;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public String getTutkSn() {
        return tutkSn;
    }

    public void setTutkSn(String tutkSn) {
        this.tutkSn = tutkSn;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    @Override
    public String toString() {
        // Reads fields directly rather than through the getters. It therefore shows the raw 0 for
        // senseTime, ringtone and captureNum, and shows name as stored, which stays null or empty
        // until getName fills it. String values are wrapped in single quotes and null ones print
        // as null, and children prints through the list's own toString.
        return "SingleDevice{" +
                "deviceId=" + deviceId +
                ", userId=" + userId +
                ", parentId=" + parentId +
                ", isVirtual=" + isVirtual +
                ", companyCode=" + companyCode +
                ", username='" + username + '\'' +
                ", name='" + name + '\'' +
                ", barcode='" + barcode + '\'' +
                ", macAddress='" + macAddress + '\'' +
                ", encryptKey='" + encryptKey + '\'' +
                ", type=" + type +
                ", deviceCode=" + deviceCode +
                ", manufacturerCode=" + manufacturerCode +
                ", productVersion='" + productVersion + '\'' +
                ", defendState=" + defendState +
                ", sirenDuration=" + sirenDuration +
                ", isOnline=" + isOnline +
                ", delayEnable=" + delayEnable +
                ", alarmDelay=" + alarmDelay +
                ", dependDelay=" + dependDelay +
                ", authAlarmPush=" + authAlarmPush +
                ", authDefendControl=" + authDefendControl +
                ", ipcDeviceSerial='" + ipcDeviceSerial + '\'' +
                ", ipcCameraId='" + ipcCameraId + '\'' +
                ", ipcCameraNo='" + ipcCameraNo + '\'' +
                ", ipcDeviceId='" + ipcDeviceId + '\'' +
                ", authIpcPreview=" + authIpcPreview +
                ", authIpcPlayback=" + authIpcPlayback +
                ", authIpcTalk=" + authIpcTalk +
                ", authIpcCloud=" + authIpcCloud +
                ", authIpcAlarm=" + authIpcAlarm +
                ", shareStart=" + shareStart +
                ", shareEnd=" + shareEnd +
                ", shareStartRepeat=" + shareStartRepeat +
                ", shareEndRepeat=" + shareEndRepeat +
                ", addOn=" + addOn +
                ", children=" + children +
                ", p2pSerialNum='" + p2pSerialNum + '\'' +
                ", p2pUsername='" + p2pUsername + '\'' +
                ", p2pPassword='" + p2pPassword + '\'' +
                ", innerIp='" + innerIp + '\'' +
                ", port=" + port +
                ", mediaPort=" + mediaPort +
                ", dns='" + dns + '\'' +
                ", deviceUuid='" + deviceUuid + '\'' +
                ", batteryLevel=" + batteryLevel +
                ", batteryStatus=" + batteryStatus +
                ", storageTotalSize=" + storageTotalSize +
                ", storageFreeSize=" + storageFreeSize +
                ", wifiConfig='" + wifiConfig + '\'' +
                ", wifiLevel=" + wifiLevel +
                ", alarmEnable=" + alarmEnable +
                ", dbLightEnable=" + dbLightEnable +
                ", hwVersion='" + hwVersion + '\'' +
                ", swVersion='" + swVersion + '\'' +
                ", doorbellRing=" + doorbellRing +
                ", senseTime=" + senseTime +
                ", senseSensitivity=" + senseSensitivity +
                ", ringtone=" + ringtone +
                ", volume=" + volume +
                ", captureNum=" + captureNum +
                ", format=" + format +
                ", tutkSn='" + tutkSn + '\'' +
                ", isSelect=" + isSelect +
                ", owner='" + owner + '\'' +
                '}';
    }
}
