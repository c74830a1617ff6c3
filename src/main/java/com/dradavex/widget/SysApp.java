/*
 * Sets up process-wide state when the app starts. onCreate stores the application context in the
 * static field, then initialApp brings up helpers, the EZ and JPush SDKs, display metrics, version
 * info and broadcast receivers, and then initData loads reminder settings into ComBase statics,
 * writing defaults on first run. checkNet, checkLanguage and isNotificationEnabled are static and
 * read the static context, so they work only after onCreate has set it. exit stops the log
 * recorder that initialApp starts.
 */
package com.dradavex.widget;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.dradavex.R;
import com.dradavex.broadcast.BanReceiver;
import com.dradavex.broadcast.MyJReceiver;
import com.dradavex.broadcast.MyJumpReceiver;
import com.dradavex.helper.EzDeviceHelper;
import com.dradavex.helper.Lg;
import com.dradavex.helper.LogHelper;
import com.ralsanix.ComBase;
import com.videogo.openapi.EZOpenSDK;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 主应用程序
 *
 */
public class SysApp extends Application {

    private static SysApp instance;
    /**
     * Set in onCreate; the static helpers below dereference it, so calling them before onCreate
     * throws NullPointerException.
     */
    public static Context context;

    private static final String AppKey = "YOUR_EZVIZ_APP_KEY";

    public EzDeviceHelper mEzDeviceHelper;
    /**
     * Filled from ComBase.getFilePath in initialApp and stays empty until then.
     */
    public static String mSavePath = "";
    private MyJReceiver myJReceiver;
    private MyJumpReceiver myJumpReceiver;

