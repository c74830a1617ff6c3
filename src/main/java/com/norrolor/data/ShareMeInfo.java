/*
 * Holds one sharing record as a mutable bean: integer ids and share-window bounds, display
 * strings, a long add-on value, and boolean permission and status flags. Each field is read and
 * written only through its own getter and setter. There are no checks, derived values or links
 * between fields, so setting one never changes another. Implementing Serializable lets the record
 * be written out whole, which needs every field type to be serializable too; all fields here are
 * primitives or String.
 */
package com.norrolor.data;

import java.io.Serializable;

/**
 * A sharing record with share-window fields and per-feature permission flags. Every field has a
 * default, so no getter returns null unless a setter was given null.
 */
public class ShareMeInfo implements Serializable {
	/**
	 * Ids start at zero, so reading zero means either the setter was never called or it was given
	 * zero. The class itself cannot tell these two cases apart.
	 */
	private int sharedStateId = 0;
	private int userId = 0;
	private int sharedInfoId = 0;
	private int deviceId = 0;
	private int type = 0;
	/**
	 * Start and end are stored as independent ints, and nothing here orders them or gives them a
	 * unit. Any check that shareStart comes before shareEnd must happen in calling code.
	 */
	private int shareStart = 0;
	private int shareEnd = 0;
	/**
	 * The repeat bounds are kept apart from the one-time bounds above, and no method in this class
	 * reads or compares them.
	 */
	private int shareStartRepeat = 0;
	private int shareEndRepeat = 0;
	private int id = 0;
	/**
	 * The from and to device ids are separate from deviceId, and no method fills one from another.
	 */
	private int fromDeviceId = 0;
	private int toDeviceId = 0;
	private int ownerId = 0;
	private int state = 0;
	/**
	 * addOn is a long, unlike the int fields above. Copying it into UserData, whose addOn is an
	 * int, would drop the high bits.
	 */
	private long addOn = 0;
	/**
	 * Strings start empty rather than null, so callers can test their length or call equals on
	 * them until a setter stores null.
	 */
	private String name = "";
	private String owner = "";
	private String ysShareId = "";

	/**
	 * Only alarm push and IPC preview start as granted. Every other permission starts false, so a
	 * record built without calling these setters grants just those two.
	 */
	private boolean authAlarmPush = true;
	private boolean authDefendControl = false;
	private boolean authIpcPreview = true;
	private boolean authIpcPlayback = false;
	private boolean authIpcAlarm = false;
	private boolean authIpcTalk = false;
	private boolean authIpcCloud = false;
	/**
	 * isTop, isDeleted and isCancel are status flags rather than permissions, and all three start
	 * false.
	 */
	private boolean isTop = false;
	private boolean isDeleted = false;
	private boolean isCancel = false;

	public String getYsShareId() {
		return ysShareId;
	}

	public int getSharedInfoId() { return sharedInfoId; }

	public void setSharedInfoId(int sharedInfoId) { this.sharedInfoId = sharedInfoId; }

	public void setYsShareId(String ysShareId) {
		this.ysShareId = ysShareId;
	}

	/**
	 * Getter and setter stems differ here (getIsCancel/setCancel, getIsDeleted/setDeleted), so
	 * anything that pairs accessors by name will not link them. Rename both sides together.
	 */
	public boolean getIsCancel() {
		return isCancel;
	}

	public boolean getIsDeleted() {
		return isDeleted;
	}

	public void setCancel(boolean cancel) {
		isCancel = cancel;
	}

	public void setDeleted(boolean deleted) {
		isDeleted = deleted;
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

	public long getAddOn() {
		return addOn;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public int getId() {
		return id;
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

	public String getName() {
		return name;
	}

	/**
	 * This getter puts the is-prefix on the field name itself, so bean tools see a property named
	 * top, which matches setTop.
	 */
	public boolean isTop() {
		return isTop;
	}

	public int getFromDeviceId() {
		return fromDeviceId;
	}

	public int getOwnerId() {
		return ownerId;
	}

	public int getToDeviceId() {
		return toDeviceId;
	}

	public String getOwner() {
		return owner;
	}

	public int getState() {
		return state;
	}

	public int getSharedStateId() {
		return sharedStateId;
	}

	public void setSharedStateId(int sharedStateId) {
		this.sharedStateId = sharedStateId;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setTop(boolean top) {
		isTop = top;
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

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setShareEnd(int shareEnd) {
		this.shareEnd = shareEnd;
	}

	public void setShareEndRepeat(int shareEndRepeat) {
		this.shareEndRepeat = shareEndRepeat;
	}

	/**
	 * No check against shareEnd is made here, so a start later than the end is accepted as is.
	 */
	public void setShareStart(int shareStart) {
		this.shareStart = shareStart;
	}

	public void setShareStartRepeat(int shareStartRepeat) {
		this.shareStartRepeat = shareStartRepeat;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setFromDeviceId(int fromDeviceId) {
		this.fromDeviceId = fromDeviceId;
	}

	/**
	 * owner and ownerId are set separately, and changing one leaves the other as it was, so
	 * callers that rely on both must update each one.
	 */
	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setOwnerId(int ownerId) {
		this.ownerId = ownerId;
	}

	public void setToDeviceId(int toDeviceId) {
		this.toDeviceId = toDeviceId;
	}
}
