/*
 * Displays friends held as string maps. The label comes from the "username" key, and an optional
 * numeric "state" key gives a status text. Every row except the last has a delete button that
 * removes its map from the caller's list and redraws. The last row is always drawn with an add
 * icon and no delete button, so the final entry serves as the add slot whatever it holds.
 */
package com.dradavex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradavex.R;

import java.util.HashMap;
import java.util.List;

public class SharingFriendAddListAdapter extends BaseAdapter {

	private List<HashMap<String, String>> mFriends;
	private Context mContext;

	public SharingFriendAddListAdapter(Context context,List<HashMap<String,String>> mapList) {
		super();
		this.mFriends = mapList;
		this.mContext = context;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		InfoHolder holder = new InfoHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(this.mContext).inflate(R.layout.my_sharing_addfriend_item, null);

			holder.iv = (ImageView) convertView.findViewById(R.id.mySharingAddFriendItem_iv);
			holder.tv = (TextView) convertView.findViewById(R.id.mySharingAddFriendItem_tv);
			holder.ivDel = (ImageView) convertView.findViewById(R.id.mySharingAddFriendItem_delBt);
			holder.state = (TextView) convertView.findViewById(R.id.mySharingAddFriendItem_state);
			convertView.setTag(holder);
		} else {
			holder = (InfoHolder) convertView.getTag();
		}
		holder.iv.setImageResource(R.drawable.btn_share_friend_ico);
		holder.ivDel.setVisibility(View.VISIBLE);
		// The listener captures this call's position. A removal shifts later entries down by one,
		// and notifyDataSetChanged rebinds the rows with fresh positions.
		holder.ivDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFriends.remove(position);
				notifyDataSetChanged();
			}
		});
		// state
		TextView state = holder.state;
		// The label starts hidden on every bind. INVISIBLE keeps its layout space, so rows with
		// and without a state line up.
		state.setVisibility(View.INVISIBLE);
		if (!TextUtils.isEmpty(mFriends.get(position).get("state"))) {
			String strState = "";
			// parseInt throws NumberFormatException for a non-numeric state. Codes other than 1 to
			// 3 leave the text empty but still make the label visible.
			int code = Integer.parseInt(mFriends.get(position).get("state"));
			// The disabled colour is the default; only code 2 overrides it with the main colour.
			state.setTextColor(mContext.getResources().getColor(R.color.main_disable));
			switch (code) {
			case 1:
				strState = mContext.getString(R.string.Al_NotAccept);
				break;
			case 2:
				strState = mContext.getString(R.string.Al_Accept);
				state.setTextColor(mContext.getResources().getColor(R.color.main_color));
				break;
			case 3:
				strState = mContext.getString(R.string.Al_Refuse);
				break;
			}
			state.setText(strState);
			state.setVisibility(View.VISIBLE);
		}
		
		
		holder.tv.setText(mFriends.get(position).get("username"));
		holder.tv.setSelected(true);
		// This check runs after the shared setup, so it overrides the friend icon and the visible
		// delete button set above. For example, with 3 maps, position 2 shows the add icon.
		if (position == getCount() - 1) {
			holder.iv.setImageResource(R.mipmap.add);
			holder.ivDel.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private class InfoHolder {
		private ImageView iv;
		private ImageView ivDel;
		private TextView tv;
		private TextView state;
	}

}
