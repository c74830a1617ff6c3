/*
 * Turns each incoming push payload into something the user sees or the app reacts to: alarm
 * dialogs or toasts, tray notifications, share accept/update/delete prompts, refresh broadcasts
 * and EventBus posts. showMyNotification is the entry point. It stores the caller's context, takes
 * a snapshot of whether the app is running and in the foreground, classifies the payload through
 * PushInfoManage, and hands off to one of the private helpers. Every dialog goes into the shared
 * static dialog field, and each builder cancels a visible one first, so only one of these
 * system-level dialogs is on screen at a time. Once a logout push or showSystemWarningDialog sets
 * the static systemOut flag, showMyNotification drops every later push.
 */
package com.norrolor.widget;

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
import com.norrolor.R;
import com.norrolor.activity.lht201.LHT201BroadcastEventBus;
import com.norrolor.broadcast.MyJumpReceiver;
import com.norrolor.control.InterconnectedManage;
import com.norrolor.control.PushInfoManage;
import com.norrolor.control.T1Manage;
import com.norrolor.data.EnumEvent;
import com.norrolor.data.ShareMeInfo;
import com.norrolor.dialog.DialogOnClickListener;
import com.norrolor.frames.SelfFragment;
import com.norrolor.helper.ErrorHelper;
import com.norrolor.helper.Helper;
import com.norrolor.helper.JsonHelper;
import com.norrolor.helper.Lg;
import com.norrolor.http.HttpUtil;
import com.norrolor.peephole.brivaro.event.PushRefreshEvent;
import com.norrolor.peephole.brivaro.event.garrotia.push.DeviceStateChangeEvent;
import com.norrolor.peephole.brivaro.event.garrotia.push.UserElsewhereLoginEvent;
import com.ralsanix.Device;
import com.ralsanix.Interconnected;
import com.ralsanix.T1Event;
import com.ralsanix.Tt;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.greenrobot.eventbus.EventBus;

/**
 * Also serves as the HTTP callback for the accept/refuse buttons of the share dialog, so share
 * confirmation results come back to onSuccess and onError here.
 */
public class PushPopupsUtils implements HttpUtil.OnHttpCallback {

    /**
     * Set by every showMyNotification call and used by all instance helpers and HTTP callbacks, so
     * none of them may run before the first push has been handled.
     */
    private Context context;
    private static PushPopupsUtils utils;
    private static Integer number = 0;
    /**
     * While true, showMyNotification ignores every push. Nothing in this class sets it back to
     * false.
     */
    public static boolean systemOut = false;
    private static String TAG = PushPopupsUtils.class.getSimpleName();
    /**
     * The single dialog slot shared by every dialog this class shows, static so the static helpers
     * can cancel or replace it.
     */
    private static Dialog dialog;
    private PushInfoManage baiduPushManage;
    /**
     * Id for the next tray notification. It starts at 1 and goes up by one per notification, so
     * together with showCount only the latest 20 stay in the tray.
     */
    public static int messageID = 1;
    private static TextView messageText;
    /**
     * Snapshots taken at the start of each showMyNotification call. open means the app process is
     * running; show means it is in the foreground. The share helpers read show later in the same
     * call.
     */
    private boolean open = false, show = false;
    private DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private int showCount = 20;

    /**
     * Chooses what tapping a tray notification does in doNotification.
     */
    private enum PushType {
        MESSAGE, SHARE, NOTHING,
    }

    private PushPopupsUtils() {

    }

    /**
     * Creates the shared instance on the first call. The context is supplied per push, not at
     * construction.
     */
    public static PushPopupsUtils getInstance() {
        if (utils == null) {
            utils = new PushPopupsUtils();
        }
        return utils;
    }

