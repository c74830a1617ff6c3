/*
 * Fires a listener after a set number of taps on a view, where each tap comes within 250 ms of the
 * previous one. Every tap restarts a timer; if it expires, the countdown resets. Example: with
 * targetNum 5, five quick taps fire once, and a pause starts the count again. Wiring happens only
 * when ENABLE_SECRET or the ignoreEnable argument is true.
 */
package com.dradavex.myClass;

import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 暗号点击触发监听器
 */
public class SecretClick {

    private View view;

    private Timer timer;

    private SecretClick() {
    }

    private int targetNumCount;
    private int targetNum;
    private ClickCompleteListener listener;
    private boolean ignoreEnable = false;
    /**
     * Read only when set is called. Changing it later does not affect views that are already
     * wired, or views that were skipped.
     */
    public static boolean ENABLE_SECRET = false;

    public interface ClickCompleteListener {
        void onCompleteClick();
    }

    /**
     * Replaces any existing click listener on the view.
     */
    public static void set(View view, int targetNum, ClickCompleteListener listener, boolean... ignoreEnable) {
        SecretClick secretClick = new SecretClick();
        secretClick.view = view;
        secretClick.targetNum = targetNum;
        secretClick.listener = listener;
        if (ignoreEnable != null && ignoreEnable.length != 0)
            secretClick.ignoreEnable = ignoreEnable[0];
        secretClick.lister();
    }

    private void lister() {
        if (ENABLE_SECRET || ignoreEnable) {
            targetNumCount = targetNum;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    synchronized (SecretClick.this) {
                    targetNumCount--;
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    final Timer current = new Timer();
                    timer = current;
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            synchronized (SecretClick.this) {
                                // A timer task that was already running when its Timer was
                                // replaced sees that it is no longer current and leaves the count
                                // alone.
                                if (timer != current) return;
                                targetNumCount = targetNum;
                                timer.cancel();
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
}
