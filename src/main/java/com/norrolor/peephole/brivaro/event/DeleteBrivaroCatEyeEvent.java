package com.norrolor.peephole.brivaro.event;

/**
 * Server reply "rmbdy_result" (also posted by BrivaroManager).
 */
public class DeleteBrivaroCatEyeEvent {

    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
