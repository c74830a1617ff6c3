/*
 * Gson model of the remote restart reply, exposing only its int result.
 */
package com.norrolor.peephole.brivaro.event;

/**
 * Server reply "restart_device_result".
 */
public class RemoteRestartEvent {

    private int result;

    public int getResult() {
        return result;
    }
}
