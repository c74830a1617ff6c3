/*
 * Event carrying a single int code, filled in through setWhat.
 */
package com.norrolor.p2p.foscam.event;

public class EmptyEvent {
    private int what;

    public void setWhat(int what) {
        this.what = what;
    }
}
