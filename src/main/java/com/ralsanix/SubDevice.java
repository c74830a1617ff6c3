/*
 * Read-only pair of a sub device's title and state strings, as filled by parsing.
 */
package com.ralsanix;

public class SubDevice {

    private String deviceTitle;
    private String deviceState;

    public String getDeviceTitle() {
        return deviceTitle;
    }

    public String getDeviceState() {
        return deviceState;
    }
}
