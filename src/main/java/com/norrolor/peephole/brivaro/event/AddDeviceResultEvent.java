/*
 * Gson model of the add-device reply. It holds the result code, the method name, the peephole and
 * device names, and a nested object with the new entry's bid. Only bdyname has a setter.
 */
package com.norrolor.peephole.brivaro.event;

/**
 * Server reply "on_addbdy_result" (Gson: field names are the JSON keys).
 */
public class AddDeviceResultEvent {

    private int code;
    private String method;
    private String bdyname;
    private String devname;
    /**
     * Nested JSON object; Gson leaves it null when the reply has no added_bdy key.
     */
    private AddedBdy added_bdy;

    public int getCode() {
        return code;
    }

    public String getMethod() {
        return method;
    }

    public String getBdyname() {
        return bdyname;
    }

    public void setBdyname(String bdyname) {
        this.bdyname = bdyname;
    }

    public String getDevname() {
        return devname;
    }

    public AddedBdy getAdded_bdy() {
        return added_bdy;
    }

    public static class AddedBdy {
        private String bid;

        public String getBid() {
            return bid;
        }
    }
}
