/*
 * Polls the camera SDK for events on its own thread and turns three event ids into objects posted
 * on the default EventBus. Each pass asks FosSdkJNI.GetEvent for the next event with the manager's
 * current handle, reusing one FosEvet_Data buffer. A return of 0 means an event was filled in. Any
 * other return sleeps one second before asking again. Every event is logged, and other ids go no
 * further.
 */
package com.norrolor.p2p.foscam.event;

import android.os.SystemClock;
import android.util.Log;

import com.fos.sdk.FosEvet_Data;
import com.fos.sdk.FosSdkJNI;
import com.norrolor.p2p.foscam.function.FoscamDeviceManager;

import org.greenrobot.eventbus.EventBus;

public class EventThread extends Thread {

    /**
     * Volatile so that the false written by stopEvent from another thread is seen here; it is only
     * checked between passes, after a GetEvent call or a sleep ends.
     */
    private volatile boolean isRunning = true;

    public EventThread() {
        super("EventThread");
    }

    @Override
    public void run() {
        FosEvet_Data event = new FosEvet_Data();
        while (isRunning) {
            // The handle is read on every pass, so a handle changed through the manager is used
            // from the next call on.
            int ret = FosSdkJNI.GetEvent(FoscamDeviceManager.getInstance().getFoscamHandler(), event);
            if (ret == 0) {
                Log.e("FOS", "event_id = " + event.id + " " + new String(event.data) + " event len = " + (new String(event.data)).length());
                switch (event.id) {
                    case 12://码流类型变化
                        StreamTypeEvent changeEvent = new StreamTypeEvent();
                        String streamEvent = new String(event.data);
                        // The first of 0, 1 and 2 found in the text, tested in that order, decides
                        // the type; e.g. data "1" gives type 1, and the event is posted even when
                        // no digit matches.
                        if (streamEvent.contains("0")) {
                            changeEvent.setType(0);
                        } else if (streamEvent.contains("1")) {
                            changeEvent.setType(1);
                        } else if (streamEvent.contains("2")) {
                            changeEvent.setType(2);
                        }
                        EventBus.getDefault().post(changeEvent);
                        break;
                    case 16://回放关闭
                        String pbStopXML = new String(event.data);
                        // SimpleXmlUtil maps the XML text onto the class, and its result is null
                        // when parsing fails.
                        PbCloseEvent pbCloseEvent = (PbCloseEvent) SimpleXmlUtil.xmlToObject(pbStopXML, PbCloseEvent.class);
                        EventBus.getDefault().post(pbCloseEvent);
                        break;
                    case 782://回放播放结果
                        String pbResultXML = new String(event.data);
                        PbPlayResultEvent pbPlayResultEvent = (PbPlayResultEvent) SimpleXmlUtil.xmlToObject(pbResultXML, PbPlayResultEvent.class);
                        EventBus.getDefault().post(pbPlayResultEvent);
                        break;

                    default:
                        break;
                }
            } else {
                SystemClock.sleep(1000);
            }
        }

    }

    public void stopEvent() {
        isRunning = false;
    }

}
