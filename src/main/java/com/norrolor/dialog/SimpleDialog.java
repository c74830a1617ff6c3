/*
 * A confirm-or-cancel dialog with a title and a message, built by chaining setters on the instance
 * that bulid returns. create inflates the layout, sizes the window and copies the stored texts
 * into the views, so the setters must be called before it. A button tap calls the matching
 * listener with BUTTON_POSITIVE or BUTTON_NEGATIVE, then dismisses the dialog.
 */
package com.norrolor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norrolor.R;

public class SimpleDialog extends Dialog implements View.OnClickListener {

    private static String TAG = SimpleDialog.class.getSimpleName();
    private Context mContext;

    private String mTitle;
    private String mContent;
    private String mConfirmText, mCancelText;

    private android.content.DialogInterface.OnClickListener positiveButtonClickListener;
    private android.content.DialogInterface.OnClickListener negativeButtonClickListener;

    /**
     * The constructor is private, so instances come only from bulid.
     */
    private SimpleDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    public SimpleDialog setTitle(String title) {
        this.mTitle = title;
        return this;
    }

    public SimpleDialog setContent(String content) {
        this.mContent = content;
        return this;
    }

    public SimpleDialog setPositiveButton(String text, android.content.DialogInterface.OnClickListener listener) {
        this.mConfirmText = text;
        this.positiveButtonClickListener = listener;
        return this;
    }

    public SimpleDialog setNegativeButton(String text, android.content.DialogInterface.OnClickListener listener) {
        this.mCancelText = text;
        this.negativeButtonClickListener = listener;
        return this;
    }

    /**
     * Returns a new, unshown dialog on each call; the caller sets it up and shows it.
     */
    public static SimpleDialog bulid(Context context, int themeResId) {
        return new SimpleDialog(context, themeResId);
    }

    @Override
    public void create() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_simpe, null);
        setContentView(view);

        Window dialogWindow = this.getWindow();
        //对话框宽度
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // Multiplying before dividing keeps the integer arithmetic from truncating 7/10 to 0. A
        // display 1080 px wide gives 1080 * 7 = 7560, and 7560 / 10 = 756 px.
        lp.width = metrics.widthPixels * 7 / 10;
        dialogWindow.setAttributes(lp);

        TextView titleTv = (TextView) findViewById(R.id.dialogSimper_title);
        TextView contentTv = (TextView) findViewById(R.id.dialogSimper_content);

        // A text that was never set is passed as null, which leaves that view empty.
        titleTv.setText(mTitle);
        contentTv.setText(mContent);

        TextView confirmBt = (TextView) findViewById(R.id.dialogSimper_confirm);
        TextView cancelBt = (TextView) findViewById(R.id.dialogSimper_cancel);
        confirmBt.setText(mConfirmText);
        cancelBt.setText(mCancelText);

        confirmBt.setOnClickListener(this);
        cancelBt.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // A null listener is skipped and the dialog still closes. The isShowing check stops a
        // second dismiss when the listener has already closed the dialog.
        switch (v.getId()) {
            case R.id.dialogSimper_cancel:
                if (null != negativeButtonClickListener) {
                    negativeButtonClickListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
                }
                if (isShowing()) {
                    dismiss();
                }
                break;

            case R.id.dialogSimper_confirm:
                if (null != positiveButtonClickListener) {
                    positiveButtonClickListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
                }
                if (isShowing()) {
                    dismiss();
                }
                break;
        }
    }

}
