package com.brivaro.icvss.api;

import com.brivaro.icvss.core.iface.ICVSSRoleType;

/**
 * Stand-in for the peephole cloud SDK's factory: one user instance per process.
 */
public class ICVSSInstanceCreator {
    private static ICVSSUserInstance instance;

    public static synchronized ICVSSUserInstance createUserInstance(ICVSSRoleType role, ICVSSListener listener) {
        close();
        instance = new ICVSSUserInstance(listener);
        return instance;
    }

    public static synchronized void close() {
        if (instance != null)
            instance.close();
        instance = null;
    }
}
