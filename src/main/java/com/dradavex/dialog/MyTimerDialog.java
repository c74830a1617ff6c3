/*
 * Shows a 24-hour time picker in a custom layout, hands the chosen hour and minute to a callback
 * on confirm, and closes after either button. Views are looked up in onCreate, so the callback
 * should be set with setDialogCallback before the confirm button can be pressed.
 */
package com.dradavex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import com.dradavex.R;

/**时间选择对话框
 */
public class MyTimerDialog extends Dialog implements android.view.View.OnClickListener {
    private TimePicker tpTime;
    private DialogCallback mDialogCallback;

    public MyTimerDialog(Context context) {
        super(context);
    }

    public MyTimerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_set_layout);
        init();
    }

    private void init() {
        findViewById(R.id.timeSetDialog_cancelBt).setOnClickListener(this);
        findViewById(R.id.timeSetDialog_confirmBt).setOnClickListener(this);
        tpTime = (TimePicker) findViewById(R.id.timeSetDialog_picker);
        // With the 24-hour view the hour passed on runs from 0 to 23, so 3 PM arrives as 15.
        tpTime.setIs24HourView(true);
    }

    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.timeSetDialog_cancelBt:
                dismiss();
                break;
            case R.id.timeSetDialog_confirmBt:
                // getHour and getMinute exist from API 23; older devices read the same values
                // through getCurrentHour and getCurrentMinute, whose Integer results are unboxed
                // here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mDialogCallback.onHmDialogConfirm(tpTime.getHour(), tpTime.getMinute());
                } else {
                    mDialogCallback.onHmDialogConfirm(tpTime.getCurrentHour(), tpTime.getCurrentMinute());
                }
                dismiss();
                break;
        }
    }

    public void setDialogCallback(DialogCallback dialogCallback) {
        this.mDialogCallback = dialogCallback;
    }

    public interface DialogCallback {
        void onHmDialogConfirm(int hourOfDay, int minute);
    }
}
