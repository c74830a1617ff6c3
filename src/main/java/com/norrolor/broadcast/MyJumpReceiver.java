/*
 * Turns the app's own PUSH_* broadcasts into activity launches. Most branches reuse one launcher
 * intent built up front with NEW_TASK, CLEAR_TOP and CLEAR_TASK, so the target replaces the
 * existing task. The alarm and share jumps pick HnActivity when ComBase reports the app running
 * and IndexActivity otherwise, and name the destination in a 'jump' extra. The close and bind
 * branches build their own intents. The reboot branch first deletes the cached ad entries listed
 * by IndexActivity.
 */
package com.norrolor.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prirodex.commbase.ComBase;
import com.norrolor.HnActivity;
import com.norrolor.activity.IndexActivity;
import com.norrolor.activity.LoginActivity;
import com.norrolor.data.ShareMeInfo;
import com.norrolor.sub_activity.Bind_Activity;
import com.norrolor.sub_activity.HelpActivity;
import com.norrolor.widget.MySampleDate;
import com.norrolor.widget.SysApp;

import java.util.ArrayList;

public class MyJumpReceiver extends BroadcastReceiver {

    public static String PUSH_JUMP = "com.hnapp.receiver.MyJumpReceiver.PUSH";
    public static String PUSH_CLOSE = "com.hnapp.receiver.MyJumpReceiver.CLOSE";
    public static String PUSH_RELOAD = "com.hnapp.receiver.MyJumpReceiver.RELOAD";

    public static String PUSH_REBOOT = "com.hnapp.receiver.MyJumpReceiver.REBOOT";

    public static String PUSH_SHARE = "com.hnapp.receiver.MyJumpReceiver.SHARE";
    public static String PUSH_GOTO_BIND = "com.hnapp.receiver.MyJumpReceiver.BIND";

    @Override
    public void onReceive(Context con, Intent intent) {
        String action = intent.getAction();
        // Built before the action is checked, so an unmatched action just drops it and nothing
        // starts.
        Intent in = new Intent().setAction("android.intent.action.MAIN")
                .addCategory("android.intent.category.LAUNCHER")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // 报警跳转
        if (PUSH_JUMP.equals(action)) {
            boolean open = ComBase.isAppRuning(con);
            in.setClass(con, open ? HnActivity.class : IndexActivity.class);
            in.putExtra("jump", "message");
            // 0 is both the default and the "absent" marker, so a device id of 0 is never
            // forwarded.
            int responseDeviceId = intent.getIntExtra("responseDeviceId", 0);
            if (0 != responseDeviceId) {
                in.putExtra("responseDeviceId", responseDeviceId);
            }
            con.startActivity(in);
        }
        // 关闭app
        else if (PUSH_CLOSE.equals(action)) {
            // This intent has no MAIN/LAUNCHER action and only carries closeAPP=true for
            // HnActivity.
            Intent in2 = new Intent()
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            in2.setClass(con, HnActivity.class);
            in2.putExtra("closeAPP", true);
            con.startActivity(in2);
        }
        // 被踢回登陆界面并提示原因
        else if (PUSH_RELOAD.equals(action)) {
            // Reuses the task-clearing intent, so the login screen replaces whatever was open;
            // 'conflict' marks the reason.
            in.setClass(con, LoginActivity.class);
            in.putExtra("conflict", true);
            con.startActivity(in);
        }
        // 语言或地区切换
        else if (PUSH_REBOOT.equals(action)) {
            // 删除广告图片缓存
            deleteIndexPageCatch();
            in.setClass(con, HelpActivity.class);
            in.putExtra("exit", true);
            con.startActivity(in);
        }
        // 分享跳转
        else if (PUSH_SHARE.equals(action)) {
            boolean open = ComBase.isAppRuning(con);
            in.setClass(con, open ? HnActivity.class : IndexActivity.class);
            in.putExtra("jump", "share");
            con.startActivity(in);
        }
        // 跳转到绑定界面
        else if (PUSH_GOTO_BIND.equals(action)) {
            // Only NEW_TASK is set here, so, unlike the other branches, the current task is not
            // cleared.
            Intent inBind = new Intent()
                    .setAction("android.intent.action.MAIN")
                    .addCategory("android.intent.category.LAUNCHER")
                    .setClass(con, Bind_Activity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A ShareMeInfo, when present, is forwarded under 'jump'; without one Bind_Activity
            // starts with no extra.
            ShareMeInfo info = (ShareMeInfo) intent
                    .getSerializableExtra("shareInfo");
            if (info != null) {
                inBind.putExtra("jump", info);
            }
            con.startActivity(inBind);
        }
    }


    /**
     * Removes one 'index_i' key per entry of IndexActivity.indexAds from the 'ads' store, then
     * swaps in an empty list; three cached ads remove index_0, index_1 and index_2. Does nothing
     * when indexAds is null.
     */
    private void deleteIndexPageCatch() {
        if (IndexActivity.indexAds != null) {
            MySampleDate mySampleDate = MySampleDate.getI(SysApp.context, "ads");
            for (int i = 0; i < IndexActivity.indexAds.size(); i++) {
                mySampleDate.deleteStringValue("index_" + i);
            }
            IndexActivity.indexAds = new ArrayList<String>();
        }

    }
}
