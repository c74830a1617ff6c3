/*
 * Debounces tasks. Each run call cancels any pending timer and hands the task to the activity
 * after clumpTime ms, so in a burst of calls only the last task runs.
 */
package com.norrolor.control;

import com.norrolor.helper.Lg;
import com.norrolor.myClass.MyBaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class ClumpRunUnit {

    private static final String TAG = "ClumpRunUnit";
    private Timer timer;
    private int clumpTime;

    private long lastTime;

    private MyBaseActivity context;

    public ClumpRunUnit(MyBaseActivity baseActivity, int time) {
        clumpTime = time;
        context = baseActivity;
    }

    public void run(final MyBaseActivity.MyRun task) {
        if (timer != null) {
            timer.cancel();
            timer = null;
            // Logs how long ago the cancelled request was made.
            Lg.d(TAG, System.currentTimeMillis() - lastTime + "ms前有相同请求");
        }
        final Timer current = new Timer();
        timer = current;
        current.schedule(new TimerTask() {
            @Override
            public void run() {
                context.run(task);
                // Clears the field only if no newer call replaced it, so a later pending timer is
                // not lost.
                if (timer == current) {
                    timer = null;
                }
            }
        }, clumpTime);

        lastTime = System.currentTimeMillis();
    }


}