    /**
     * Takes a raw push string and routes it by event kind. The checks run in order and the first
     * match wins. A push that matches none of them is treated as a device state change.
     */
    public void showMyNotification(Context context, String value) {
        Lg.e(TAG, "content = " + value);
        this.context = context;
        baiduPushManage = PushInfoManage.getInstance();
        open = ComBase.isAppRuning(context);
        show = ComBase.isAppShowOnTop(context);
        Device device = baiduPushManage.getDeviceType(value);
        // Keeps only the text before the first "*Ban*" marker. For example, "Door open*Ban*1"
        // gives "Door open". This trimmed text goes to notifications and share dialogs.
        final String content = baiduPushManage.getAlert(context, value).split("\\*Ban\\*")[0];
        final String message = baiduPushManage.getNotifyTitle(value);
        // After a forced logout, any further pushes are dropped here without any output.
        if (!systemOut) {
            //接收到报警事件
            if (baiduPushManage.isAlarmEvent(value)) {
                if (!TextUtils.isEmpty(content)) {
                    // In the foreground, alarms go to a system dialog. In the background, they go
                    // to the notification tray. Each path has its own user switch in
                    // com.ralsanix.ComBase.
                    if (show) {  //App前台运行中
                        // In the foreground, alarms open a dialog only when the window-remind
                        // switch is on. In the background, alarms go to the tray only when the
                        // message-remind switch is on.
                        if (com.ralsanix.ComBase.pushWindowRemind) {
                            // The full alert is passed untrimmed so that doDialog3 can read the
                            // display flag after "*Ban*".
                            final String content2 = baiduPushManage.getAlert(context, value);
                            if (!TextUtils.isEmpty(content2)) {
                                final T1Event e = baiduPushManage.getEvent(value);
                                doDialog3(message, content2, e);
                                // For alarm type 3 on an f1 device, the app also broadcasts a
                                // refresh for that device's screen. Other device types only get
                                // the dialog.
                                if (e != null && e.getAlarmType() == 3 ) {
                                    switch (device) {
                                        case f1:
                                            //发广播刷新f1界面
                                            Intent intent = new Intent("com.hnapp.sub_activity.f1.RefreshBroadcastReceiver.refresh");
                                            intent.putExtra("deviceId", e.getDeviceId());
                                            context.sendBroadcast(intent);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                    } else {  //后台运行
                        if (com.ralsanix.ComBase.pushMessageRemind) {
                            doNotification(message, content, PushType.MESSAGE);
                        }
                    }
                }
            } else if (baiduPushManage.isCancleEvent(value)) {
                // Handles a push saying the user logged in elsewhere. systemOut is set before the
                // dialog opens, so pushes arriving while it is shown are ignored.
                UserElsewhereLoginEvent userElsewhereLogin = new UserElsewhereLoginEvent();
                EventBus.getDefault().post(userElsewhereLogin);
                systemOut = true;
                doCancelDialog(message, content);
            } else if (baiduPushManage.isEvent(value, "AddSharedStateEvent")) {
                // 添加共享设备推送
                if (open) {  //App运行中
                    // When the side panel is visible, refreshing it takes the place of the
                    // accept/refuse prompt. In every other case the prompt is shown, or becomes a
                    // notification if the app is in the background.
                    if (SelfFragment.showing) {
                        //发广播刷新侧滑界面
                        Intent intent = new Intent("SelfFragment.RefreshBroadcastReceiver.share");
                        context.sendBroadcast(intent);
                    } else {
                        doShareAddDialog(value, message, content);
                    }
                } else {  //App未运行
                    doShareAddDialog(value, message, content);
                }
            } else if (baiduPushManage.isEvent(value, "UpdateSharedStateEvent")) {
                // 修改共享设备推送
                doShareUpdateDialog(value, message, content);
            } else if (baiduPushManage.isEvent(value, "DeleteSharedStateEvent")) {
                // 取消共享设备推送
                doShareDeleteDialog(value, message, content);

            } else if (baiduPushManage.isEvent(value, "FriendsDeleted")) {
                // 删除共享好友推送
                doFriendDeleteDialog(value, message, content);
            } else if (baiduPushManage.isEvent(value, "SharedStateChangeEvent")) {
                //共享/取消共享状态改变 广播通知
                Intent intent = new Intent("com.hnapp.sub_activity.myshare.ShareActivity.RefreshBroadcastReceiver.refresh");
                context.sendBroadcast(intent);
            } else if (baiduPushManage.isEvent(value, "SharedFriendsChangeEvent")) {
                //共享给某人或取消共享某人 广播通知
                Intent intent = new Intent("com.FriendActivity.RefreshBroadcastReceiver.refresh");
                context.sendBroadcast(intent);
            } else {

                // Fallback for any unclassified push: it announces a state change for the device
                // id in the payload, then refreshes whichever screen shows it.
                int devId = baiduPushManage.getDeviceId(value);

                DeviceStateChangeEvent event = new DeviceStateChangeEvent();
                event.setDevId(devId);
                EventBus.getDefault().post(event);

                Intent intent;
                // If the side panel is showing, only it is refreshed. Otherwise the f1 screen is
                // refreshed and an LHT201 "refresh" event is posted.
                if (SelfFragment.showing) {
                    intent = new Intent("SelfFragment.RefreshBroadcastReceiver.refresh");
                    intent.putExtra("deviceId", devId);
                } else {
                    intent = new Intent("com.hnapp.sub_activity.f1.RefreshBroadcastReceiver.refresh");
                    intent.putExtra("deviceId", devId);
                    context.sendBroadcast(intent);
                    EventBus.getDefault().post(new LHT201BroadcastEventBus().setAction("refresh"));
                }
                //发送刷新广播
                context.sendBroadcast(intent);

            }
        }
    }

    /**
     * 通知栏
     *
     * @param title
     * @param message
     */
    private void doNotification(String title, String message, PushType pushType) {
        // Trims the display flag after "*Ban*" again, so callers may pass either the trimmed or
        // the full alert.
        String contentText = message.split("\\*Ban\\*")[0];
        NotificationManager manager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle(title).setContentText(contentText)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setSmallIcon(R.mipmap.ic_icon_small)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_garrotia))
                .setColor(0)
                .setAutoCancel(true);
        // pendingIntent stays null for NOTHING, so no content intent is set and a tap only
        // dismisses the notification through setAutoCancel.
        PendingIntent pendingIntent = null;
        Intent intent2 = new Intent();
        switch (pushType) {
            case MESSAGE:
                intent2.setAction(MyJumpReceiver.PUSH_JUMP);
                // Every notification uses request code 0 with FLAG_UPDATE_CURRENT, so all
                // notifications with the same action share one PendingIntent and its latest
                // extras.
                pendingIntent = PendingIntent.getBroadcast(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(pendingIntent);
                break;
            case SHARE:
                intent2.setAction(MyJumpReceiver.PUSH_SHARE);
                pendingIntent = PendingIntent.getBroadcast(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(pendingIntent);
                break;
            case NOTHING:
                break;
            default:
                pendingIntent = PendingIntent.getBroadcast(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(pendingIntent);
                break;
        }

        Notification notification = mBuilder.build();
        // Setting defaults after build replaces the DEFAULT_VIBRATE set on the builder, so the
        // posted notification carries only the default sound.
        notification.defaults = Notification.DEFAULT_SOUND;

        // Rolling window of showCount ids. For example, when messageID is 21 it cancels id 1 and
        // posts as 21. Then 22 cancels 2, and so on, so ids messageID-19 through messageID remain.
        if (messageID > showCount) {
            manager.cancel(messageID - showCount);
        }

        manager.notify(messageID++, notification);
    }

    /**
     * Shows an alarm according to the flag after "*Ban*". "1" shows a toast, "2" shows nothing,
     * and any other value or no flag opens a system dialog. "3" gives a single Yes button; "4"
     * also posts a refresh event and drops the silence button.
     */
    private void doDialog3(String title, String message, final T1Event e) {
        final String[] parts = message.split("\\*Ban\\*");
        // With no "*Ban*" marker there is no flag, so msg_show is empty and the full dialog path
        // is taken.
        final String msg_show = parts.length > 1 ? parts[1] : "";
        String msg_text = parts[0];
        if (msg_show.equals("1")) {
            Tt.show(context, msg_text);
        } else if (msg_show.equals("2")) {
            // 类型2不弹窗
        } else {
            if (msg_show.equals("4")) {
                //发刷新布防/撤防状态的通知。
                PushRefreshEvent event = new PushRefreshEvent();
                EventBus.getDefault().post(event);
            }
            // Replaces any dialog this class is already showing, so a new alarm always takes over
            // the screen.
            if (dialog != null && dialog.isShowing())
                dialog.cancel();
            AlertDialog.Builder builder;
            // Uses the application context together with the TYPE_SYSTEM_ALERT window type set
            // below, so the dialog can appear without an activity window.
            builder = new AlertDialog.Builder(context.getApplicationContext(), R.style.dialog_my_system);
            builder.setTitle(context.getString(R.string.Sys_Warning));
            builder.setCancelable(false);
            builder.setMessage(msg_text);
            String negativeString = context.getString(R.string.t1_message_close);
            if (msg_show.equals("3")) {
                negativeString = context.getString(R.string.Sys_Yes);
            }
            // Every variant's negative button asks the message list to refresh, whether its label
            // is Close or Yes.
            builder.setNegativeButton(negativeString, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    context.sendBroadcast(new Intent("MsgFragment.RefreshBroadcastReceiver.refresh"));
                }
            });
            if (!msg_show.equals("3")) {

                // The silence button appears only when PushInfoManage holds a nonzero alarm device
                // id and alarm time. Pressing it silences through T1Manage and refreshes the
                // message list.
                if (!msg_show.equals("4") && PushInfoManage.ALARM_DEVICE_ID != 0 && PushInfoManage.ALARM_TIME != 0) {
                    builder.setNeutralButton(context.getString(R.string.siren_silence), (dialog, which) -> {
                        T1Manage t1Manage = T1Manage.getInstance(context);
                        t1Manage.silence();
                        context.sendBroadcast(new Intent("MsgFragment.RefreshBroadcastReceiver.refresh"));
                    });
                }

                // The check button always broadcasts PUSH_JUMP. For events other than the two
                // excluded types, it first searches the linkage rules for one that names a
                // response device.
                builder.setPositiveButton(context.getString(R.string.t1_message_check), (dialog, id) -> {
                    Intent action = new Intent().setAction(MyJumpReceiver.PUSH_JUMP);
                    if (null != e && e.getType() != 0x0000A047 && e.getType() != 0x0000A051) {
                        if (InterconnectedManage.infos != null) {
                            for (Interconnected interconnected : InterconnectedManage
                                    .infos) {
                                // A rule matches when its response type is 103, it is enabled, and
                                // its trigger device is the alarming device.
                                if (interconnected.getResponseType() == 103
                                        && interconnected.isLinkEnable()
                                        && interconnected.getTriggerDeviceId() == e
                                        .getDeviceId()) {
                                    // A trigger part of 0 matches any part of the device.
                                    // Otherwise the part must equal the event's part.
                                    if (interconnected.getTriggerPartId() == 0
                                            || interconnected.getTriggerPartId() == e
                                            .getDevicePartId()) {
                                        if (Helper.inEffectiveTime(
                                                interconnected.getLinkStartRepeat(),
                                                interconnected.getLinkStart(),
                                                interconnected.getLinkEnd())) {
                                            action.putExtra("responseDeviceId",
                                                    interconnected.getResponseDeviceId());
                                            Intent intent = new Intent(
                                                    "living.close");
                                            context.sendBroadcast(intent);
                                            // Only the first rule that matches and is inside its
                                            // effective time window is used. That rule adds
                                            // responseDeviceId to the jump intent and first
                                            // broadcasts "living.close".
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    context.sendBroadcast(action);
                });
            }
            builder.setInverseBackgroundForced(true);
            dialog = builder.create();
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();
        }
    }

    /**
     * Logout dialog. It cannot be dismissed without pressing Yes, which broadcasts PUSH_CLOSE. The
     * title argument is ignored in favour of the warning title.
     */
    private void doCancelDialog(String title, String message){
        if (dialog != null && dialog.isShowing())
            dialog.cancel();
        AlertDialog.Builder builder;
        Lg.i(TAG, "AlertDialog.Builder");
        builder = new AlertDialog.Builder(context.getApplicationContext(),
                R.style.dialog_my_system);
        builder.setTitle(context.getString(R.string.Sys_Warning));
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.Sys_Yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    Intent action = new Intent().setAction(MyJumpReceiver.PUSH_CLOSE);
                    context.sendBroadcast(action);
                    }
                });
        dialog = builder.create();
        dialog.getWindow().setType(
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    /**
     * Reads the share details from the payload's custom_content. In the foreground it offers
     * accept/refuse; in the background it posts a SHARE notification.
     */
    private void doShareAddDialog(final String value, final String title, final String message) {
        try {
            final ShareMeInfo shareInfo = JsonHelper.parseObject(JsonHelper.transValue(value, "custom_content"), ShareMeInfo.class);

            if (show) {  //App前台运行中
                showShareMeDialog(shareInfo, title, message);
            } else {  //后台运行
                doNotification(title, message, PushType.SHARE);
            }

        } catch (Exception e) {
            // If parsing fails, the exception is printed and nothing is shown for this push.
            e.printStackTrace();
        }
    }

    /**
     * A share-update push shows an OK dialog in the foreground. Only pressing OK triggers the
     * refreshes. In the background it posts a SHARE notification and does no refresh.
     */
    private void doShareUpdateDialog(final String value, final String title, final String message) {

        try {
            final ShareMeInfo shareInfo = JsonHelper.parseObject(JsonHelper.transValue(value, "custom_content"), ShareMeInfo.class);

            if (show) {  //App前台运行中
                doShowMessage(title, message, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //发广播刷新侧滑界面
                        Intent intent = new Intent("SelfFragment.RefreshBroadcastReceiver.refresh");
                        context.sendBroadcast(intent);
                        //发广播刷新我的共享列表
                        Intent intent5 = new Intent("com.hnapp.sub_activity.myshare.ShareActivity.RefreshBroadcastReceiver.refresh");
                        context.sendBroadcast(intent5);
                        //跟新对于的设备列表数据
                        Intent intent2;
                        // The refresh target depends on the share type. Types 1, 2 and 4 post an
                        // LHT201 refresh; 3 refreshes the f1 screen; 1001 and 1002 send the new
                        // permissions to the preview screen. Other types refresh only the lists
                        // above.
                        switch (shareInfo.getType()) {
                            case 1:
                            case 2:
                            case 4:
                                EventBus.getDefault().post(new LHT201BroadcastEventBus().setAction("refresh"));
                                break;
                            case 3:// f1
                                intent2 = new Intent("com.hnapp.sub_activity.f1.RefreshBroadcastReceiver.refresh");
                                context.sendBroadcast(intent2);
                                break;
                            case 1001:
                            case 1002:
                                intent2 = new Intent("PreviewActivity.UpdatePermissionAction");
                                intent2.putExtra("shareInfo", shareInfo);
                                context.sendBroadcast(intent2);
                                break;
                            default:
                                break;
                        }
                    }
                });
            } else {  //后台运行
                doNotification(title, message, PushType.SHARE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like the update handler, with a fixed warning title. Pressing OK closes the screen of
     * the unshared device instead of refreshing it.
     */
    private void doShareDeleteDialog(final String value, final String title, final String message) {

        try {
            final ShareMeInfo shareInfo = JsonHelper.parseObject(JsonHelper.transValue(value, "custom_content"), ShareMeInfo.class);

            if (show) {  //App前台运行中
                doShowMessage(context.getString(R.string.Sys_Warning), message, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //发广播刷新侧滑界面
                        Intent intent = new Intent("SelfFragment.RefreshBroadcastReceiver.refresh");
                        context.sendBroadcast(intent);
                        //发广播刷新我的共享列表
                        Intent intent5 = new Intent("com.hnapp.sub_activity.myshare.ShareActivity.RefreshBroadcastReceiver.refresh");
                        context.sendBroadcast(intent5);
                        Intent intent2;
                        switch (shareInfo.getType()) {
                            case 1:
                            case 2:
                            case 4:
                                // The shared device id is passed as the single data element, so
                                // the LHT201 screen can tell whether it shows that device.
                                EventBus.getDefault().post(new LHT201BroadcastEventBus().setAction("close").setData(new Object[]{shareInfo.getToDeviceId()}));
                                break;
                            case 3:// f1
                                intent2 = new Intent("com.hnapp.sub_activity.f1.RefreshBroadcastReceiver.close");
                                intent2.putExtra("deviceId", shareInfo.getToDeviceId());
                                context.sendBroadcast(intent2);
                                break;
                            case 1001:
                            case 1002:
                                intent2 = new Intent("PreviewActivity.DelShareDeviceAction");
                                context.sendBroadcast(intent2);
                                break;
                            default:
                                break;
                        }
                    }
                });
            } else {  //后台运行
                doNotification(title, message, PushType.SHARE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a one-button message dialog that cannot be cancelled by back. Only the first listener
     * is used. With no listener, the Yes button just dismisses the dialog.
     */
    private void doShowMessage(String title, String message,
                               DialogInterface.OnClickListener... listener) {
        if (dialog != null && dialog.isShowing())
            dialog.cancel();
        AlertDialog.Builder builder;
        Lg.i(TAG, "AlertDialog.Builder");
        builder = new AlertDialog.Builder(context.getApplicationContext(),
                R.style.dialog_my_system);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(R.string.Sys_Yes),
                listener.length == 0 ? null : listener[0]);
        dialog = builder.create();
        dialog.getWindow().setType(
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    /**
     * Unlike the other dialogs, this one is built on the stored context itself and remains
     * cancellable.
     */
    private void showShareMeDialog(ShareMeInfo shareInfo, String title,
                                   String message) {
        if (dialog != null && dialog.isShowing())
            dialog.cancel();
        AlertDialog.Builder build = new AlertDialog.Builder(context, R.style.dialog_my_system).setTitle(context.getString(R.string.ShareTip));
        // Both buttons get their own DialogOnClickListener for the same share, with this instance
        // as callback. The outcome of the request arrives in onSuccess or onError.
        build.setPositiveButton(context.getString(R.string.Accept), new DialogOnClickListener(shareInfo, PushPopupsUtils.this))
                .setNegativeButton(context.getString(R.string.Refuse), new DialogOnClickListener(shareInfo, PushPopupsUtils.this));
        build.setMessage(message);
        dialog = build.create();
        dialog.getWindow().setType(
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    /**
     * Notifies the user that a friend was deleted: a plain dialog in the foreground, or a tap-less
     * notification in the background.
     */
    private void doFriendDeleteDialog(String value, String title,
                                      String message) {

        if (show) {  //App前台运行中
            doShowMessage(title, message);
        } else {  //后台运行
            doNotification(title, message, PushType.NOTHING);
        }

        //发广播刷新信息列表
        Intent intent = new Intent("com.FriendActivity.RefreshBroadcastReceiver.refresh");
        // The friend list is refreshed in both cases, without waiting for the user.
        context.sendBroadcast(intent);
    }

    /**
     * Only accept and refuse share results produce feedback here, as a success toast. Other events
     * are only logged.
     */
    @Override
    public void onSuccess(int code, String result, int eventCode) {
        EnumEvent event = EnumEvent.intMapValue(eventCode);
        Lg.i(TAG, "onSuccess event :" + event);
        Lg.i(TAG, " result :" + result);
        switch (event) {
            case AcceptShareMe:
                Tt.show(context, context.getString(R.string.t1_operation_success));
                break;
            case RefuseShareMe:
                Tt.show(context, context.getString(R.string.t1_operation_success));
                break;
            default:
                break;
        }

    }

    /**
     * After ErrorHelper reports the error, codes 4007 and 4008 also open a warning dialog with a
     * share-confirmation failure message.
     */
    @Override
    public void onError(int code, String result, int eventCode) {
        EnumEvent event = EnumEvent.intMapValue(eventCode);
        Lg.e(TAG, "onError event :" + event);
        Lg.e(TAG, " result :" + result);
        Lg.e(TAG, " code :" + code);
        ErrorHelper.getE(context).showError(code, result, eventCode);

        if (code == 4007) {
            doShowMessage(context.getString(R.string.Sys_Warning), context.getString(R.string.share_confirm_fail_ez));
        } else if (code == 4008) {
            doShowMessage(context.getString(R.string.Sys_Warning), context.getString(R.string.share_confirm_fail_tel));
        }

    }

    /**
     * Lets other classes take down whichever dialog this class is showing.
     */
    public static void closeSystemDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    /**
     * Opens a warning dialog from any caller. It sets systemOut first, so every push after this is
     * ignored. The dialog shares the same slot and so replaces any push dialog.
     */
    public static void showSystemWarningDialog(Context context, String message, DialogInterface.OnClickListener onClickListener) {
        systemOut = true;
        if (dialog != null && dialog.isShowing())
            dialog.cancel();
        AlertDialog.Builder build = new AlertDialog.Builder(context, R.style.dialog_my_system).setTitle(context.getString(R.string.Sys_Warning));
        build.setPositiveButton(context.getString(R.string.Accept), onClickListener);
        build.setMessage(message);
        build.setCancelable(false);
        dialog = build.create();
        dialog.getWindow().setType(
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

}
