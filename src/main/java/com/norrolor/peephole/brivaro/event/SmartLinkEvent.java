/*
 * Result carrier for a smart-link attempt: status holds one of the four SMARTLINK_ constants, with
 * an address string in unicastIp.
 */
package com.norrolor.peephole.brivaro.event;

public class SmartLinkEvent {

    public static final int SMARTLINK_OK = 0;
    public static final int SMARTLINK_FAILED = 1;
    public static final int SMARTLINK_TIMEOUT = 2;
    public static final int SMARTLINK_ERRORUID = 3;

    /**
     * Defaults to 0, which equals SMARTLINK_OK, so an event whose status is never set reads as
     * success.
     */
    private int status;

    private String unicastIp;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUnicastIp() {
        return unicastIp;
    }

    public void setUnicastIp(String unicastIp) {
        this.unicastIp = unicastIp;
    }
}
