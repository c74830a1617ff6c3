package com.norrolor.peephole.brivaro.event.garrotia;

/**
 * Result of a device setting request; eventType tells which setting.
 */
public class ConfigureDeviceEvent {

	private int status;
	private int eventType;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getEventType() {
		return eventType;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}
}
