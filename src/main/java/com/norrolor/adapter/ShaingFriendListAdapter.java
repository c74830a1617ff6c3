/*
 * Shows friends from maps keyed by "Name". The last entry, whatever it holds, is drawn as an add
 * item with the add icon and an accent colour.
 */
package com.norrolor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrolor.R;

import java.util.HashMap;
import java.util.List;

public class ShaingFriendListAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<HashMap<String, String>> mFriends;
	
	public ShaingFriendListAdapter(Context context, List<HashMap<String, String>> mapList){
		mFriends = mapList;
		mContext = context;
	}
	
	@Override
	public int getCount() {
		return mFriends.size();
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return mFriends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		InfoHolder holder = new InfoHolder();
		if(view==null){
			view = LayoutInflater.from(mContext).inflate(R.layout.my_sharing_addfriend_item, null);
			holder.iv = (ImageView)view.findViewById(R.id.mySharingAddFriendItem_iv);
			holder.tv = (TextView)view.findViewById(R.id.mySharingAddFriendItem_tv);
			view.setTag(holder);
		}else{
			holder = (InfoHolder)view.getTag();
		}
		
		// Both branches reset the icon and the colour, so a recycled view does not keep the add
		// styling.
		if(position==getCount()-1){ // 最后一个
			holder.iv.setImageResource(R.mipmap.add);
			holder.tv.setTextColor(Color.parseColor("#EB5115"));
		}else{
			holder.iv.setImageResource(R.mipmap.user_default);
			holder.tv.setTextColor(Color.parseColor("#ff000000"));
		}
		// The text comes from each map's "Name" entry, including for the add item.
		holder.tv.setText(mFriends.get(position).get("Name"));
		return view;
	}
	
	private class InfoHolder{
		private ImageView iv;
		private TextView tv;
	}

}
