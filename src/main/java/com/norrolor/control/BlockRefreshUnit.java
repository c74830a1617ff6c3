/*
 * Runs one blocking operation at a time behind the activity's progress dialog and watches for it
 * to end. exec starts the work and arms three timers. One reopens exec after 1888 ms, one polls
 * execCheck every 1500 ms from 1750 ms on while the unit has not ended, and one calls cutDown, and
 * through it fail, if nothing ended the run within 15 s. Subclasses supply execCheck, refreshUI
 * and fail.
 */
package com.norrolor.control;

import com.norrolor.myClass.MyBaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BlockRefreshUnit {
    private int time = 15000;
    /**
     * True while idle; exec clears it, and finish or cutDown set it again, which stops both the
     * polling loop and the timeout.
     */
    protected volatile Boolean end = true;
    private final Object endLock = new Object();
    private Timer timer1, timer2, timer3;
    /**
     * Gate that stays false for 1888 ms after each exec, so any exec in that window is ignored
     * entirely, whatever runnable it passes.
     */
    private boolean goNext = true;

    public MyBaseActivity activity;
    public OnExecuteListener executeListener;

    public BlockRefreshUnit(MyBaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Holds endLock so the timeout task cannot call cutDown while finish is stopping timers.
     * Dropping the listener makes juggToRefreshUI return false afterwards.
     */
    public void finish() {
        synchronized (endLock) {
            end = true;
            if (timer1 != null) {
                timer1.cancel();
                timer1 = null;
            }
            if (timer2 != null) {
                timer2.cancel();
                timer2 = null;
            }
            if (timer3 != null) {
                timer3.cancel();
                timer3 = null;
            }
            goNext = true;
            activity.dismissCustomProgressDialog();
            refreshUI();
            executeListener = null;
        }
    }

    public void exec(Runnable runnable, OnExecuteListener ex) {
        if (goNext) {
            goNext = false;
            if (timer3 != null) {
                timer3.cancel();
                timer3 = null;
            }
            timer3 = new Timer();
            timer3.schedule(new TimerTask() {
                @Override
                public void run() {
                    goNext = true;
                }
            }, 1888);
            end = false;
            activity.showCustomProgressDialog();
            // The runnable runs on the calling thread, and the listener is stored only after it
            // returns.
            runnable.run();
            executeListener = ex;
            if (timer1 != null) {
                timer1.cancel();
                timer1 = null;
            }
            if (timer2 != null) {
                timer2.cancel();
                timer2 = null;
            }
            timer1 = new Timer();
            timer1.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (endLock) {
                        // The end check sits under the lock, so a run already stopped by finish is
                        // not reported as failed.
                        if (!end)
                            cutDown();
                    }
                }
            }, time);
            timer2 = new Timer();
            timer2.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Loops on the timer's own thread until end becomes true; volatile makes that
                    // change visible here.
                    while (!end) {
                        execCheck();
                        try {
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 1750);
        }
    }

    /**
     * Marks the run ended and hides the dialog, then reports failure; cutDownWithoutFail does the
     * same without calling fail or refreshUI.
     */
    public void cutDown() {
        cutDownWithoutFail();
        fail();
    }

    public void cutDownWithoutFail() {
        end = true;
        activity.dismissCustomProgressDialog();
    }

    public boolean isEnd() {
        return end;
    }

    protected abstract void execCheck();

    protected abstract void refreshUI();

    protected abstract void fail();

    public abstract class OnExecuteListener<T> {

        /**
         * True only while a run is active and the stored listener accepts the value. The stored
         * listener, not necessarily this one, makes the decision.
         */
        public boolean juggToRefreshUI(T v) {
            return !isEnd() && executeListener != null && executeListener.jugg(v);
        }

        public abstract boolean jugg(T v);

    }

}
