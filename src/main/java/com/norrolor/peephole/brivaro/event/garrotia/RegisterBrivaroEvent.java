package com.norrolor.peephole.brivaro.event.garrotia;

/**
 * Result of registering a peephole.
 */
public class RegisterBrivaroEvent {

	private int status;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
