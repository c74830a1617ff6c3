/*
 * Shows a paged news list with pull-to-refresh and an article detail page on the same screen.
 * SimpleChange switches between the list frame (position 0) and the scrolling detail view
 * (position 1). currentLayoutPosition records which page is showing, so Back returns to the list
 * before closing. doQueryNext asks AdsAndNewsManage for the current page, and onManageListener
 * appends the results, advances page and decides from the batch size whether another page exists.
 * Pull-to-refresh resets paging and reloads from the first page.
 */
package com.dradavex.sub_activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.adapter.NewsAdapter;
import com.dradavex.control.AdsAndNewsManage;
import com.dradavex.helper.BitmapHelper;
import com.dradavex.http.HttpUtil;
import com.dradavex.myClass.CommonBaseAdapter;
import com.dradavex.myClass.MyBaseActivity;
import com.dradavex.myClass.SimpleChange;
import com.dradavex.myClass.URLImageView;
import com.dradavex.widget.SysApp;
import com.ralsanix.ComBase;
import com.ralsanix.News;
import com.ralsanix.Tt;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

public class NewsActivity extends MyBaseActivity implements HttpUtil.OnManageCallBack, CommonBaseAdapter.OnLastListener {
	private NewsAdapter mNewsAdapter;
	private ListView mNewListView;
	private AdsAndNewsManage adsAndNewsManage;

	private PtrClassicFrameLayout mNewListFrame;

	private TextView mNewTitle;
	private TextView mNewDate;
	private TextView mNewContent;
	private URLImageView mNewPic;

	private ArrayList<News> mDatas;
	private SimpleChange change;
	private int currentLayoutPosition = 0;

	private int page = 1;
	private boolean hasNextPage = true;

	public NewsActivity() {
		layoutResID = R.layout.activity_new;
		onCreateFlag = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before doQueryNext runs, which initListView calls.
		adsAndNewsManage = AdsAndNewsManage.getInstance();
		super.initActivity();
		change.executeChange(0);
	}

	@Override
	public void initView() {
		final int[] layoutIdSet = {R.id.main, R.id.page_2};
		change = new SimpleChange(this, null, 0, 0) {
			@Override
			public void changeOther(int position) {
				currentLayoutPosition = position;
				// Hides every layout except the target. page_2 is scrolled back to the top on each
				// switch, so a newly opened article starts at its beginning.
				for (int i = 0; i < layoutIdSet.length; i++) {
					if (i != position) {
						NewsActivity.this.findViewById(layoutIdSet[i]).setVisibility(View.INVISIBLE);
					}
					if (i == 1) {
						ScrollView scrollView = (ScrollView) NewsActivity.this.findViewById(R.id.page_2);
						scrollView.scrollTo(0, 0);
					}
				}
				NewsActivity.this.findViewById(layoutIdSet[position]).setVisibility(View.VISIBLE);
			}
		};
	}

	@Override
	public void initButton() {
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.back) {
					// From the detail page Back only returns to the list; from the list it closes
					// the activity.
					if (currentLayoutPosition != 0) {
						change.executeChange(0);
					} else {
						finish();
					}
				}
			}
		};
		findViewById(R.id.back).setOnClickListener(onClickListener);
	}

	@Override
	public void initListView() {
		mDatas = new ArrayList<News>();
		mNewTitle = (TextView) findViewById(R.id.new_title);
		mNewDate = (TextView) findViewById(R.id.new_date);
		mNewContent = (TextView) findViewById(R.id.new_content);
		mNewPic = (URLImageView) findViewById(R.id.new_pic);
		mNewListView = (ListView) findViewById(R.id.message_list);
		// The adapter's OnLastListener is forwarded to doQueryNext, which loads another page only
		// while hasNextPage is true.
		mNewsAdapter = new NewsAdapter(this, mDatas, new CommonBaseAdapter.OnLastListener() {
			@Override
			public void doQueryNext() {
				NewsActivity.this.doQueryNext();
			}
		});
		mNewListView.setAdapter(mNewsAdapter);

		mNewListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Fills the detail views from the clicked item, loads its thumbnail, then switches
				// to the detail page.
				News news = mDatas.get(position);
				mNewTitle.setText(news.getTitle());
				mNewDate.setText(news.getAddOn());
				mNewContent.setText(news.getContent());
				// The pattern's group captures the text after the last slash that follows "/oss/".
				// On success the bitmap is saved under mNewPic.SAVE_FILE_NAME when that name is
				// non-empty.
				mNewPic.loadURLPic(news.getThumb(), ".*?/oss/.*/(.*)", ImageView.ScaleType.FIT_CENTER, new URLImageView.ILoadFinish() {
					@Override
					public void error() {
					}

					@Override
					public void success(Bitmap b) {
						if (!TextUtils.isEmpty(mNewPic.SAVE_FILE_NAME)) {
							BitmapHelper.onSave(SysApp.context, b, mNewPic.SAVE_FILE_NAME);
						}
					}
				});
				change.executeChange(1);
			}
		});
		mNewListFrame = (PtrClassicFrameLayout) findViewById(R.id.main);
		mNewListFrame.setLastUpdateTimeRelateObject(this);
		mNewListFrame.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A refresh restarts paging, and onManageListener clears the old items because
				// page is back at 1.
				page = 1;
				hasNextPage = true;
				doQueryNext();
			}
		});
		doQueryNext();
	}

	@Override
	public void doQueryNext() {
		if (hasNextPage) {
			showProgressDialog(getString(R.string.t1_info_obtaining), true);
			adsAndNewsManage.setmCallBack(this);
			// page is one-based here while the manager is passed page - 1, so the first request
			// asks for 0.
			adsAndNewsManage.getNewInfo(page - 1);
		} else {
			// With no more pages, the notice appears only when the adapter reports loading
			// complete and at least two batches have loaded. refreshComplete still stops any
			// pull-to-refresh animation.
			if (mNewsAdapter.isLoadComplete() && page > 2) {
				Tt.show(this, getString(R.string.t1_fitting_no_next_page));
			}
			mNewListFrame.refreshComplete();
		}
	}

	@Override
	public void onManageListener(int resultCond, int eventCode, Object r) {
		dismissProgressDialog();
		mNewListFrame.refreshComplete();
		// -4 is treated as a network failure and leaves the list and paging state unchanged.
		if (resultCond == -4) {
			Tt.show(this, getString(ComBase.NET_FAIL_REMIND_RES));
		} else {
			switch (eventCode) {
				case 2:
					if (page == 1) {
						mDatas.clear();
					}
					ArrayList<News> newsArrayList = (ArrayList<News>) r;
					if (newsArrayList != null && newsArrayList.size() != 0) {
						mDatas.addAll(newsArrayList);
						mNewsAdapter.notifyDataSetChanged();
						page++;
						// A batch of 10 or more means more may follow: 10 items moves page from 1
						// to 2 and keeps hasNextPage true, while 7 items sets it false. An empty
						// or null batch also ends paging without advancing page.
						hasNextPage = newsArrayList.size() < 10 ? false : true;
					} else {
						hasNextPage = false;
					}
					break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			if (currentLayoutPosition != 0) {
				change.executeChange(0);
			} else {
				finish();
			}
			// The Back key is always consumed here and behaves like the on-screen back button.
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops this activity as the manager's callback, which doQueryNext registers on each
		// request.
		AdsAndNewsManage.getInstance().setmCallBack(null);
	}
}
