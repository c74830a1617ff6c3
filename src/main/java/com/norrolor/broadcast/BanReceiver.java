/*
 * Reacts to two system broadcasts. On a connectivity change it refreshes the app's network state
 * and then posts a NetConnectivityChangeEvent on the default EventBus. On a locale change it
 * refreshes the language and swaps any open system dialog for a warning. When that warning is
 * confirmed, it broadcasts MyJumpReceiver.PUSH_REBOOT, which clears cached ad entries and
 * relaunches.
 */
package com.norrolor.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.norrolor.R;
import com.norrolor.helper.Lg;
import com.norrolor.peephole.brivaro.event.garrotia.NetConnectivityChangeEvent;
import com.norrolor.widget.PushPopupsUtils;
import com.norrolor.widget.SysApp;

import org.greenrobot.eventbus.EventBus;

public class BanReceiver extends BroadcastReceiver {
    public BanReceiver() {
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        Lg.i("BanReceiver", action);
        /** 网络变化广播 **/
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // checkNet is called before the event is posted, so the refresh starts before any
            // subscriber is notified.
            SysApp.checkNet();
            NetConnectivityChangeEvent event = new NetConnectivityChangeEvent();
            EventBus.getDefault().post(event);
        }
        /** 系统语言切换广播 **/
        else if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
            Lg.i("BanReceiver", "语言切换");
            SysApp.checkLanguage();
            // An open system dialog is closed first, so the warning does not stack on an earlier
            // one.
            PushPopupsUtils.closeSystemDialog();
            PushPopupsUtils.showSystemWarningDialog(context, context.getString(R.string.local_change), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The reboot broadcast goes through the captured receiver context, and the
                    // pressed button index is ignored.
                    Intent intent = new Intent();
                    intent.setAction(MyJumpReceiver.PUSH_REBOOT);
                    context.sendBroadcast(intent);
                }
            });
        }
    }
}
