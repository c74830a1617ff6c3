/*
 * Visitor records of a peephole as a list of T1Event entries, plus an int state, both set through
 * setters.
 */
package com.norrolor.peephole.brivaro.event.garrotia;

import com.ralsanix.T1Event;

import java.util.List;

/**
 * Visitor records of a peephole.
 */
public class VisitorRecordEvent {

	private int state;
	private List<T1Event> records;

	public void setState(int state) {
		this.state = state;
	}

	public List<T1Event> getRecords() {
		return records;
	}

	public void setRecords(List<T1Event> records) {
		this.records = records;
	}
}
