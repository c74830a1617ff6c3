/*
 * Application subclass that sets up process-wide state when the app starts and relaunches the app
 * after an uncaught exception. onCreate stores the application context in the static context field
 * and then calls initialApp. initialApp initializes the SDKs, fills the static ComBase fields with
 * screen and package details, registers the broadcast receivers and sets up the image and request
 * caches, then installs activity tracking as its last step. initData then loads the stored
 * settings. The static helpers checkNet, checkLanguage and isNotificationEnabled read through the
 * static context, so they need onCreate to have run first. Activities are kept on a stack from
 * creation to destruction, so uncaughtException can finish them all, kill the process and let an
 * alarm relaunch IndexActivity.
 */
package com.norrolor.widget;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.fos.sdk.FosSdkJNI;
import com.norrolor.R;
import com.norrolor.activity.IndexActivity;
import com.norrolor.broadcast.BanReceiver;
import com.norrolor.broadcast.MyJReceiver;
import com.norrolor.broadcast.MyJumpReceiver;
import com.norrolor.helper.EzDeviceHelper;
import com.norrolor.helper.Lg;
import com.norrolor.helper.LogHelper;
import com.norrolor.http.HttpUtil;
import com.ralsanix.ComBase;
import com.videogo.openapi.EZOpenSDK;

import in.srain.cube.Cube;
import in.srain.cube.cache.CacheManagerFactory;
import in.srain.cube.diskcache.lru.SimpleDiskLruCache;
import in.srain.cube.image.ImageLoaderFactory;
import in.srain.cube.image.impl.DefaultImageLoadHandler;
import in.srain.cube.request.RequestCacheManager;
import in.srain.cube.util.CubeDebug;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Stack;

public class SysApp extends MultiDexApplication implements Thread.UncaughtExceptionHandler {
    /**
     * Application context, assigned at the start of onCreate; checkNet, checkLanguage and
     * isNotificationEnabled all dereference it, so calling them before onCreate throws a
     * NullPointerException.
     */
    public static Context context;
    public static String mSavePath = "";
    private static SysApp instance;
    private static String TAG = SysApp.class.getSimpleName();
    public static boolean enableFoscamModel = true;
    private MyJReceiver myJReceiver;
    private MyJumpReceiver myJumpReceiver;
    private BanReceiver banReceiver;
    /**
     * Activities created and not yet destroyed, pushed in onActivityCreated and removed in
     * onActivityDestroyed; it stays null until initActivityStack runs at the end of initialApp.
     */
    private Stack<Activity> activities;
    public static Boolean CHECK_RESET = true;
    /**
     * Stays null if the first EzDeviceHelper.Init call throws, because that exception is only
     * printed.
     */
    public EzDeviceHelper mEzDeviceHelper;
    private static Boolean GO_RESTART = false;
    /**
     * Key passed to EZOpenSDK.initLib in initialApp; the local variable AppKey in initData hides
     * this constant.
     */
    private static final String AppKey = "YOUR_EZVIZ_APP_KEY";

