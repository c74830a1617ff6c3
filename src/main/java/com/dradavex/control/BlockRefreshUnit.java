/*
 * Shows a progress dialog while an asynchronous refresh runs and ends it either on success or
 * after a timeout. exec runs the caller's task, then starts a 5-second timeout timer that calls
 * cutDown (and so fail) and a polling timer that calls execCheck repeatedly until end is set. A
 * subclass or listener calls finish on success, which cancels all timers, hides the dialog and
 * calls refreshUI. goNext rejects repeated exec calls until 1888 ms pass or finish runs.
 */
package com.dradavex.control;

import com.dradavex.myClass.MyBaseActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 阻塞刷新/阻塞UI操作单元
 * 注意：Timer任务不能重复使用，必须重新new，否则会报出非法状态异常
 */

public abstract class BlockRefreshUnit {
    public BlockRefreshUnit(MyBaseActivity activity) {
        this.activity = activity;
    }
    public OnExecuteListener executeListener;
    /**
     * timer1 is the timeout, timer2 the polling loop, timer3 the repeat guard; each is created
     * anew because a cancelled Timer cannot schedule again.
     */
    private Timer timer1,timer2,timer3;
    private int time = 5000;//阻塞5秒后超时
    /**
     * True while idle and after finish or timeout; the polling loop and juggToRefreshUI stop once
     * it is true.
     */
    protected volatile Boolean end=true;
    /**
     * Serializes finish with the timeout check, so cutDown cannot run while finish is tearing
     * down.
     */
    private final Object lock = new Object();
    private boolean goNext=true;
    public MyBaseActivity activity;

    /**
     * Sets end before cancelling so the polling loop exits, and clears executeListener so
     * juggToRefreshUI returns false afterward.
     */
    public void finish(){//刷新完成
        synchronized (lock) {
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

    /**
     * @param executeListener ： 不花屏
     * @param runnable：阻塞 轮询 任务
     */
    public void exec(Runnable runnable, OnExecuteListener executeListener) {//开始刷新,具体刷新什么？请看抽象方法refreshUI
        // While goNext is false the whole call is ignored, including the runnable.
        if (goNext) {
            goNext = false;
            if (timer3 != null) {
                timer3.cancel();
                timer3 = null;
            }
            timer3 = new Timer();
            // After 1888 ms another exec is accepted even if this one is still running; it cancels
            // and replaces timer1 and timer2.
            timer3.schedule(new TimerTask() {
                @Override
                public void run() {
                    goNext = true;
                }
            }, 1888);

            end=false;
            activity.showCustomProgressDialog();
            // Runs synchronously on the caller's thread before either timer starts.
            runnable.run();//要求清数据
            this.executeListener = executeListener;
            if(timer1!=null) {
                timer1.cancel();
                timer1=null;
            }
            if(timer2!=null) {
                timer2.cancel();
                timer2=null;
            }
            timer1=new Timer();
            timer1.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (lock) {
                        if (!end)
                            cutDown();
                    }
                }
            }, time);
            timer2=new Timer();
            // Polls first at 1750 ms and then about every 1500 ms plus execCheck's own time, e.g.
            // near 1.75 s, 3.25 s and 4.75 s before the 5 s timeout; it runs on the Timer thread.
            timer2.schedule(new TimerTask() {
                @Override
                public void run() {
                    while (!end){
                        execCheck();
                        try {Thread.sleep(1500);} catch (InterruptedException e) { e.printStackTrace();}
                    }
                }
            }, 1750);
        }
    }

    /**
     * Cancels no timers and leaves goNext alone; goNext returns to true via timer3.
     */
    public void cutDown(){
        end=true;
        activity.dismissCustomProgressDialog();
        fail();
    }
    public boolean isEnd() {
        return end;
    }

    public  abstract class OnExecuteListener<T> {
        /**
         * True only while a refresh is running and a listener is registered, and it asks the
         * unit's current executeListener, not this object, to judge t.
         */
        public boolean juggToRefreshUI(T t){
            return !isEnd()&&executeListener!=null&&executeListener.jugg(t);
        }
        public abstract boolean jugg(T t);
    }

    protected abstract void refreshUI();//got it
    protected abstract void fail();//超时失败了
    protected abstract void execCheck();//轮询
}
