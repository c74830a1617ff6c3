/*
 * Event object carrying one int sync result through a getter and setter.
 */
package com.norrolor.p2p.foscam.event;

public class SyncLocalTimeEvent {
    private int sycResult;

    public int getSycResult() {
        return sycResult;
    }

    public void setSycResult(int sycResult) {
        this.sycResult = sycResult;
    }
}
