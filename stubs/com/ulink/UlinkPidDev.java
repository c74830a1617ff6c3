package com.ulink;

/**
 * Stand-in for the alarm host setup SDK's UlinkPidDev: one host found on the LAN, its 64-bit device id
 * (MAC) and product id each split into two 32-bit halves.
 */
public class UlinkPidDev {
    private final int dev0, dev1, pid0, pid1;
    int keytype;

    UlinkPidDev(long dev, long pid, int keytype) {
        dev0 = (int) (dev >>> 32);
        dev1 = (int) dev;
        pid0 = (int) (pid >>> 32);
        pid1 = (int) pid;
        this.keytype = keytype;
    }

    public int getDev0() {
        return dev0;
    }

    public int getDev1() {
        return dev1;
    }

    public int getPid0() {
        return pid0;
    }

    public int getPid1() {
        return pid1;
    }

    public int getKeytype() {
        return keytype;
    }

    @Override
    public String toString() {
        return String.format("%08X%08X", dev0, dev1);
    }
}
