/*
 * Lists a device's timers and lets the user add, edit, enable or delete them on three pages
 * switched by a SimpleChange: 0 is the list, 1 is add and 2 is edit. Opening page 0 resets the
 * picks and queries TimingManage. onManageListener then fills the timings list behind the adapter,
 * or goes back to the list after an add or delete. Day and action picks come back from
 * SelectPageUtils through onActivityResult into the repeat bitmask and action index, which
 * attemptAdd and attemptEdit pack into a Timing. Every request first makes this activity
 * TimingManage's callback again, and onDestroy clears it.
 */
package com.norrolor.sub_activity.t1;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.view.WheelTime;
import com.norrolor.R;
import com.norrolor.adapter.TimingAdapter;
import com.norrolor.control.T1Manage;
import com.norrolor.control.TimingManage;
import com.norrolor.http.HttpUtil;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.myClass.SimpleChange;
import com.norrolor.widget.SelectPageUtils;
import com.ralsanix.Timing;
import com.ralsanix.Tt;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class NewTimingActivity extends MyBaseActivity implements HttpUtil.OnManageCallBack {

	private SimpleChange simpleChange;

	/**
	 * type comes from the intent and defaults to 1. It chooses the action labels in intiData and
	 * which actions the action picker shows.
	 */
	private int deviceId, userId, type;

	private ArrayList<Timing> timings;

	/**
	 * dateTextRes runs Monday to Sunday, so index i matches bit i of repeat.
	 */
	private ArrayList<String> dateTextRes, actionTextRes;

	private WheelTime wheelTime; // 时间选择器

	private TimingAdapter adapter;

	private TextView confirmText, mShowSelectText, mShowActionText, titleText;

	private ListView timingView;

	private ImageView addImage;

	private TimingManage manage;

	/**
	 * clickPosition -1 means a new timer is being added; otherwise it indexes timings. repeat is a
	 * weekday bitmask with bit 0 for Monday, and 0 means none. action -1 means none; otherwise it
	 * indexes actionTextRes and is stored in a Timing as action + 1.
	 */
	private int clickPosition = -1, repeat = 0, action = -1;

	/**
	 * page counts query replies since the last reset; a reply that arrives while page is 0
	 * replaces the list instead of appending to it.
	 */
	private int page = 0;
	private boolean hasNext = true;

	public NewTimingActivity() {
		layoutResID = R.layout.activity_timing_new;
		onCreateFlag = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// intiData runs first so manage and the label lists exist. executeChange(0) comes last
		// because it needs simpleChange from initView, and it opens the list page, which starts
		// the first query.
		intiData();
		super.initActivity();
		simpleChange.executeChange(0);
	}

	private void intiData() {
		Intent intent = getIntent();
		deviceId = intent.getIntExtra("deviceId", 0);
		userId = intent.getIntExtra("userId", 0);
		type = intent.getIntExtra("type", 1);
		manage = TimingManage.getInstance(this);
		manage.setmCallBack(this);
		dateTextRes = new ArrayList<String>();
		dateTextRes.add(getString(R.string.monday));
		dateTextRes.add(getString(R.string.tuesday));
		dateTextRes.add(getString(R.string.wednesday));
		dateTextRes.add(getString(R.string.thursday));
		dateTextRes.add(getString(R.string.friday));
		dateTextRes.add(getString(R.string.saturday));
		dateTextRes.add(getString(R.string.sunday));
		actionTextRes = new ArrayList<String>();
		// For type 3 the first action is labelled as a player alarm instead of an away alarm;
		// types outside 1–4 leave actionTextRes empty.
		if (type == 1 || type == 2 || type == 3 || type == 4) {
			if (type == 3) {
				actionTextRes.add(getString(R.string.player_alarm));
			} else {
				actionTextRes.add(getString(R.string.t1_away_alarm));
			}
			actionTextRes.add(getString(R.string.t1_stay_alarm));
			actionTextRes.add(getString(R.string.player_disalarm));
		}
	}

	@Override
	public void initView() {
		titleText = (TextView) findViewById(R.id.title_string);
		confirmText = (TextView) findViewById(R.id.confirm);
		addImage = (ImageView) findViewById(R.id.add);
		mShowSelectText = (TextView) findViewById(R.id.timing_date);
		mShowActionText = (TextView) findViewById(R.id.timing_action);

		final ArrayList<Integer> titleRes = new ArrayList<Integer>();
		titleRes.add(R.string.t1_set_timing);
		titleRes.add(R.string.t1_set_timing_add);
		titleRes.add(R.string.t1_set_timing_update);
		// Positions 0, 1 and 2 index titleRes and choose the page in changePage.
		simpleChange = new SimpleChange(this, null, 0, 0) {

			@Override
			public void changeOther(int position) {
				titleText.setText(titleRes.get(position));
				changePage(position);
			}
		};

		// 时间选择器
		View timepickerview = findViewById(R.id.timepicker);
		wheelTime = new WheelTime(timepickerview, TimePickerView.Type.HOURS_MINS);
		// Only hour and minute are used, so the date part is fixed at 2000-01-01.
		wheelTime.setPicker(2000, 1, 1, 0, 0);
		wheelTime.setCyclic(true);
	}

	@Override
	public void initButton() {
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final int id = v.getId();
				if (id == R.id.confirm) {
					if (simpleChange.getCurrentPosition() == 1) {
						attemptAdd();
					} else if (simpleChange.getCurrentPosition() == 2) {
						attemptEdit();
					}
				} else if (id == R.id.add) {
					// 添加定时事件
					if (timings.size() < 10) {
						simpleChange.executeChange(1);
					} else {
						showWarningMessageWithoutCancel(R.string.timing_limit_remind);
					}
				} else if (id == R.id.back) {
					goBack();
				}
			}
		};
		confirmText.setOnClickListener(listener);
		addImage.setOnClickListener(listener);
		findViewById(R.id.back).setOnClickListener(listener);
	}

	private void goBack() {
		// From the add or edit page this returns to the list, which reloads it; from the list it
		// closes the activity.
		if (simpleChange.getCurrentPosition() != 0) {
			simpleChange.executeChange(0);
		} else {
			finish();
		}
	}

	@Override
	public void initListView() {
		timings = new ArrayList<Timing>();
		adapter = new TimingAdapter(this, timings, new TimingAdapter.ITiming() {

			@Override
			public void enable(boolean enable, int position) {
				// The list entry is changed first, so the timing sent carries the new active
				// state.
				timings.get(position).setIsActive(enable);
				 manage.setmCallBack(NewTimingActivity.this);
				manage.enableTiming(timings.get(position));
			}

		}, type);
		timingView = (ListView) findViewById(R.id.list);
		timingView.setAdapter(adapter);
		timingView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This index is used by the edit page, delete and the pickers to reach the timer
				// in timings.
				clickPosition = position;
				simpleChange.executeChange(2);
			}
		});
	}

	private void changePage(int position) {
		switch (position) {
		case 0:
			goIndex();
			break;
		case 1:
			goInitAdd();
			break;
		case 2:
			goInitEdit();
			break;
		default:
			break;
		}
	}

	/**
	 * 定时器的默认首页
	 */
	private void goIndex() {
		confirmText.setVisibility(View.GONE);
		((View) addImage.getParent()).setVisibility(View.VISIBLE);
		findViewById(R.id.main).setVisibility(View.VISIBLE);
		findViewById(R.id.page_2).setVisibility(View.GONE);
		// The picks and paging are reset so values from an earlier add or edit don't carry over,
		// and page 0 makes the reply replace the list.
		showProgressDialog(getString(R.string.t1_info_obtaining), true);
		clickPosition = -1;
		repeat = 0;
		action = -1;
		page = 0;
		hasNext = true;
		manage.setmCallBack(this);
		manage.queryTiming(page, deviceId, userId);
	}

	/**
	 * 初始化定时器添加界面
	 */
	private void goInitAdd() {
		// Only the text is set here; confirm stays hidden as goIndex left it until checkConfirm
		// sees both a day and an action.
		confirmText.setText(R.string.add_input_btn_finish);
		((View) addImage.getParent()).setVisibility(View.GONE);
		findViewById(R.id.main).setVisibility(View.GONE);
		findViewById(R.id.page_2).setVisibility(View.VISIBLE);
		findViewById(R.id.delete).setVisibility(View.GONE);
		mShowSelectText.setText("");
		mShowActionText.setText("");
	}

	/**
	 * 添加定时事件
	 */
	private void attemptAdd() {
		try {
			// The wheel's time string is parsed with WheelTime.dateFormat; on a ParseException
			// nothing is sent and only the stack trace is printed.
			Date date = WheelTime.dateFormat.parse(wheelTime.getTime());
			Timing timing = new Timing();
			timing.setIsActive(true);
			// The action index becomes a 1-based type, e.g. index 0 gives type 1.
			timing.setType(action + 1);
			timing.setRegularRepeat(repeat);
			// The phone's seconds of the day, e.g. 08:30 gives 8*3600 + 30*60 = 30600; TimingManage
			// turns them to the server's.
			timing.setRegularTime(date.getHours() * 60 * 60 + date.getMinutes() * 60);
			if (checkRepeat(timing)) {
				showWarningMessage(getString(R.string.timing_repeat_remind));
			} else {
				showProgressDialog(getString(R.string.t1_operation_sending),
						true);
				 manage.setmCallBack(this);
				manage.addTiming(deviceId, timing);
			}
		} catch (ParseException exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Returns true when another timer sharing at least one weekday has the same hour and minute,
	 * with seconds dropped, both in the server's form. Any exception counts as no clash.
	 */
	private boolean checkRepeat(Timing in) {
		try {
			int[] server = TimingManage.local2Server(in);
			for (Timing temp : timings) {
				// Stored timers hold the server's days and time, so they are compared with the new
				// timer after local2Server. temp != in skips the timer being edited, which is
				// itself a list entry.
				if (temp != in && (temp.getRegularRepeat() & server[1]) != 0) {
					if (temp.getRegularTime() == server[0]) {
						return true;
					}
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return false;
	}

	/**
	 * 初始化定时器编辑界面
	 */
	private void goInitEdit() {
		// Confirm shows at once because an existing timer already has days and an action.
		confirmText.setVisibility(View.VISIBLE);
		confirmText.setText(R.string.Sys_save);
		((View) addImage.getParent()).setVisibility(View.GONE);
		findViewById(R.id.main).setVisibility(View.GONE);
		findViewById(R.id.page_2).setVisibility(View.VISIBLE);
		findViewById(R.id.delete).setVisibility(View.VISIBLE);
		// The stored days are in the server's form and are turned into the phone's for display;
		// the time goes through T1Manage.getLocalTime for the wheel.
		updateSelectRepeatShow(TimingManage.selectServer2Local(timings
				.get(clickPosition)));
		// The 1-based type is turned back into an index into actionTextRes.
		updateSelectActionShow(timings.get(clickPosition).getType() - 1);
		Date date = T1Manage.getLocalTime(timings.get(clickPosition)
				.getRegularTime());
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		wheelTime.setPicker(2000, 1, 1, calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE));
	}

	/**
	 * 根据定时器编号修改定时器
	 */
	private void attemptEdit() {
		try {
			Date date = WheelTime.dateFormat.parse(wheelTime.getTime());
			// repeat stays 0 if no days were picked this session. A pick has already been
			// written to the timing in onActivityResult. The server's days are turned to the
			// phone's while the timing still holds the server's time.
			if (repeat == 0) {
				repeat = TimingManage.selectServer2Local(timings.get(clickPosition));
				timings.get(clickPosition).setRegularRepeat(repeat);
			}
			// The list entry itself is changed before sending, so if a clash is found it keeps the
			// new values in memory until the list reloads.
			timings.get(clickPosition).setRegularTime(
					date.getHours() * 60 * 60 + date.getMinutes() * 60);
			if (checkRepeat(timings.get(clickPosition))) {
				showWarningMessage(getString(R.string.timing_repeat_remind));
			} else {
				showProgressDialog(getString(R.string.t1_operation_sending),
						true);
				 manage.setmCallBack(this);
				manage.updateTiming(timings.get(clickPosition));
			}
		} catch (ParseException exception) {
			exception.printStackTrace();
		}
	}

	private void checkConfirm() {
		// Adding needs both at least one day and an action.
		if (repeat != 0 && action != -1) {
			confirmText.setVisibility(View.VISIBLE);
		} else {
			confirmText.setVisibility(View.GONE);
		}
	}

	public void onclick_delete_device(View v) {
		// The delete button only shows on the edit page, so clickPosition points at a loaded timer
		// here.
		showConfirmMessage(R.string.t1_delete_remind, new DialogInterface.OnClickListener[] { new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				showProgressDialog(getString(R.string.t1_operation_sending),
						false);
				 manage.setmCallBack(NewTimingActivity.this);
				manage.deleteTiming(timings.get(clickPosition));
			}
		} });
	}

	public void onclick_change_repeat(View v) {
		boolean[] select = new boolean[dateTextRes.size()];
		if (clickPosition == -1) {
			if (repeat != 0) {
				for (int i = 0; i < 7; i++) {
					// Bit i marks day i, e.g. repeat 5 (0b101) marks Monday and Wednesday.
					select[i] = ((repeat >> i & 1) == 1) ? true : false;
				}
			} else {
				// With nothing picked yet, null is passed instead of an all-false array.
				select = null;
			}
		} else {
			// Days already picked on this page are the phone's; the stored ones are the server's.
			int repeat = this.repeat != 0 ? this.repeat : TimingManage.selectServer2Local(timings
					.get(clickPosition));
			for (int i = 0; i < 7; i++) {
				select[i] = ((repeat >> i & 1) == 1) ? true : false;
			}
		}
		new SelectPageUtils(this, "selectRepeat", R.string.timing_repeat,
				dateTextRes, select, false);
	}

	public void onclick_change_action(View v) {
		boolean[] select = new boolean[actionTextRes.size()];
		if (clickPosition == -1) {
			if (action != -1) {
				select[action] = true;
			} else {
				select = null;
			}
		} else {
			// On the edit page the timer's stored type, minus one, is preselected.
			select[timings.get(clickPosition).getType() - 1] = true;
		}
		// For other types the picker gets a visibility array that is false for the second entry.
		if (type == 1 || type == 4) {
			new SelectPageUtils(this, "selectAction", R.string.timing_action,
					actionTextRes, select, true);
		} else {
			boolean[] visible = { true, false, true };
			new SelectPageUtils(this, "selectAction", R.string.timing_action,
					actionTextRes, select, visible, true);
		}
	}

	@Override
	public void onManageListener(int resultCond, int eventCode, Object obj) {
		dismissProgressDialog();
		// Codes 200, 201 and 202 all count as success; eventCode is matched against the ordinals
		// of TimingManage.ACTION.
		if (resultCond == 200 || resultCond == 201 || resultCond == 202) {
			if (eventCode == TimingManage.ACTION.add.ordinal()) {
				// After an add, returning to the list reloads it from the server.
				simpleChange.executeChange(0);
				Tt.show(this, getString(R.string.add_success));
			} else if (eventCode == TimingManage.ACTION.delete.ordinal()) {
				page = 0;
				simpleChange.executeChange(0);
				Tt.show(this, getString(R.string.t1_operation_success));
			} else if (eventCode == TimingManage.ACTION.update.ordinal()) {
				// An update stays on the edit page; the list entry already holds the new values.
				Tt.show(this, getString(R.string.t1_operation_success));
			} else if (eventCode == TimingManage.ACTION.query.ordinal()) {
				if (page == 0) {
					timings.clear();
				}
				Timing[] datas = (Timing[]) obj;
				// A null or empty reply sets hasNext false, which shows the remind view and hides
				// the date view.
				if (datas != null && datas.length != 0) {
					hasNext = true;
					timings.addAll(Arrays.asList(datas));
				} else {
					hasNext = false;
				}
				findViewById(R.id.remind)
						.setVisibility(hasNext ? View.GONE : View.VISIBLE);
				findViewById(R.id.date)
						.setVisibility(hasNext ? View.VISIBLE : View.GONE);
				adapter.notifyDataSetChanged();
				// page goes up on every query reply, even an empty one.
				page++;
			}
		} else {
			showWarningMessage(getString(R.string.t1_operation_failed));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			String action = data.getAction();
			// The action string is the tag given to SelectPageUtils, "selectRepeat" or
			// "selectAction".
			if (action.equals("selectRepeat")) {
				repeat = 0;
				boolean[] select = data.getBooleanArrayExtra("select");
				// The bitmask is rebuilt from the checks, e.g. Monday and Friday give 1 | 16 = 17.
				for (int i = 0; i < select.length; i++) {
					if (select[i]) {
						repeat |= 1 << i;
					}
				}
				if (clickPosition != -1) {
					// On the edit page the pick is written to the list entry at once, in the
					// phone's form; attemptEdit relies on this.
					timings.get(clickPosition).setRegularRepeat(repeat);
				}
				updateSelectRepeatShow(repeat);
			} else if (action.equals("selectAction")) {
				// The chosen action index defaults to 0 if the extra is missing.
				this.action = data.getIntExtra("select", 0);
				if (clickPosition != -1) {
					timings.get(clickPosition).setType(this.action + 1);
				}
				updateSelectActionShow(this.action);
			}
			// Only the add page toggles confirm; the edit page keeps it visible.
			if (clickPosition == -1) {
				checkConfirm();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key acts like the back button: it leaves the add or edit page, or
		// closes the list.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void updateSelectRepeatShow(int repeat) {
		StringBuffer buffer = new StringBuffer();
		int i = 0;
		// When all five low bits (Monday to Friday) are set they show as one working-days label
		// and the loop goes on from Saturday, e.g. 95 (0b1011111) shows working days and Sunday.
		if ((repeat & 0b11111) == 0b11111) {
			buffer.append(getString(R.string.timing_working) + "、");
			i = 5;
		}
		for (; i < 7; i++) {
			if ((repeat >> i & 1) == 1) {
				buffer.append(dateTextRes.get(i) + "、");
			}
		}
		// This drops the trailing separator; with no day bit set the text is empty.
		String showDateText = buffer.length() > 0 ? buffer.substring(0, buffer.length() - 1) : "";
		mShowSelectText.setText(showDateText);
		mShowSelectText.setSelected(true);
	}

	private void updateSelectActionShow(int action) {
		// action must be a valid index into actionTextRes.
		mShowActionText.setText(actionTextRes.get(action));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		 // This activity stops being TimingManage's callback once destroyed.
		 manage.setmCallBack(null);
	}

}
