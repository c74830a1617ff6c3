/*
 * Edits the scheduled arm and disarm times and the weekday repeat of the shared T1 record held in
 * T1Manage.t1. Start and end times come from one shared hour-minute picker. The repeat days are a
 * seven-bit mask that the user toggles by tapping day rows. On confirm, the times and masks go to
 * T1Manage.editTiming with this activity as the callback. When that reports message 13, the times
 * are converted to China standard time, stored on t1 as seconds since midnight and written back to
 * T1Manage.t1, and the activity finishes with RESULT_OK.
 */
package com.norrolor.sub_activity.t1;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.norrolor.R;
import com.norrolor.control.T1Manage;
import com.norrolor.control.TimingManage;
import com.norrolor.http.HttpUtil;
import com.norrolor.myClass.MyBaseActivity;
import com.ralsanix.T1;
import com.ralsanix.Timing;
import com.ralsanix.Tt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TimingActivity extends MyBaseActivity implements HttpUtil.OnManageCallBack {
	private SimpleDateFormat format = new SimpleDateFormat("HH:mm");
	/**
	 * Day mask: bit i is set when row select_(i+1) is ticked, so only the low seven bits are used.
	 */
	private int select = 0;
	/**
	 * Epoch placeholders until initView replaces them with the device's stored times.
	 */
	private Date startDate = new Date(0);
	private Date endDate = new Date(0);

	private TimePickerView timePicker;
	private TextView mStatrTimeText;
	private TextView mEndTimeText;

	private T1 t1;
	private T1Manage t1Manage;

	public TimingActivity() {
		super.layoutResID = R.layout.activity_timing;
		super.onCreateFlag = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initView and initButton dereference t1, so it must be taken from T1Manage before they
		// run.
		t1 = T1Manage.t1;
		t1Manage = T1Manage.getInstance(this);

		super.initActivity();
	}

	@Override
	public void initView() {
		// One picker serves both time fields; each opener swaps in its own title and listener
		// before showing it, so the last opener decides which field a selection updates.
		timePicker = new TimePickerView(this, TimePickerView.Type.HOURS_MINS);
		mStatrTimeText = (TextView) findViewById(R.id.t1_set_timing_start);
		mEndTimeText = (TextView) findViewById(R.id.t1_set_timing_end);

		startDate = T1Manage.getLocalTime(t1.getRegularDefendTime());
		endDate = T1Manage.getLocalTime(t1.getRegularUnDefendTime());
		mStatrTimeText.setText(format.format(startDate));
		mEndTimeText.setText(format.format(endDate));
	}

	@Override
	public void initButton() {
		final ArrayList<View> layoutSet = new ArrayList<>();
		layoutSet.add(findViewById(R.id.select_1));
		layoutSet.add(findViewById(R.id.select_2));
		layoutSet.add(findViewById(R.id.select_3));
		layoutSet.add(findViewById(R.id.select_4));
		layoutSet.add(findViewById(R.id.select_5));
		layoutSet.add(findViewById(R.id.select_6));
		layoutSet.add(findViewById(R.id.select_7));

		final ArrayList<ImageView> imageViewSet = new ArrayList<>();
		imageViewSet.add((ImageView) findViewById(R.id.image_1));
		imageViewSet.add((ImageView) findViewById(R.id.image_2));
		imageViewSet.add((ImageView) findViewById(R.id.image_3));
		imageViewSet.add((ImageView) findViewById(R.id.image_4));
		imageViewSet.add((ImageView) findViewById(R.id.image_5));
		imageViewSet.add((ImageView) findViewById(R.id.image_6));
		imageViewSet.add((ImageView) findViewById(R.id.image_7));

		View.OnClickListener listener;
		listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() != R.id.confirm) {
					boolean isSelect = false;
					for (int i = 0; i < layoutSet.size(); i++) {
						View checkView = layoutSet.get(i);
						if (v == checkView) {
							// A clear bit i means the row is being switched on. Example: with
							// select 0b101, tapping select_2 (i = 1) sets bit 1 to give 0b111;
							// tapping select_1 (i = 0) then clears bit 0, leaving 0b110.
							isSelect = (select >> i & 0x01) == 0;
							imageViewSet.get(i).setVisibility(
									isSelect ? ImageView.VISIBLE : ImageView.INVISIBLE);

							if (isSelect) {
								select = select | (0x01 << i);
							} else {
								// XOR clears the bit here only because the check above found it
								// set.
								select = select ^ (0x01 << i);
							}
							break;
						}
					}
				} else {
					onclick_confirm();
				}
			}
		};

		for (View view : layoutSet) {
			view.setOnClickListener(listener);
		}

		// Loads the stored day mask, turned from the server's days (GMT+8) to the phone's, before
		// the ticks are drawn. A set bit shows the tick.
		Timing stored = new Timing();
		stored.setRegularTime(t1.getRegularDefendTime());
		stored.setRegularRepeat(t1.getRegularDefendRepeat());
		select = TimingManage.selectServer2Local(stored);

		for (int i = 0; i < 7; i++) {
			boolean isSelect = (select >> i & 0x01) == 0;
			imageViewSet.get(i).setVisibility(isSelect ? ImageView.INVISIBLE : ImageView.VISIBLE);
		}

		// Confirm shares the listener; its id check sends it to onclick_confirm instead of the day
		// loop.
		findViewById(R.id.confirm).setOnClickListener(listener);
	}

	@Override
	public void initListView() {
	}

	public void onclick_timing_start_time(View view) {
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

	public void onclick_timing_end_time(View view) {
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
		showProgressDialog(getString(R.string.t1_operation_sending), true);
		// Minutes since midnight from the picked local times, e.g. 22:30 gives 1350 and 06:00
		// gives 360.
		int startTime = startDate.getHours() * 60 + startDate.getMinutes();
		int endTime = endDate.getHours() * 60 + endDate.getMinutes();

		int unDefendSelect = select;
		// A start at or after the end (1350 >= 360) means the window runs past midnight, so the
		// disarm mask is derived from select by changeSelect rather than copied; equal times also
		// take this branch.
		if (startTime >= endTime) {
			unDefendSelect = T1Manage.changeSelect(select, false);
		}

		// editTiming turns both masks to the server's days.
		t1.setRegularDefendRepeat(select);
		t1.setRegularUnDefendRepeat(unDefendSelect);
		// The callback is set before editTiming so its result reaches onManageListener.
		t1Manage.setmCallBack(this);
		t1Manage.editTiming(t1, true, startDate, endDate);
	}

	@Override
	public void onManageListener(int condition, int message, Object obj) {
		// The progress dialog closes on any callback, but only message 13 leads to saving and
		// finishing; other results leave the screen open for another try.
		dismissProgressDialog();

		switch (message) {
			case 13:
				Tt.show(getApplicationContext(), getString(R.string.t1_operation_success));
				finishAndChangeDate();
				break;
			default:
				break;
		}
	}

	private void finishAndChangeDate() {
		Intent intent = new Intent();

		Calendar calendar = T1Manage.getChinaStandarTime(startDate);
		// Seconds since midnight in China standard time, with seconds dropped: 22:30 there gives
		// 22*3600 + 30*60 = 81000.
		int value = calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60
				+ calendar.get(Calendar.MINUTE) * 60;
		t1.setRegularDefendTime(value);
		calendar = T1Manage.getChinaStandarTime(endDate);
		value = calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60
				+ calendar.get(Calendar.MINUTE) * 60;
		t1.setRegularUnDefendTime(value);

		// Written back to the static record so the calling screen can read the new schedule; the
		// result intent itself carries no extras.
		T1Manage.t1 = t1;
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
