/*
 * Serializable record of one child device: identifiers, codes, zone location, name, state and four
 * status flags. Each field is stored and returned by a plain getter and setter, with no checks or
 * conversion. An instance from the empty constructor holds 0 in every number, false in the
 * booleans and null in the strings until a setter fills them.
 */
package com.norrolor.data;

import java.io.Serializable;

public class ChildrenDevice implements Serializable {
	/**
	 * barcode is the only text identifier. deviceId, devicePartId and id are separate ints, and
	 * nothing links them.
	 */
	private String barcode;
	private int companyCode;
	private int dataState;
	private int deviceId;
	private int devicePartId;
	private int id;
	private String location;// 防区位置
	private int state;// 状态类型
	private int manufacturerCode;// 厂家识别码
	private String name;// 名称

	public ChildrenDevice() {

	}

	/**
	 * The three defend flags and lowVoltage are independent booleans. Nothing here keeps the
	 * defend modes mutually exclusive, so more than one can be true at once.
	 */
	private boolean masterHomeDefend;// 在家布防
	private boolean lowVoltage;// 设备电压过低
	private boolean masterUnDefend;// 撤防
	private boolean masterAwayDefend;// 离家布防

	private int partCode;
	private int type;
	private int userId;
	/**
	 * The only long field; every other number here is an int.
	 */
	private long addOn;

	/**
	 * Returns state exactly as set. It has no tie to the flags above, and setState leaves them
	 * unchanged.
	 */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isMasterHomeDefend() {
		return masterHomeDefend;
	}

	public boolean isLowVoltage() {
		return lowVoltage;
	}

	public boolean isMasterUnDefend() {
		return masterUnDefend;
	}

	public boolean isMasterAwayDefend() {
		return masterAwayDefend;
	}

	public int getCompanyCode() {
		return companyCode;
	}

	public int getDataState() {
		return dataState;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public int getDevicePartId() {
		return devicePartId;
	}

	public int getId() {
		return id;
	}

	public int getManufacturerCode() {
		return manufacturerCode;
	}

	public int getPartCode() {
		return partCode;
	}

	public int getType() {
		return type;
	}

	public int getUserId() {
		return userId;
	}

	public long getAddOn() {
		return addOn;
	}

	public String getBarcode() {
		return barcode;
	}

	public String getLocation() {
		return location;
	}

	public String getName() {
		return name;
	}

	public void setAddOn(long addOn) {
		this.addOn = addOn;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public void setCompanyCode(int companyCode) {
		this.companyCode = companyCode;
	}

	public void setDataState(int dataState) {
		this.dataState = dataState;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public void setDevicePartId(int devicePartId) {
		this.devicePartId = devicePartId;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setLowVoltage(boolean lowVoltage) {
		this.lowVoltage = lowVoltage;
	}

	public void setManufacturerCode(int manufacturerCode) {
		this.manufacturerCode = manufacturerCode;
	}

	public void setMasterAwayDefend(boolean masterAwayDefend) {
		this.masterAwayDefend = masterAwayDefend;
	}

	public void setMasterHomeDefend(boolean masterHomeDefend) {
		this.masterHomeDefend = masterHomeDefend;
	}

	public void setMasterUnDefend(boolean masterUnDefend) {
		this.masterUnDefend = masterUnDefend;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPartCode(int partCode) {
		this.partCode = partCode;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
