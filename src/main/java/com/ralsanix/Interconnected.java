/*
 * Holds one device-link rule as a serializable record: which device and part trigger it, under
 * what condition, which device responds and how, plus start and end values with their repeat
 * settings. The two integer codes triggerCondition and responseType each have a resolved
 * counterpart, trigger and response, looked up through InterconnectedManage when the matching
 * setter runs. Code that fills the record should go through setTriggerCondition and
 * setResponseType so both forms stay in step.
 */
package com.ralsanix;

import com.norrolor.control.InterconnectedManage;

import java.io.Serializable;

public class Interconnected implements Serializable {

    private int deviceLinkId;
    private String name;
    private int userId;
    /**
     * Not set by the constructor, so a new rule starts disabled (false) until setLinkEnable is
     * called.
     */
    private boolean linkEnable;
    private int triggerDeviceId;
    private String triggerDeviceName;
    private int triggerDeviceType;
    private int triggerPartId;
    private String triggerPartName;
    private int triggerPartType;
    /**
     * Raw condition code; trigger holds the value resolved from it by setTriggerCondition.
     */
    private int triggerCondition;
    private int responseDeviceId;
    private String responseDeviceName;
    private int responseDeviceType;
    /**
     * Raw response code; response holds the value resolved from it by setResponseType.
     */
    private int responseType;
    private int linkStart;
    private int linkEnd;
    private int linkStartRepeat;
    private int linkEndRepeat;

    /**
     * Both derived fields are null on a fresh instance, because the constructor assigns
     * triggerCondition and responseType directly rather than through their setters, so getTrigger
     * and getResponse return null until those setters or setTrigger/setResponse are called.
     */
    private InterconnectedManage.TRIGGER trigger;
    private InterconnectedManage.RESPONSE response;

    /**
     * Zeroes every int field; the String fields stay null and linkEnable stays false by Java
     * defaults.
     */
    public Interconnected() {
        deviceLinkId = 0;
        userId = 0;
        triggerDeviceId = 0;
        triggerDeviceType = 0;
        triggerPartId = 0;
        triggerPartType = 0;
        triggerCondition = 0;
        responseDeviceId = 0;
        responseDeviceType = 0;
        responseType = 0;
        linkStart = 0;
        linkEnd = 0;
        linkStartRepeat = 0;
        linkEndRepeat = 0;
    }

    public int getDeviceLinkId() {
        return deviceLinkId;
    }

    public void setDeviceLinkId(int deviceLinkId) {
        this.deviceLinkId = deviceLinkId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public boolean isLinkEnable() {
        return linkEnable;
    }

    public void setLinkEnable(boolean linkEnable) {
        this.linkEnable = linkEnable;
    }

    public int getTriggerDeviceId() {
        return triggerDeviceId;
    }

    public void setTriggerDeviceId(int triggerDeviceId) {
        this.triggerDeviceId = triggerDeviceId;
    }

    public String getTriggerDeviceName() {
        return triggerDeviceName;
    }

    public void setTriggerDeviceName(String triggerDeviceName) {
        this.triggerDeviceName = triggerDeviceName;
    }

    public int getTriggerDeviceType() {
        return triggerDeviceType;
    }

    public void setTriggerDeviceType(int triggerDeviceType) {
        this.triggerDeviceType = triggerDeviceType;
    }

    public int getTriggerPartId() {
        return triggerPartId;
    }

    public void setTriggerPartId(int triggerPartId) {
        this.triggerPartId = triggerPartId;
    }

    public String getTriggerPartName() {
        return triggerPartName;
    }

    public void setTriggerPartName(String triggerPartName) {
        this.triggerPartName = triggerPartName;
    }

    public int getTriggerPartType() {
        return triggerPartType;
    }

    public void setTriggerPartType(int triggerPartType) {
        this.triggerPartType = triggerPartType;
    }

    public int getTriggerCondition() {
        return triggerCondition;
    }

    public void setTriggerCondition(int triggerCondition) {
        this.triggerCondition = triggerCondition;
        // Keeps the resolved trigger in step with the code; assigning the int without this lookup
        // would leave getTrigger reporting the previous condition.
        trigger = InterconnectedManage.TRIGGER.getInstance(triggerCondition);
    }

    public int getResponseDeviceId() {
        return responseDeviceId;
    }

    public void setResponseDeviceId(int responseDeviceId) {
        this.responseDeviceId = responseDeviceId;
    }

    public String getResponseDeviceName() {
        return responseDeviceName;
    }

    public void setResponseDeviceName(String responseDeviceName) {
        this.responseDeviceName = responseDeviceName;
    }

    public int getResponseDeviceType() {
        return responseDeviceType;
    }

    public void setResponseDeviceType(int responseDeviceType) {
        this.responseDeviceType = responseDeviceType;
    }

    public int getResponseType() {
        return responseType;
    }

    public void setResponseType(int responseType) {
        this.responseType = responseType;
        // Same pairing for the response: the resolved value is looked up again on every call, even
        // when the code is unchanged.
        response = InterconnectedManage.RESPONSE.getInstance(responseType);
    }

    public int getLinkStart() {
        return linkStart;
    }

    public void setLinkStart(int linkStart) {
        this.linkStart = linkStart;
    }

    public int getLinkEnd() {
        return linkEnd;
    }

    public void setLinkEnd(int linkEnd) {
        this.linkEnd = linkEnd;
    }

    public int getLinkStartRepeat() {
        return linkStartRepeat;
    }

    public void setLinkStartRepeat(int linkStartRepeat) {
        this.linkStartRepeat = linkStartRepeat;
    }

    public int getLinkEndRepeat() {
        return linkEndRepeat;
    }

    public void setLinkEndRepeat(int linkEndRepeat) {
        this.linkEndRepeat = linkEndRepeat;
    }

    public InterconnectedManage.TRIGGER getTrigger() {
        return trigger;
    }

    public InterconnectedManage.RESPONSE getResponse() {
        return response;
    }

    /**
     * Sets only the resolved value and leaves triggerCondition untouched, so after this call
     * getTriggerCondition and getTrigger can disagree.
     */
    public void setTrigger(InterconnectedManage.TRIGGER trigger) {
        this.trigger = trigger;
    }

    /**
     * Likewise replaces response without updating responseType, so the two can drift apart.
     */
    public void setResponse(InterconnectedManage.RESPONSE response) {
        this.response = response;
    }
}
