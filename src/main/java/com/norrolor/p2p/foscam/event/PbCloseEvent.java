/*
 * Simple XML root element whose single result element is read back through getResult.
 */
package com.norrolor.p2p.foscam.event;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class PbCloseEvent {
    public int getResult() {
        return result;
    }

    @Element
    private int result;
}
