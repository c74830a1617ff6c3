/*
 * Event object carrying one long speed value through a getter and setter.
 */
package com.norrolor.p2p.foscam.event;

public class VideoSpeedEvent {
    private long videoSpeed;

    public long getVideoSpeed() {
        return videoSpeed;
    }

    public void setVideoSpeed(long videoSpeed) {
        this.videoSpeed = videoSpeed;
    }
}
