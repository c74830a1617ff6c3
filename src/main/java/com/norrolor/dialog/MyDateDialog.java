/*
 * Shows a date picker dialog with confirm and cancel buttons and hands the chosen date to a
 * caller-supplied callback. onCreate inflates the layout, and init wires both buttons to onClick
 * and starts the picker at today's date. Confirm reports the year, month and day and then
 * dismisses the dialog; cancel only dismisses it. setDialogCallback must be called before confirm
 * is tapped, because onClick calls the callback without a null check.
 */
package com.norrolor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.norrolor.R;

import java.util.Calendar;

//自定义对话框
public class MyDateDialog extends Dialog implements View.OnClickListener{

	private DatePicker mDatePicker;
	private OnDialogCallbackAction mDialogCallback;
	private Context mContext;

	public MyDateDialog(Context context) {
		super(context);
		mContext=context;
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
		mDatePicker=(DatePicker) findViewById(R.id.dateSetDialog_picker);
		//---------处理日历初始化-----------
		Calendar calendar=Calendar.getInstance();
		int year=calendar.get(Calendar.YEAR);
		int month=calendar.get(Calendar.MONTH);
		int day=calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based, as DatePicker expects, so a device date in March starts
		// the picker at month 2. Passing null as the listener means date changes are read only on
		// confirm.
		mDatePicker.init(year, month, day, null);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
	}

	/**
	 * month arrives zero-based straight from DatePicker, so January is 0 and December is 11.
	 */
	public interface OnDialogCallbackAction{
		void onDialogConfirm(int year,int month,int day);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dateSetDialog_cancelBt:
				dismiss();
				break;
			case R.id.dateSetDialog_confirmBt:
				if(Build.VERSION.SDK_INT >= 23){
					mDialogCallback.onDialogConfirm(
							mDatePicker.getYear(), 
							mDatePicker.getMonth(),
							mDatePicker.getDayOfMonth());
				}else {
					mDialogCallback.onDialogConfirm(
							mDatePicker.getYear(), 
							mDatePicker.getMonth(),
							mDatePicker.getDayOfMonth());
				}
				dismiss();
				break;
			default:
				break;
		}
	}

	public void setDialogCallback(OnDialogCallbackAction dialogCallback){
		this.mDialogCallback=dialogCallback;
	}

}
