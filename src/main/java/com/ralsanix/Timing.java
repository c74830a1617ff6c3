/*
 * Plain data holder for one scheduled entry: an id, a sequence number, an on/off flag, a time
 * value and a repeat value. Each is set and read directly, with no conversion or range check.
 */
package com.ralsanix;

public class Timing {
    private int regularDefendId;//id
    private int type;//序号
    private boolean isActive;//是否开启
    private int regularTime;//定时点
    private int regularRepeat;//重复星期

    public int getRegularDefendId() {
        return regularDefendId;
    }

    public void setRegularDefendId(int regularDefendId) {
        this.regularDefendId = regularDefendId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public int getRegularTime() {
        return regularTime;
    }

    public void setRegularTime(int regularTime) {
        this.regularTime = regularTime;
    }

    public int getRegularRepeat() {
        return regularRepeat;
    }

    public void setRegularRepeat(int regularRepeat) {
        this.regularRepeat = regularRepeat;
    }
}
