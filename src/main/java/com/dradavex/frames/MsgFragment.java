/*
 * Shows a paged list of T1 alarm events fetched through the shared T1Manage instance, with each
 * reply's page added to one list that backs the adapter. doQueryNext sends a request for the
 * current page. It runs first while the view is built and can be called again later through the
 * adapter, which is given this fragment. onManageListener receives each reply: it clears the list
 * on page 1, adds the new events, moves the page on and sets hasNextPage. The loading flag stops
 * requests from overlapping, and reloadPending delays a page-1 reload until the pending reply has
 * arrived. Tapping an item opens its details or a live preview, and the query dialog opens
 * MessageActivity with a time range.
 */
package com.dradavex.frames;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.dradavex.HnActivity;
import com.dradavex.R;
import com.dradavex.activity.MessageActivity;
import com.dradavex.activity.video.PreviewActivity;
import com.dradavex.adapter.T1AlarmEventItemAdapter;
import com.dradavex.control.PushInfoManage;
import com.dradavex.control.T1Manage;
import com.dradavex.data.SingleDevice;
import com.dradavex.dialog.QueryDialog;
import com.dradavex.helper.PreDeviceHelper;
import com.dradavex.http.HttpUtil;
import com.dradavex.myClass.CommonBaseAdapter;
import com.dradavex.myClass.MyBaseActivity;
import com.dradavex.myClass.SecretClick;
import com.dradavex.sub_activity.t1.EventDetailedActivity;
import com.ralsanix.ComBase;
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

public class MsgFragment extends Fragment implements HttpUtil.OnManageCallBack, CommonBaseAdapter.OnLastListener {
	private View view;

	/**
	 * Holds at most one pending timer, because checkAlarm cancels the old one before it schedules
	 * a new one.
	 */
	private Timer timer;
	private HnActivity activity;

	/**
	 * Shared with the adapter and only changed in place, so notifyDataSetChanged shows every
	 * change.
	 */
	private ArrayList<T1Event> datas;
	/**
	 * Next page to request, starting at 1; it advances only after a non-empty reply.
	 */
	private int page = 1;
	/**
	 * Becomes false once a reply holds fewer than 10 events or none.
	 */
	private boolean hasNextPage = true;
	/**
	 * True from the moment doQueryNext sends a request until onManageListener runs, so a second
	 * request cannot overlap it.
	 */
	private Boolean loading = false;
	// Set when page 1 is asked for while a request is in flight; its reply is dropped and page 1
	// is requested instead.
	private boolean reloadPending = false;

	private QueryDialog.Builder builder;

	private ListView messageListView;
	private ImageView mQueryImageView;
	private Button mSilenceBtn;
	private T1AlarmEventItemAdapter adapter;
	private T1Manage t1Manage;

	private PtrClassicFrameLayout ptrFrameLayout;

