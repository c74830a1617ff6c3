package com.brivaro.icvss.core.iface;

/**
 * Stand-in for the peephole cloud SDK's role of a connecting party (the app is a CLIENT).
 */
public enum ICVSSRoleType {
    CLIENT
}
