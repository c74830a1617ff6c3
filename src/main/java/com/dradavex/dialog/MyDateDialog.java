/*
 * Shows a date picker in a custom layout, starting at today's date, and reports the chosen year,
 * month and day to a callback when the confirm button is pressed, while cancel only closes it. The
 * layout and button listeners are wired in onCreate, so the picker exists only once the dialog has
 * been shown, and the callback must be set with setDialogCallback before confirm is pressed.
 */
package com.dradavex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.dradavex.R;

import java.util.Calendar;

/**日期选择对话框，自定义，兼容android6.0以上
 */
public class MyDateDialog extends Dialog implements View.OnClickListener{

    private OnDialogCallbackAction mDialogCallback;
    private DatePicker mDatePicker;
    private Context mContext;

    public MyDateDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public MyDateDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.date_set_layout);
        init();
    }

    private void init() {
        findViewById(R.id.dateSetDialog_cancelBt).setOnClickListener(this);
        findViewById(R.id.dateSetDialog_confirmBt).setOnClickListener(this);

        mDatePicker = (DatePicker) findViewById(R.id.dateSetDialog_picker);
        // The picker opens on the current date from the default Calendar, and the null listener
        // means nothing is called while the user scrolls it.
        Calendar calendar = Calendar.getInstance();
        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);
        mDatePicker.init(mYear, mMonth, mDay, null);
    }

    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dateSetDialog_cancelBt:
                dismiss();
                break;
            case R.id.dateSetDialog_confirmBt:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The month follows Calendar.MONTH and DatePicker and counts from 0, so March
                    // arrives as 2; the dialog closes only after the callback returns.
                    mDialogCallback.onDialogConfirm(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
                } else {
                    mDialogCallback.onDialogConfirm(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
                }
                dismiss();
                break;
        }
    }

    public void setDialogCallback(OnDialogCallbackAction dialogCallback) {
        this.mDialogCallback = dialogCallback;
    }

    public interface OnDialogCallbackAction {
        void onDialogConfirm(int year, int month, int day);
    }

}
