/*
 * Lists the friends to share with, and the last entry always looks like an add button, whatever it
 * holds. That row gets the add icon and orange text; the others get the default user icon and
 * black text. Each label comes from the "Name" key of the entry's map.
 */
package com.dradavex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradavex.R;

import java.util.HashMap;
import java.util.List;

/**
 * 
 * @类描述：添加好友listView对象
 *
 */
public class ShaingFriendListAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<HashMap<String,String>> mFriends;
	
	/**
	 * @param context
	 * @param mapList 好友数据，最后一项显示为添加按钮
	 */
	public ShaingFriendListAdapter(Context context, List<HashMap<String,String>> mapList) {
		// The list is kept by reference and must be non-null. Its last map is shown as the add
		// button, so its "Name" value becomes that button's label.
		this.mFriends = mapList;
		this.mContext = context;
	}
	
	@Override
	public int getCount() {
		return mFriends.size();
	}
	
	@Override
	public HashMap<String,String> getItem(int position) {
		return mFriends.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		InfoHolder holder = new InfoHolder();
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.my_sharing_addfriend_item, null);
			holder.iv = (ImageView) view.findViewById(R.id.mySharingAddFriendItem_iv);
			holder.tv = (TextView) view.findViewById(R.id.mySharingAddFriendItem_tv);
			view.setTag(holder);
		} else {
			holder = (InfoHolder) view.getTag();
		}
		// Example: with three maps, rows 0 and 1 are friends and row 2 is the add button. Both
		// branches set the icon and colour, so a reused row never keeps the other style.
		if(position==getCount()-1){
			holder.iv.setImageResource(R.mipmap.add);
			holder.tv.setTextColor(Color.parseColor("#EB5115"));
		}else{
			holder.iv.setImageResource(R.mipmap.user_default);
			holder.tv.setTextColor(Color.parseColor("#ff000000"));
		}
		holder.tv.setText(mFriends.get(position).get("Name"));
		return view;
	}
	
	/**
	 * 
	 * @类描述：存储视图对象容器
	 *
	 */
	private class InfoHolder {
		/**
		 * Caches the icon and label views in the row's tag, so findViewById runs only when a row
		 * is inflated.
		 */
		private ImageView iv;
		private TextView tv;
	}
}
