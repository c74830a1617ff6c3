/*
 * Lists friends as text rows. The adapter works on the list passed to its constructor, so
 * updateAddData, updateData and updateDelLast change the caller's list too, and each ends with a
 * redraw.
 */
package com.norrolor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.data.FriendData;

import java.util.List;

public class FriendManifestAdapter extends BaseAdapter{
	
	private List<FriendData> mFriends;

	private Context mContext;
	public FriendManifestAdapter(Context context, List<FriendData> mapList){
		mFriends = mapList;
		mContext = context;
	}
	
	/**
	 * 更新 添加数据
	 */
	public void updateAddData(FriendData object) {
		mFriends.add(object);
		notifyDataSetChanged();//更新数据
	}
	
	/**
	 * 更新 初始化数据
	 */
	public void updateData(List<FriendData> object) {
		// Clears before copying, so passing the adapter's own list here would empty it and leave
		// nothing to add.
		mFriends.clear();
		mFriends.addAll(object);
		notifyDataSetChanged();//更新数据
	}
	
	/**
	 * 更新删除数据
	 */
	public void updateDelLast(){
		// On an empty list nothing is removed, but the view is still redrawn.
		if (mFriends.size()!=0) {
			mFriends.remove(mFriends.size()-1);
		}
		notifyDataSetChanged();//更新数据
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
	public View getView(int position, View view, ViewGroup parent) {
		InfoHolder holder=new InfoHolder();
		
		if(view==null){
			view=LayoutInflater.from(mContext).inflate(R.layout.friend_item, null);
			holder.tv=(TextView)view.findViewById(R.id.friendItem_tvText);
			view.setTag(holder);
		}else{
 			holder=(InfoHolder) view.getTag();
			
		}
		
		// Shows the username alone when the full name is null or empty, else the username with the
		// full name in parentheses; username abc with full name Xyz gives abc(Xyz).
		String showText = TextUtils.isEmpty(mFriends.get(position).getToFullname()) ? mFriends.get(position).getToUsername() : mFriends.get(position).getToUsername() + "(" + mFriends.get(position).getToFullname() + ")";
		holder.tv.setText(showText);
		return view;
	}
	
	private class InfoHolder{
		private ImageView iv;
		private TextView tv;
	}
}
