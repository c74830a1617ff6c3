/*
 * Base activity for screens that show all their dialogs through one Handler. The public show and
 * dismiss methods only post a Message: its code goes in what, and ids, strings, listener arrays or
 * views go in arg1, arg2 and obj. handleMessage then builds and shows the dialog on the handler's
 * thread. Setup through onCreate(Bundle, int) or initActivity applies a no-title portrait layout
 * and builds the loading dialog and picker, then inti attaches click handling and calls the
 * subclass hooks. Listener fields, button label fields and the cancelable flag are written by
 * callers and read when the next matching message is handled. Queued tasks sit in a bounded list
 * and are referred to by index.
 */
package com.dradavex.myClass;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.OptionsPickerView;
import com.dradavex.R;
import com.ralsanix.ComBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 基础Activity，封装对话框和消息处理
 */
public abstract class MyBaseActivity extends FragmentActivity {
    // 屏幕对象
    protected Activity activity = this;
    /**
     * The positive and negative listeners are stored only by showConfirmMessage(String, ...) and
     * showCustomDialog. They are read when the handler builds a showConfirmMessageStr or
     * showViewDialog dialog. Because they are stored at call time and read at handling time, a
     * second such call made before the first message is handled replaces them for both dialogs.
     */
    private DialogInterface.OnClickListener positiveButtonListener = null;
    private DialogInterface.OnClickListener negativeButtonListener = null;
    /**
     * Set to false by showWarningMessageWithoutCancel and set back to true by the handler once that
     * warning has been shown.
     */
    private boolean cancelable = true; //警告框是否可取消
    // 进度条对话框
    private ProgressDialog progressDialog;
    // 等待执行的任务集合
    private List<MyRun> myRun = new ArrayList<MyRun>();
    // 信息对话框
    private AlertDialog.Builder alertDialog;
    /**
     * The alert that is on screen or was shown last. The handler cancels it before showing another
     * alert, and onDestroy dismisses it.
     */
    private AlertDialog showDialog;

