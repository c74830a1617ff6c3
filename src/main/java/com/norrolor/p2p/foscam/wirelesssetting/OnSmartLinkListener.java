/*
 * Receives a link attempt's result code and the found device node.
 */
package com.norrolor.p2p.foscam.wirelesssetting;

import com.fos.sdk.FosDiscovery_Node;

public interface OnSmartLinkListener {

    /**
     * 设备连接上后，返回的数据
     */
    void onSmartLinked(int result, FosDiscovery_Node node);
}
