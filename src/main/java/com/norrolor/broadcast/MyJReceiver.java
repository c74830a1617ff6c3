package com.norrolor.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.norrolor.helper.Lg;
import com.norrolor.helper.UserManageHelper;
import com.norrolor.widget.MySampleDate;
import com.norrolor.widget.PushPopupsUtils;

import cn.jpush.android.api.JPushInterface;

/**
 * Receives the push SDK's broadcasts. The registration id is stored as "JPushId"; the JSON payload
 * of a custom message (its text) or of a notification (its extras) goes to PushPopupsUtils; opening
 * a notification jumps to the message page like the app's own notifications.
 */
public class MyJReceiver extends BroadcastReceiver {

    private static final String TAG = "MyJReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Lg.i(TAG, "action = " + action);
        String payload = null;
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
            String id = intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID);
            MySampleDate.get().saveStringValue("JPushId", id);
            UserManageHelper.getI().setJPushId(id);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
            payload = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
            payload = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            context.sendBroadcast(new Intent(MyJumpReceiver.PUSH_JUMP));
        }
        if (!TextUtils.isEmpty(payload))
            PushPopupsUtils.getInstance().showMyNotification(context, payload);
    }
}
