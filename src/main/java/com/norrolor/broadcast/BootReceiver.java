/*
 * Starts MyPushService after a received broadcast, at most once per process, and only when both
 * the 'bootAutoAccept' setting and the user's auto-login are on.
 */
package com.norrolor.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norrolor.helper.Lg;
import com.norrolor.helper.UserManageHelper;
import com.norrolor.service.MyPushService;
import com.norrolor.widget.MySampleDate;

public class BootReceiver extends BroadcastReceiver {
    // 开机自启动广播接收者
    public static boolean init = true;

    public BootReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Lg.i("BootReceiver", intent.getAction());
        // init is static, so every later broadcast in the same process returns here without doing
        // anything.
        if (init) {
            init = false;
        } else return;
        if (isAuto(context) && UserManageHelper.getI().isAutoLogin()) {
            Intent i = new Intent(context, MyPushService.class);
            context.startService(i);
        } else Lg.i("BootReceiver", "不启动开机自接报警");
    }


    /**
     * Reads the boolean 'bootAutoAccept' from the MySampleDate store named 'set'.
     */
    private boolean isAuto(Context context) {
        MySampleDate mySampleDate = MySampleDate.getI(context, "set");
        return mySampleDate.getBooleanValue("bootAutoAccept");
    }
}
