/*
 * Stamps the phone's current local date and time onto a reusable DevSystemTime and pushes it to
 * the camera through FosSdkJNI.SetSystemTime, using the handle from FoscamDeviceManager. It
 * reports the outcome on EventBus as a SyncLocalTimeEvent. The result is 0 when the SDK returns 0
 * and 1 for any other code. run clears both fields when it finishes, so each instance performs one
 * sync. A later run takes the else branch, and because the handler is already null, it sends
 * nothing.
 */
package com.norrolor.p2p.foscam.function;

import android.os.Handler;

import com.fos.sdk.DevSystemTime;
import com.fos.sdk.FosSdkJNI;
import com.norrolor.p2p.foscam.event.SyncLocalTimeEvent;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

/**
 * 描述：同步摄像头系统时间线程 <br>
 */
public class FoscamSyncSystemTimeRunnable implements Runnable {

    private static final String TAG = FoscamSyncSystemTimeRunnable.class.getSimpleName();

    private DevSystemTime devSystemTime = new DevSystemTime();

    private Handler mHandler;

    public FoscamSyncSystemTimeRunnable(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void run() {
        if (devSystemTime != null) {
            try {
                syncCurrentTime(devSystemTime);
                // SetSystemTime reads the structure that syncCurrentTime has just filled, so that
                // call must come first.
                int nRet = FosSdkJNI.SetSystemTime(FoscamDeviceManager.getInstance().getFoscamHandler(), 1000, devSystemTime);
                SyncLocalTimeEvent syncLocalTimeEvent = new SyncLocalTimeEvent();
                switch (nRet){
                    case 0:
                        syncLocalTimeEvent.setSycResult(0);
                        break;
                    default:
                        syncLocalTimeEvent.setSycResult(1);
                        break;
                }
                EventBus.getDefault().post(syncLocalTimeEvent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            syncCurrentTimeFailed();
        }

        // Clearing both references ends this instance's use. Any further run lands in the null
        // branch above.
        devSystemTime = null;
        mHandler = null;
    }

    private void syncCurrentTime(DevSystemTime devSystemTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());//获取当前时区的日期和时间
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so the +1 below turns March (2) into 3 for the device.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        devSystemTime.year = year;
        devSystemTime.mon = month + 1;
        devSystemTime.day = day;
        devSystemTime.hour = hour;
        devSystemTime.minute = minute;
        devSystemTime.sec = second;
        // The fields above hold local wall-clock time, yet timeZone and isDst are both fixed at 0.
        // No zone or daylight offset travels with them.
        devSystemTime.timeZone = 0;
        devSystemTime.timeSource = 1;
        devSystemTime.ntpServer = "";
        devSystemTime.dateFormat = 0;//date 格式，0:月/日/年(mm/dd/yyyy) 1:年/月/日(yyyy/mm/dd) 2:日/月/年(dd/mm/yyyy)
        devSystemTime.timeFormat = 1;//time 格式，0表示12小时格式, 1表示24小时格式
        devSystemTime.timeZone = 0;//时区为0
        devSystemTime.isDst = 0;//是否启用夏令时，1为启用，0为不启用
    }

    private void syncCurrentTimeSuccess() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(FoscamEvent.EVENT_FOSCAM_SYNCSYSTEMTIME_SUCCESS);
        }
    }

    private void syncCurrentTimeFailed() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(FoscamEvent.EVENT_FOSCAM_SYNCSYSTEMTIME_FAILED);
        }
    }
}
