/*
 * Lists FriendData entries in a horizontal layout, each with a checkbox and a label. The label is
 * the username, followed by the full name in parentheses when one is present. Selection lives on
 * the FriendData items: the checkbox click and changeSelect both flip isSelect. getAllData returns
 * the same list, so callers can read the selections from it. The update methods change the list
 * given to the constructor in place instead of replacing it.
 */
package com.dradavex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.data.FriendData;

import java.util.List;

public class SharingFriendManifestAdapter extends BaseAdapter {

	private List<FriendData> mFriends;
	private Context mContext;

	public SharingFriendManifestAdapter(Context context,
			List<FriendData> mapList) {
		super();
		this.mFriends = mapList;
		this.mContext = context;
	}

	/**
	 * Appends to the shared list, so the constructor's list must accept add, clear and remove.
	 */
	public void updateAddData(FriendData object) {
		mFriends.add(object);
		notifyDataSetChanged();
	}

	public void updateAllData(List<FriendData> friendDataList) {
		// Clears and refills in place, so the list reference held by callers stays the same. If
		// friendDataList is this same list, clear empties it first and the result is empty.
		mFriends.clear();
		mFriends.addAll(friendDataList);
		notifyDataSetChanged();
	}

	/**
	 * Removes nothing when the list is empty, but still triggers a redraw.
	 */
	public void updateDelLast() {
		if (mFriends.size() != 0) {
			mFriends.remove(mFriends.size() - 1);
		}
		notifyDataSetChanged();
	}

	/**
	 * Flips one item's selection, for example false to true, then redraws so the checkbox follows.
	 */
	public void changeSelect(int postion) {
		boolean isSelect = mFriends.get(postion).isSelect();
		if (!isSelect) {
			isSelect = true;
		} else {
			isSelect = false;
		}
		mFriends.get(postion).setSelect(isSelect);
		notifyDataSetChanged();
	}

	public List<FriendData> getAllData() {
		return mFriends;
	}

	@Override
	public int getCount() {
		return mFriends.size();
	}

	@Override
	public FriendData getItem(int position) {
		return mFriends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		InfoHolder holder = new InfoHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(this.mContext).inflate(
					R.layout.my_sharing_addfriend_item_horizontal, null);

			holder.iv = (ImageView) convertView
					.findViewById(R.id.FriendManifest_ivImage);
			holder.tv = (TextView) convertView
					.findViewById(R.id.FriendManifest_tvText);
			holder.select = (CheckBox) convertView
					.findViewById(R.id.FriendManifest_selectCBox);
			convertView.setTag(holder);
		} else {
			holder = (InfoHolder) convertView.getTag();
		}
		// rebound on every call so a recycled row toggles its current item
		holder.select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike changeSelect, this does not call notifyDataSetChanged, since the CheckBox
				// already shows its new checked state after the click.
				boolean isSelect = mFriends.get(position).isSelect();
				if (!isSelect) {
					isSelect = true;
				} else {
					isSelect = false;
				}
				mFriends.get(position).setSelect(isSelect);
			}
		});

		holder.select.setChecked(mFriends.get(position).isSelect());
		String showDisplay;
		// For example, username "u1" with full name "Full" shows "u1(Full)"; with no full name it
		// shows just "u1".
		if (TextUtils.isEmpty(mFriends.get(position).getToFullname())) {
			showDisplay = mFriends.get(position).getToUsername();
		} else {
			showDisplay = mFriends.get(position).getToUsername() + "("
					+ mFriends.get(position).getToFullname() + ")";
		}

		holder.tv.setText(showDisplay);
		return convertView;
	}

	private class InfoHolder {
		private ImageView iv;
		private TextView tv;
		private CheckBox select;
	}

}
