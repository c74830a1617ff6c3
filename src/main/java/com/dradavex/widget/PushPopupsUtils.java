/*
 * Turns incoming push payloads into feedback for the user. showMyNotification reads each payload
 * through PushInfoManage and picks a branch by event kind, then shows a system-alert dialog, posts
 * a status-bar notification, or sends refresh broadcasts to screens of the app. The open and show
 * flags and the Context stored at the start of each call decide between dialog and notification,
 * and are reused later by dialog button listeners and the HTTP callbacks. All dialog methods share
 * one static dialog and cancel it if it is showing before building their own. Once the static
 * systemOut flag is set, later pushes are ignored.
 */
package com.dradavex.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.TextView;

import com.prirodex.commbase.ComBase;
import com.dradavex.R;
import com.dradavex.broadcast.MyJumpReceiver;
import com.dradavex.control.PushInfoManage;
import com.dradavex.control.T1Manage;
import com.dradavex.data.EnumEvent;
import com.dradavex.data.ShareMeInfo;
import com.dradavex.dialog.DialogOnClickListener;
import com.dradavex.frames.SelfFragment;
import com.dradavex.helper.ErrorHelper;
import com.dradavex.helper.JsonHelper;
import com.dradavex.helper.Lg;
import com.dradavex.http.HttpUtil;
import com.ralsanix.Device;
import com.ralsanix.T1Event;
import com.ralsanix.Tt;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Lazily created singleton that is passed as the callback to DialogOnClickListener and receives
 * HTTP results through onSuccess and onError.
 */
public class PushPopupsUtils implements HttpUtil.OnHttpCallback {
    private static PushPopupsUtils utils;
    private PushInfoManage baiduPushManage;
    private Context context;

    /**
     * Refreshed from isAppRuning on every showMyNotification call; read only by the
     * AddSharedStateEvent branch.
     */
    private boolean open = false;

    /**
     * Refreshed from isAppShowOnTop on every showMyNotification call; true picks an on-screen
     * dialog, false a status-bar notification.
     */
    private boolean show = false;

    private static Integer number = 0;

    private DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Public and static; while true, showMyNotification handles nothing. The cancel-event branch
     * and showSystemWarningDialog set it, and nothing in this class sets it back to false.
     */
    public static boolean systemOut = false;

    private static TextView messageText;

    private static String TAG = PushPopupsUtils.class.getSimpleName();

    /**
     * Limit on how many recent notifications stay posted; see the cancel step in doNotification.
     */
    private int showCount = 20;

    /**
     * Id for the next notification, starting at 1 and incremented after each post.
     */
    public static int messageID = 1;

