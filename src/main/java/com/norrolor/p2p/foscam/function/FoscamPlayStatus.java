/*
 * Play states as int codes 0 to 5; the device manager starts its record play status at
 * STATUS_STOP, not STATUS_INIT.
 */
package com.norrolor.p2p.foscam.function;

public class FoscamPlayStatus {
    public static final int STATUS_INIT = 0;
    public static final int STATUS_START = 1;
    public static final int STATUS_STOP = 2;
    public static final int STATUS_PLAY = 3;
    public static final int STATUS_STOPING = 4;
    public static final int STATUS_PREPARE = 5;

}
