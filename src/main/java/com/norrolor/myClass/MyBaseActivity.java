/*
 * Base activity for portrait, title-less screens that sends its progress, alert, custom-view and
 * animated loading dialogs through one Handler created on the main thread. The public show and
 * dismiss methods post a message code with its arguments, and handleMessage builds and shows the
 * matching dialog. A subclass picks its layout either through onCreate(Bundle, int) or by setting
 * layoutResID and calling initActivity. Either path sets the content view, prepares the builder,
 * the picker and the loading dialog, then calls inti, which wires the back view and runs the
 * abstract initView, initButton and initListView hooks in that order. Confirm and custom dialogs
 * read their listeners and button texts from fields written just before the message is posted, so
 * those fields are shared between the caller and the handler. onDestroy closes any dialog still
 * showing.
 */
package com.norrolor.myClass;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.norrolor.R;
import com.ralsanix.ComBase;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public abstract class MyBaseActivity extends FragmentActivity {
    /**
     * Alias of this activity, used as the Context for dialogs, inflated views and
     * ComBase.hideInputMethod.
     */
    protected Activity activity = this;
    /**
     * Read by initActivity(). A subclass sets it before that call, or initActivity(int) sets it
     * when the id is positive.
     */
    protected int layoutResID;
    private ProgressDialog progressDialog;
    /**
     * Replaced with a fresh builder on every handled message, so titles, buttons and views from
     * one dialog never carry into the next.
     */
    private AlertDialog.Builder alertDialog;
    /**
     * Holds the alert last built by codes 2-6 and 8, so the next alert and onDestroy can cancel
     * it.
     */
    private AlertDialog showDialog;
    /**
     * These are read when the handler processes code 5 or 8, not when the message is posted. A
     * later show call made before that point overwrites them.
     */
    private DialogInterface.OnClickListener positiveButtonListener = null, negativeButtonListener = null;
    protected OptionsPickerView timePickView;
    /**
     * -1 means the default Yes or Cancel text is used.
     */
    private int okBtnTextRec = -1, cancelBtnTextRec = -1;
    /**
     * When true, onCreate(Bundle) skips creating the alert builder.
     */
    protected boolean onCreateFlag = false;
    /**
     * Message codes: 0/1 hide/show the progress dialog, 2-6 and 8 build alert dialogs, 7 runs the
     * MyRun it carries, 9/10 show/hide the animated loading dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages handled after finish() has begun are dropped, so no dialog is attached to a
            // closing window.
            if (!activity.isFinishing()) {
                // Every code that shows an alert (2-6 and 8) cancels the current alert first, so
                // only one alert is ever on screen. The progress, task and loading codes leave it.
                if (msg.what != 0 && msg.what != 1 && msg.what != 7 && msg.what != 9 && msg.what != 10)
                    if (showDialog != null)
                        if (showDialog.isShowing())
                            showDialog.cancel();

                alertDialog = new AlertDialog.Builder(MyBaseActivity.this);
                switch (msg.what) {
                    case 0:
                        // Does nothing if no progress dialog was ever created or it is already
                        // hidden, so repeated dismiss calls do no harm.
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        break;
                    case 1:
                        // A second show request while one is visible is ignored, and the first
                        // dialog keeps its message text.
                        if (progressDialog == null || !progressDialog.isShowing()) {
                            progressDialog = new ProgressDialog(activity);
                            progressDialog.setMessage(msg.obj.toString());
                            // An arg1 of 1 adds a Cancel button that posts code 0 to dismiss the
                            // dialog, and lets the back key cancel it.
                            if (msg.arg1 == 1) {
                                progressDialog.setButton(getResources().getString(R.string.Sys_Cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Message.obtain(handler, 0).sendToTarget();
                                    }
                                });
                                progressDialog.setCancelable(true);
                            } else
                                progressDialog.setCancelable(false);
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.setIndeterminate(false);
                            progressDialog.show();
                        }

                        break;
                    case 2:
                        // msg.obj is the varargs array from showWarningMessage. With exactly one
                        // listener that listener goes on the Yes button. With zero or two or more
                        // listeners, the Yes button only closes the dialog.
                        DialogInterface.OnClickListener[] listeners2 = (DialogInterface.OnClickListener[]) msg.obj;
                        if (listeners2 != null && listeners2.length == 1) {
                            showDialog = alertDialog
                                    .setTitle(R.string.Sys_Warning)
                                    .setMessage(msg.arg1)
                                    .setPositiveButton(R.string.Sys_Yes, listeners2[0]).setCancelable(msg.arg2 == 0)
                                    .create();
                        } else {
                            showDialog = alertDialog
                                    .setTitle(R.string.Sys_Warning)
                                    .setMessage(msg.arg1)
                                    .setPositiveButton(R.string.Sys_Yes, null).setCancelable(msg.arg2 == 0)
                                    .create();
                        }
                        showDialog.show();
                        break;
                    case 3:
                        showDialog = alertDialog
                                .setTitle(R.string.Sys_Warning)
                                .setMessage(msg.obj.toString())
                                .setPositiveButton(R.string.Sys_Yes, null)
                                .create();
                        showDialog.show();
                        break;

                    case 4:
                        // listeners4[0] is read without a length check. An empty array would throw
                        // ArrayIndexOutOfBoundsException here, so showConfirmMessage(int, ...)
                        // expects at least one listener. Cancel only closes the dialog.
                        DialogInterface.OnClickListener[] listeners4 = (DialogInterface.OnClickListener[]) msg.obj;
                        showDialog = alertDialog
                                .setTitle(R.string.Sys_Warning)
                                .setMessage(msg.arg1)
                                .setPositiveButton(R.string.Sys_Yes, listeners4[0]).setNegativeButton(R.string.Sys_Cancel, null)
                                .create();
                        showDialog.show();
                        break;
                    case 5:
                        // Listeners and button texts come from fields set just before posting. -1
                        // selects the default text, and the text fields go back to -1 once the
                        // dialog is built.
                        showDialog = alertDialog
                                .setTitle(R.string.Sys_Warning)
                                .setMessage(msg.obj.toString())
                                .setPositiveButton(okBtnTextRec == -1 ? R.string.Sys_Yes : okBtnTextRec, positiveButtonListener).setNegativeButton(cancelBtnTextRec == -1 ? R.string.Sys_Cancel : cancelBtnTextRec, negativeButtonListener)
                                .create();
                        okBtnTextRec = cancelBtnTextRec = -1;
                        showDialog.show();

                        break;
                    case 6:
                        // Uses the same listener rule as code 2, but arg2 carries the title
                        // resource id instead of a cancel flag, so the builder's default
                        // cancelability applies.
                        DialogInterface.OnClickListener[] listeners6 = (DialogInterface.OnClickListener[]) msg.obj;
                        if (listeners6 != null && listeners6.length == 1) {
                            showDialog = alertDialog
                                    .setTitle(msg.arg2)
                                    .setMessage(msg.arg1)
                                    .setPositiveButton(R.string.Sys_Yes, listeners6[0])
                                    .create();
                        } else {
                            showDialog = alertDialog
                                    .setTitle(msg.arg2)
                                    .setMessage(msg.arg1)
                                    .setPositiveButton(R.string.Sys_Yes, null)
                                    .create();
                        }

                        showDialog.show();
                        break;

                    case 7:
                        // the entry travels with the message
                        ((MyRun) msg.obj).run();
                        break;
                    case 8:
                        // A zero id leaves the title or message out. showInputDialog relies on
                        // this by passing message 0, which shows only the title and the EditText.
                        showDialog = alertDialog
                                .setTitle(msg.arg2 == 0 ? null : getString(msg.arg2))
                                .setMessage(msg.arg1 == 0 ? null : activity.getString(msg.arg1))
                                .setPositiveButton(R.string.Sys_Yes, positiveButtonListener).setNegativeButton(R.string.Sys_Cancel, negativeButtonListener)
                                .setView((View) msg.obj)
                                .create();
                        showDialog.show();
                        break;

                    case 9:
                        // A loading dialog already showing is dismissed and its drawable cleared
                        // before the background is set again, so the animation starts from a newly
                        // set drawable.
                        if (customLoadingDialog != null && customLoadingDialog.isShowing()) {
                            customLoadingDialog.dismiss();
                            customLoadingDialogAnim.setBackgroundDrawable(null);
                        }
                        // This assumes buildCustomProgressDialog has already run (from
                        // onCreate(Bundle, int) or initActivity) and that dialog_loading is a
                        // drawable castable to AnimationDrawable.
                        customLoadingDialogAnim.setBackgroundResource(R.drawable.dialog_loading);
                        AnimationDrawable animationDrawable = (AnimationDrawable) customLoadingDialogAnim.getBackground();
                        animationDrawable.start();
                        customLoadingDialog.show();
                        break;

                    case 10:
                        if (customLoadingDialog != null && customLoadingDialog.isShowing()) {
                            customLoadingDialog.dismiss();
                            // Clearing the background removes the AnimationDrawable from the image
                            // view once the dialog is hidden.
                            customLoadingDialogAnim.setBackgroundDrawable(null);
                        }
                        break;
                }
            }
        }
    };
    /**
     * Requests no title and portrait before super.onCreate. It sets no content view and builds
     * neither the picker nor the loading dialog, so those come only from a later initActivity
     * call.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        if (!onCreateFlag) {
            alertDialog = new AlertDialog.Builder(this);
        }
    }
    /**
     * Setup in one call. It ends with inti(), so the subclass hooks run inside this onCreate.
     */
    protected void onCreate(Bundle savedInstanceState, int layoutId) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(layoutId);
        alertDialog = new AlertDialog.Builder(this);
        timePickView = new OptionsPickerView(this);
        buildCustomProgressDialog();
        inti();
    }

    /**
     * The content view is set before inti(), because inti and the subclass hooks look up views
     * with findViewById.
     */
    public void initActivity() {
        setContentView(layoutResID);
        alertDialog = new AlertDialog.Builder(this);
        timePickView = new OptionsPickerView(this);
        buildCustomProgressDialog();
        inti();
    }

    public void initActivity(int layoutID) {
        // Zero or negative ids are ignored, and nothing is initialised.
        if (layoutID > 0) {
            layoutResID = layoutID;
            initActivity();
        }
    }

    /**
     * Work item executed by the handler through code 7.
     */
    public interface MyRun {
        public void run();
    }

    /**
     * Posting rather than touching the dialog directly lets these methods be called from any
     * thread. The dialog work happens on the handler's thread.
     */
    public void dismissProgressDialog() {
        Message.obtain(handler, 0).sendToTarget();
    }

    public void showProgressDialog(String message, boolean isShowCannelButton) {
        Message.obtain(handler, 1, isShowCannelButton ? 1 : 0, 0, message).sendToTarget();
    }

    public void showWarningMessage(int messageResoure, DialogInterface.OnClickListener... listeners) {
        Message.obtain(handler, 2, messageResoure, 0, listeners).sendToTarget();
    }

    /**
     * Shows a warning whose Yes button uses the first listener when exactly one is given.
     */
    public void showWarningMessageWithoutCancel(int messageResoure, DialogInterface.OnClickListener... listeners) {
        // arg2 of 1 makes only this code 2 dialog not cancelable.
        Message.obtain(handler, 2, messageResoure, 1, listeners).sendToTarget();
    }

    public void showWarningMessage(String messageResoure) {
        Message.obtain(handler, 3, messageResoure).sendToTarget();
    }

    public void showConfirmMessage(int messageResoure, DialogInterface.OnClickListener... listeners) {
        Message.obtain(handler, 4, messageResoure, 0, listeners).sendToTarget();
    }

    /**
     * Unlike the int overload, this one goes through code 5 with its listeners in fields. The
     * first listener goes on the positive button and the second on the negative; extras are
     * ignored. With no listeners, both buttons only close the dialog.
     */
    public void showConfirmMessage(String messageResoure, DialogInterface.OnClickListener... listeners) {
        positiveButtonListener = null;
        negativeButtonListener = null;
        if (listeners.length != 0) {
            positiveButtonListener = listeners[0];
            if (listeners.length > 1)
                negativeButtonListener = listeners[1];
        }
        Message.obtain(handler, 5, messageResoure).sendToTarget();
    }

    /**
     * The message id travels in arg1 and the title id in arg2.
     */
    public void showTitleMessage(int messageResoure, int title, DialogInterface.OnClickListener... listeners) {
        Message.obtain(handler, 6, messageResoure, title, listeners).sendToTarget();
    }

    /**
     * The button text ids apply to the next code 5 dialog only.
     */
    public void showConfirmMessage(int messageResoure, int okBtnTextRec, int cancelBtnTextRec, DialogInterface.OnClickListener... listeners) {
        this.okBtnTextRec = okBtnTextRec;
        this.cancelBtnTextRec = cancelBtnTextRec;
        // Resolving the id to a string here lets both overloads share code 5 and its button-text
        // fields.
        showConfirmMessage(getString(messageResoure), listeners);
    }

    public void showConfirmMessage(String messageResoure, int okBtnTextRec, int cancelBtnTextRec, DialogInterface.OnClickListener... listeners) {
        this.okBtnTextRec = okBtnTextRec;
        this.cancelBtnTextRec = cancelBtnTextRec;
        showConfirmMessage(messageResoure, listeners);
    }


    /**
     * The handler runs the entry carried by the message when the message is processed.
     */
    public void run(MyRun myRun) {
        Message.obtain(handler, 7, myRun).sendToTarget();
    }

    /**
     * Each call starts a new Timer whose thread posts code 7 with the entry after delay.
     */
    public void run(final MyRun myRun, long delay) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                // breakMyRun is checked when the delay expires, not when the task is scheduled, so
                // setting it true in between suppresses the post.
                if (!breakMyRun)
                    Message.obtain(handler, 7, myRun).sendToTarget();
            }
        }, delay);
    }

    /**
     * Blocks only delayed runs. run(MyRun) posts regardless of it.
     */
    private boolean breakMyRun = false;

    public void setBreakMyRun(boolean b) {
        breakMyRun = b;
    }

    /**
     * Listeners are handed over in fields, as in showConfirmMessage(String, ...). The view goes in
     * obj, the message id in arg1 and the title id in arg2.
     */
    public void showCustomDialog(int messageResoure, int title, View view, DialogInterface.OnClickListener... listeners) {
        positiveButtonListener = null;
        negativeButtonListener = null;
        if (listeners.length != 0) {
            positiveButtonListener = listeners[0];
            if (listeners.length > 1)
                negativeButtonListener = listeners[1];
        }
        Message.obtain(handler, 8, messageResoure, title, view).sendToTarget();
    }


    /**
     * Closes any dialog still showing, so none outlives the window.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null)
            if (progressDialog.isShowing())
                progressDialog.cancel();
        if (showDialog != null)
            if (showDialog.isShowing())
                showDialog.cancel();
        if (customLoadingDialog != null && customLoadingDialog.isShowing())
            customLoadingDialog.dismiss();
    }


    public void inti() {
        // Every tap on back or all hides the soft keyboard. Only back also finishes the activity.
        View.OnClickListener listen = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ComBase.hideInputMethod(activity);
                switch (v.getId()) {
                    case R.id.back://返回
                        finish();
                        break;
                }
            }
        };
        // Either view may be absent from a layout, so each is wired only if found.
        if (findViewById(R.id.back) != null)
            findViewById(R.id.back).setOnClickListener(listen);
        if (findViewById(R.id.all) != null)
            findViewById(R.id.all).setOnClickListener(listen);
        // The three abstract hooks run in this order, after the content view is in place.
        initView();
        initButton();
        initListView();
    }

    protected void showPickView(int titleID, ArrayList<String> timeSet, OptionsPickerView.OnOptionsSelectListener listener) {
        // A new picker replaces the previous one each time, so onKeyDown checks and dismisses the
        // latest picker.
        timePickView = new OptionsPickerView(this);
        timePickView.setTitle(getString(titleID));
        timePickView.setPicker(timeSet);
        timePickView.setOnoptionsSelectListener(listener);
        timePickView.show();
    }

    public abstract void initView();

    public abstract void initButton();

    public abstract void initListView();


    /**
     * inputType is read by position: [0] is an input type, or -1 to keep the default; [1] is a
     * maximum length; [2] is a hint string resource id. For example, (title, l,
     * InputType.TYPE_CLASS_NUMBER, 6) gives a numeric field of at most 6 characters.
     */
    protected void showInputDialog(int titleId, final OnInputConfirmListener listener, final int... inputType) {
        final EditText input = new EditText(activity);
        if (inputType != null && inputType.length != 0) {
            if (inputType[0] != -1)
                input.setInputType(inputType[0]);
            if (inputType.length > 1)
                input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(inputType[1])});
            if (inputType.length > 2)
                input.setHint(inputType[2]);
        }
        input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // As the single listener this becomes the positive button. The typed text is read only
        // when that button is pressed, and Cancel only closes the dialog.
        showCustomDialog(0, titleId, input, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                listener.onInputConfirm(input.getText().toString());
            }
        });

    }

    public interface OnInputConfirmListener {
        void onInputConfirm(String str);
    }

    /**
     * Created by buildCustomProgressDialog and shown or hidden by codes 9 and 10.
     */
    private Dialog customLoadingDialog;
    private ImageView customLoadingDialogAnim;

    public void showCustomProgressDialog() {
        Message.obtain(handler, 9).sendToTarget();
    }

    public void dismissCustomProgressDialog() {
        Message.obtain(handler, 10).sendToTarget();
    }

    private void buildCustomProgressDialog() {
        View v = LayoutInflater.from(activity).inflate(R.layout.dialog_loading, null);
        customLoadingDialog = new Dialog(activity, R.style.dialog_loading);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        customLoadingDialogAnim = (ImageView) layout.findViewById(R.id.anim);
        // The dialog is not cancelable, so it closes only through code 9, code 10 or onDestroy.
        customLoadingDialog.setCancelable(false);
        customLoadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open picker and consumes the event. Otherwise the key goes to
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (timePickView != null && timePickView.isShowing()) {
                timePickView.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onResume() {
        super.onResume();
    }
}
