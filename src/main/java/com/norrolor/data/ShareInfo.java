/*
 * Serializable record of one device share. It holds the share id, owner userId, deviceId, the
 * target id and name, a type, start and end values with their repeat values, seven permission
 * flags, a friends list, addOn and a top flag. Every member is a plain field with a getter and
 * setter and no validation, so any combination of values can be stored.
 */
package com.norrolor.data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ShareInfo implements Serializable {
	private int sharedInfoId = 0;
	private int userId = 0;
	private int deviceId = 0;
	private int type = 0;
	/**
	 * Start, end and repeat values are plain ints that start at 0. Nothing checks that shareStart
	 * comes before shareEnd.
	 */
	private int shareStart = 0;
	private int shareEnd = 0;
	private int shareStartRepeat = 0;
	private int shareEndRepeat = 0;
	
	/**
	 * The seven auth flags start false, so a new share grants none of these permissions until each
	 * setter is called.
	 */
	private boolean authAlarmPush;// 电话号／短信报警
	private boolean authDefendControl;// 弱电布防控制
	private boolean authIpcAlarm;// IPC 报警
	private boolean authIpcCloud;// IPC 云台控制
	private boolean authIpcPlayback;// IPC 回放
	private boolean authIpcPreview;// IPC 预览
	private boolean authIpcTalk;// IPC 语音对讲
	/**
	 * Raw Map list with no initial value, so it stays null until setFriendsList is called. The
	 * setter keeps the caller's own list, so later changes to that list show here.
	 */
	private List<Map> friendsList;// 好友列表
	private int id = 0;// 被共享对象id
	private long addOn = 0;
	private String name = "";// 名称
	/**
	 * The only flag that starts true. It is read through getIsTop and written by setIsTop rather
	 * than the usual is/set names.
	 */
	private boolean isTop = true;

	public void setShareStartRepeat(int shareStartRepeat) {
		this.shareStartRepeat = shareStartRepeat;
	}

	public void setShareStart(int shareStart) {
		this.shareStart = shareStart;
	}

	public void setShareEndRepeat(int shareEndRepeat) {
		this.shareEndRepeat = shareEndRepeat;
	}

	public boolean getIsTop() {
		return isTop;
	}

	public boolean isAuthAlarmPush() {
		return authAlarmPush;
	}

	public boolean isAuthDefendControl() {
		return authDefendControl;
	}

	public boolean isAuthIpcAlarm() {
		return authIpcAlarm;
	}

	public boolean isAuthIpcCloud() {
		return authIpcCloud;
	}

	public boolean isAuthIpcPlayback() {
		return authIpcPlayback;
	}

	public boolean isAuthIpcPreview() {
		return authIpcPreview;
	}

	public boolean isAuthIpcTalk() {
		return authIpcTalk;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public int getId() {
		return id;
	}

	public int getSharedInfoId() {
		return sharedInfoId;
	}

	public int getShareEnd() {
		return shareEnd;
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

	public int getType() {
		return type;
	}

	public int getUserId() {
		return userId;
	}

	public List<Map> getFriendsList() {
		return friendsList;
	}

	/**
	 * The only long field; every other number here is an int.
	 */
	public long getAddOn() {
		return addOn;
	}

	public String getName() {
		return name;
	}

	public void setAddOn(long addOn) {
		this.addOn = addOn;
	}

	public void setAuthAlarmPush(boolean authAlarmPush) {
		this.authAlarmPush = authAlarmPush;
	}

	public void setAuthDefendControl(boolean authDefendControl) {
		this.authDefendControl = authDefendControl;
	}

	public void setAuthIpcAlarm(boolean authIpcAlarm) {
		this.authIpcAlarm = authIpcAlarm;
	}

	public void setAuthIpcCloud(boolean authIpcCloud) {
		this.authIpcCloud = authIpcCloud;
	}

	public void setAuthIpcPlayback(boolean authIpcPlayback) {
		this.authIpcPlayback = authIpcPlayback;
	}

	public void setAuthIpcPreview(boolean authIpcPreview) {
		this.authIpcPreview = authIpcPreview;
	}

	public void setAuthIpcTalk(boolean authIpcTalk) {
		this.authIpcTalk = authIpcTalk;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public void setFriendsList(List<Map> friendsList) {
		this.friendsList = friendsList;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSharedInfoId(int sharedInfoId) {
		this.sharedInfoId = sharedInfoId;
	}

	public void setShareEnd(int shareEnd) {
		this.shareEnd = shareEnd;
	}

	public void setIsTop(boolean top) {
		this.isTop = top;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
