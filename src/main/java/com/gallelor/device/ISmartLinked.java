package com.gallelor.device;

/**
 * Receives GalleLorDriver's smart-link status codes: 0 done, 27 still running, others failed.
 */
public interface ISmartLinked {
    void onSmartLinked(int callbackCnt);
}
