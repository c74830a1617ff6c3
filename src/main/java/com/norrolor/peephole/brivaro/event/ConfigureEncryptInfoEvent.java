package com.norrolor.peephole.brivaro.event;

/**
 * Result of sending the encrypt info to the device over UDP.
 */
public class ConfigureEncryptInfoEvent {

    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
