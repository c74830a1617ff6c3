/*
 * Reacts to two system broadcasts. A connectivity change runs SysApp.checkNet. A locale change
 * re-checks the language, closes system dialogs and shows a warning. Pressing that warning's
 * button broadcasts MyJumpReceiver.PUSH_RELOAD, which opens the login screen with the conflict
 * flag.
 */
package com.dradavex.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dradavex.R;
import com.dradavex.helper.Lg;
import com.dradavex.widget.PushPopupsUtils;
import com.dradavex.widget.SysApp;

public class BanReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        Lg.i("BanReceiver", action);
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            SysApp.checkNet();
        }else if(action.equals(Intent.ACTION_LOCALE_CHANGED)) {

            Lg.i("BanReceiver","语言切换");
            SysApp.checkLanguage();
            //关闭系统对话框
            PushPopupsUtils.closeSystemDialog();
            //展现一个dialog
            PushPopupsUtils.showSystemWarningDialog(context, context.getString(R.string.local_change), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A new intent is built here; the received intent is not reused. Its action
                    // alone routes it to MyJumpReceiver.
                    Intent intent = new Intent();
                    intent.setAction(MyJumpReceiver.PUSH_RELOAD);
                    context.sendBroadcast(intent);
                }
            });
        }

    }

}