    /**
     * Static, so it is shared by the singleton and the static helpers; every method that shows a
     * dialog cancels this one first if it is still showing.
     */
    private static Dialog dialog;
    /**
     * Selects the tap action in doNotification: MESSAGE and SHARE broadcast different
     * MyJumpReceiver actions, and NOTHING attaches no content intent.
     */
    private enum PushType{
        MESSAGE,
        SHARE,
        NOTHING
    };
    private PushPopupsUtils(){

    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static PushPopupsUtils getInstance(){
        if(utils==null){
            utils=new PushPopupsUtils();
        }
        return utils;
    }

    /**
     * 显示自定义的弹出框
     * @param context
     * @param content
     */
    public void showMyNotification(Context context,String content) {
        // Kept in a field because dialog listeners, doNotification and onSuccess/onError use it
        // after this call returns.
        this.context = context;
        baiduPushManage=PushInfoManage.getInstance();
        // Both flags are read again for every push, so the dialog-or-notification choice reflects
        // the app's state when the payload arrives.
        open= ComBase.isAppRuning(context);
        show= ComBase.isAppShowOnTop(context);
        Device device = baiduPushManage.getDeviceType(content);
        // Keeps only the text before the first "*Ban*" marker; for example "Door open*Ban*3" gives
        // "Door open", and text without a marker is kept whole.
        String showMessage=baiduPushManage.getAlert(context,content).split("\\*Ban\\*")[0];
        String title=baiduPushManage.getNotifyTitle(content);
        // All handling is skipped once systemOut is set.
        if(!systemOut){
            // Alarm events with non-empty text: in the foreground a dialog is shown if
            // pushWindowRemind is on, otherwise a notification is posted if pushMessageRemind is
            // on.
            if(baiduPushManage.isAlarmEvent(content)){
                if(!TextUtils.isEmpty(showMessage)){
                    if(show){
                        if(com.ralsanix.ComBase.pushWindowRemind) {
                            // Reads the alert again with the marker kept, because doDialog3
                            // chooses its mode from the part after "*Ban*".
                            showMessage=baiduPushManage.getAlert(context,content);
                            if(!TextUtils.isEmpty(showMessage)){
                                doDialog3(title, showMessage);
                                T1Event event=baiduPushManage.getEvent(content);
                                if(event!=null){
                                    // Only for alarm type 3 on an f1 device is the f1 screen also
                                    // told to refresh, with the event's device id as an extra.
                                    if(event.getAlarmType()==3){
                                        switch (device){
                                            case f1:
                                                Intent intent = new Intent("com.dradavex.sub_activity.f1.RefreshBroadcastReceiver.refresh");
                                                intent.putExtra("deviceId",event.getDeviceId());
                                                context.sendBroadcast(intent);
                                                break;
                                        }
                                    }
                                }
                            }
                        }
                    }else{
                        if(com.ralsanix.ComBase.pushMessageRemind) {
                            doNotification(title, showMessage, PushType.MESSAGE);
                        }
                    }
                }
            }else if(baiduPushManage.isCancleEvent(content)){
                // Set before the dialog is shown, so this push and every later push are dropped by
                // the check above.
                systemOut=true;
                doCancelDialog(title, showMessage);
            }else if(baiduPushManage.isEvent(content,"AddSharedStateEvent")){
                // A running app with SelfFragment visible only gets a share refresh broadcast; in
                // every other case doShareAddDialog decides between dialog and notification.
                if(open){
                    if(SelfFragment.showing){
                        Intent intent=new Intent("SelfFragment.RefreshBroadcastReceiver.share");
                        context.sendBroadcast(intent);
                    }else{
                        doShareAddDialog(content, title, showMessage);
                    }
                }else{
                    doShareAddDialog(content, title, showMessage);
                }
            }else if(baiduPushManage.isEvent(content,"UpdateSharedStateEvent")){
                doShareUpdateDialog(content, title, showMessage);
            }else if(baiduPushManage.isEvent(content,"DeleteSharedStateEvent")){
                doShareDeleteDialog(content, title, showMessage);
            }else if(baiduPushManage.isEvent(content,"FriendsDeleted")){
                doFriendDeleteDialog(content, title, showMessage);
            }else if(baiduPushManage.isEvent(content,"SharedStateChangeEvent")){
                Intent intent=new Intent("com.dradavex.sub_activity.myshare.ShareActivity.RefreshBroadcastReceiver.refresh");
                context.sendBroadcast(intent);
            }else if(baiduPushManage.isEvent(content,"SharedFriendsChangeEvent")){
                Intent intent=new Intent("com.FriendActivity.RefreshBroadcastReceiver.refresh");
                context.sendBroadcast(intent);
            }
            else{
                // Any other event is treated as a device update. With SelfFragment visible only
                // its refresh is sent; otherwise the f1 refresh is sent here and the T1Activity
                // refresh by the send after the if, both carrying the device id.
                int deviceId=baiduPushManage.getDeviceId(content);
                Intent intent;
                if(SelfFragment.showing){
                    intent = new Intent("SelfFragment.RefreshBroadcastReceiver.refresh");
                    intent.putExtra("deviceId",deviceId);
                }else{
                    intent = new Intent("com.dradavex.sub_activity.f1.RefreshBroadcastReceiver.refresh");
                    intent.putExtra("deviceId",deviceId);
                    context.sendBroadcast(intent);
                    intent=new Intent("com.T1Activity.RefreshBroadcastReceiver.refresh");
                    intent.putExtra("deviceId",deviceId);
                }
                // Sends whichever intent the branch above left in the variable.
                context.sendBroadcast(intent);
            }
        }
    }

    /**
     * 发送到通知栏
     * @param title 通知标题
     * @param content 通知内容
     */
    private void doNotification(String title,String content,PushType type){
        // Drops the mode suffix after "*Ban*" so the notification body shows only the message
        // text.
        String showMessage=content.split("\\*Ban\\*")[0];
        NotificationManager manager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        //设置通知属性
        mBuilder.setContentTitle(title)
                .setContentText(showMessage)//设置通知内容
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                .setSmallIcon(R.mipmap.ic_icon_small)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_garrotia))
                .setColor(0)
                .setAutoCancel(true);
        //当用户单击通知时，发送对应的广播
        Intent intent = new Intent();
        PendingIntent pendingIntent;
        // MESSAGE and SHARE differ only in the broadcast action; NOTHING leaves the notification
        // without a content intent.
        switch (type){
            case MESSAGE:
                intent.setAction(MyJumpReceiver.PUSH_JUMP);
                // Request code 0 with FLAG_UPDATE_CURRENT makes every notification with the same
                // action share one PendingIntent, which the latest one updates.
                pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(pendingIntent);
                break;
            case SHARE:
                intent.setAction(MyJumpReceiver.PUSH_SHARE);
                pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(pendingIntent);
                break;
            case NOTHING:
                break;
            default:
                pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(pendingIntent);
                break;
        }
        Notification notification = mBuilder.build();
        // Assigning defaults here replaces the value set on the builder, so the posted
        // notification carries DEFAULT_SOUND rather than DEFAULT_VIBRATE.
        notification.defaults = Notification.DEFAULT_SOUND;
        // Keeps at most showCount posted: with showCount 20, posting id 21 first cancels id 1, and
        // id 22 cancels id 2.
        if(messageID>showCount){
            manager.cancel(messageID-showCount);
        }
        // Post-increment posts under the current id and leaves the next id for the following call.
        manager.notify(messageID++, notification);
    }
    /**
     * 当前程序正在处于前台的时候，展现带按钮的Dialog消息
     * @param content
     */
    private void doDialog3(String title, String content) {
        // The part after the "*Ban*" marker, empty without one, selects the mode: "1" shows a toast,
        // "2" shows nothing, "3" shows a single Yes button, "4" shows close and check buttons, and
        // anything else may also add a silence button.
        String[] parts = content.split("\\*Ban\\*");
        // For example "Alarm*Ban*4" gives message "Alarm" and mode "4", and "Alarm" alone gives
        // mode "", which falls into the default layout.
        String showMessage = parts.length > 1 ? parts[1] : "";
        String message = parts[0];
        if (showMessage.equals("1")) {
            Tt.show(context, message);
        } else {
            if (!showMessage.equals("2")) {
                // Replaces any dialog still on screen instead of stacking a second one.
                if (dialog != null && dialog.isShowing())
                    dialog.cancel();
                // Built on the application context, so the TYPE_SYSTEM_ALERT window type set
                // before show is what lets it appear outside an activity; that window type needs
                // the system-alert-window permission.
                AlertDialog.Builder build =new AlertDialog.Builder(context.getApplicationContext(), R.style.dialog_my_system);
                build.setTitle(context.getString(R.string.Sys_Warning));
                build.setCancelable(false);
                build.setMessage(message);
                
                String negativeButtonText =context.getString(R.string.t1_message_close);
                // Mode "3" relabels the only button Yes; the neutral and positive buttons below
                // are skipped for it.
                if(showMessage.equals("3")){
                    negativeButtonText = context.getString(R.string.Sys_Yes);
                }
                build.setNegativeButton(
                		negativeButtonText,
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	// Closing or confirming the dialog through this button asks MsgFragment to
                    	// refresh.
                    	context.sendBroadcast(new Intent("MsgFragment.RefreshBroadcastReceiver.refresh"));
                    }
                });
                if(!showMessage.equals("3")){
                		if(!showMessage.equals("4")){
		                    // The silence button is added only when PushInfoManage holds both a
		                    // non-zero alarm device id and a non-zero alarm time; pressing it
		                    // calls T1Manage.silence and then refreshes MsgFragment.
		                    if(PushInfoManage.ALARM_DEVICE_ID!=0 && PushInfoManage.ALARM_TIME!=0 ){
		                    	String neutralButtonText =context.getString(R.string.siren_silence);
		                    	
		                    	build.setNeutralButton(neutralButtonText, new DialogInterface.OnClickListener() {
		                            @Override
		                            public void onClick(DialogInterface dialog, int which) {
		                            	T1Manage t1Manage=T1Manage.getInstance(context);
		                            	t1Manage.silence();
		                            	context.sendBroadcast(new Intent("MsgFragment.RefreshBroadcastReceiver.refresh"));
		                            }
		                        });
		                    }
                    }
                    // Every mode except "3", including "4", gets the check button; it broadcasts
                    // PUSH_JUMP, the same action as tapping a MESSAGE notification.
                    String sysBtn =context.getString(R.string.t1_message_check);
                    
                    build.setPositiveButton(sysBtn,  new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent().setAction(MyJumpReceiver.PUSH_JUMP);
                            context.sendBroadcast(intent);
                        }
                    });
                }
                build.setInverseBackgroundForced(true);
                dialog = build.create();
                // The window type must be set after create and before show.
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                dialog.show();
            }

        }
    }
    
    
    
    /**
     * 当前程序正在处于前台的时候，当管理员给改用户取消推送
     * @param content
     */
    private void doCancelDialog(String title, String content) {
        // Shown when the push is cancelled for this user; it cannot be dismissed by back, and Yes
        // broadcasts PUSH_CLOSE.
        if (dialog != null && dialog.isShowing())
            dialog.cancel();
        Lg.i(TAG,"AlertDialog.Builder");
        AlertDialog.Builder build = new AlertDialog.Builder(context.getApplicationContext(), R.style.dialog_my_system);
        build.setTitle(context.getString(R.string.Sys_Warning));
        build.setMessage(content);
        build.setCancelable(false);
        build.setPositiveButton(context.getString(R.string.Sys_Yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            	Intent intent=new Intent().setAction(MyJumpReceiver.PUSH_CLOSE);
                context.sendBroadcast(intent);
            }
        });
        dialog = build.create();
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    /**
     * 接收分享的处理
     * @param content
     * @param title
     * @param showMessage
     */
    private void doShareAddDialog(String content, String title, String showMessage) {
        try {
            // Reads the custom_content field of the payload and parses it as ShareMeInfo; any
            // exception during parsing or display is caught and printed, so nothing is shown for a
            // bad payload.
            String custom_content = JsonHelper.transValue(content, "custom_content");
            final ShareMeInfo shareMeInfo = JsonHelper.parseObject(custom_content, ShareMeInfo.class);
            // In the foreground the user accepts or refuses in a dialog; in the background a SHARE
            // notification carries only the text.
            if(show){
                showShareMeDialog(shareMeInfo, title, showMessage);
            }else{
                doNotification(title, showMessage, PushType.SHARE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 修改共享权限
     * @param content
     * @param title
     * @param showMessage
     */
    private void doShareUpdateDialog(String content, String title, final String showMessage) {
        try {
            String custom_content = JsonHelper.transValue(content, "custom_content");
            final ShareMeInfo s=JsonHelper.parseObject(custom_content, ShareMeInfo.class);
            if(show){
                // Broadcasts run only after Yes is pressed: SelfFragment and ShareActivity are
                // refreshed first, then types 1 and 2 refresh T1Activity, type 3 refreshes f1, and
                // types 1001 and 1002 send the ShareMeInfo to PreviewActivity; any other type
                // sends nothing more.
                doShowMessage(title,showMessage,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent("SelfFragment.RefreshBroadcastReceiver.refresh");
                        context.sendBroadcast(intent);
                        intent=new Intent("com.dradavex.sub_activity.myshare.ShareActivity.RefreshBroadcastReceiver.refresh");
                        context.sendBroadcast(intent);
                        switch (s.getType()){
                            case 1:
                            case 2:
                                intent=new Intent("com.T1Activity.RefreshBroadcastReceiver.refresh");
                                context.sendBroadcast(intent );
                                break;
                            case 3:
                                intent=new Intent("com.dradavex.sub_activity.f1.RefreshBroadcastReceiver.refresh");
                                context.sendBroadcast(intent);
                                break;
                            case 1001:
                            case 1002:
                                intent=new Intent("PreviewActivity.UpdatePermissionAction");
                                intent.putExtra("shareInfo",s);
                                context.sendBroadcast(intent);
                                break;
                        }
                    }
                });
            }else{
                doNotification(title, showMessage, PushType.SHARE);
            }
            
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * 分享用户，删除共享设备
     * @param content
     * @param title
     * @param showMessage
     */
    private void doShareDeleteDialog(String content, String title, String showMessage) {
        try {
            String custom_content = JsonHelper.transValue(content, "custom_content");
            final ShareMeInfo s=JsonHelper.parseObject(custom_content, ShareMeInfo.class);
            if(show){
                // The title is fixed to Sys_Warning instead of the push title; the close
                // broadcasts carry the shared device id from s.getToDeviceId().
                doShowMessage(context.getString(R.string.Sys_Warning),showMessage,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent("SelfFragment.RefreshBroadcastReceiver.refresh");
                        context.sendBroadcast(intent);
                        intent=new Intent("com.dradavex.sub_activity.myshare.ShareActivity.RefreshBroadcastReceiver.refresh");
                        context.sendBroadcast(intent);
                        switch (s.getType()){
                            case 1:
                            case 2:
                                intent=new Intent("com.T1Activity.RefreshBroadcastReceiver.close");
                                intent.putExtra("deviceId", s.getToDeviceId());
                                context.sendBroadcast(intent);
                                break;
                            case 3:
                                intent=new Intent("com.dradavex.sub_activity.f1.RefreshBroadcastReceiver.close");
                                intent.putExtra("deviceId", s.getToDeviceId());
                                context.sendBroadcast(intent);
                                break;
                            case 1001:
                            case 1002:
                                intent=new Intent("PreviewActivity.DelShareDeviceAction");
                                context.sendBroadcast(intent);
                                break;
                        }
                    }
                });
            }else{
                doNotification(title, showMessage, PushType.SHARE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }



    /**
     * 弹出框提示
     * @param title
     * @param content
     */
    private void doShowMessage(String title,String content,DialogInterface.OnClickListener... listeners){
        // Only the first listener is used; with none given, the Yes button just dismisses the
        // dialog.
        if (dialog != null && dialog.isShowing())
            dialog.cancel();
        Lg.i(TAG,"AlertDialog.Builder");
        AlertDialog.Builder build = new AlertDialog.Builder(context.getApplicationContext(), R.style.dialog_my_system);
        build.setTitle(title);
        build.setCancelable(false);
        build.setMessage(content);
        build.setPositiveButton(context.getString(R.string.Sys_Yes), listeners.length==0?null:listeners[0]);
        dialog = build.create();
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }


    //显示接受/拒绝共享弹框
    private void showShareMeDialog(ShareMeInfo shareMeInfo, String title, String showMessage) {
        if (dialog != null && dialog.isShowing())
            dialog.cancel();
        // Built on the passed context instead of the application context and without
        // setCancelable(false); each button gets its own DialogOnClickListener holding the same
        // ShareMeInfo and this instance.
        AlertDialog.Builder build = new AlertDialog.Builder(context,R.style.dialog_my_system).setTitle(context.getString(R.string.ShareTip));
        build.setPositiveButton(
                context.getString(R.string.Accept),
                new DialogOnClickListener(shareMeInfo, this)
        ).setNegativeButton(
                context.getString(R.string.Refuse),
                new DialogOnClickListener(shareMeInfo, this)
        );
        build.setMessage(showMessage);
        dialog = build.create();
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();

    }




    /**
     * 删除好友，弹出框提示好友已被删除
     * @param content
     * @param title
     * @param showMessage
     */
    private void doFriendDeleteDialog(String content, String title, String showMessage) {
        // The friend list refresh below is sent whether a dialog or a notification is chosen.
        if(show){
            doShowMessage(title,showMessage);
        }else{
            doNotification(title, showMessage, PushType.NOTHING);
        }
        Intent intent=new Intent("com.FriendActivity.RefreshBroadcastReceiver.refresh");
        context.sendBroadcast(intent);
    }



    @Override
    public void onSuccess(int code, String result, int event) {
        // Maps the int event code to EnumEvent; only AcceptShareMe and RefuseShareMe success shows
        // a toast, and other events are only logged.
        EnumEvent ee=EnumEvent.intMapValue(event);
        Lg.i(TAG,"onSuccess event :"+ee);
        Lg.i(TAG," result :"+result);
        switch (ee){
            case AcceptShareMe:
                Tt.show(context,context.getString(R.string.t1_operation_success));
                break;
            case RefuseShareMe:
                Tt.show(context,context.getString(R.string.t1_operation_success));
                break;
        }

    }

    @Override
    public void onError(int code, String result, int event) {
        EnumEvent ee=EnumEvent.intMapValue(event);
        Lg.e(TAG,"onError event :"+ee);
        Lg.e(TAG," result :"+result);
        Lg.e(TAG," code :"+code);
        // ErrorHelper handles every error first; codes 4007 and 4008 then also show a warning
        // dialog with the share_confirm_fail_ez or share_confirm_fail_tel text.
        ErrorHelper.getE(context).showError(code, result, event);
        if(code==4007){
            doShowMessage(context.getString(R.string.Sys_Warning),context.getString(R.string.share_confirm_fail_ez));
        }else if(code==4008){
            doShowMessage(context.getString(R.string.Sys_Warning),context.getString(R.string.share_confirm_fail_tel));
        }
    }

    /**
     * Static, so callers can dismiss the shared dialog without the instance.
     */
    public static void closeSystemDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.cancel();
    }

    /**
     * Sets systemOut so later pushes are ignored, then shows a non-cancelable warning whose Accept
     * button runs the caller's listener; it uses the given context, not the stored one.
     */
    public static void showSystemWarningDialog(Context context, String content, DialogInterface.OnClickListener listener) {
        systemOut=true;
        if (dialog != null && dialog.isShowing())
            dialog.cancel();
        AlertDialog.Builder build = new AlertDialog.Builder(context, R.style.dialog_my_system).setTitle(context.getString(R.string.Sys_Warning));
        build.setPositiveButton(
                context.getString(R.string.Accept),listener);
        build.setMessage(content);
        build.setCancelable(false);
        dialog = build.create();
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }
}