	@Override
	public void onAttach(Activity activity) {
		// The host must be an HnActivity, or this cast throws ClassCastException.
		this.activity = (HnActivity) activity;
		// One shared manager, so the callback target is set again before each request.
		t1Manage = T1Manage.getInstance(activity);
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_message, container, false);
		initList();
		initBtn();
		// The receiver is registered on the host activity and unregistered in onDestroy.
		registerBroadcast();
		return view;
	}

	private void initBtn() {
		mQueryImageView = (ImageView) view.findViewById(R.id.query);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == mQueryImageView) {
					showQuerySelect();
				}
			}
		};
		mQueryImageView.setOnClickListener(listener);
	}

	private void initList() {
		messageListView = (ListView) view.findViewById(R.id.all_message);
		datas = new ArrayList<T1Event>();
		adapter = new T1AlarmEventItemAdapter(activity, datas, this, new T1AlarmEventItemAdapter.OnFlagClickLister() {
			@Override
			public void clickImage(T1Event event) {
				goToCheckImage(event);
			}

			@Override
			public void clickVideo(T1Event event) {
				goToCheckOnline(event);
			}
		});
		messageListView.setAdapter(adapter);
		messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
				// The event's toString is shown only when SecretClick reports completion for this
				// row's view.
				SecretClick.set(view, 10, new SecretClick.ClickCompleteListener() {
					@Override
					public void onCompleteClick() {
						Tt.show(activity, datas.get(position).toString());
					}
				});
			}
		});

		// The first page is requested as soon as the list exists.
		doQueryNext();

		ptrFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.all_message_ptr_frame);
		// The pull-to-refresh library uses this fragment as the key for the last-update time it
		// shows.
		ptrFrameLayout.setLastUpdateTimeRelateObject(this);
		ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A pull-to-refresh while an earlier request is still pending reloads page 1 once
				// that reply arrives.
				reloadFirstPage();
			}
		});
	}

	private RefreshBroadcastReceiver receiver;

	private void registerBroadcast() {
		receiver = new RefreshBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(RefreshBroadcastReceiver.REFRESH_PAGE);
		getActivity().registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		// Pairs with registerBroadcast, so the host must still be attached here.
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

	public class RefreshBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Senders must use exactly this action string, or the filter ignores the broadcast.
		 */
		public static final String REFRESH_PAGE = "MsgFragment.RefreshBroadcastReceiver.refresh";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (REFRESH_PAGE.equals(action)) {
				// While a request is in flight, page 1 is reloaded once its reply arrives.
				reloadFirstPage();
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {

		super.onHiddenChanged(hidden);
		if (!hidden) {
			// Scrolls back to the top, because the list is about to be replaced by page 1.
			messageListView.setSelectionAfterHeaderView();
			reloadFirstPage();
		}
	}

	@Override
	public void onManageListener(int resultCond, int eventCode, Object obj) {
		// Runs for every reply, failures included, so the next request is never blocked.
		loading = false;
		activity.dismissProgressDialog();
		// Example: a request for page 3 is pending and the user pulls to refresh, which sets page
		// to 1 and sets this flag. When the page-3 reply arrives it is dropped and page 1 is
		// requested.
		if (reloadPending) {
			reloadPending = false;
			doQueryNext();
			return;
		}
		ptrFrameLayout.refreshComplete();
		// On result -4 a network-failure message is shown and the list and page stay as they are.
		if (resultCond == -4) {
			Tt.show(activity, getString(ComBase.NET_FAIL_REMIND_RES));
		} else {
			switch (eventCode) {
			// Only replies with event code 12 change the list, and that branch treats obj as an
			// ArrayList<T1Event>.
			case 12:
				if (page == 1) {
					datas.clear();
				}
				ArrayList<T1Event> tempList = (ArrayList<T1Event>) obj;
				if (tempList.size() != 0) {
					for (T1Event h : tempList) {
						// contains uses T1Event.equals, so an event already in the list from an
						// earlier reply is not added twice.
						if (!datas.contains(h)) {
							datas.add(h);
						}
					}
					adapter.notifyDataSetChanged();
					page++;
					// Example: page 1 returns 10 events, so page becomes 2 and hasNextPage stays
					// true. Page 2 then returns 4, so page becomes 3 and hasNextPage turns false.
					hasNextPage = tempList.size() < 10 ? false : true;
				} else {
					hasNextPage = false;
				}
				break;
			default:
				break;
			}
		}
	}

	/** Asks for page 1; while a request is in flight, once its reply has arrived. */
	private void reloadFirstPage() {
		// page and hasNextPage are reset even while loading, so the delayed doQueryNext asks for
		// page 1.
		if (loading) {
			reloadPending = true;
		}
		page = 1;
		hasNextPage = true;
		doQueryNext();
	}

	@Override
	public void doQueryNext() {
		if (!hasNextPage || loading) {
			// The no-more-pages notice appears only when the adapter reports load complete and
			// page is above 2, meaning at least two pages have loaded.
			if (adapter.isLoadComplete() && page > 2) {
				Tt.show(getActivity(), getString(R.string.t1_fitting_no_next_page));
			}
			ptrFrameLayout.refreshComplete();
			return;
		}
		activity.showProgressDialog(getString(R.string.t1_info_obtaining), true);
		loading = true;
		// The callback is set again each time because the T1Manage instance is shared.
		t1Manage.setmCallBack(this);
		t1Manage.getAllT1AlarmEvent(page);
	}

	private void showQuerySelect() {
		// The builder is kept so that hidePickView can close its picker later.
		builder = new QueryDialog.Builder(getActivity());
		builder.setPositiveButton(new QueryDialog.OnClickListener() {
			@Override
			public void onConfirm(Date startTime, Date endTime, int type) {
				doQueryByCondition(startTime, endTime, type);
			}

			@Override
			public void showWaring(int stringRes) {
				activity.showWarningMessage(getString(stringRes));
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void doQueryByCondition(Date startTime, Date endTime, int type) {
		Intent intent = new Intent(activity, MessageActivity.class);
		int start = 0;
		if (startTime != null) {
			// Milliseconds become whole seconds stored as an int; a null date is sent as 0.
			start = (int) (startTime.getTime() / 1000);
		}
		int end = 0;
		if (endTime != null) {
			end = (int) (endTime.getTime() / 1000);
		}
		intent.putExtra("start", start);
		intent.putExtra("end", end);
		intent.putExtra("type", type);
		startActivity(intent);
	}

	/** 隐藏时间面板，返回取消是否成功 */
	public boolean hidePickView() {
		// Returns true only when a builder was open. Clearing it makes a second call return false.
		boolean hidden = false;
		if (builder != null) {
			builder.hidePickView();
			builder = null;
			hidden = true;
		} else {
			loading = false;
		}
		return hidden;
	}

	private void checkAlarm() {
		boolean showSilenceBtn = false;
		// The silence button shows while the seconds since the alarm are fewer than the device's
		// siren duration. Example: the alarm was 20 s ago and the duration is 60, so the button
		// shows and a timer hides it after 40000 ms. Any exception in this block is caught and
		// printed.
		if (PushInfoManage.ALARM_DEVICE_ID != 0 && PushInfoManage.ALARM_TIME != 0) {
			try {
				long passTime = System.currentTimeMillis() - PushInfoManage.ALARM_TIME * 1000L;
				int sirenDuration = PushInfoManage.DEVICE_ALARM_TIME.get(PushInfoManage.ALARM_DEVICE_ID);
				if (passTime < sirenDuration * 1000) {
					showSilenceBtn = true;
				}
				if (showSilenceBtn) {
					mSilenceBtn.setVisibility(View.VISIBLE);
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							// The visibility change is passed through activity.run, while the push
							// fields are reset directly on the timer's thread.
							activity.run(new MyBaseActivity.MyRun() {
								@Override
								public void run() {
									mSilenceBtn.setVisibility(View.GONE);
								}
							});
							PushInfoManage.ALARM_DEVICE_ID = 0;
							PushInfoManage.ALARM_TIME = 0L;
						}
					}, sirenDuration * 1000 - passTime);
				} else {
					mSilenceBtn.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void doAlarmSilence() {
		// Asks the manager to silence the alarm, then hides the button straight away.
		t1Manage.silence();
		mSilenceBtn.setVisibility(View.GONE);
	}

	private void goToCheckImage(T1Event event) {
		Intent intent = new Intent(activity, EventDetailedActivity.class);
		intent.putExtra("event", event);
		activity.startActivity(intent);
		// indexOf uses T1Event.equals. The matching list entry is marked as viewed, and the
		// adapter redraws it.
		int index = datas.indexOf(event);
		datas.get(index).setHasView(true);
		adapter.notifyDataSetChanged();
	}

	private void goToCheckOnline(T1Event event) {
		// A preview opens only for an event that has a live IPC serial and cameras. The first
		// device whose serial, compared as a String, matches is used, and if none matches nothing
		// happens.
		if (TextUtils.isEmpty(event.getLivingIpcDeviceSerial())) return;
		List<SingleDevice> devices = PreDeviceHelper.getI().getDeviceList();
		if (devices == null || event.getCameras() == null) return;
		for (SingleDevice device : devices) {
			if (String.valueOf(device.getIpcDeviceSerial()).equals(event.getLivingIpcDeviceSerial())) {
				Intent intent = new Intent(getActivity(), PreviewActivity.class);
				intent.putExtra("SingleDevice", device);
				startActivity(intent);
				return;
			}
		}
	}
}
