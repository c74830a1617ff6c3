package com.norrolor.control;

import android.os.Handler;

import com.norrolor.helper.Lg;
import com.norrolor.widget.MyExecutors;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDK;

public class EzvizPTZ {
    public static final int WaringPTZDisconnent=380204;
    public static final int WarningPTZUpLimit=380515;
    public static final int WaringPTZDownLimit=380516;
    public static final int WarningPTZLeftLimit=380517;
    public static final int WarningPTZRightLimit=380518;
        /**
         * Direction codes accepted as onPTZControl's command argument; each one maps to one
         * EZPTZCommand in the switch below.
         */
        public static final int ToLeft=0;
        public static final  int ToRight=1;
        public static final int ToDown=2;
        public static final int ToUp=3;



  private   static EzvizPTZ instance=null;

    private EzvizPTZ(){}

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static  EzvizPTZ I(){
        if (instance==null){
            instance=new EzvizPTZ();
        }
        return instance;
    }
    private static final String TAG=EzvizPTZ.class.getSimpleName();

    //摇控事件处理//
    public void onPTZControl(final String deviceSerial, String ezCameraId,int command, boolean onOrOff, Handler mHandler){
            final EZConstants.EZPTZAction type;
            if(onOrOff){
                // 开始云台控制
                type= EZConstants.EZPTZAction.EZPTZActionSTART;
            }else{
                // 云台静止
                type= EZConstants.EZPTZAction.EZPTZActionSTOP;
            }

        // Left is the starting value, so a command outside 0 to 3 falls through the default branch
        // and still moves the camera left.
        EZConstants.EZPTZCommand ezptzCommand1= EZConstants.EZPTZCommand.EZPTZCommandLeft;
            switch (command){
                case ToLeft:

                    Lg.i(TAG,"onEzControlPTZ Left !");
                    ezptzCommand1=EZConstants.EZPTZCommand.EZPTZCommandLeft;
                    break;


                case ToRight:
                    Lg.i(TAG,"onEzControlPTZ Right !");
                     ezptzCommand1=EZConstants.EZPTZCommand.EZPTZCommandRight;
                    break;

                case ToDown:
                    Lg.i(TAG," onEzControlPTZ Down !");
                    ezptzCommand1=EZConstants.EZPTZCommand.EZPTZCommandDown;
                    break;

                case ToUp:
                    Lg.i(TAG," onEzControlPTZ UP !");
                    ezptzCommand1=EZConstants.EZPTZCommand.EZPTZCommandUp;
                 break;
                default:break;
            }
            // Copied into a final local so the anonymous Runnable below can capture it.
            final EZConstants.EZPTZCommand finalEzptzCommand=ezptzCommand1;
        Lg.i(TAG,"EZPTZCommand :"+finalEzptzCommand);
        MyExecutors.getInstace().submit(new Runnable() {
                @Override
                public void run() {
                    try {

                        // Sends a START action and then a STOP action for the same direction, back
                        // to back, with 1 as the last argument. Integer.valueOf needs ezCameraId
                        // to be a decimal integer string. A BaseException from either call is only
                        // printed, so the caller never learns the result.
                        boolean b = EZOpenSDK.getInstance().controlPTZ(deviceSerial, Integer.valueOf(ezCameraId),
                                finalEzptzCommand,
                                EZConstants.EZPTZAction.EZPTZActionSTART,
                                1);
                        Lg.i(TAG, "controlPTZ Start result :" + b);

                       b = EZOpenSDK.getInstance().controlPTZ(deviceSerial, Integer.valueOf(ezCameraId),
                                finalEzptzCommand,
                                EZConstants.EZPTZAction.EZPTZActionSTOP,
                                1);
                        Lg.i(TAG, "controlPTZ Stop result :" + b);
                    } catch (BaseException e) {
                        e.printStackTrace();
                    }
                }
            });

        }




}
