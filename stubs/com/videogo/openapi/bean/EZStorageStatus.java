package com.videogo.openapi.bean;

// Stand-in for the Ezviz open SDK's EZStorageStatus bean: one storage of a device (status 0 = normal).
public class EZStorageStatus {
    private final int index;
    private final int status;

    public EZStorageStatus(int index, int status) {
        this.index = index;
        this.status = status;
    }

    @Override
    public String toString() {
        return "storage " + index + " status " + status;
    }
}