    // 基础onCreate处理
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The builder is created here only when onCreateFlag is false. The handler makes a new
        // builder for every message anyway.
        if (!onCreateFlag)
            alertDialog = new AlertDialog.Builder(this);
    }

    /**
     * Setup path for subclasses that pass their layout id. If any step throws, the stack trace is
     * printed, the package's launch intent is started with CLEAR_TOP, and the process ends through
     * System.exit(0).
     */
    protected void onCreate(Bundle savedInstanceState, int layoutID) {
        try {
            super.onCreate(savedInstanceState);
            // requestWindowFeature has to come before setContentView, because Android rejects
            // window features once content is set.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //强制竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(layoutID);
            // 初始化
            alertDialog = new AlertDialog.Builder(this);
            timePickView = new OptionsPickerView<>(this);
            // The custom loading dialog and its ImageView are built here. The showCustom case in
            // the handler uses them without checking for null, so this must run before
            // showCustomProgressDialog is handled.
            buildCustomProgressDialog();
            // inti comes last because it looks up views in the content set above and then calls
            // the subclass hooks.
            inti();
        } catch (Exception e) {
            e.printStackTrace();
            // Recovery path: start the app's launch activity again and end this process, so the
            // user does not see a half-built screen.
            Intent i = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            System.exit(0);
        }
    }

    /**
     * Layout used by initActivity(). It is set by initActivity(int), or by a subclass before it
     * calls initActivity().
     */
    protected int layoutResID;

    /**
     * Does the same setup as onCreate(Bundle, int) and has the same restart-on-exception path, but
     * does not call super.onCreate. It takes the layout from layoutResID.
     */
    public void initActivity() {
        try {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //强制竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(layoutResID);
            // 初始化
            alertDialog = new AlertDialog.Builder(this);
            timePickView = new OptionsPickerView<>(this);
            buildCustomProgressDialog();
            inti();
        } catch (Exception e) {
            e.printStackTrace();
            Intent i = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            System.exit(0);
        }
    }

    /**
     * A layout id of 0 or below is ignored: nothing is stored and no setup runs.
     */
    public void initActivity(int layoutID) {
        if (layoutID > 0) {
            layoutResID = layoutID;
            initActivity();
        }
    }

    /**
     * 确认消息处理器的listener接口
     */
    public interface OnInputConfirmListener {
        /**
         * Receives the EditText text when the Yes button of showInputDialog is pressed.
         */
        public void onInputConfirm(String content);
    }

    /**
     * 为界面上各个控件赋值
     */
    public abstract void initView();// 初始化界面控件数据

    public abstract void initListView();

    public abstract void initButton();// 初始化界面按钮可控状态

    /**
     * When true, onCreate(Bundle) skips creating the dialog builder.
     */
    protected boolean onCreateFlag = false;

    /* 基本消息List */
    private final int dismissProgressDialog = 0;// 消除等待框
    private final int showProgressDialog = 1;// 显示等待框
    private final int showWarningMessageId = 2;// 显示警告框
    private final int showWarningMessageStr = 3;// 显示警告框
    private final int showConfirmMessageId = 4;// 显示确认消息
    private final int showConfirmMessageStr = 5;// 显示确认消息
    private final int showTitleMessageStr = 6;// 显示带标题确认消息
    /**
     * For runBack, obj carries the boxed list index of the task to run.
     */
    private final int runBack = 7;// 运行线程任务
    private final int showViewDialog = 8;// 自定义对话框
    /**
     * showCustom and dismissCustom drive customLoadingDialog. Like the progress codes, they leave
     * any open alert on screen.
     */
    private final int showCustom = 9;// 自定义加载框
    private final int dismissCustom = 10;// 自定义加载框

    /**
     * -1 means use the default Sys_Yes and Sys_Cancel labels. The handler sets these back to -1
     * once a confirm dialog has used them.
     */
    private int okBtnTextRec = -1;
    private int cancelBtnTextRec = -1;
    /**
     * Created during setup and created again by each showPickView call. onKeyDown checks the
     * latest one when back is pressed.
     */
    protected OptionsPickerView timePickView;


    /**
     * Each public method here only posts a message, so it can be called from any thread. The
     * dialog work happens later on the handler's thread.
     */
    public void dismissProgressDialog() {
        Message.obtain(handler, dismissProgressDialog).sendToTarget();
    }

    /**
     * The message is a String despite the parameter name. arg1 is 1 when cancelling is allowed,
     * which adds a Cancel button and makes the dialog cancelable; 0 makes it non-cancelable.
     */
    public void showProgressDialog(String messageResoure, boolean cannelEnable) {
        int cannel = 0;
        if (cannelEnable) {
            cannel = 1;
        }
        Message.obtain(handler, showProgressDialog, cannel, 0, messageResoure)
                .sendToTarget();
    }

    /**
     * The listener array travels in obj. A listener is attached to Yes only when exactly one is
     * passed. With zero, or with two or more, Yes just closes the dialog.
     */
    public void showWarningMessage(int messageResoure,
                                   DialogInterface.OnClickListener... listener) {
        Message.obtain(handler, showWarningMessageId, messageResoure, 0,
                listener).sendToTarget();
    }

    /**
     * The flag is changed at once on the caller's thread, and the handler sets it back to true
     * after showing. Since it is shared, it applies to whichever warning-by-id message is handled
     * next.
     */
    public void showWarningMessageWithoutCancel(int messageResoure,
                                                DialogInterface.OnClickListener... listener) {
        cancelable = false;
        Message.obtain(handler, showWarningMessageId, messageResoure, 0,
                listener).sendToTarget();
    }

    /**
     * String warnings do not read the cancelable flag, so they keep the builder's default cancel
     * behaviour.
     */
    public void showWarningMessage(String messageResoure) {
        Message.obtain(handler, showWarningMessageStr, messageResoure)
                .sendToTarget();
    }

    /**
     * The first listener goes on Yes and Cancel gets none; any further listeners are ignored. This
     * variant does not read okBtnTextRec or cancelBtnTextRec.
     */
    public void showConfirmMessage(int messageResoure,
                                   DialogInterface.OnClickListener... listener) {
        Message.obtain(handler, showConfirmMessageId, messageResoure, 0,
                listener).sendToTarget();
    }

    /**
     * The first listener becomes the positive listener and the second the negative one. Both
     * fields are cleared first, so fewer listeners leave null buttons. The handler applies custom
     * labels if they are set.
     */
    public void showConfirmMessage(String messageResoure,
                                   DialogInterface.OnClickListener... listener) {
        positiveButtonListener = null;
        negativeButtonListener = null;
        if (listener.length != 0) {
            positiveButtonListener = listener[0];
            if (listener.length > 1)
                negativeButtonListener = listener[1];
        }
        Message.obtain(handler, showConfirmMessageStr, messageResoure)
                .sendToTarget();
    }

    /**
     * The title id travels in arg2 and the message id in arg1. As with warnings, a listener is
     * attached only when exactly one is passed.
     */
    public void showTitleMessage(int messageResource, int titleResource,
                                 DialogInterface.OnClickListener... listener) {
        Message.obtain(handler, showTitleMessageStr, messageResource,
                titleResource, listener).sendToTarget();
    }

    /**
     * Stores the custom labels, then resolves the message text now with getString and uses the
     * String path. After that dialog is built, the handler resets both labels to -1.
     */
    public void showConfirmMessage(int messageResoure, int okBtnTextRec,
                                   int cancelBtnTextRec,
                                   DialogInterface.OnClickListener... listener) {
        this.okBtnTextRec = okBtnTextRec;
        this.cancelBtnTextRec = cancelBtnTextRec;
        showConfirmMessage(getString(messageResoure), listener);
    }

    public void showConfirmMessage(String messageResoure, int okBtnTextRec,
                                   int cancelBtnTextRec,
                                   DialogInterface.OnClickListener... listener) {
        this.okBtnTextRec = okBtnTextRec;
        this.cancelBtnTextRec = cancelBtnTextRec;
        showConfirmMessage(messageResoure, listener);
    }

    public interface MyRun {
        public void run();
    }

    /**
     * Adds the task and posts its index for the handler to run. Once the list exceeds 100 entries,
     * the oldest 70 are removed. Example: the 101st add gives size 101, the trim leaves 31, and
     * the new task's index is 30. indexOf returns the first equal entry, so re-adding an object
     * already in the list posts the earlier index. Tasks stay in the list after they run until a
     * trim removes them.
     */
    public void run(final MyRun myRun) {
        synchronized (this.myRun) {
            this.myRun.add(myRun);
            if (this.myRun.size() > 100) {
                for (int i = 0; i < 70; i++)
                    this.myRun.remove(0);
            }
            final int position = this.myRun.indexOf(myRun);
            if (position >= 0) {
                Message.obtain(handler, runBack, position).sendToTarget();
            }
        }
    }

    /**
     * Same add, trim and index lookup as run(MyRun). The index is taken now but posted only after
     * the delay, from a new java.util.Timer thread created on each call. Trims that happen during
     * the delay change what the index points to when the handler looks it up.
     */
    public void run(final MyRun myRun,
                    final long delay) {
        synchronized (this.myRun) {
            this.myRun.add(myRun);
            if (this.myRun.size() > 100) {
                for (int i = 0; i < 70; i++)
                    this.myRun.remove(0);
            }
            final int position = this.myRun.indexOf(myRun);
            if (position >= 0) {
                final int positionT = position;
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Message.obtain(handler, runBack, positionT).sendToTarget();
                    }
                }, delay);
            }
        }
    }

    /**
     * A resource id of 0 for the message or the title leaves that part out. The view becomes the
     * dialog body. Listeners are stored like showConfirmMessage(String, ...): the first goes on
     * Yes, the second on Cancel.
     */
    public void showCustomDialog(int messageResoure, int titleRes, View view,
                                 DialogInterface.OnClickListener... listener) {
        positiveButtonListener = null;
        negativeButtonListener = null;
        if (listener.length != 0) {
            positiveButtonListener = listener[0];
            if (listener.length > 1)
                negativeButtonListener = listener[1];
        }
        Message.obtain(handler, showViewDialog, messageResoure, titleRes, view)
                .sendToTarget();
    }

    // 更新UI
    private Handler handler = new Handler() {
        // Bound to the Looper of the thread that constructs the activity, which is the UI thread
        // in normal Android use. All dialog creation and all queued tasks run here.
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            // Messages handled after the activity starts finishing are dropped entirely, and that
            // includes queued runBack tasks.
            if (!activity.isFinishing()) {
                // Any message that shows an alert cancels the alert on screen first, so only one
                // alert shows at a time. Progress, task and loading-dialog messages leave it.
                if (msg.what != dismissProgressDialog
                        && msg.what != showProgressDialog && msg.what != runBack
                        && msg.what != showCustom && msg.what != dismissCustom) {// 如果非等待性消息则先消除已显示的对话框
                    if (showDialog != null && showDialog.isShowing()) {
                        showDialog.cancel();
                    }

                }
                // A new builder per message, so the title, buttons or view of the last dialog
                // cannot carry over into the next one.
                alertDialog = new AlertDialog.Builder(MyBaseActivity.this);
                DialogInterface.OnClickListener[] listener = null;
                switch (msg.what) {
                    case dismissProgressDialog:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        break;

                    case showProgressDialog:
                        // Only one progress dialog at a time: any one on screen is dismissed and
                        // replaced by a new dialog.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        progressDialog = new ProgressDialog(activity);
                        progressDialog.setMessage(msg.obj.toString());
                        if (msg.arg1 == 1) {
                            progressDialog.setButton(
                                    getResources().getString(R.string.Sys_Cancel),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // The Cancel button posts a dismiss message instead of
                                            // dismissing directly, so the dialog closes through
                                            // the same path as dismissProgressDialog.
                                            Message.obtain(handler, dismissProgressDialog)
                                                    .sendToTarget();
                                        }
                                    });
                            progressDialog.setCancelable(true);
                        } else {
                            progressDialog.setCancelable(false);
                        }
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setIndeterminate(false);
                        progressDialog.show();
                        break;
                    case showWarningMessageId:
                        // A null array or an array whose length is not 1 falls through to a Yes
                        // button with no listener.
                        listener = (DialogInterface.OnClickListener[]) msg.obj;
                        if (listener != null && listener.length == 1) {
                            showDialog = alertDialog
                                    .setTitle(R.string.Sys_Warning)
                                    .setMessage(msg.arg1)
                                    .setPositiveButton(R.string.Sys_Yes,
                                            listener[0])
                                    .setCancelable(cancelable).create();
                        } else {
                            showDialog = alertDialog
                                    .setTitle(R.string.Sys_Warning)
                                    .setMessage(msg.arg1)
                                    .setPositiveButton(R.string.Sys_Yes, null)
                                    .setCancelable(cancelable).create();
                        }
                        showDialog.show();
                        // Reset after show, so only this one warning is non-cancelable.
                        cancelable = true;
                        break;
                    case showWarningMessageStr:
                        showDialog = alertDialog
                                .setTitle(R.string.Sys_Warning)
                                .setMessage(msg.obj.toString())
                                .setPositiveButton(R.string.Sys_Yes, null)
                                .create();
                        showDialog.show();
                        break;
                    case showConfirmMessageId:
                        listener = (DialogInterface.OnClickListener[]) msg.obj;
                        showDialog = alertDialog
                                .setTitle(R.string.Sys_Warning)
                                .setMessage(msg.arg1)
                                .setPositiveButton(R.string.Sys_Yes,
                                        listener != null && listener.length > 0 ? listener[0] : null)
                                .setNegativeButton(R.string.Sys_Cancel, null)
                                .create();
                        showDialog.show();
                        break;
                    case showConfirmMessageStr:
                        // Each label of -1 falls back to the default Sys_Yes or Sys_Cancel text.
                        // Example: okBtnTextRec -1 gives Sys_Yes.
                        showDialog = alertDialog
                                .setTitle(R.string.Sys_Warning)
                                .setMessage(msg.obj.toString())
                                .setPositiveButton(
                                        okBtnTextRec == -1 ? R.string.Sys_Yes
                                                : okBtnTextRec,
                                        positiveButtonListener)
                                .setNegativeButton(
                                        cancelBtnTextRec == -1 ? R.string.Sys_Cancel
                                                : cancelBtnTextRec,
                                        negativeButtonListener).create();
                        // Reset after create, so the custom labels apply to this confirm dialog
                        // only.
                        okBtnTextRec = -1;
                        cancelBtnTextRec = -1;
                        showDialog.show();
                        break;
                    case showTitleMessageStr:
                        listener = (DialogInterface.OnClickListener[]) msg.obj;
                        if (listener != null && listener.length == 1) {
                            showDialog = alertDialog.setTitle(msg.arg2)
                                    .setMessage(msg.arg1)
                                    .setPositiveButton(R.string.Sys_Yes, listener[0])
                                    .create();
                        } else {
                            showDialog = alertDialog.setTitle(msg.arg2)
                                    .setMessage(msg.arg1)
                                    .setPositiveButton(R.string.Sys_Yes, null)
                                    .create();
                        }
                        showDialog.show();
                        break;
                    case runBack:
                        MyRun task = null;
                        synchronized (myRun) {
                            // If the index is past the end, the code assumes a trim of 70 happened
                            // after posting. Example: index 95 with size 31 becomes 25.
                            int position = (int) msg.obj;
                            if (position >= myRun.size())
                                position = position - 70;
                            // An index still outside the list means nothing runs.
                            if (position >= 0 && position < myRun.size())
                                task = myRun.get(position);
                        }
                        // The task runs after the lock is released, so callers of run() on other
                        // threads are not blocked while it executes.
                        if (task != null)
                            task.run();
                        break;
                    case showViewDialog:
                        // A value of 0 in arg2 means no title, and 0 in arg1 means no message.
                        // Both are otherwise resolved as string resources.
                        showDialog = alertDialog
                                .setTitle(
                                        msg.arg2 == 0 ? null : getString(msg.arg2))
                                .setMessage(
                                        msg.arg1 != 0 ? activity
                                                .getString(msg.arg1) : null)
                                .setPositiveButton(R.string.Sys_Yes,
                                        positiveButtonListener)
                                .setNegativeButton(R.string.Sys_Cancel,
                                        negativeButtonListener)
                                .setView((View) msg.obj).create();
                        showDialog.show();
                        break;
                    case showCustom:
                        // If a loading dialog is already showing, it is closed and its animation
                        // background cleared before it is started again.
                        if (customLoadingDialog != null && customLoadingDialog.isShowing()) {
                            customLoadingDialog.dismiss();
                            customLoadingDialogAnim.setBackgroundDrawable(null);
                        }
                        customLoadingDialogAnim.setBackgroundResource(R.drawable.dialog_loading);
                        // getBackground is cast to AnimationDrawable, so R.drawable.dialog_loading
                        // has to be an animation-list drawable.
                        AnimationDrawable animationDrawable = (AnimationDrawable) customLoadingDialogAnim.getBackground();
                        animationDrawable.start();
                        customLoadingDialog.show();
                        break;
                    case dismissCustom:
                        if (customLoadingDialog != null && customLoadingDialog.isShowing()) {
                            customLoadingDialog.dismiss();
                            customLoadingDialogAnim.setBackgroundDrawable(null);
                        }
                        break;
                }
            }
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every dialog is closed on destroy so none stays attached to a destroyed window. The
        // progress dialog is cancelled even when it is not showing.
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        if (customLoadingDialog != null && customLoadingDialog.isShowing()) {
            customLoadingDialog.dismiss();
        }
        if (showDialog != null && showDialog.isShowing()) {
            showDialog.dismiss();
        }
    }

    // 界面初始化处理函数
    public void inti() {
        /**
         * 隐藏键盘，点击返回键时退出当前activity
         */
        View.OnClickListener listener = new View.OnClickListener() {
            // Every click on back or all hides the soft keyboard. Only back also finishes the
            // activity.
            @Override
            public void onClick(View view) {
                ComBase.hideInputMethod(MyBaseActivity.this.activity);
                switch (view.getId()) {
                    case R.id.back:
                        MyBaseActivity.this.finish();
                        break;
                }
            }
        };
        // Both views are optional. The listener is attached only when the layout contains them.
        if (findViewById(R.id.back) != null)
            findViewById(R.id.back).setOnClickListener(listener);
        if (findViewById(R.id.all) != null)
            findViewById(R.id.all).setOnClickListener(listener);

        // 指定activity控件资源和数据赋值以及按钮的监听
        initView();
        // Hooks run in a fixed order: initView, then initButton, then initListView.
        initButton();
        initListView();
    }

    protected void showPickView(int titleID, ArrayList<String> timeSet,
                                OptionsPickerView.OnOptionsSelectListener listener) {
        // A new picker on each call replaces the one from setup, so the back-key check in
        // onKeyDown sees this one.
        timePickView = new OptionsPickerView<>(this);
        timePickView.setTitle(getString(titleID));
        timePickView.setPicker(timeSet);
        timePickView.setOnoptionsSelectListener(listener);
        timePickView.show();
    }

    protected void showInputDialog(int titleId,
                                   final OnInputConfirmListener listener, int... inputType) {
        final EditText input = new EditText(activity);
        if (inputType != null && inputType.length != 0) {
            if (inputType[0] != -1)
                input.setInputType(inputType[0]);
            if (inputType.length > 1)
                input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(inputType[1])});
            if (inputType.length > 2)
                input.setHint(inputType[2]);
        }
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, natural height.
        input.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        // A message id of 0 means the dialog has no message. Only one listener is passed, so
        // Cancel has no listener and simply closes the dialog.
        showCustomDialog(0, titleId, input,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        listener.onInputConfirm(input.getText().toString());
                    }
                });
    }

    /********************************************************************************
     * Custom Process dialog
     */

    private Dialog customLoadingDialog;
    private ImageView customLoadingDialogAnim;

    public void showCustomProgressDialog() {
        Message.obtain(handler, showCustom).sendToTarget();
    }

    public void dismissCustomProgressDialog() {
        Message.obtain(handler, dismissCustom).sendToTarget();
    }

    /**
     * Called during setup. The dialog_view layout found inside the inflated view becomes the
     * dialog content, and the anim ImageView is kept for the animation in showCustom.
     */
    private void buildCustomProgressDialog() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.dialog_loading, null);// 得到加载view
        customLoadingDialog = new Dialog(activity, R.style.dialog_loading);// 创建自定义样式dialog
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
        customLoadingDialogAnim = (ImageView) layout.findViewById(R.id.anim);
        customLoadingDialog.setCancelable(false);// 不可以用“返回键”取消
        customLoadingDialog.setContentView(layout, new LinearLayout.LayoutParams(-1, -1));// 设置布局
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bool = true;
        // While the picker is showing, back closes the picker and consumes the key instead of
        // leaving the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && timePickView != null && timePickView.isShowing()) {
            timePickView.dismiss();
            bool = true;
        } else
            bool = super.onKeyDown(keyCode, event);
        return bool;
    }
}
