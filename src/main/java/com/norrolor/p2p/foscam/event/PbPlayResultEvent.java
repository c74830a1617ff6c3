/*
 * Holds the XML body of a playback result event, read by Simple XML into five int fields.
 */
package com.norrolor.p2p.foscam.event;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class PbPlayResultEvent {
    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public int getTotalFrame() {
        return totalFrame;
    }

    public void setTotalFrame(int totalFrame) {
        this.totalFrame = totalFrame;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }
    @Element
    private int result;
    @Element
    private int videoWidth;
    @Element
    private int videoHeight;
    @Element
    private int totalFrame;
    @Element
    private int totalTime;
}
