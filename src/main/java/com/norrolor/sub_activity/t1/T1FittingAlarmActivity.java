/*
 * Shows the alarm history of one fitting, passed as the "item" extra, one page at a time.
 * doQueryNext asks T1FittingManage for the current page, and onManageListener appends the new
 * events for event code 7 and moves to the next page. A reply with fewer than 10 events is taken
 * as the last page. Pull-to-refresh resets to page 1. The loading flag keeps only one request out
 * at a time, and requestedPage lets a reply that is out of date ask again for the current page.
 */
package com.norrolor.sub_activity.t1;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.adapter.T1FittingHistoryItemAdapter;
import com.norrolor.control.T1FittingManage;
import com.norrolor.http.HttpUtil;
import com.norrolor.myClass.CommonBaseAdapter;
import com.norrolor.myClass.MyBaseActivity;
import com.ralsanix.T1Event;
import com.ralsanix.T1Fitting;
import com.ralsanix.Tt;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class T1FittingAlarmActivity extends MyBaseActivity implements
		CommonBaseAdapter.OnLastListener, HttpUtil.OnManageCallBack {

	private ListView alarmHistoryListView;

	private PtrClassicFrameLayout alarmHistoryListFrame;

	private T1FittingManage t1FittingManage;

	private List<T1Event> datas;

	private T1FittingHistoryItemAdapter adapter;

	/**
	 * Next page to request, starting at 1.
	 */
	private int page = 1;

	private boolean hasNextPage = true;

	/**
	 * True while a request is out; doQueryNext sends nothing while it is set.
	 */
	private Boolean loading = false;

	/**
	 * The page sent with the last request, compared with page when the reply arrives.
	 */
	private int requestedPage = 1;

	private T1Fitting t1Fitting;

	private TextView mRemindTextView;

	public T1FittingAlarmActivity() {
		layoutResID = R.layout.activity_t1_fitting_alarm;
		onCreateFlag = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initActivity();
		showProgressDialog(getString(R.string.t1_info_obtaining), true);
		intiDate();
	}

	private void intiDate() {
		this.t1FittingManage = T1FittingManage.getInstance(this);
		// t1Fitting must be set before doQueryNext reads its device and part ids.
		t1Fitting = (T1Fitting) getIntent().getParcelableExtra("item");
		doQueryNext();
	}

	@Override
	public void initView() {
		mRemindTextView = (TextView) findViewById(R.id.remind);
	}

	@Override
	public void initButton() {
	}

	@Override
	public void initListView() {
		datas = new ArrayList<T1Event>();
		alarmHistoryListView = (ListView) findViewById(R.id.main);
		adapter = new T1FittingHistoryItemAdapter(activity, datas, this,
				T1FittingHistoryItemAdapter.Type.T1);
		alarmHistoryListView.setAdapter(adapter);
		alarmHistoryListFrame = (PtrClassicFrameLayout) findViewById(R.id.main_ptr_layout);
		alarmHistoryListFrame.setLastUpdateTimeRelateObject(this);
		alarmHistoryListFrame.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// If a request is still out, doQueryNext does nothing here, and the reply's page
				// check sends the request again.
				page = 1;
				hasNextPage = true;
				doQueryNext();
			}
		});
	}

	@Override
	public void doQueryNext() {
		synchronized (loading) {
			if (hasNextPage && !loading) {
				loading = true;
				showProgressDialog(getString(R.string.t1_info_obtaining), true);
				t1FittingManage.setmCallBack(this);
				requestedPage = page;
				t1FittingManage.getEvent(t1Fitting.getDeviceId(),
						t1Fitting.getDevicePartId(), page);
			} else {
				// The no-next-page toast shows only when the adapter reports loading complete;
				// refreshComplete stops the pull indicator either way.
				if (adapter.isLoadComplete()) {
					Tt.show(this,
							getString(R.string.t1_fitting_no_next_page));
				}
				alarmHistoryListFrame.refreshComplete();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		t1FittingManage.setmCallBack(null);
	}

	@Override
	public void onManageListener(int resultCond, int eventCode, Object obj) {
		dismissProgressDialog();
		alarmHistoryListFrame.refreshComplete();
		switch (eventCode) {
		// Only event code 7 is handled; for other codes only the dialog and the pull indicator are
		// closed.
		case 7:
			// For example, a page-3 reply arriving after a refresh has set page to 1 is dropped
			// and page 1 is requested.
			if (requestedPage != page) {
				// A refresh reset the page while this reply was pending; ask for the current page.
				loading = false;
				doQueryNext();
				break;
			}
			if (page == 1) {
				datas.clear();
			}
			@SuppressWarnings("unchecked")
			ArrayList<T1Event> tempList = (ArrayList<T1Event>) obj;
			if (tempList.size() != 0) {
				for (T1Event t : tempList) {
					// Events already in the list are skipped, using T1Event's equals.
					if (!datas.contains(t)) {
						datas.add(t);
					}
				}
				adapter.notifyDataSetChanged();
				page++;
				findViewById(R.id.remind).setVisibility(View.GONE);
				// A full page of 10 may have more after it; e.g. 7 events marks this as the last
				// page.
				hasNextPage = tempList.size() < 10 ? false : true;
			} else {
				// An empty reply ends paging without moving page forward.
				hasNextPage = false;
				adapter.notifyDataSetChanged();
			}
			loading = false;
			break;
		default:
			break;
		}
	}
}
