/*
 * Starts MyPushService after a received broadcast, but only for the first broadcast seen while the
 * process is alive, and only when both boot auto-accept and auto-login are enabled.
 */
package com.dradavex.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dradavex.helper.Lg;
import com.dradavex.helper.UserManageHelper;
import com.dradavex.service.MyPushService;
import com.dradavex.widget.MySampleDate;

public class BootReceiver extends BroadcastReceiver {
    /**
     * Static, so it resets to true when the process restarts. Each later broadcast in the same
     * process is logged and then ignored.
     */
    public static boolean init = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        Lg.i("BootReceiver", intent.getAction());
        //只在首次收到广播时处理
        if (init) {
            init = false;
            // Both conditions must hold: the "bootAutoAccept" flag in the "set" preferences and
            // the user helper's auto-login setting.
            if (isAuto(context) && UserManageHelper.getI().isAutoLogin()) {
                Intent i = new Intent(context, MyPushService.class);
                context.startService(i);
            } else {
                Lg.i("BootReceiver", "不启动开机自接报警");
            }
        }
    }

    /**
     * 判断是否开机自动接收报警
     */
    private boolean isAuto(Context context){
        return MySampleDate.getI(context, "set").getBooleanValue("bootAutoAccept");
    }
}
