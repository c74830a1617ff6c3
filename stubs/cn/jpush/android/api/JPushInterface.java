package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.util.UUID;

// Plain stand-in for the JPush SDK's JPushInterface: keeps the stopped state and a registration id
// made for this install in SharedPreferences (announced once by the REGISTRATION broadcast); no push
// server is reached.
public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    // The actions are the ones the app registers for; the extras' keys are this stand-in's own.
    public static final String EXTRA_REGISTRATION_ID = "registrationId";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_EXTRA = "extra";
    private static final String TAG = "JPushInterface";
    private static final String PREFS = "jpush_standin";
    private static boolean debug;

    public static void setDebugMode(boolean enable) {
        debug = enable;
    }

    public static void init(Context context) {
        SharedPreferences sp = prefs(context);
        if (!sp.contains("rid")) {
            String rid = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            sp.edit().putString("rid", rid).commit();
            Context app = context.getApplicationContext();
            Intent intent = new Intent(ACTION_REGISTRATION_ID).addCategory(app.getPackageName())
                    .setPackage(app.getPackageName()).putExtra(EXTRA_REGISTRATION_ID, rid);
            new Handler(Looper.getMainLooper()).post(() -> app.sendBroadcast(intent));
        }
        if (debug) Log.d(TAG, "init, registration id " + sp.getString("rid", ""));
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("stopped", true).commit();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("stopped", false).commit();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean("stopped", false);
    }

    public static void onResume(Context context) {
        if (debug) Log.d(TAG, "onResume " + context);
    }

    public static void onPause(Context context) {
        if (debug) Log.d(TAG, "onPause " + context);
    }

    /** Empty until init has run, as with the real SDK before registration. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString("rid", "");
    }

    /** The device's ANDROID_ID, or the registration id where there is none. */
    public static String getUdid(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : getRegistrationID(context);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