    /**
     * context must be set before initialApp, because checkLanguage reads it there; initData runs
     * afterwards and also reads it through checkNet.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        initialApp();
        initData();
    }

    /**
     * Order matters where steps share state: ComBase DPI and screen size are filled before they
     * are logged, and initActivityStack comes last. So the default uncaught-exception handler and
     * activity tracking exist only after everything above has run, and a crash earlier in this
     * method is not routed to resetTheApp.
     */
    private void initialApp() {
        MyExecutors.getInstace();

        MySampleDate.Init(getApplicationContext(), "userInfo");

        // A failure is printed and ignored, leaving mEzDeviceHelper null; the helper is
        // initialized again with this after EZOpenSDK.initLib below.
        try {
            EzDeviceHelper.Init(getApplicationContext());
            mEzDeviceHelper = EzDeviceHelper.getI();

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        ComBase.DPI = getResources().getDisplayMetrics().density;
        ComBase.SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
        ComBase.SCREEN_HEIGHT = getResources().getDisplayMetrics().heightPixels;
        ComBase.PHONE_BRAND = android.os.Build.BRAND;
        ComBase.PHONE_TYPE = android.os.Build.MODEL;
        ComBase.PHONE_ANDROID = android.os.Build.VERSION.RELEASE;
        // Width and height in pixels joined by an asterisk, for example 1080 and 1920 give
        // "1080*1920".
        ComBase.PHONE_SIZE = ComBase.SCREEN_WIDTH + "*" + ComBase.SCREEN_HEIGHT;
        Log.i(TAG, "DPi density:" + ComBase.DPI + "\n" +
                "brand:" + ComBase.PHONE_BRAND + "\n" +
                "model:" + ComBase.PHONE_TYPE + "\n" +
                "android " + ComBase.PHONE_ANDROID + "\n" +
                "size:" + ComBase.PHONE_SIZE);
//萤石初始化
        /**
         * 打开萤石云sdk日志输出
         */
        EZOpenSDK.showSDKLog(true);

        /**
         * 设置是否支持P2P取流,详见api
         */
        EZOpenSDK.enableP2P(false);

        /**
         * APP_KEY请替换成自己申请的
         */
        EZOpenSDK.initLib(this, AppKey, "");

        // Second Init of the helper, now after the SDK library is set up; if it throws, the
        // success log is skipped and the trace is printed.
        try {
            EzDeviceHelper.Init(this);
            Lg.i(TAG, "EZOpenSDK.initLib Success!");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        // JPush is initialized and then stopped at once, so it is set up but not pushing when
        // startup ends.
        JPushInterface.stopPush(getApplicationContext());

        LogHelper logHelper = LogHelper.getInstance(getApplicationContext());
        logHelper.start();
        // Loads the native library named ulink; an UnsatisfiedLinkError is not caught and would
        // end onCreate here.
        System.loadLibrary("ulink");

        checkLanguage();

        //分辨率
        com.prirodex.commbase.ComBase.DPI = getResources().getDisplayMetrics().density;
        Log.d("系统分辨率", "" + com.prirodex.commbase.ComBase.DPI);

        // Version name and uid come from the package manager; if a lookup throws, the trace is
        // printed and any ComBase field not yet assigned keeps its previous value.
        PackageManager pm = getApplicationContext().getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(getApplicationContext()
                    .getPackageName(), 0);
            com.prirodex.commbase.ComBase.SOFT_VERSION = pi.versionName;
            ApplicationInfo ai = pm.getApplicationInfo(
                    getApplicationContext().getPackageName(),
                    PackageManager.GET_META_DATA);
            ComBase.UID = ai.uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        startReceiver();
        initCube();
        initFoscam();

        // Memory cache size 10 * 1024 (10240) and a file cache in the public external directory
        // hn/dataCache with the library's default size; this runs after initCube has installed the
        // default load handler.
        ImageLoaderFactory.customizeCache(this, 10 * 1024, Environment.getExternalStoragePublicDirectory(
                "hn/dataCache").getAbsolutePath(), ImageLoaderFactory.DEFAULT_FILE_CACHE_SIZE_IN_KB);

        //初始化acyivity 管理
        initActivityStack();
    }

    /**
     * Stops the LogHelper logger that initialApp started.
     */
    public void exit() {
        LogHelper logHelper = LogHelper.getInstance(getApplicationContext());
        logHelper.stop();
    }

    /**
     * Each stored setting follows one pattern: read it from the "set" store if the key exists,
     * otherwise use the default and write it back so later starts find it. The defaults are true
     * for the reminder flags and 10 for flowRemindLimit.
     */
    private void initData() {
        MySampleDate sampleDate = MySampleDate.getI(context, "set");
        if (sampleDate.exist("flowRemind"))
            ComBase.flowRemind = sampleDate.getBooleanValue("flowRemind");
        else {
            ComBase.flowRemind = true;
            sampleDate.saveBooleanValue("flowRemind", ComBase.flowRemind);
        }

        if (sampleDate.exist("flowRemindLimit"))
            ComBase.flowRemindLimit = sampleDate.getIntValue("flowRemindLimit");
        else {
            ComBase.flowRemindLimit = 10;
            sampleDate.saveIntValue("flowRemindLimit", ComBase.flowRemindLimit);
        }

        if (sampleDate.exist("pushRemind"))
            ComBase.pushRemind = sampleDate.getBooleanValue("pushRemind");
        else {
            ComBase.pushRemind = true;
            sampleDate.saveBooleanValue("pushRemind", ComBase.pushRemind);
        }

        if (sampleDate.exist("pushMessageRemind"))
            ComBase.pushMessageRemind = sampleDate
                    .getBooleanValue("pushMessageRemind");
        else {
            ComBase.pushMessageRemind = true;
            sampleDate.saveBooleanValue("pushMessageRemind",
                    ComBase.pushMessageRemind);
        }

        if (sampleDate.exist("pushWindowRemind"))
            ComBase.pushWindowRemind = sampleDate
                    .getBooleanValue("pushWindowRemind");
        else {
            ComBase.pushWindowRemind = true;
            sampleDate.saveBooleanValue("pushWindowRemind",
                    ComBase.pushWindowRemind);
        }
        // These two have no default written back; a missing key yields whatever getBooleanValue
        // returns for it.
        ComBase.bootAutoAccept = sampleDate.getBooleanValue("bootAutoAccept");
        ComBase.saveDeviceInfo = sampleDate.getBooleanValue("saveDeviceInfo");

        checkNet();

        // Below KitKat, notifications are taken as enabled without asking the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ComBase.HAS_NOTIFICATIONS = isNotificationEnabled();
        } else {
            ComBase.HAS_NOTIFICATIONS = true;
        }

        // The app counts as activated only when both stored values are non-empty, and only then
        // are they handed to HttpUtil.
        String AppKey = sampleDate.getStringValue("appKey");
        String AppSecret = sampleDate.getStringValue("appSecret");
        if (!TextUtils.isEmpty(AppKey) && !TextUtils.isEmpty(AppSecret)) {
            HttpUtil.setAppKeyAndSecret(AppKey, AppSecret);
            ComBase.isActivation = true;
        } else {
            ComBase.isActivation = false;
        }
    }

    /**
     * Walks every network the ConnectivityManager reports and stops at the first connected one.
     * The result also picks the failure message resource: a timeout message when a network exists,
     * a no-network message otherwise.
     */
    public static void checkNet() {
        ConnectivityManager mConnectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] infos = mConnectivity.getAllNetworkInfo();
        boolean hasNet = false;
        for (NetworkInfo info : infos) {
            if (info != null && info.isConnected()) {
                hasNet = true;
                break;
            }
        }
        ComBase.HAS_NET = hasNet;
        if (hasNet) {
            ComBase.NET_FAIL_REMIND_RES = R.string.fail_timeout;
            Lg.i(TAG, "已经连接上网络");
        } else {
            ComBase.NET_FAIL_REMIND_RES = R.string.Sys_net_fail;
            Lg.i(TAG, "已无网络");
        }
    }

