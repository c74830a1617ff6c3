/*
 * Pairs an SDK discovery node with a password string; both start null and are only set and read
 * through plain accessors.
 */
package com.norrolor.p2p.foscam.function;

import com.fos.sdk.FosDiscovery_Node;

public class FoscamDevice {
    private FosDiscovery_Node node = null;
    private String pwd = null;

    public FosDiscovery_Node getNode() {
        return node;
    }

    public void setNode(FosDiscovery_Node node) {
        this.node = node;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
