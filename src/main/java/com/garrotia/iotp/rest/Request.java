/*
 * Carries one REST call's event code, method, URL parameter string and raw map body; all four are
 * set in the constructor, have no setters, and are read by RestClient.doAction to build an
 * executor task.
 */
package com.garrotia.iotp.rest;

import java.util.HashMap;

public class Request {

    private int eventCode;

    private Method method;

    private String urlParas;

    private HashMap body;

    public Request(int eventCode, Method method, String urlParas, HashMap body) {
        this.eventCode = eventCode;
        this.method = method;
        this.urlParas = urlParas;
        this.body = body;
    }

    public HashMap getBody() {
        return body;
    }

    public int getEventCode() {
        return eventCode;
    }

    public Method getMethod() {
        return method;
    }

    public String getUrlParas() {
        return urlParas;
    }
}
