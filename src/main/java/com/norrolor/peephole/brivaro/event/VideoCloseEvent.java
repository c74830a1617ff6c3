package com.norrolor.peephole.brivaro.event;

/**
 * Server message "call"; state "close" means the other side hung up.
 */
public class VideoCloseEvent {

    private String sid;
    private String state;

    public String getSid() {
        return sid;
    }

    public String getState() {
        return state;
    }
}
