/*
 * Carries one integer result for a device deletion, defaulting to 0.
 */
package com.norrolor.peephole.brivaro.event.garrotia;

public class DeleteBrivaroDeviceEvent {

	private int eventResult;

	public int getEventResult() {
		return eventResult;
	}

	public void setEventResult(int eventResult) {
		this.eventResult = eventResult;
	}
}
