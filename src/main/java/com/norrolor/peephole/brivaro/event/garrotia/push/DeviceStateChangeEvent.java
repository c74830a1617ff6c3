package com.norrolor.peephole.brivaro.event.garrotia.push;

/**
 * A device's state changed (push).
 */
public class DeviceStateChangeEvent {

	private int devId;

	public int getDevId() {
		return devId;
	}

	public void setDevId(int devId) {
		this.devId = devId;
	}
}
