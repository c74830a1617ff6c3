/*
 * Shows a title, a message and two text buttons, configured through chained setters and built when
 * create runs. Each button first calls its listener, if one was given, with this dialog and
 * BUTTON_POSITIVE or BUTTON_NEGATIVE, then closes the dialog if it is still showing.
 */
package com.dradavex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dradavex.R;

public class SimpleDialog extends Dialog implements View.OnClickListener {

    private static String TAG = SimpleDialog.class.getSimpleName();

    private Context mContext;

    private OnClickListener positiveButtonClickListener;
    private OnClickListener negativeButtonClickListener;

    private String mTitle;
    private String mContent;
    private String mConfirmText;
    private String mCancelText;

    private SimpleDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    /**
     * The constructor is private, so instances come only from this factory; a typical chain is
     * bulid, setTitle, setContent, setPositiveButton and setNegativeButton, then create and show.
     */
    public static SimpleDialog bulid(Context context, int themeResId) {
        return new SimpleDialog(context, themeResId);
    }

    public SimpleDialog setTitle(String title) {
        this.mTitle = title;
        return this;
    }

    public SimpleDialog setContent(String content) {
        this.mContent = content;
        return this;
    }

    public SimpleDialog setPositiveButton(String confirmText, OnClickListener positiveButtonClickListener) {
        this.mConfirmText = confirmText;
        this.positiveButtonClickListener = positiveButtonClickListener;
        return this;
    }

    public SimpleDialog setNegativeButton(String cancelText, OnClickListener negativeButtonClickListener) {
        this.mCancelText = cancelText;
        this.negativeButtonClickListener = negativeButtonClickListener;
        return this;
    }

    @Override
    public void create() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_simpe, null);
        setContentView(view);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Multiplying before dividing keeps precision in integer math: 1079 pixels gives 7553 / 10
        // = 755, whereas dividing first would give 749.
        lp.width = mContext.getResources().getDisplayMetrics().widthPixels * 7 / 10;
        dialogWindow.setAttributes(lp);

        ((TextView) findViewById(R.id.dialogSimper_title)).setText(mTitle);
        ((TextView) findViewById(R.id.dialogSimper_content)).setText(mContent);

        TextView positiveBtn = (TextView) findViewById(R.id.dialogSimper_confirm);
        TextView negativeBtn = (TextView) findViewById(R.id.dialogSimper_cancel);

        positiveBtn.setText(mConfirmText);
        negativeBtn.setText(mCancelText);
        positiveBtn.setOnClickListener(this);
        negativeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialogSimper_confirm:
                if (positiveButtonClickListener != null) {
                    positiveButtonClickListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
                }
                // The listener receives the dialog and may already have dismissed it, so dismiss
                // runs only while it is still showing; with a null listener the button just closes
                // the dialog.
                if (this.isShowing()) {
                    this.dismiss();
                }

                break;
            case R.id.dialogSimper_cancel:
                if (negativeButtonClickListener != null) {
                    negativeButtonClickListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
                }
                if (this.isShowing()) {
                    this.dismiss();
                }
                break;
        }
    }
}
