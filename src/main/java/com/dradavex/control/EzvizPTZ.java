package com.dradavex.control;

import android.os.Handler;

import com.dradavex.helper.Lg;
import com.dradavex.widget.MyExecutors;
import com.ralsanix.ComBase;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZConstants.EZPTZAction;
import com.videogo.openapi.EZConstants.EZPTZCommand;
import com.videogo.openapi.EZOpenSDK;

/**
 * 莹石摄像头 云台控制
 */

public class EzvizPTZ {
    private static EzvizPTZ instance;
    private static final String TAG = EzvizPTZ.class.getSimpleName();

    //上下左右

    public static final int ToLeft = 0, ToRight = 1, ToDown = 2, ToUp = 3;


    public static final int WaringPTZDisconnent = 380204;
    public static final int WarningPTZUpLimit = 380515;
    public static final int WaringPTZDownLimit = 380516;
    public static final int WarningPTZLeftLimit = 380517;
    public static final int WarningPTZRightLimit = 380518;


    private EzvizPTZ() {

    }

    /**
     * Lazily creates the single shared instance; the class keeps no per-call state.
     */
    public static EzvizPTZ I() {
        if (instance == null) {
            instance = new EzvizPTZ();
        }
        return instance;
    }


    public void onPTZControl(final String ezCameraId, final int ezCommond, boolean isStart, final Handler handler) {

        EZPTZAction action = EZConstants.EZPTZAction.EZPTZActionSTART;
        if (isStart) {
            action = EZConstants.EZPTZAction.EZPTZActionSTART;
        } else {
            action = EZConstants.EZPTZAction.EZPTZActionSTOP;
        }

        EZPTZCommand ezptzCommand = EZConstants.EZPTZCommand.EZPTZCommandLeft;
        switch (ezCommond) {
            case ToLeft:
                Lg.i(TAG, "onEzControlPTZ Left !");
                ezptzCommand = EZConstants.EZPTZCommand.EZPTZCommandLeft;
                break;

            case ToRight:
                Lg.i(TAG, "onEzControlPTZ Right !");
                ezptzCommand = EZPTZCommand.EZPTZCommandRight;
                break;

            case ToDown:
                Lg.i(TAG, " onEzControlPTZ Down !");
                ezptzCommand = EZPTZCommand.EZPTZCommandDown;
                break;

            case ToUp:
                Lg.i(TAG, " onEzControlPTZ UP !");
                ezptzCommand = EZPTZCommand.EZPTZCommandUp;
                break;
            default:
                break;
        }
        // Copied into a final local so the anonymous Runnable can capture it.
        final EZPTZCommand finalEzptzCommand = ezptzCommand;
        Lg.i(TAG, "EZPTZCommand :" + finalEzptzCommand);
        MyExecutors.getInstace().submit(new Runnable() {
            @Override
            public void run() {
                // The same value 3 is passed as the last argument to both controlPTZ calls.
                int performConunt = 3;
                int result = EZOpenSDK.getInstance().controlPTZ(ezCameraId, finalEzptzCommand, EZPTZAction.EZPTZActionSTART, performConunt);
                Lg.i(TAG, "controlPTZ Start result :" + result);
                // The stop call follows the start immediately on the same worker thread. Only this
                // second result reaches the handler; the start result is only logged.
                result = EZOpenSDK.getInstance().controlPTZ(ezCameraId, finalEzptzCommand, EZPTZAction.EZPTZActionSTOP, performConunt);
                Lg.i(TAG, "controlPTZ Stop result :" + result);
                ComBase.sendMsg(result, handler);
            }
        });

    }
}
