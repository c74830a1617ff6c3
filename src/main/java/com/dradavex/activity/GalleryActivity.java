/*
 * Alarm-playback gallery that lists saved snapshots and videos in groups, lets the user enter a
 * select mode and delete the checked items. The shared list of groups is passed to the adapter,
 * and the listener's callbacks drive refresh, delete and viewing. Loading runs as refreshDB then
 * refreshDbFinish, which rescans into that list. Deletion runs as confirm, then adapter doDelete
 * on a worker thread, then deleteFinish, which refreshes and leaves select mode. A progress dialog
 * opened before each step is dismissed in these callbacks.
 */
package com.dradavex.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prirodex.commbase.ComBase;
import com.dradavex.R;
import com.dradavex.adapter.GalleryAdapter;
import com.dradavex.gallery.GalleryInfo;
import com.dradavex.gallery.GalleryTool;
import com.dradavex.gallery.OnGalleryListener;
import com.dradavex.myClass.MyBaseActivity;
import com.dradavex.widget.SysApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 报警回看. 保存抓拍图片或视频
 */
public class GalleryActivity extends MyBaseActivity 
{
	private TextView mEditTextView;
	private TextView mDeleteTextView;

	private ListView mGalleryList; // 主界面列表
	private GalleryAdapter mGalleryAdapter;

	/**
	 * Each inner list is one group of gallery entries; the adapter is built on this same list
	 * object.
	 */
	private List<List<GalleryInfo>> datas;
	private GalleryTool galleryTool;
	private View.OnClickListener listener;

	/**
	 * Callbacks shared by the adapter, the gallery tool and this activity; they keep the edit and
	 * delete labels in step with select mode.
	 */
	private OnGalleryListener galleryListener = new OnGalleryListener() 
	{
		@Override
		public void changeSelect(boolean canSelect, int selectCount) 
		{
			mGalleryAdapter.setCanSelect(canSelect);
			if (canSelect) 
			{
				mEditTextView.setText(R.string.Sys_Cancel);
				mDeleteTextView.setText(R.string.Sys_delete);
				// With at least one item checked, the delete label turns to the warning colour and
				// becomes clickable; with zero it is greyed and its listener removed.
				if (selectCount != 0) 
				{
					mDeleteTextView.setTextColor(getResources().getColor(R.color.warning));
					mDeleteTextView.setOnClickListener(listener);
				} 
				else 
				{
					mDeleteTextView.setTextColor(getResources().getColor(R.color.main_disable));
					mDeleteTextView.setOnClickListener(null);
				}
			} 
			else 
			{
				mEditTextView.setText(R.string.sys_edit);
				// Leaving select mode swaps the delete label back to the free-space text, as
				// initView shows it.
				String free = getString(R.string.gallery_free, ComBase.getSDcardFreeSpace());
				mDeleteTextView.setTextColor(getResources().getColor(R.color.main_disable));
				mDeleteTextView.setText(free);
			}
			mGalleryAdapter.notifyDataSetChanged();
		}

		@Override
		public void show(GalleryInfo galleryInfo) 
		{
			File file = new File(galleryInfo.getFilePath());
			// Wraps the file in a content URI and grants read permission so an outside viewer can
			// open it by its MIME type.
			Uri mUri = FileProvider.getUriForFile(GalleryActivity.this, "com.norrolor.fileprovider", file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(mUri, galleryInfo.getType());
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(intent);
		}

		@Override
		public void deleteFinish() {
			run(new MyRun() {
				@Override
				public void run() {
					// Rescans after deletion, then resets the labels with zero selected;
					// refreshDbFinish later reloads the list.
					galleryTool.refreshDB(galleryListener);
					changeSelect(false, 0);
					dismissProgressDialog();
				}
			});
		}

		@Override
		public void refreshDbFinish() {
			run(new MyRun() {
				@Override
				public void run() {
					dismissProgressDialog();
					// Clears and refills the list in place, so the adapter's reference stays
					// valid, then notifies it.
					datas.clear();
					datas.addAll(galleryTool.scan());
					mGalleryAdapter.notifyDataSetChanged();
				}
			});
		}
	};

	public GalleryActivity() {
		layoutResID = R.layout.activity_gallery;
		// Sets fields declared by MyBaseActivity.
		onCreateFlag = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// galleryTool is assigned before initActivity; initListView and the callbacks dereference
		// it.
		galleryTool = new GalleryTool(SysApp.context);
		super.initActivity();
	}

	@Override
	public void initView() 
	{
		mEditTextView = (TextView) findViewById(R.id.edit);
		mDeleteTextView = (TextView) findViewById(R.id.delete);
		String free = getString(R.string.gallery_free, ComBase.getSDcardFreeSpace());
		mDeleteTextView.setText(free);
	}

	@Override
	public void initButton() 
	{
		listener = new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (v == mEditTextView) 
				{
					onclick_edit();
				} 
				else if (v == mDeleteTextView) 
				{
					onclick_delete();
				}
			}
		};
		mEditTextView.setOnClickListener(listener);
		mDeleteTextView.setOnClickListener(listener);
	}

	@Override
	public void initListView() 
	{
		mGalleryList = (ListView) findViewById(R.id.gallery_image);
		datas = new ArrayList<List<GalleryInfo>>();
		mGalleryAdapter = new GalleryAdapter(this, datas, galleryListener);
		mGalleryList.setAdapter(mGalleryAdapter);
		galleryTool.refreshDB(galleryListener);
		// The loading dialog is dismissed in refreshDbFinish once refreshDB reports back.
		showProgressDialog(getString(R.string.Sys_loading), true);
	}

	public void onclick_edit() 
	{
		// Toggles select mode; the count starts at zero, so delete starts disabled.
		galleryListener.changeSelect(!mGalleryAdapter.isCanSelect(), 0);
	}

	public void onclick_delete() {
		// Outside select mode a tap on the delete label does nothing.
		if (mGalleryAdapter.isCanSelect()) 
		{
			boolean showWarning = false;
			// Stops at the first checked entry; the outer check ends the scan once one is found.
			for (List<GalleryInfo> info : datas) 
			{
				if (showWarning) 
				{
					break;
				}
				for (GalleryInfo g : info) 
				{
					if (g.isSelect) 
					{
						showWarning = true;
						break;
					}
				}
			}
			if (showWarning) 
			{
				showConfirmMessage(R.string.t1_delete_remind, 
						new DialogInterface.OnClickListener[] 
					{
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showProgressDialog(getString(R.string.Sys_deleting), false);
								// Deletion runs off the main thread while a non-cancellable
								// progress dialog stays up.
								com.ralsanix.ComBase.runInThead(new Runnable() 
								{
									@Override
									public void run() 
									{
										mGalleryAdapter.doDelete();
									}
								});
							}
						} });
			} 
			else 
			{
				// With nothing checked, skips the prompt and goes straight to the refresh and exit
				// path.
				galleryListener.deleteFinish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets the gallery tool release its resources when the screen is destroyed.
		galleryTool.clearAll();
	}
}
