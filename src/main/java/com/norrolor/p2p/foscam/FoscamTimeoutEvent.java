/*
 * Two named integer event codes, kept as constants.
 */
package com.norrolor.p2p.foscam;

public class FoscamTimeoutEvent {
    public static final int USERACCOUNT_CHANGEUSERNAMEANDPWDTOGETHER = 2305;
    public static final int SYSTEMCONTROL_LOGIN_TIMEOUT = 257;
}
