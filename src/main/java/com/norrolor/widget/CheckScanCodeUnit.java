/*
 * Decides whether a scanned code is acceptable for the action the scan page was opened for. It
 * returns true when the next step should go ahead. The action is fixed at construction, and legal
 * hands the code to one checker per action. A null action accepts any code. For adding a device,
 * up to three checks run in turn and stop at the first that accepts. For a T1 fitting, a code is
 * accepted if the ID check passes, if it has 16 characters, or if it has 19 characters with a
 * chosen third character.
 */
package com.norrolor.widget;

import com.prirodex.commbase.ComBase;
import com.norrolor.helper.EzDeviceHelper;
import com.norrolor.p2p.foscam.function.FoscamDeviceManager;
import com.ralsanix.Device;

/**
 * 扫描二维码后去判断、比对是否需要进行下步操作
 * 需要的话，则返回true, 不需要操作的话，返回false
 */
public class CheckScanCodeUnit {

    private Action action;

    public CheckScanCodeUnit(Action act) {
        action = act;
    }

    public boolean legal(String code) {
        boolean legal = true;
        if (action == null) {
            return true;//不需要比对
        }

        // An action with no case here keeps the initial true.
        switch (action) {
            case ADD_DEVICE:
                legal = juggAddDevice(code);
                break;
            case ADD_T1_FITTING:
                legal = juggAddT1Fitting(code);
                break;
        }

        return legal;
    }

    private boolean juggAddDevice(String code) {
        boolean legal = true;
        //萤石
        if (!EzDeviceHelper.isEzDevice(code)) {
            // A code accepted by isEzDevice keeps legal true and skips both later checks. Any
            // other code passes this stage only if it is exactly 12 characters long and isIDLegal
            // accepts it.
            if (code.length() != 12 || !ComBase.isIDLegal(code)) {
                legal = false;
            }
        }

        if (!legal) {//萤石没有验证通过才继续往后走
            legal = Device.isLegal(code);
        }

        if (!legal) {//前两种都没有验证通过才继续往后走
            legal = FoscamDeviceManager.getInstance().isValidDevice(code);
        }


        return legal;
    }

    private boolean juggAddT1Fitting(String code) {
        boolean legal;

        legal = ComBase.isIDLegal(code);
        if (!legal) {
            legal = code.length() == 16;
        }
        // The third character is consulted only when the earlier tests failed. Example: a
        // 19-character code whose substring(2, 3) is "7" fails isIDLegal, fails the 16-length
        // test, and is then accepted here.
        if (code.length() == 19) {
            String verify = code.substring(2, 3);
            if (!legal) {
                legal = verify.equals("0") || verify.equals("7");
            }
        }

        return legal;
    }


    /**
     * 可扩展的动作:进入扫描页面要做的事
     */
    public enum Action {
        ADD_DEVICE,
        ADD_T1_FITTING;

        /**
         * Maps a stored ordinal back to its constant: 0 gives ADD_DEVICE, 1 gives ADD_T1_FITTING,
         * and any other value gives null. A null action passed to the constructor makes legal
         * accept every code.
         */
        public static Action getIntance(int ordinal) {
            Action result = null;
            for (Action action : values()) {
                if (ordinal == action.ordinal()) {
                    result = action;
                    break;
                }
            }
            return result;
        }
    }
}
