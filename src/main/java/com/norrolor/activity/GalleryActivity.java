/*
 * Shows files gathered by a GalleryTool, grouped into lists, and lets the user select and delete
 * them. At start the tool's database is refreshed. When it reports back through galleryListener,
 * the groups from scan() replace the adapter's data. The edit button toggles the adapter's
 * selection mode. The delete button asks for confirmation and then runs the adapter's delete. When
 * deleteFinish fires, the database is refreshed again and the screen returns to browse mode, where
 * the delete button shows the free storage.
 */
package com.norrolor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prirodex.commbase.ComBase;
import com.norrolor.R;
import com.norrolor.adapter.GalleryAdapter;
import com.norrolor.gallery.GalleryInfo;
import com.norrolor.gallery.GalleryTool;
import com.norrolor.gallery.OnGalleryListener;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.widget.SysApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends MyBaseActivity
{
	public GalleryActivity()
	{
		layoutResID = R.layout.activity_gallery;
		onCreateFlag = true;
	}

	private TextView		mEditTextView;
	/**
	 * Serves two roles: the delete button in selection mode and the free-space label otherwise.
	 */
	private TextView		mDeleteTextView;
	private ListView		mGalleryList;
	private GalleryAdapter	mGalleryAdapter;
	/**
	 * This same list object is handed to the adapter, so it is changed in place and never
	 * reassigned.
	 */
	private List<List<GalleryInfo>> datas;
	private GalleryTool galleryTool;
	private View.OnClickListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// initListView calls refreshDB on galleryTool, so the tool is created before initActivity.
		galleryTool = new GalleryTool(SysApp.context);
		super.initActivity();
	}

	@Override
	public void initButton() {

		// Kept in a field so changeSelect can re-attach it to the delete button once something is
		// selected; the two buttons are told apart by reference.
		listener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {

				if (v == mEditTextView) {
					onclick_edit();
				}
				else if (v == mDeleteTextView) {
					onclick_delete();
				}
			}

		};

		mEditTextView.setOnClickListener(listener);
		mDeleteTextView.setOnClickListener(listener);
	}

	@Override
	public void initView() {

		mEditTextView = (TextView) findViewById(R.id.edit);
		mDeleteTextView = (TextView) findViewById(R.id.delete);

		String free = getString(R.string.gallery_free, ComBase.getSDcardFreeSpace());
		mDeleteTextView.setText(free);
	}

	@Override
	public void initListView() {

		mGalleryList = (ListView) findViewById(R.id.gallery_image);
		datas = new ArrayList<>();
		// galleryListener is a field initializer, which runs before the constructor body, so it is
		// already non-null here.
		mGalleryAdapter = new GalleryAdapter(this, datas, galleryListener);
		mGalleryList.setAdapter(mGalleryAdapter);
		// 扫描完成后执行事件
		galleryTool.refreshDB(galleryListener);

		// Dismissed in refreshDbFinish once the first scan result arrives.
		showProgressDialog(getString(R.string.Sys_loading), true);
	}

	/**
	 * 编辑按钮事件
	 */
	public void onclick_edit() {

		// Entering selection mode passes a count of 0, so the delete button starts grey and
		// without a listener.
		galleryListener.changeSelect(!mGalleryAdapter.isCanSelect(), 0);
	}

	/**
	 * 删除按钮事件
	 */
	public void onclick_delete() {

		// Outside selection mode the delete view only shows free space, so clicks on it do
		// nothing.
		if (mGalleryAdapter.isCanSelect()) {
			checkDelete();
		}
	}

	/**
	 * 检测是否有即将删除的文件
	 */
	private void checkDelete() {

		// Search stops at the first selected item. For groups [[a],[b*],[c]] the scan ends at b
		// and never visits c.
		boolean flag = false;
		for (List<GalleryInfo> info : datas) {
			if (flag) {
				break;
			}
			for (GalleryInfo g : info) {
				if (g.isSelect) {
					flag = true;
					break;
				}
			}
		}

		// Deletion runs only after the user confirms. While it runs, a progress dialog shows the
		// deleting message.
		if (flag) {
			showConfirmMessage(R.string.t1_delete_remind, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showProgressDialog(getString(R.string.Sys_deleting), false);
					com.ralsanix.ComBase.runInThead(new Runnable()
					{
						@Override
						public void run() {
							mGalleryAdapter.doDelete();
						}
					});
				}
			});
		}
		else {
			// With nothing selected there is no dialog; the screen goes straight to the
			// post-delete path, which refreshes and leaves selection mode.
			galleryListener.deleteFinish();
		}
	}

	private OnGalleryListener	galleryListener	= new OnGalleryListener()
												{

													@Override
													public void show(GalleryInfo galleryInfo) {

														File file = new File(galleryInfo.getFilePath());

														// Opens the file with an external viewer, which gets a
														// content URI and read access; if none can handle
														// it, a warning is shown.
														Uri mUri = FileProvider.getUriForFile(GalleryActivity.this, "com.norrolor.fileprovider", file);
														Intent intent = new Intent(Intent.ACTION_VIEW);
														// The MIME type comes from galleryInfo, so the
														// external viewer is picked by type rather than by
														// file extension.
														intent.setDataAndType(mUri, galleryInfo.getType());
														intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
														try {
															startActivity(intent);
														}
														catch (Exception e) {
															showWarningMessage(R.string.file_fail);
														}
													}

													@Override
													public void changeSelect(boolean canSelect, int selectCount) {

														// Delete is enabled only when selectCount is
														// non-zero. For example, (true, 0) leaves it grey
														// with no listener, and (true, 2) makes it
														// warning-coloured and clickable. The false branch
														// never touches the listener; onclick_delete's
														// isCanSelect check keeps it inert.
														mGalleryAdapter.setCanSelect(canSelect);

														if (canSelect) {
															mEditTextView.setText(R.string.Sys_Cancel);
															mDeleteTextView.setText(R.string.Sys_delete);

															if (selectCount != 0) {
																mDeleteTextView.setTextColor(getResources().getColor(R.color.warning));
																mDeleteTextView.setOnClickListener(listener);
															}
															else {
																mDeleteTextView.setTextColor(getResources().getColor(R.color.main_disable));
																mDeleteTextView.setOnClickListener(null);
															}
														}
														else {											 // 不能選擇
																										 // 編輯按鈕狀態
															mEditTextView.setText(R.string.sys_edit);

															String free = getString(R.string.gallery_free, ComBase.getSDcardFreeSpace());

															mDeleteTextView.setTextColor(getResources().getColor(R.color.main_disable));
															mDeleteTextView.setText(free);
														}
														/** 執行刷新ListView內容的動作 */
														mGalleryAdapter.notifyDataSetChanged();
													}

													@Override
													public void refreshDbFinish() {

														run(new MyRun()
														{
															@Override
															public void run() {
																dismissProgressDialog();
																// Cleared and refilled in place so the adapter,
																// which holds this same list, sees the new groups on
																// notifyDataSetChanged.
																datas.clear();
																datas.addAll(galleryTool.scan());
																mGalleryAdapter.notifyDataSetChanged();
															}
														});
													}

													@Override
													public void deleteFinish() {

														run(new MyRun()
														{
															@Override
															public void run() {

																// A fresh refresh is started so the list is rebuilt
																// without the deleted files. Its refreshDbFinish
																// then replaces datas again.
																galleryTool.refreshDB(galleryListener);
																changeSelect(false, 0);
																dismissProgressDialog();
															}
														});
													}

												};

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// The tool is cleared after the base class has torn down the activity.
		galleryTool.clearAll();
	}
}
