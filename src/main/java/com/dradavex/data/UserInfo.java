/*
 * Keeps the logged-in user's session details as a serializable bean: the token, identity fields,
 * the password and a remember flag. It also supplies the JPush registration id on demand.
 * getFullname and getNickname turn null into "", while the other text getters return whatever a
 * setter stored, including null. getJPushID is the only member that reaches outside the object: it
 * asks JPushInterface using SysApp.context and saves the result through MySampleDate, so that
 * context must be ready before the first call.
 */
package com.dradavex.data;

import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.dradavex.widget.MySampleDate;
import com.dradavex.widget.SysApp;

import java.io.Serializable;

//用户登录信息
public class UserInfo implements Serializable {
    /**
     * type and companyCode start at 0 and every text field starts as "", so only fields a setter
     * has changed differ from these values.
     */
    private int type;
    private int companyCode;
    private String token = "";
    private String fullname = "";
    private String username = "";
    private String nickname = "";
    private String tel = "";
    private String mail = "";
    private String role = "";
    /**
     * The password is kept exactly as given, both in the object and in its serialized form.
     */
    private String userPassword = "";
    private String BaiduChannelID = "";
    private String JPushID = "";

    /**
     * Starts as false and changes only through setRemember.
     */
    private boolean remember = false;

    public int getCompanyCode() {
        return companyCode;
    }

    public int getType() {
        return type;
    }

    public String getFullname() {
        // null becomes "", so callers of this getter and getNickname never receive null.
        return fullname == null ? "" : fullname;
    }

    public String getMail() {
        return mail;
    }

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

    public String getJPushID() {
        // TextUtils.isEmpty is true for both null and "", so the lookup runs until a non-empty id
        // is cached. For example, if the field is "" and the lookup returns "abc", the field
        // becomes "abc" and later calls return it without querying again.
        if (TextUtils.isEmpty(JPushID)) {
            String JPushId = JPushInterface.getRegistrationID(SysApp.context);
            // The raw lookup result is saved under "JPushId" before the empty check below, so an
            // empty result is saved as well.
            MySampleDate.get().saveStringValue("JPushId", JPushId);
            JPushID = JPushId;
            if (TextUtils.isEmpty(JPushID)){
                // The fixed fallback is returned for this call only and is neither kept nor saved,
                // so a later call looks up the registration id again.
                return "123456";
            }
        }
        return JPushID;
    }

    /**
     * A non-empty value stored here skips the lookup in getJPushID, while null or "" makes the
     * next getJPushID call query again.
     */
    public void setJPushID(String JPushID) {
        this.JPushID = JPushID;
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
