/*
 * Turns five custom broadcast actions into activity launches. PUSH_JUMP and PUSH_SHARE open
 * HnActivity if ComBase.isAppRuning is true and IndexActivity if not, with a "jump" extra of
 * "message" or "share". PUSH_CLOSE opens HnActivity with closeAPP set. PUSH_RELOAD opens
 * LoginActivity with conflict set. PUSH_GOTO_BIND opens Bind_Activity, carrying any ShareMeInfo
 * along.
 */
package com.dradavex.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prirodex.commbase.ComBase;
import com.dradavex.HnActivity;
import com.dradavex.activity.IndexActivity;
import com.dradavex.activity.LoginActivity;
import com.dradavex.data.ShareMeInfo;
import com.dradavex.sub_activity.Bind_Activity;

public class MyJumpReceiver extends BroadcastReceiver {

    /**
     * 跳转
     */
    public static String PUSH_JUMP = "com.dradavex.receiver.MyJumpReceiver.PUSH";
    /**
     * 应用退出指令
     */
    public static String PUSH_CLOSE = "com.dradavex.receiver.MyJumpReceiver.CLOSE";
    /**
     * 重新登录
     */
    public static String PUSH_RELOAD = "com.dradavex.receiver.MyJumpReceiver.RELOAD";
    /**
     * 分享单独的广播
     */
    public static String PUSH_SHARE = "com.dradavex.receiver.MyJumpReceiver.SHARE";
    /**
     * 直接跳转到绑定界面
     */
    public static String PUSH_GOTO_BIND = "com.dradavex.receiver.MyJumpReceiver.BIND";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A launcher-style intent shared by the jump, reload and share branches.
        // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity.
        // CLEAR_TASK replaces the existing task, so the target starts alone.
        Intent mainIntent = new Intent().setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (PUSH_JUMP.equals(action)) {
            boolean compat = ComBase.isAppRuning(context);
            mainIntent.setClass(context, compat ? HnActivity.class : IndexActivity.class);
            mainIntent.putExtra("jump", "message");
            context.startActivity(mainIntent);
        } else if (PUSH_CLOSE.equals(action)) {
            // Built without the main action or launcher category; only the closeAPP extra tells
            // HnActivity what to do.
            Intent closeIntent = new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            closeIntent.setClass(context, HnActivity.class);
            closeIntent.putExtra("closeAPP", true);
            context.startActivity(closeIntent);
        } else if (PUSH_RELOAD.equals(action)) {
            mainIntent.setClass(context, LoginActivity.class);
            mainIntent.putExtra("conflict", true);
            context.startActivity(mainIntent);
        } else if (PUSH_SHARE.equals(action)){
            boolean compat = ComBase.isAppRuning(context);
            mainIntent.setClass(context, compat ? HnActivity.class : IndexActivity.class);
            mainIntent.putExtra("jump", "share");
            context.startActivity(mainIntent);
        } else if (PUSH_GOTO_BIND.equals(action)){
            // Uses only FLAG_ACTIVITY_NEW_TASK, so unlike the other branches it leaves the
            // existing task's activities in place.
            Intent bindIntent = new Intent().setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, Bind_Activity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ShareMeInfo shareMeInfo = (ShareMeInfo) intent.getSerializableExtra("shareInfo");

            if(shareMeInfo != null){
                // Under this action the "jump" extra carries the ShareMeInfo object rather than a
                // string. It is omitted when the broadcast had no "shareInfo".
                bindIntent.putExtra("jump", shareMeInfo);
            }

            context.startActivity(bindIntent);

        }


    }
}
