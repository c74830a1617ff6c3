/*
 * Shows a paged, pull-to-refresh list of news items and opens NewsDetailedActivity with the tapped
 * item. Loading goes through the shared AdsAndNewsManage singleton. doQueryNext registers this
 * activity as its callback and requests the page below the current counter. onManageListener
 * appends the reply, advances the counter and decides whether more pages exist. Pull-to-refresh,
 * onResume and the adapter's last-item hook all call doQueryNext; the first two reset to page one
 * first, so the list is replaced rather than extended.
 */
package com.norrolor.sub_activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norrolor.R;
import com.norrolor.adapter.NewsAdapter;
import com.norrolor.control.AdsAndNewsManage;
import com.norrolor.http.HttpUtil;
import com.norrolor.myClass.CommonBaseAdapter;
import com.norrolor.myClass.MyBaseActivity;
import com.ralsanix.ComBase;
import com.ralsanix.News;
import com.ralsanix.Tt;

import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;

public class NewsActivity extends MyBaseActivity implements HttpUtil.OnManageCallBack,
		CommonBaseAdapter.OnLastListener {

	private PtrClassicFrameLayout mNewListFrame;// 下拉刷新布局
	private ListView mNewListView;// 资讯列表
	private NewsAdapter mNewsAdapter;// 资讯列表适配器
	/**
	 * One-based counter of the next page to load; the request sends page - 1, so the first load
	 * asks for 0 and a successful reply moves the counter to 2.
	 */
	private int page = 1;// 资讯列表当前加载页

	private boolean hasNextPage = true;// 是否还有下一页
	private ArrayList<News> mDatas;// 资讯列表信息
	private AdsAndNewsManage adsAndNewsManage;
	private ImageLoader imageLoader;

	public NewsActivity() {
		layoutResID = R.layout.activity_new;
		onCreateFlag = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adsAndNewsManage = AdsAndNewsManage.getInstance();
		imageLoader = ImageLoaderFactory.create(this);
		super.initActivity();
	}

	@Override
	public void initView() {
	}

	@Override
	public void initButton() {
	}

	@Override
	public void initListView() {
		mDatas = new ArrayList<News>();
		mNewListView = (ListView) findViewById(R.id.message_list);
		mNewsAdapter = new NewsAdapter(this, mDatas, new CommonBaseAdapter.OnLastListener() {
			@Override
			public void doQueryNext() {
				NewsActivity.this.doQueryNext();
			}
		});
		mNewListView.setAdapter(mNewsAdapter);
		mNewListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(NewsActivity.this,
						NewsDetailedActivity.class);
				// The tapped News item is passed as a Serializable extra under "news", the key
				// NewsDetailedActivity reads.
				intent.putExtra("news", (Serializable) mDatas.get(position));
				startActivity(intent);
			}
		});
		mNewListFrame = (PtrClassicFrameLayout) findViewById(R.id.main);
		mNewListFrame.setLastUpdateTimeRelateObject(this);
		mNewListFrame.setPtrHandler(new PtrDefaultHandler() {
			public void onRefreshBegin(PtrFrameLayout frame) {
				page = 1;
				hasNextPage = true;
				doQueryNext();
			}
		});
	}

	@Override
	public void doQueryNext() {
		if (hasNextPage) {
			showProgressDialog(getString(R.string.t1_info_obtaining), true);
			// The manager is a shared singleton, so the callback is set again before every request
			// so that this activity receives the reply.
			adsAndNewsManage.setmCallBack(this);
			adsAndNewsManage.getNewInfo(page - 1);
		} else {
			// With no further pages, the no-next-page message appears only when the adapter
			// reports loading complete and page > 2, meaning at least two pages have loaded; the
			// pull indicator is stopped either way.
			if (mNewsAdapter.isLoadComplete() && page > 2)
				Tt.show(this,
						getString(R.string.t1_fitting_no_next_page));
			mNewListFrame.refreshComplete();
		}
	}

	@Override
	public void onManageListener(int resultCond, int eventCode, Object obj) {
		dismissProgressDialog();
		mNewListFrame.refreshComplete();
		// A resultCond of -4 marks a network failure; otherwise only event code 2, the news list,
		// is handled.
		if (resultCond == -4) {
			Tt.show(NewsActivity.this,
					getString(ComBase.NET_FAIL_REMIND_RES));
		} else {
			switch (eventCode) {
			case 2:
				// On page one the old items are dropped first, so a refresh replaces the list
				// instead of appending to it.
				if (page == 1)
					mDatas.clear();
				@SuppressWarnings("unchecked")
				ArrayList<News> news = (ArrayList<News>) obj;
				if (news == null || news.size() == 0) {
					hasNextPage = false;
				} else {
					mDatas.addAll(news);
					mNewsAdapter.notifyDataSetChanged();
					page++;
					// A full page of 10 means more may follow: 10 items keep hasNextPage true,
					// while 7 items set it false.
					hasNextPage = news.size() < 10 ? false : true;
				}
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the singleton's callback so that replies arriving after destruction don't reach
		// this activity.
		AdsAndNewsManage.getInstance().setmCallBack(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		page = 1;
		hasNextPage = true;
		doQueryNext();
	}
}
