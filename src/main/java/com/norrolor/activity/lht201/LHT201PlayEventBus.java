/*
 * Mutable event payload holding an action string and an untyped data array. Each setter returns
 * this, so setAction and setData can be chained.
 */
package com.norrolor.activity.lht201;

public class LHT201PlayEventBus {
    private String action;
    private Object[] data;

    public String getAction() {
        return action;
    }

    public LHT201PlayEventBus setAction(String action) {
        this.action = action;
        return this;
    }

    public Object[] getData() {
        return data;
    }

    public LHT201PlayEventBus setData(Object[] data) {
        this.data = data;
        return this;
    }
}
