/*
 * Shows centered long toasts and suppresses a repeat of the same message for 3.5 seconds after it
 * was shown. A different message is always shown and restarts that window. The static fields are
 * shared and guarded by the class lock, which the timer task also takes.
 */
package com.ralsanix;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class Tt {
    private static Timer timer;
    private static String lastMsg;
    private static boolean showSame = true;

    public static synchronized void show(Context context, String msg) {

        if (showSame || !msg.equals(lastMsg)) {//显示相同的消息 或者 消息是新消息

            showSame = false;//显示了消息 接下来的相同消息不显示
            lastMsg = msg;//记录消息

            if (timer != null) {//如果计时器存在 取消计时器
                timer.cancel();
            }

            final Timer t = new Timer();
            timer = t;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // A cancelled or replaced timer's task may still run; the identity check stops
                    // it from reopening the window set by a newer message.
                    synchronized (Tt.class) {
                        if (timer != t) {
                            return;
                        }
                        showSame = true;
                        timer = null;
                    }
                }
            }, 3500);
        } else {
            if (!showSame) {
                return;
            }
        }

        Toast ts = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        ts.setGravity(Gravity.CENTER, 0, 0);
        ts.show();
    }


    public static void showTop(Context context, String msg) {
        Toast ts = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        ts.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        ts.show();
    }


}
