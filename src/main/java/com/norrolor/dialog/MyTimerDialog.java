/*
 * Shows a 24-hour time picker with confirm and cancel buttons and passes the chosen hour and
 * minute to a callback. onCreate inflates the layout and init wires the buttons. Confirm reads the
 * picker, calls the callback given through setDialogCallback (which must be set first), then
 * dismisses the dialog.
 */
package com.norrolor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import com.norrolor.R;

public class MyTimerDialog extends Dialog implements View.OnClickListener{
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
		tpTime=(TimePicker) findViewById(R.id.timeSetDialog_picker);
		// With the 24-hour view the hour ranges from 0 to 23, so 3 pm is reported as 15.
		tpTime.setIs24HourView(true);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
	}

	public interface DialogCallback{
		void onHmDialogConfirm(int hour,int minute);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.timeSetDialog_cancelBt:{
			dismiss();
			break;
		}
		case R.id.timeSetDialog_confirmBt:{
			// getHour and getMinute exist only from API 23; older devices read the same values
			// through the getCurrent methods.
			if(Build.VERSION.SDK_INT >= 23){
				mDialogCallback.onHmDialogConfirm(tpTime.getHour(), tpTime.getMinute());
			}else {
				mDialogCallback.onHmDialogConfirm(tpTime.getCurrentHour(), tpTime.getCurrentMinute());
			}
			dismiss();
			break;
		}
		default:
			break;
		}
	}
	
	public void setDialogCallback(DialogCallback dialogCallback){
		this.mDialogCallback=dialogCallback;
	}
}
