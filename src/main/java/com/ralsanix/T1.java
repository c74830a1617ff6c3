/*
 * Gson model of a T1 alarm host on top of CommonDevice. It holds arming state, delays, siren
 * duration, the scheduled arm and disarm settings, firmware versions, MAC address and two
 * permission flags. getT1Type derives the model from the inherited barcode.
 */
package com.ralsanix;

/**
 * Alarm host (T1). Parsed with Gson, so the field names are the server's JSON keys.
 */
public class T1 extends CommonDevice {

    public enum Type {
        t1_2, t1_3
    }

    private int defendState;
    /**
     * 2 means the key failed.
     */
    private int state;
    private boolean delayEnable;
    private int alarmDelay;
    private int dependDelay;
    private int sirenDuration;
    /**
     * The scheduled arm and disarm fields are the only ones with setters, so they can be edited
     * after parsing; defendState can also be set.
     */
    private boolean regularDefendEnable;
    private int regularDefendTime;
    private int regularUnDefendTime;
    private int regularDefendRepeat;
    private int regularUnDefendRepeat;
    private String mainVersion;
    private String wifiVersion;
    private String macAddress;
    /**
     * Both permission flags are plain booleans and stay false when the reply omits them.
     */
    private boolean authDefendControl;
    private boolean authAlarmPush;

    /**
     * Taken from the bar code, as Device.getInstance reads it: variant 2 (or model 2) is t1_3.
     */
    public Type getT1Type() {
        // A null barcode gives t1_2 without calling Device.getInstance, and any result other than
        // Device.t1_3 also gives t1_2.
        return barcode != null && Device.getInstance(barcode) == Device.t1_3 ? Type.t1_3 : Type.t1_2;
    }

    public int getDefendState() {
        return defendState;
    }

    public void setDefendState(int defendState) {
        this.defendState = defendState;
    }

    public int getState() {
        return state;
    }

    public boolean isDelayEnable() {
        return delayEnable;
    }

    public int getAlarmDelay() {
        return alarmDelay;
    }

    public int getDependDelay() {
        return dependDelay;
    }

    public int getSirenDuration() {
        return sirenDuration;
    }

    public boolean isRegularDefendEnable() {
        return regularDefendEnable;
    }

    public void setRegularDefendEnable(boolean regularDefendEnable) {
        this.regularDefendEnable = regularDefendEnable;
    }

    public int getRegularDefendTime() {
        return regularDefendTime;
    }

    public void setRegularDefendTime(int regularDefendTime) {
        this.regularDefendTime = regularDefendTime;
    }

    public int getRegularUnDefendTime() {
        return regularUnDefendTime;
    }

    public void setRegularUnDefendTime(int regularUnDefendTime) {
        this.regularUnDefendTime = regularUnDefendTime;
    }

    public int getRegularDefendRepeat() {
        return regularDefendRepeat;
    }

    public void setRegularDefendRepeat(int regularDefendRepeat) {
        this.regularDefendRepeat = regularDefendRepeat;
    }

    public int getRegularUnDefendRepeat() {
        return regularUnDefendRepeat;
    }

    public void setRegularUnDefendRepeat(int regularUnDefendRepeat) {
        this.regularUnDefendRepeat = regularUnDefendRepeat;
    }

    public String getMainVersion() {
        return mainVersion;
    }

    public String getWifiVersion() {
        return wifiVersion;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public boolean isAuthDefendControl() {
        return authDefendControl;
    }

    public boolean isAuthAlarmPush() {
        return authAlarmPush;
    }
}
