/*
 * Holds one user's account and session values as Serializable fields that default to empty text, 0
 * and false. Most accessors pass values straight through. getFullname and getNickname turn null
 * into empty text. getPushID fills an empty push ID from JPush, saves it through MySampleDate and
 * keeps it for later calls. The setters do no checks.
 */
package com.norrolor.data;

import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.norrolor.widget.MySampleDate;
import com.norrolor.widget.SysApp;

import java.io.Serializable;

public class UserInfo implements Serializable {

    private int companyCode;
    private String token = "";
    private int type;
    private String username = "";
    private String fullname = "";
    private String nickname = "";
    private String tel = "";
    private String mail = "";
    private String role = "";
    private String userPassword = "";
    /**
     * The capitalized field name gives the pair getBaiduChannelID/setBaiduChannelID. The setter
     * assigns without this because its parameter name differs in case.
     */
    private String BaiduChannelID = "";
    private String pushID = "";
    private boolean remember = false;

    public int getCompanyCode() {
        return companyCode;
    }

    public int getType() {
        return type;
    }

    /**
     * A fullname set to null reads back as empty text, so callers can use the result without a
     * null check. Mail, tel, role and the other getters have no such guard.
     */
    public String getFullname() {
        return fullname == null ? "" : fullname;
    }

    public String getMail() {
        return mail;
    }

    /**
     * Same null-to-empty rule as getFullname.
     */
    public String getNickname() {
        return nickname == null ? "" : nickname;
    }

    public String getRole() {
        return role;
    }

    public String getTel() {
        return tel;
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    public String getBaiduChannelID() {
        return BaiduChannelID;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public boolean isRemember() {
        return remember;
    }

    /**
     * When empty, asks JPush for the registration ID through SysApp.context and saves it under
     * "JPushId" before the fallback check, so an empty ID is saved as is. If the ID is still
     * empty, a fixed value is returned without keeping it in the field, so later calls ask
     * JPush again.
     */
    public String getPushID() {
        if (TextUtils.isEmpty(pushID)) {
            String rid = JPushInterface.getRegistrationID(SysApp.context);
            MySampleDate.get().saveStringValue("JPushId", rid);
            // Storing a non-empty ID in the field means JPush is asked, and the value saved, only
            // until an ID arrives. After that, or after setPushID with non-empty text, this method
            // returns the field directly.
            pushID = rid;
            if (TextUtils.isEmpty(pushID)) {
                return "123456";
            }
        }
        return pushID;
    }

    public void setPushID(String pushID) {
        this.pushID = pushID;
    }

    public void setRemember(boolean remember) {
        this.remember = remember;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public void setBaiduChannelID(String baiduChannelID) {
        BaiduChannelID = baiduChannelID;
    }

    public void setCompanyCode(int companyCode) {
        this.companyCode = companyCode;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
