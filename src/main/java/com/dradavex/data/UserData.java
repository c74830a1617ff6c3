/*
 * Holds a user's account record as a serializable bean whose fields start from fixed values rather
 * than Java's zero values. Text fields start empty, type is 1, deviceType is 3, mustChangePasswd
 * is true, and every other field starts at 0 or false. Each field has a plain getter and setter
 * with no checking, so a setter can still put null into a text field despite the empty-string
 * start.
 */
package com.dradavex.data;

import java.io.Serializable;

public class UserData implements Serializable {
    private int userId = 0;
    private String avatar = "";
    private String username = "";
    private String nickname = "";
    private String fullname = "";
    private String tel = "";
    private String mail = "";
    private int type = 1;
    private int state = 0;
    /**
     * Starts as true, so a newly built object reports that a password change is required until
     * setMustChangePasswd(false) is called.
     */
    private boolean mustChangePasswd = true;
    private int lastLoginOn = 0;
    private String baiduUserId = "";
    private String channelId = "";
    /**
     * Stays 3 until setDeviceType replaces it, including in objects built without that call.
     */
    private int deviceType = 3;
    private boolean isOnline = false;
    private int lastOnlineOn = 0;
    /**
     * addOn is an int here but a long in SingleDevice, so values copied from there lose anything
     * beyond the int range.
     */
    private int addOn = 0;



    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public boolean isMustChangePasswd() {
        return mustChangePasswd;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public int getAddOn() {
        return addOn;
    }

    public int getLastLoginOn() {
        return lastLoginOn;
    }

    public int getLastOnlineOn() {
        return lastOnlineOn;
    }

    public int getState() {
        return state;
    }

    public int getType() {
        return type;
    }

    public int getUserId() {
        return userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBaiduUserId() {
        return baiduUserId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getFullname() {
        return fullname;
    }

    public String getMail() {
        return mail;
    }

    public String getNickname() {
        return nickname;
    }

    public String getTel() {
        return tel;
    }

    public String getUsername() {
        return username;
    }

    public void setAddOn(int addOn) {
        this.addOn = addOn;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBaiduUserId(String baiduUserId) {
        this.baiduUserId = baiduUserId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public void setLastLoginOn(int lastLoginOn) {
        this.lastLoginOn = lastLoginOn;
    }

    public void setLastOnlineOn(int lastOnlineOn) {
        this.lastOnlineOn = lastOnlineOn;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setMustChangePasswd(boolean mustChangePasswd) {
        this.mustChangePasswd = mustChangePasswd;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Named setOnline here, while the device classes use setIsOnline for the same kind of flag.
     */
    public void setOnline(boolean online) {
        isOnline = online;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
