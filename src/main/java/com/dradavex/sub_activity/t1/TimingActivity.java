/*
 * Edits the regular defend/undefend schedule of the shared `T1Manage.t1` device object. Start and
 * end times and a seven-bit day mask are loaded from it. The user toggles the days and picks the
 * times through one `TimePickerView`, and confirm sends everything through `t1Manage.editTiming`.
 * When `onManageListener` receives event 13, the values are written back to `t1` as seconds of the
 * day and the activity finishes with `RESULT_OK`. `onCreate` assigns `t1` before `initActivity`,
 * because `initView` and `initButton` read it.
 */
package com.dradavex.sub_activity.t1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.dradavex.R;
import com.dradavex.control.T1Manage;
import com.dradavex.http.HttpUtil;
import com.dradavex.myClass.MyBaseActivity;
import com.ralsanix.T1;
import com.ralsanix.Tt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TimingActivity extends MyBaseActivity implements HttpUtil.OnManageCallBack{
	
	private TimePickerView timePicker;
	private TextView mStatrTimeText;
	private TextView mEndTimeText;
	
	/**
	 * Only 24-hour hours and minutes are shown, formatted in the default time zone.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("HH:mm");
	/**
	 * Day bitmask: bit i belongs to rows `select_(i+1)` and `image_(i+1)`, so a value of 5 (binary
	 * 101) marks rows 1 and 3 as selected.
	 */
	private int select = 0;
	private T1Manage t1Manage;
	private T1 t1;
	/**
	 * The epoch values are only placeholders until `initView` loads the stored times.
	 */
	private Date startDate = new Date(0L);
	private Date endDate = new Date(0L);
	
	public TimingActivity() {
		super();
		this.layoutResID = R.layout.activity_timing;
		this.onCreateFlag = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.t1 = T1Manage.t1;
		this.t1Manage = T1Manage.getInstance(this);
		super.initActivity();
	}

	@Override
	public void initView() {
		timePicker = new TimePickerView(this, TimePickerView.Type.HOURS_MINS);
		mStatrTimeText = (TextView) this.findViewById(R.id.t1_set_timing_start);
		mEndTimeText = (TextView) this.findViewById(R.id.t1_set_timing_end);
		// The stored defend and undefend values are turned into `Date` objects by
		// `T1Manage.getLocalTime` before formatting.
		startDate = T1Manage.getLocalTime(t1.getRegularDefendTime());
		endDate = T1Manage.getLocalTime(t1.getRegularUnDefendTime());
		mStatrTimeText.setText(format.format(startDate));
		mEndTimeText.setText(format.format(endDate));
	}

	@Override
	public void initButton() {
		final ArrayList<View> layoutSet = new ArrayList<View>();
		layoutSet.add(this.findViewById(R.id.select_1));
		layoutSet.add(this.findViewById(R.id.select_2));
		layoutSet.add(this.findViewById(R.id.select_3));
		layoutSet.add(this.findViewById(R.id.select_4));
		layoutSet.add(this.findViewById(R.id.select_5));
		layoutSet.add(this.findViewById(R.id.select_6));
		layoutSet.add(this.findViewById(R.id.select_7));
		final ArrayList<ImageView> imageViewSet = new ArrayList<ImageView>();
		imageViewSet.add((ImageView) this.findViewById(R.id.image_1));
		imageViewSet.add((ImageView) this.findViewById(R.id.image_2));
		imageViewSet.add((ImageView) this.findViewById(R.id.image_3));
		imageViewSet.add((ImageView) this.findViewById(R.id.image_4));
		imageViewSet.add((ImageView) this.findViewById(R.id.image_5));
		imageViewSet.add((ImageView) this.findViewById(R.id.image_6));
		imageViewSet.add((ImageView) this.findViewById(R.id.image_7));
		/* 监听事件 */
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// One listener serves all seven rows and the confirm button; the view id chooses
				// between toggling a day and sending.
				if(v.getId() != R.id.confirm) {
					for(int index = 0; index < layoutSet.size(); index++){
						View layoutView = layoutSet.get(index);
						if(v==layoutView){
							// Tests bit `index`: with `select` = 1 and index 2, the bit is clear,
							// so the check mark is shown and `select` becomes 5.
							boolean show = ((select >> index) & 0x1) == 0; //不在配置中
							imageViewSet.get(index).setVisibility(show ? View.VISIBLE : View.INVISIBLE);
							if(show){    //添加
								select = select | (1 << index);
							} else {     //移除
								// XOR clears the bit here because this branch runs only when the
								// bit is already set.
								select = select ^ (1 << index);
							}
							break;
						}
					}
				} else {
					onclick_confirm();
				}
			}
		};
		for (View layout : layoutSet) {
			layout.setOnClickListener(listener);
		}
		
		//默认显示
		this.select = t1.getRegularDefendRepeat();
		// Only bits 0–6 drive the check marks; any higher bits stay in `select` and are sent
		// unchanged.
		for(int i = 0; i < 7; i++) {
			boolean show = ((select >> i) & 0x1) == 0; //不在配置中
			imageViewSet.get(i).setVisibility(show ? View.INVISIBLE : View.VISIBLE);
		}
		
		this.findViewById(R.id.confirm).setOnClickListener(listener);
	}

	@Override
	public void initListView() { }

	/**
	 * Both time rows share one picker, so each opening replaces the select listener and the chosen
	 * time goes to the field that opened it.
	 */
	public void onclick_timing_start_time(View v) {
		timePicker.setTitle(this.getString(R.string.timing_start_time));
		timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			
			@Override
			public void onTimeSelect(Date date) {
				startDate = date;
				mStatrTimeText.setText(format.format(date));
			}
		});
		timePicker.show();
	}
	
	public void onclick_timing_end_time(View v) {
		timePicker.setTitle(this.getString(R.string.timing_end_time));
		timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			
			@Override
			public void onTimeSelect(Date date) {
				endDate = date;
				mEndTimeText.setText(format.format(date));
			}
		});
		timePicker.show();
	}
	
	private void onclick_confirm() {
		this.showProgressDialog(this.getString(R.string.t1_operation_sending), true);
		// Minutes since midnight in local time: 22:30 gives 1350 and 06:00 gives 360.
		int start = startDate.getHours() * 60 + startDate.getMinutes();
		int end = endDate.getHours() * 60 + endDate.getMinutes();
		int select2 = this.select;
		// When start is not before end (for example 22:30 to 06:00), the undefend repeat mask
		// comes from `T1Manage.changeSelect`; otherwise it equals the defend mask.
		if(start >= end) { //开始时间大于等于结束时间需要 
			select2 = T1Manage.changeSelect(this.select, false);
		}
		// `t1` is changed before the request is sent, so it holds these masks even if the request
		// does not succeed.
		t1.setRegularDefendRepeat(this.select);
		t1.setRegularUnDefendRepeat(select2);
		// The callback is registered before `editTiming`, so the reply reaches `onManageListener`.
		t1Manage.setmCallBack(this);
		t1Manage.editTiming(t1, true, startDate, endDate);
	}

	@Override
	public void onManageListener(int state, int eventCode, Object obj) {
		// The progress dialog closes on every event, but only event 13 shows success and finishes;
		// any other code leaves the screen open for another try.
		this.dismissProgressDialog();
		switch(eventCode){
			case 13:
				Tt.show(this.getApplicationContext(), this.getString(R.string.t1_operation_success));
				this.finishAndChangeDate();
				break;
			default:
					break;
		}
	}
	
	private void finishAndChangeDate() {
		Intent intent = new Intent();
		// Each time becomes seconds since midnight of the `getChinaStandarTime` calendar, for
		// example 22:30 → 22·3600 + 30·60 = 81000; seconds are dropped. Writing `t1` back to
		// `T1Manage.t1` lets other screens see the new schedule.
		t1.setRegularDefendRepeat(select);
		Calendar calendar = T1Manage.getChinaStandarTime(startDate);
		int time = calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 + calendar.get(Calendar.MINUTE) * 60;
		t1.setRegularDefendTime(time);
		calendar = T1Manage.getChinaStandarTime(endDate);
		time = calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 + calendar.get(Calendar.MINUTE) * 60;
		t1.setRegularUnDefendTime(time);
		T1Manage.t1 = t1;
		this.setResult(Activity.RESULT_OK, intent);
		this.finish();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
}