    /**
     * Only the exact country code "CN" sets isCN; an empty code or another region such as "TW"
     * leaves it false.
     */
    public static void checkLanguage() {
        String countryCode = context.getResources().getConfiguration().locale
                .getCountry();
        if (countryCode.equals("CN")) {
            com.prirodex.commbase.ComBase.isCN = true;
        } else {
            com.prirodex.commbase.ComBase.isCN = false;
        }
        Log.d("系统语言", countryCode);
    }

    /**
     * From Android N, NotificationManager answers directly. On older versions the method uses
     * reflection to read AppOpsManager's OP_POST_NOTIFICATION constant and calls checkOpNoThrow
     * with this app's uid and package, where 0 means the op is allowed.
     */
    public static boolean isNotificationEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).areNotificationsEnabled();
        }
        try {
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getPackageName();
            int uid = appInfo.uid;

            Class appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            // The field is static, so the object passed to get is ignored.
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == 0);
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
        // Any of the caught reflection failures is printed and reported as notifications disabled.
        return false;
    }

    /**
     * Each register method checks its field for null first, so a repeated call does not register
     * the same receiver twice.
     */
    private void startReceiver() {
        registerJPushReceiver();
        registerMyJumpReceiver();
        registerBanReceiver();
    }

    /**
     * Only broadcasts with these JPush actions in category com.norrolor reach MyJReceiver; it is
     * registered on the application context, so it stays for the life of the process.
     */
    private void registerJPushReceiver() {
        if (null == myJReceiver) {
            myJReceiver = new MyJReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.jpush.android.intent.REGISTRATION");
            filter.addAction("cn.jpush.android.intent.UNREGISTRATION");
            filter.addAction("cn.jpush.android.intent.MESSAGE_RECEIVED");
            filter.addAction("cn.jpush.android.intent.NOTIFICATION_RECEIVED");
            filter.addAction("cn.jpush.android.intent.NOTIFICATION_OPENED");
            filter.addAction("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK");
            filter.addAction("cn.jpush.android.intent.CONNECTION");
            filter.addCategory("com.norrolor");
            getApplicationContext().registerReceiver(myJReceiver, filter);
        }
    }

    private void registerMyJumpReceiver() {
        if (null == myJumpReceiver) {
            myJumpReceiver = new MyJumpReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(MyJumpReceiver.PUSH_JUMP);
            filter.addAction(MyJumpReceiver.PUSH_CLOSE);
            filter.addAction(MyJumpReceiver.PUSH_SHARE);
            filter.addAction(MyJumpReceiver.PUSH_GOTO_BIND);
            filter.addAction(MyJumpReceiver.PUSH_RELOAD);
            filter.addAction(MyJumpReceiver.PUSH_REBOOT);
            getApplicationContext().registerReceiver(myJumpReceiver, filter);
        }
    }

    /**
     * Delivers connectivity changes and locale changes to BanReceiver.
     */
    private void registerBanReceiver() {
        if (null == banReceiver) {
            banReceiver = new BanReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            filter.addAction(Intent.ACTION_LOCALE_CHANGED);
            getApplicationContext().registerReceiver(banReceiver, filter);
        }
    }

    /**
     * Enables debug logging for the disk cache, cache, image and request parts, with lifecycle
     * logging off. Cube.onCreate runs before the load handler and cache managers are set up, and
     * failed image loads show opaque white (0xffffffff).
     */
    private void initCube() {
        SimpleDiskLruCache.DEBUG = true;
        CubeDebug.DEBUG_LIFE_CYCLE = false;
        CubeDebug.DEBUG_CACHE = true;
        CubeDebug.DEBUG_IMAGE = true;
        CubeDebug.DEBUG_REQUEST = true;
        Cube.onCreate(this);
        DefaultImageLoadHandler loadHandler = new DefaultImageLoadHandler(this);
        loadHandler.setErrorColorDrawable(0xffffffff);
        ImageLoaderFactory.setDefaultImageLoadHandler(loadHandler);
        RequestCacheManager.init(this, "request-cache", 10 * 1024, 10 * 1024);
        CacheManagerFactory.initDefaultCache(this, null, -1, -1);
    }

    /**
     * Init here and DeInit in deInitFoscam are gated by the same static flag, which is read again
     * at each call.
     */
    private void initFoscam() {
        if (enableFoscamModel)
            FosSdkJNI.Init();
    }

    private void deInitFoscam() {
        if (enableFoscamModel)
            FosSdkJNI.DeInit();
    }

    @Override
    public void onTerminate() {
        deInitFoscam();
        super.onTerminate();
    }

    /**
     * Sets this object as the default handler for uncaught exceptions on all threads and tracks
     * activities through lifecycle callbacks. Activities created before this registration never
     * enter the stack.
     */
    private void initActivityStack() {
        activities = new Stack<Activity>();
        Thread.setDefaultUncaughtExceptionHandler(this);
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity,
                                          Bundle savedInstanceState) {
                // Pushed on creation, so the top of the stack is the newest live activity.
                activities.push(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity,
                                                    Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Stack.remove deletes the activity wherever it sits, not only at the top, because
                // activities can be destroyed in any order.
                activities.remove(activity);
            }
        });
    }

    /**
     * Does not pass the exception on to any earlier default handler: it prints the trace,
     * schedules a relaunch and ends the process.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ex.printStackTrace();
        resetTheApp();
    }

    private void resetTheApp() {
        Intent mStartActivity = new Intent(context, IndexActivity.class);
        // Request code for the PendingIntent; with FLAG_CANCEL_CURRENT a new call cancels an
        // earlier pending relaunch with this code and replaces it.
        int mPendingIntentId = 123456;
        PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Starts IndexActivity 100 ms from now in wall-clock time; an RTC alarm does not wake the
        // device, so delivery waits while it is asleep.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        finishAllActivities();
    }

    /**
     * Finishes activities from newest to oldest until the stack is empty, then kills this process;
     * the alarm set in resetTheApp is what brings the app back.
     */
    private void finishAllActivities() {
        while (!activities.empty()) {
            activities.pop().finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
