package com.norrolor.p2p.foscam.event;

/**
 * Stream type the camera switched to (0, 1 or 2).
 */
public class StreamTypeEvent {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
