/*
 * Gson model of the device list reply. It holds two lists: the account's devices as bid and name,
 * and the online ones as bid and uid.
 */
package com.norrolor.peephole.brivaro.event;

import java.util.List;

/**
 * Server reply "bdylist": the account's peepholes and the ones online.
 */
public class DeviceListEvent {

    private List<DeviceInfo> bdylist;
    /**
     * Either list stays null when the reply lacks its key, so callers check before iterating.
     */
    private List<OnlineDevice> onlines;

    public List<DeviceInfo> getBdylist() {
        return bdylist;
    }

    public List<OnlineDevice> getOnlines() {
        return onlines;
    }

    public static class DeviceInfo {
        private String bid;
        private String name;

        public String getBid() {
            return bid;
        }

        public String getName() {
            return name;
        }
    }

    public static class OnlineDevice {
        private String bid;
        private String uid;

        public String getBid() {
            return bid;
        }

        public String getUid() {
            return uid;
        }
    }
}
