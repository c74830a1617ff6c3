/*
 * Decides whether a scanned code string is accepted, with the test picked by the Action given at
 * construction. legal() sends each code to one private check per Action, and a null Action accepts
 * every code. Each check ORs several format tests, so a code passes as soon as any one of them
 * holds.
 */
package com.dradavex.widget;

import com.prirodex.commbase.ComBase;
import com.dradavex.helper.EzDeviceHelper;
import com.ralsanix.Device;

/**
 * 校验二维码
 */

public class CheckScanCodeUnit {
    private Action action;

    public enum Action{
        ADD_DEVICE,ADD_T1_FITTING;
        /**
         * Maps an ordinal back to its constant, e.g. 1 gives ADD_T1_FITTING; any other number,
         * such as 2, yields null, which makes legal() accept all codes.
         */
        public static Action getIntance(int act){
            Action[] actions = Action.values();
            for (Action action:actions){
                if (act == action.ordinal())
                    return action;
            }
            return null;
        }
    }

    public CheckScanCodeUnit(Action _action){
        action = _action;
    }

    public boolean legal(String code){
        if (action == null)
            return  true;
        switch (action){
            case ADD_DEVICE:
                return juggAddDevice(code);
            case ADD_T1_FITTING:
                return juggAddT1Fitting(code);
        }
        return false;
    }

    /**
     * 添加设备时的二维码校验
     */
    private boolean juggAddDevice(String code){
        boolean isLegal = false;
        if (EzDeviceHelper.isEzDevice(code))
            isLegal = true;
        else if (code.length() == 12 && ComBase.isIDLegal(code))
            isLegal = true;
        // Device.isLegal is consulted only when neither earlier test passed.
        if (!isLegal && Device.isLegal(code))
            isLegal = true;

        return isLegal;
    }

    /**
     * 校验添加T1配件时的二维码
     */
    private boolean juggAddT1Fitting(String code){
        boolean isLegal = false;
        int len = code.length();
        if (ComBase.isIDLegal(code))
            isLegal = true;
        else if (code.length() == 16)
            isLegal = true;

        // A 19-character code also passes when its third character is "0" or "7".
        if (len == 19){
            String seemAddr = code.substring(2 ,3);
            if (isLegal || seemAddr.equals("0") || seemAddr.equals("7"))
                isLegal = true;
        }
        return isLegal;

    }
}
