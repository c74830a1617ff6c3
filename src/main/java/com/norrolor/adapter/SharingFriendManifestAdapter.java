/*
 * Lists FriendData rows, each with a CheckBox and a label. The list given to the constructor is
 * edited in place by updateAddData, updateAllData and updateDelLast, so the caller's list changes
 * with them, and getAllData returns that same object. Selection lives in each item's select flag:
 * changeSelect flips it and redraws, while a checkbox click flips it without redrawing. The label
 * is the username, or username(fullname) when a full name is set. For example, "u1" and "Full"
 * give "u1(Full)".
 */
package com.norrolor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.data.FriendData;

import java.util.List;

public class SharingFriendManifestAdapter extends BaseAdapter {

	private List<FriendData> mFriends;
	private Context mContext;
	
	public SharingFriendManifestAdapter(Context context, List<FriendData> mapList) {
		mFriends = mapList;
		mContext=context;
	}
	
	public void updateAddData(FriendData object) {
		mFriends.add(object);
		notifyDataSetChanged();
	}
	
	public void updateAllData(List<FriendData> friendDataList) {
		// Clears and refills the held list instead of replacing the reference, so anyone holding
		// it from getAllData sees the new contents.
		mFriends.clear();
		mFriends.addAll(friendDataList);
		notifyDataSetChanged();
	}
	
	public void updateDelLast() {
		// On an empty list nothing is removed, but the view is still told to redraw.
		if(mFriends.size()!=0){
			mFriends.remove(mFriends.size()-1);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Inverts the item's select flag, so calling it twice restores the original value.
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
	public View getView(final int position, View view, ViewGroup parent) {
		InfoHolder holder= new InfoHolder();
		if(view==null){
			view=LayoutInflater.from(mContext).inflate(R.layout.my_sharing_addfriend_item_horizontal, null);
			holder.iv=(ImageView) view.findViewById(R.id.FriendManifest_ivImage);
			holder.tv=(TextView) view.findViewById(R.id.FriendManifest_tvText);
			holder.select = (CheckBox) view.findViewById(R.id.FriendManifest_selectCBox);
			view.setTag(holder);
		}else{
			holder=(InfoHolder) view.getTag();
		}
		// Rebound on every call so a recycled row toggles its current item
		holder.select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the model flag is flipped here, because a CheckBox toggles its own checked
				// state on click.
				boolean isSelect = mFriends.get(position).isSelect();
				if (!isSelect) {
					isSelect = true;
				} else {
					isSelect = false;
				}
				mFriends.get(position).setSelect(isSelect);
			}
		});
		// setChecked does not fire the OnClickListener, so binding the row never flips the flag
		// itself.
		holder.select.setChecked(mFriends.get(position).isSelect());
		String s=TextUtils.isEmpty(mFriends.get(position).getToFullname())?
				mFriends.get(position).getToUsername():
					mFriends.get(position).getToUsername()+"("+mFriends.get(position).getToFullname()+")";
		holder.tv.setText(s);
		return view;
	}

	private class InfoHolder {
		private ImageView iv;
		private TextView tv;
		private CheckBox select;
	}
}
