package com.fos.sdk;

// Stand-in for the Foscam SDK's FosDiscovery_Node: a camera found on the LAN.
public class FosDiscovery_Node {
    public String uid;
    public String name;
    public String ip;
    public String mac;
    public String dns;
    public int port;
    public int mediaPort;
}
