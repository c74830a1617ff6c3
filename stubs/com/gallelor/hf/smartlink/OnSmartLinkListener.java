package com.gallelor.hf.smartlink;

/**
 * Stand-in for the HiFlying smart-link SDK's listener interface.
 */
public interface OnSmartLinkListener {
    void onLinked(SmartLinkedModule module);

    void onCompleted();

    void onLinkTimeOut();
}
