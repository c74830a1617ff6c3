/*
 * Shows one device's arm/disarm state and a paged history of its events, and lets the user arm or
 * disarm it. The device id comes from the intent extra "id". Device info is requested through
 * F1Manage, and every result comes back through f1CallBack. The first accepted device info is
 * copied into f1, and page 1 of the history is queried; later pages are appended to controlDatas.
 * Arm and disarm requests run through a BlockRefreshUnit, which accepts a later device-info
 * response only once it shows the expected defend state. A broadcast receiver re-fetches the
 * device or closes the page, and the static DENY_PUSH is true while an operation is pending.
 */
package com.dradavex.sub_activity.f1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.adapter.T1FittingHistoryItemAdapter;
import com.dradavex.control.BlockRefreshUnit;
import com.dradavex.control.F1Manage;
import com.dradavex.control.T1Manage;
import com.dradavex.data.SingleDevice;
import com.dradavex.helper.PreDeviceHelper;
import com.dradavex.http.HttpUtil;
import com.dradavex.myClass.CommonBaseAdapter;
import com.dradavex.myClass.MyBaseActivity;
import com.dradavex.myClass.SimpleChange;
import com.dradavex.sub_activity.DiagnosisActivity;
import com.dradavex.widget.UpdateVersions;
import com.ralsanix.ComBase;
import com.ralsanix.DeviceUpdateInfo;
import com.ralsanix.F1;
import com.ralsanix.T1Event;
import com.ralsanix.Tt;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class F1Activity extends MyBaseActivity {
	private F1Manage manage;
	private T1FittingHistoryItemAdapter fittingItemAdapter;
	/**
	 * Device id from the "id" extra; 0 means the extra was absent.
	 */
	private int mID;
	private PtrClassicFrameLayout mF1EventListFrame;
	private ListView mF1EventListView;
	private List<T1Event> controlDatas;
	private RefreshBroadcastReceiver receiver;
	/**
	 * Stays true until the first refreshInfo, so onResume skips refreshing before the device has
	 * loaded and the update check runs only once.
	 */
	private boolean init = true;
	private Timer timer;
	/**
	 * Result code that a child screen returns when the device was deleted; onActivityResult then
	 * closes this page.
	 */
	public static int  DELETE = 2;

	/* 分页属性 */
	private int page = 1;
	/**
	 * Cleared when a history page returns fewer than 10 events, or none.
	 */
	private boolean hasNextPage = true;
	/**
	 * Static, so it is shared by every instance; set while an arm or disarm request is outstanding
	 * and cleared on refresh, failure or destroy.
	 */
	public static boolean DENY_PUSH = false;

	/* UI */
	private SimpleChange simpleChange;

	/**
	 * Null until the first accepted GetDeviceInfo response, so click, refresh and receiver paths
	 * check it first.
	 */
	private F1 f1;

	/**
	 * 当前操作请求获得的锁
	 */
	private BlockRefreshUnit unit;

	@Override
	protected void onResume() {
		super.onResume();
		if (!init && f1 != null){
			refreshInfo();
		}
	}


	public F1Activity()
	{
		// The layout and the flag are inherited fields, set here before onCreate runs.
		this.layoutResID = R.layout.activity_f1;
		this.onCreateFlag = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.initActivity();
		showProgressDialog(getString(R.string.t1_info_obtaining),true);
		mID = getIntent().getIntExtra("id", 0);
		// finish() does not return early, so the title lookup, the receiver registration and the
		// unit setup below still run when the id is 0.
		if (mID != 0 ) {
			initDatas();
		}else{
			finish();
		}

		// Temporary title from the stored device list, empty if the id is not found; refreshInfo
		// later replaces it with f1.getName().
		String name = "";
		List<SingleDevice> deviceList = PreDeviceHelper.getI().getDeviceList();
		for (SingleDevice singleDevice : deviceList) {
			if(mID == singleDevice.getDeviceId()){
				name = singleDevice.getName();
				break;
			}
		}
		TextView title = (TextView) findViewById(R.id.title_string);
		title.setText(name);
		receiver = new RefreshBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(RefreshBroadcastReceiver.REFRESH_F1_PAGE);
		filter.addAction(RefreshBroadcastReceiver.CLOSE);
		registerReceiver(receiver, filter);

		// refreshUI and fail both clear DENY_PUSH; execCheck asks for device info again so that
		// f1CallBack can compare the new defend state.
		unit = new BlockRefreshUnit(this) {
			@Override
			protected void refreshUI() {

				refreshInfo();
				DENY_PUSH = false;
			}

			@Override
			protected void fail() {
				F1Activity.this.run(new MyBaseActivity.MyRun() {
					@Override
					public void run() {
						Tt.show(F1Activity.this, F1Activity.this.getString(ComBase.NET_FAIL_REMIND_RES));
					}
				});
				DENY_PUSH = false;
			}

			@Override
			protected void execCheck() {
			    manage.getDeviceInfo(String.valueOf(F1Activity.this.mID));
			}
		};
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
		// Clears the static flag so a request still pending when the page closes does not leave it
		// set.
		DENY_PUSH = false;
		if (manage != null) {
			manage.clearListener();
		}
	}

	@Override
	public void initView() {
		List<TextView> textViewSet = new ArrayList<TextView>();
		textViewSet.add((TextView) findViewById(R.id.f1_mode_arm));
		textViewSet.add((TextView) findViewById(R.id.f1_mode_disalarm));
		// Resource ids, not resolved colours, are passed to SimpleChange.
		int defaultColor = R.color.encode_view;
		int changeColor = R.color.main_color;
		List<Integer> changePic = new ArrayList<Integer>();
		changePic.add(R.mipmap.t1_btn_left_check);
		changePic.add(R.mipmap.t1_btn_right_check);
		final RelativeLayout deviceImg = (RelativeLayout) findViewById(R.id.device_img);
		// Index 0 is the arm button and 1 the disarm button. The chosen one gets its check
		// background, the others are cleared, and the device image switches to the on or off
		// picture.
		simpleChange = new SimpleChange(this, textViewSet, defaultColor, changeColor, null, null, changePic) {

			@Override
			public void changeOther(int position) {
				if (textViewSet.size() != 0) {
					for (int i = 0; i < textViewSet.size(); i++) {
						if (i != position) {
							textViewSet.get(i).setBackgroundDrawable(null);
						}
					}
					textViewSet.get(position).setBackgroundResource(changePic.get(position));
					if (position == 0) {
						deviceImg.setBackgroundResource(R.mipmap.f1_bg_on);
					} else {
						deviceImg.setBackgroundResource(R.mipmap.f1_bg_off);
					}
				}
			}
		};


		ImageView rec = (ImageView) findViewById(R.id.low_power_receiver);
		ImageView pro = (ImageView) findViewById(R.id.low_power_projector);
		// The layout's images must hold AnimationDrawables or these casts throw; refreshInfo only
		// toggles their visibility.
		AnimationDrawable bg1 = (AnimationDrawable) rec.getDrawable();
		AnimationDrawable bg2 = (AnimationDrawable) pro.getDrawable();
		bg1.start();
		bg2.start();

	}

	@Override
	public void initButton() {
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A device that is not loaded or is offline gets the offline message. A virtual
				// device also needs the share-control flag and a current time inside its share
				// window.
				if (f1 != null && f1.isOnline()) {
					if (f1.isVirtual() && (!f1.isAuthDefendControl() || !canControlShare())) {
						showWarningMessage(getString(R.string.t1_fail_competence));
					} else {
						if (v.getId() == R.id.f1_mode_arm) {
							doAlarm();
						} else if (v.getId() == R.id.f1_mode_disalarm) {
							doDisalarm();
						}
					}
				} else {
					Tt.show(F1Activity.this, getString(R.string.t1_operation_failed_offline));
				}
			}
		};
		findViewById(R.id.f1_mode_arm).setOnClickListener(clickListener);
		findViewById(R.id.f1_mode_disalarm).setOnClickListener(clickListener);

	}

	/**
	 * getShareStartRepeat is a weekday bitmask, with bit 0 for Monday through bit 6 for Sunday.
	 * getDay() gives 0 for Sunday, which is mapped to 7. For example, Wednesday is 3, so bit 2 is
	 * tested, and a mask of 0b101 (Monday and Wednesday) allows it.
	 */
	private boolean canControlShare() {
		boolean allowed = true;
		Date nowDate = new Date();
		int week = nowDate.getDay();
		if (week==0){
			week = 7;
		}
		// 该周不允许控制
		if ((f1.getShareStartRepeat() >>week-1 & 1) == 0) {
			allowed = false;
		}else{
			// 特殊处理，全天允许
			if (f1.getShareStart() == 0 && f1.getShareEnd() == 60 * 60 * 24) {
				allowed = true;
			} else {
				// 时间转换为当前时区
				Date dateStart = T1Manage.getLocalTime(f1.getShareStart());
				Date dateEnd = T1Manage.getLocalTime(f1.getShareEnd());
				// Times are compared in minutes since midnight. For a start of 22:00 (1320) and an
				// end of 06:00 (360), end < start, so the window wraps midnight: 23:30 (1410)
				// passes and 12:00 fails. Both bounds are exclusive, so a window whose start
				// equals its end never allows control.
				int nowTime = nowDate.getHours() * 60 + nowDate.getMinutes();
				int startTime = dateStart.getHours() * 60 + dateStart.getMinutes();
				int endTime = dateEnd.getHours() * 60 + dateEnd.getMinutes();
				if ((endTime > startTime && nowTime > startTime && nowTime < endTime)
						|| (endTime < startTime && (nowTime < endTime || nowTime > startTime))) {
					allowed = true;
				}else{
					allowed = false;
				}
			}
		}
		return allowed;
	}

	@Override
	public void initListView() {
		mF1EventListView = (ListView) findViewById(R.id.f1_event_list);
		controlDatas = new ArrayList<T1Event>();
		// The adapter's OnLastListener is wired to doQueryNext, which loads the next history page.
		fittingItemAdapter = new T1FittingHistoryItemAdapter(this, controlDatas, new CommonBaseAdapter.OnLastListener() {
			@Override
			public void doQueryNext() {
				F1Activity.this.doQueryNext();
			}
		}, T1FittingHistoryItemAdapter.Type.F1);
		mF1EventListView.setAdapter(fittingItemAdapter);
		mF1EventListFrame = (PtrClassicFrameLayout) findViewById(R.id.f1_event_list_ptr_layout);
		mF1EventListFrame.setLastUpdateTimeRelateObject(this);
		mF1EventListFrame.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				showProgressDialog(getString(R.string.t1_info_obtaining), true);
				F1Manage manage = F1Activity.this.manage;
				// Pulling down restarts history from page 1 once a device is loaded. Otherwise the
				// device info is requested again.
				if (F1Manage.f1 != null) {
					page = 1;
					hasNextPage = true;
					controlDatas.clear();
					doQueryNext();
				} else {
					manage.getDeviceInfo(String.valueOf(mID));
				}
			}
		});
	}

	/**
	 * Blocks a second history request while one is in flight; f1CallBack resets it on GetEvent or
	 * on any error.
	 */
	private Boolean loading = false;

	private void doQueryNext() {
		synchronized (loading) {
			// With no next page or a request in flight, this only ends the pull animation. The
			// no-more-pages message appears only when the adapter reports load complete and at
			// least two pages have loaded (page > 2).
			if (!hasNextPage || loading) {
				if (fittingItemAdapter.isLoadComplete() && page > 2)
					Tt.show(this, getString(R.string.t1_fitting_no_next_page));
				mF1EventListFrame.refreshComplete();
				return;
			}
			showProgressDialog(getString(R.string.t1_info_obtaining), true);
			loading = true;
			// page is advanced only by a non-empty GetEvent response, so a failed request retries
			// the same page.
			manage.getEventHistory(f1, page);
		}
	}


	private T1Manage t1Manage;

	private void initDatas() {
    	// F1Manage reports to f1CallBack; the T1Manage instance is given t1CallBack for update
    	// checks.
    	manage = new F1Manage(f1CallBack);
		manage.getDeviceInfo(String.valueOf(mID));

		t1Manage = T1Manage.getInstance(this);
		t1Manage.setmCallBack(t1CallBack);
	}

	private void refreshInfo() {
		TextView title = (TextView) findViewById(R.id.title_string);
		title.setText(f1.getName());
		title.setSelected(true);
		// Defend state 1 selects the arm button and 3 the disarm button; any other value leaves
		// the selection as it is.
		switch (f1.getDefendState()) {
			case 1:
				simpleChange.executeChange(0);
				break;
			case 3:
				simpleChange.executeChange(1);
				break;
			default:
				break;
		}
		if (f1.isOnline()) {
			findViewById(R.id.f1_status).setVisibility(View.GONE);
		} else {
			findViewById(R.id.f1_status).setVisibility(View.VISIBLE);
		}
		// A virtual device hides the settings entry and drops the event item click listener.
		if (f1.isVirtual()) {
			findViewById(R.id.f1_set).setVisibility(View.GONE);
			mF1EventListView.setOnItemClickListener(null);
		}

		// A state of 1 hides the matching low-power indicator; any other value shows it.
		findViewById(R.id.low_power_receiver).setVisibility(f1.getReceptorState() == 1 ? View.GONE :View.VISIBLE);
		findViewById(R.id.low_power_projector).setVisibility(f1.getProjectorState() == 1 ? View.GONE :View.VISIBLE);

		if (!f1.isOnline()){
			// An offline device gets a dialog whose positive button opens DiagnosisActivity with
			// type "F1".
			showConfirmMessage(R.string.device_offline, R.string.diagnosis, R.string.cancel, new DialogInterface.OnClickListener[]{new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					Intent intent = new Intent(F1Activity.this, DiagnosisActivity.class);
					intent.putExtra("type", "F1");
					F1Activity.this.startActivityForResult(intent, 0);
				}
			}});
		}
		if (init){
			init = false;
			// The update check runs only on the first refresh and only for a non-virtual device;
			// its answer arrives in t1CallBack as event 18.
			if (!f1.isVirtual()) {

				t1Manage.setmCallBack(t1CallBack);
				t1Manage.checkUpdateInfo(f1.getType());
			}
		}
	}

	private void doAlarm() {
		// The runnable sends the arm request. jugg treats defend state 1 as success, and
		// f1CallBack uses it through juggToRefreshUI to accept or ignore each later device-info
		// response.
		unit.exec(new Runnable() {
			@Override
			public void run() {
				DENY_PUSH = true;
				manage.doArmOperating(mID, F1Manage.Action.OperatingAlarm);
			}
		}, unit.new OnExecuteListener<F1>() {
			@Override
			public boolean jugg(F1 f1) {
				return 1 == f1.getDefendState();
			}
		});
	}

	private void doDisalarm() {
		// Same as doAlarm, but it sends a disarm request and waits for defend state 3.
		unit.exec(new Runnable() {
			@Override
			public void run() {
				DENY_PUSH = true;
				manage.doArmOperating(mID, F1Manage.Action.OperatingDisarm);
			}
		}, unit.new OnExecuteListener<F1>() {
			@Override
			public boolean jugg(F1 f1) {
				return 3 == f1.getDefendState();
			}
		});
	}

	public void goDeviceSet(View v) {
		if (f1 == null) {
			showWarningMessage(getString(R.string.t1_set_jump_fail));
		} else {
			Intent intent = new Intent(F1Activity.this, F1SetActivity.class);
			// Request code 1; if settings return DELETE, onActivityResult closes this page.
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code that returns DELETE closes the page, including the diagnosis screen's.
		if(resultCode == DELETE){
			finish();
		}
	}

	public class RefreshBroadcastReceiver extends BroadcastReceiver {
		public static final String REFRESH_F1_PAGE = "com.dradavex.sub_activity.f1.RefreshBroadcastReceiver.refresh";
		public static final String CLOSE = "com.dradavex.sub_activity.f1.RefreshBroadcastReceiver.close";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (REFRESH_F1_PAGE.equals(action)) {
				// An intent without a deviceId extra carries -1, so it only refreshes if f1's id
				// is -1.
				int deviceId = intent.getIntExtra("deviceId", -1);
				if (f1 != null && deviceId == f1.getDeviceId()) {
					manage.getDeviceInfo(String.valueOf(mID));
				}
			} else if (CLOSE.equals(action)){
				// Closes the page when no device is loaded, when the device id is 0, or when the
				// broadcast names this device.
				if (f1 == null || f1.getDeviceId() == 0 || f1.getDeviceId() == intent.getIntExtra("deviceId", 0)) {
					finish();
				}
			}
		}
	}

	HttpUtil.OnManageCallBack f1CallBack = new HttpUtil.OnManageCallBack() {
		@Override
			public void onManageListener(int resultCond ,int eventCode, Object obj) {
			// Every response dismisses the progress dialog and ends the pull-to-refresh, whatever
			// its outcome.
			dismissProgressDialog();
			mF1EventListFrame.refreshComplete();
			// On a result of -4, or an event code of -4 or -1, the pending operation is released
			// with cutDown and history loading is unblocked.
			if(resultCond == -4){
				Tt.show(F1Activity.this, getString(ComBase.NET_FAIL_REMIND_RES));
				unit.cutDown();
				loading = false;
			}else {
				if (eventCode == -4||eventCode == -1) {
					Tt.show(F1Activity.this,obj.toString());
					unit.cutDown();
					loading = false;
				} else {
					F1Manage.Action actionType = F1Manage.Action.getInstance(eventCode);
					switch (actionType) {
						case GetDeviceInfo:
							// Accepted only with a nonzero result and an F1 object; anything else
							// falls through without change.
							if (resultCond != 0 && (obj instanceof F1)) {
								if (f1 == null){
									F1Activity.this.f1 = F1Manage.f1;
									page = 1;
									hasNextPage = true;
									controlDatas.clear();
									doQueryNext();
									unit.finish();
								}else {
									// While an operation is pending, a response that does not yet
									// show the expected defend state is ignored, and f1 keeps its
									// old value.
									if (unit.executeListener != null) {
										// 防误判
										if(unit.executeListener.juggToRefreshUI(F1Manage.f1)){
											switch (F1Manage.f1.getDefendState()) {
												case 1:
													Tt.show(F1Activity.this, getString(R.string.f1_set_alarm));
													break;
												case 3:
													Tt.show(F1Activity.this, getString(R.string.t1_disalarm_success));
													break;
											}
											F1Activity.this.f1 = F1Manage.f1;
											page = 1;
											hasNextPage = true;
											controlDatas.clear();
											doQueryNext();
											unit.finish();
										}
									} else {
										F1Activity.this.f1 = F1Manage.f1;
										page = 1;
										hasNextPage = true;
										controlDatas.clear();
										doQueryNext();
										unit.finish();
									}
								}
							}
							break;
						case GetEvent:
							// Events already in the list (by equals) are skipped. A page is
							// treated as full at 10 events: 10 results move page to 2 and keep
							// hasNextPage true, while 7 results set it false.
							List<T1Event> tempList = (List<T1Event>) obj;
							if (tempList.size() != 0) {
								for (T1Event t : tempList) {
									if (!controlDatas.contains(t)) {
										controlDatas.add(t);
									}
								}
								fittingItemAdapter.notifyDataSetChanged();
								page++;
								hasNextPage = tempList.size() >= 10;
							} else {
								hasNextPage = false;
							}
							loading = false;
							break;
						default:
							break;
					}
				}
			}
		}
	};

	HttpUtil.OnManageCallBack t1CallBack = new HttpUtil.OnManageCallBack() {
		public void onManageListener(int resultCond, int eventCode, Object obj) {
			switch (eventCode) {
				case 18:
					// Event 18 with a true result compares the device's product version with the
					// cached update info for its type, and shows or hides the update marker.
					if ((boolean) obj) {
						DeviceUpdateInfo eventInfoF1 = T1Manage.allDeviceUpdateInfoHashMap.get(f1.getType());
						if (f1 != null && UpdateVersions.hasNewVersions(f1.getProductVersion(), eventInfoF1.getProductVersion())) {
							findViewById(R.id.update).setVisibility(View.VISIBLE);
						}else{
							findViewById(R.id.update).setVisibility(View.GONE);
						}
					}
					break;
				default:
					break;
			}

		}
	};
	/**
	 * Set by sendUpdate and read by its timer task.
	 */
	private boolean goAutoUpdate = false;
	private void sendUpdate() {
		goAutoUpdate = true;
		// Cancels any earlier timer, then schedules one broadcast of REFRESH_F1_PAGE after 5000 ms
		// on the timer's thread; the intent carries no deviceId extra.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (goAutoUpdate) {
					sendBroadcast(new Intent(F1Activity.RefreshBroadcastReceiver.REFRESH_F1_PAGE));
				}
			}
		}, 5000);
	}
}
