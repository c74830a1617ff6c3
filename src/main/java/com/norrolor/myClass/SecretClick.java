/*
 * Turns a view into a hidden trigger: after targetNum taps with no gap longer than 250 ms, the
 * listener fires and counting starts over. set builds one instance per view and installs the click
 * listener only when the global ENABLE_SECRET switch is on or the caller passes true to ignore it.
 * Each tap restarts a one-shot Timer, which resets the count if it fires while it is still the
 * current timer. The click handler and the timer task both lock the instance.
 */
package com.norrolor.myClass;

import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 密点击监听器
 */
public class SecretClick {

    private SecretClick() {
    }

    /**
     * Read only when set runs. Turning it on later does not affect views already passed to set.
     */
    public static boolean ENABLE_SECRET = false;//全局设置

    private boolean ignoreEnable = false;
    private View view;
    private int targetNum;
    private int targetNumCount;
    private Timer timer;

    public static void set(View view, int targetNum, ClickCompleteListener listener, boolean... ignoreEnable) {
        SecretClick click = new SecretClick();
        click.view = view;
        click.targetNum = targetNum;
        click.listener = listener;
        if (ignoreEnable != null && ignoreEnable.length != 0)
            click.ignoreEnable = ignoreEnable[0];
        click.lister();
    }

    private ClickCompleteListener listener;

    public interface ClickCompleteListener {
        public void onCompleteClick();
    }

    private void lister() {
        if (!ENABLE_SECRET && !ignoreEnable)
            return;
        targetNumCount = targetNum;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synchronized (SecretClick.this) {
                    // With targetNum 5, five taps each within 250 ms of the previous one bring the
                    // count to 0 and fire the listener. A longer pause resets the count to 5.
                    targetNumCount--;
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    final Timer t = new Timer();
                    timer = t;
                    // reset the count if the next click doesn't come within 250 ms
                    t.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            t.cancel();
                            synchronized (SecretClick.this) {
                                if (timer != t)
                                    return;
                                targetNumCount = targetNum;
                                timer = null;
                            }
                        }
                    }, 250);
                    if (targetNumCount <= 0) {
                        targetNumCount = targetNum;
                        listener.onCompleteClick();
                    }
                }
            }
        });
    }
}
