package com.norrolor.peephole.brivaro.event;

/**
 * Server reply "login"; code 4000 means logged in.
 */
public class LoginEvent {

    private int code;

    public int getCode() {
        return code;
    }
}