    private static String TAG = SysApp.class.getSimpleName();
    private BanReceiver banReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before initialApp and initData, because checkLanguage, checkNet and
        // isNotificationEnabled read this static field.
        context = getApplicationContext();
        initialApp();
        initData();
    }

    /**
     * 初始化程序配置
     */
    private void initialApp() {
        MyExecutors.getInstace();
        mSavePath = ComBase.getFilePath(this);
        MySampleDate.Init(getApplicationContext(), "userInfo");
        // If Init or getI throws, the failure is only printed and mEzDeviceHelper stays null, so
        // code using the field has to handle null.
        try {
            EzDeviceHelper.Init(getApplicationContext());
            mEzDeviceHelper = EzDeviceHelper.getI();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Density is a scale factor, for example 2.0 on a screen with two pixels per
        // density-independent pixel; width and height are raw pixels for the orientation at
        // startup.
        ComBase.DPI = getResources().getDisplayMetrics().density;
        ComBase.SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
        ComBase.SCREEN_HEIGHT = getResources().getDisplayMetrics().heightPixels;
        Log.i(TAG, "DPi density:" + ComBase.DPI);
        // Passes AppKey to the EZ Open SDK; the success log below is written only if the following
        // EzDeviceHelper.Init does not throw.
        EZOpenSDK.initLib(this, AppKey, null);
        try {
            EzDeviceHelper.Init(this);
            Lg.i(TAG, "EZOpenSDK.initLib Success!");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 设置调试模式（极光）
        JPushInterface.setDebugMode(true);
        // 初始化（极光）
        JPushInterface.init(this);
        // Push is stopped right after init, so at startup it stays stopped whatever pushRemind
        // value initData loads later.
        JPushInterface.stopPush(getApplicationContext());
        // 启动日志记录
        LogHelper.getInstance(getApplicationContext()).start();

        // Loads the native library named ulink; an UnsatisfiedLinkError here is not caught and
        // ends onCreate.
        System.loadLibrary("ulink");
        // Relies on the static context set in onCreate.
        checkLanguage();
        // This fully qualified ComBase is a different class from the imported com.ralsanix.ComBase.
        // Each keeps its own DPI, so both are set.
        com.prirodex.commbase.ComBase.DPI = getResources().getDisplayMetrics().density;
        Log.d("系统分辨率", "" + com.prirodex.commbase.ComBase.DPI);
        PackageManager pm = getApplicationContext().getPackageManager();
        try {
            // Flags 0 are enough because only versionName is read from this PackageInfo.
            PackageInfo pi = pm.getPackageInfo(getApplicationContext().getPackageName(), 0);
            com.prirodex.commbase.ComBase.SOFT_VERSION = pi.versionName;
            // Only the uid is used from this lookup; if either lookup throws, SOFT_VERSION or UID
            // keeps its earlier value.
            ApplicationInfo ai = pm.getApplicationInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            ComBase.UID = ai.uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Receivers are registered last, after both SDKs have been initialized.
        startReceiver();
    }

    /**
     * 程序退出
     */
    public void exit() {
        // 停止日志记录
        LogHelper.getInstance(getApplicationContext()).stop();
    }

    /**
     * For each of the five reminder keys, a stored value is used if present; otherwise the default
     * is saved and used. For example, on first launch flowRemindLimit is missing, so 10 is saved,
     * and the next launch reads back that 10.
     */
    private void initData() {
        MySampleDate mySampleDate = MySampleDate.getI(context, "set");
        if (mySampleDate.exist("flowRemind")) {
            ComBase.flowRemind = mySampleDate.getBooleanValue("flowRemind");
        } else {
            ComBase.flowRemind = true;
            mySampleDate.saveBooleanValue("flowRemind", ComBase.flowRemind);
        }
        if (mySampleDate.exist("flowRemindLimit")) {
            ComBase.flowRemindLimit = mySampleDate.getIntValue("flowRemindLimit");
        } else {
            ComBase.flowRemindLimit = 10;
            mySampleDate.saveIntValue("flowRemindLimit", ComBase.flowRemindLimit);
        }
        if (mySampleDate.exist("pushRemind")) {
            ComBase.pushRemind = mySampleDate.getBooleanValue("pushRemind");
        } else {
            ComBase.pushRemind = true;
            mySampleDate.saveBooleanValue("pushRemind", ComBase.pushRemind);
        }

        if (mySampleDate.exist("pushMessageRemind")) {
            ComBase.pushMessageRemind = mySampleDate.getBooleanValue("pushMessageRemind");
        } else {
            ComBase.pushMessageRemind = true;
            mySampleDate.saveBooleanValue("pushMessageRemind", ComBase.pushMessageRemind);
        }
        if (mySampleDate.exist("pushWindowRemind")) {
            ComBase.pushWindowRemind = mySampleDate.getBooleanValue("pushWindowRemind");
        } else {
            ComBase.pushWindowRemind = true;
            mySampleDate.saveBooleanValue("pushWindowRemind", ComBase.pushWindowRemind);
        }

        // These two keys get no default written, so a missing key yields whatever getBooleanValue
        // returns for it.
        ComBase.bootAutoAccept = mySampleDate.getBooleanValue("bootAutoAccept");

        ComBase.saveDeviceInfo = mySampleDate.getBooleanValue("saveDeviceInfo");
        // 系统网络状态
        checkNet();
        // KITKAT is API 19, which matches the @TargetApi(19) on isNotificationEnabled; older
        // systems are treated as always allowing notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ComBase.HAS_NOTIFICATIONS = isNotificationEnabled();
        } else {
            ComBase.HAS_NOTIFICATIONS = true;
        }
    }

    /**
     * 获取网络是否开启状态
     */
    public static void checkNet() {
        // Scans every network entry and stops at the first connected one. The result sets HAS_NET
        // and picks the message for later failures: a timeout text when a network exists, a
        // no-network text otherwise.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnect = false;
        for (NetworkInfo info : manager.getAllNetworkInfo()) {
            // Entries are null-checked before use.
            if (info != null && info.isConnected()) {
                isConnect = true;
                if (info.getType() == ConnectivityManager.TYPE_MOBILE && info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE) {
                }
                break;
            }
        }
        // 全局状态
        ComBase.HAS_NET = isConnect;
        if (isConnect) {
            ComBase.NET_FAIL_REMIND_RES = R.string.fail_timeout;
            Lg.i(TAG, "已经连接上网络");
        } else {
            ComBase.NET_FAIL_REMIND_RES = R.string.Sys_net_fail;
            Lg.i(TAG, "已无网络");
        }
    }


    /**
     * Checks the locale's country, not its language: zh_TW gives country TW and isCN false, while
     * en_CN gives CN and isCN true.
     */
    public static void checkLanguage() {
        String country = context.getResources().getConfiguration().locale.getCountry();
        if (country.equals("CN")) {
            com.prirodex.commbase.ComBase.isCN = true;
        } else {
            com.prirodex.commbase.ComBase.isCN = false;
        }
        Log.d("系统语言", country);
    }

    @TargetApi(19)
    public static boolean isNotificationEnabled() {
        // From API 24, NotificationManager answers directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).areNotificationsEnabled();
        }
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getPackageName();
        int uid = appInfo.uid;
        Class appOpsClass = null;
        try {
            // Below API 24 the hidden checkOpNoThrow is called through reflection with the
            // OP_POST_NOTIFICATION op code, the app uid and the package name, and MODE_ALLOWED
            // counts as enabled. Any reflection failure is printed and the method returns false.
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            // OP_POST_NOTIFICATION is static, so Field.get ignores its argument.
            int value = (int) opPostNotificationValue.get(Integer.class);
            return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Registers all three receivers on the application context, so they live as long as the
     * process.
     */
    private void startReceiver() {
        registerJPushReceiver();
        registerMyJumpReceiver();
        registerBanReceiver();
    }

    /**
     * The null check stops a second registration of the same receiver if this runs again on the
     * same instance.
     */
    private void registerJPushReceiver() {
        // 注册自定义的广播接收器
        if (myJReceiver == null) {
            myJReceiver = new MyJReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.jpush.android.intent.REGISTRATION");
            filter.addAction("cn.jpush.android.intent.UNREGISTRATION");
            filter.addAction("cn.jpush.android.intent.MESSAGE_RECEIVED");
            filter.addAction("cn.jpush.android.intent.NOTIFICATION_RECEIVED");
            filter.addAction("cn.jpush.android.intent.NOTIFICATION_OPENED");
            filter.addAction("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK");
            filter.addAction("cn.jpush.android.intent.CONNECTION");
            // The category narrows matching to JPush intents that carry the app's package
            // category.
            filter.addCategory("com.dradavex");
            getApplicationContext().registerReceiver(myJReceiver, filter);
        }
    }

    private void registerMyJumpReceiver() {
        // 注册自定义的广播接收器
        if (myJumpReceiver == null) {
            myJumpReceiver = new MyJumpReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(MyJumpReceiver.PUSH_JUMP);
            filter.addAction(MyJumpReceiver.PUSH_CLOSE);
            filter.addAction(MyJumpReceiver.PUSH_SHARE);
            filter.addAction(MyJumpReceiver.PUSH_GOTO_BIND);
            filter.addAction(MyJumpReceiver.PUSH_RELOAD);
            getApplicationContext().registerReceiver(myJumpReceiver, filter);
        }
    }

    /**
     * BanReceiver gets connectivity changes and locale changes.
     */
    private void registerBanReceiver() {
        // 注册自定义的广播接收器
        if (banReceiver == null) {
            banReceiver = new BanReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(Intent.ACTION_LOCALE_CHANGED);
            getApplicationContext().registerReceiver(banReceiver, filter);
        }
    }

}
