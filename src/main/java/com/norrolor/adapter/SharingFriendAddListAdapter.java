/*
 * Lists friends held as string maps read by the keys "username" and "state", one row each. The
 * last row always shows the add icon with its delete button hidden, whatever its map holds. Every
 * other row gets a delete button that removes its map from the shared list and redraws. A
 * non-empty state is parsed as an integer: 3, 2 and 1 pick the refused, accepted and not-accepted
 * labels, with accepted drawn in the main colour.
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

import java.util.HashMap;
import java.util.List;

public class SharingFriendAddListAdapter extends BaseAdapter {

	private List<HashMap<String, String>> mFriends;
	private Context mContext;
	
	public SharingFriendAddListAdapter(Context context, List<HashMap<String, String>> mapList) {
		mFriends = mapList;
		mContext=context;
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
	public View getView(final int position, View view, ViewGroup parent) {
		InfoHolder holder= new InfoHolder();
		if(view==null){
			view=LayoutInflater.from(mContext).inflate(R.layout.my_sharing_addfriend_item, null);
			holder.iv=(ImageView) view.findViewById(R.id.mySharingAddFriendItem_iv);
			holder.tv=(TextView) view.findViewById(R.id.mySharingAddFriendItem_tv);
			holder.ivDel=(ImageView) view.findViewById(R.id.mySharingAddFriendItem_delBt);
			holder.state=(TextView) view.findViewById(R.id.mySharingAddFriendItem_state);
			view.setTag(holder);
		}else{
			holder=(InfoHolder) view.getTag();
		}
		// Defaults are reapplied on every call because the last-row override below changes the
		// icon and delete visibility of a view that may be recycled.
		holder.iv.setImageResource(R.drawable.btn_share_friend_ico);
		holder.ivDel.setVisibility(View.VISIBLE);
		holder.ivDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes by the position captured at bind time from the list passed in, so the
				// caller's list shrinks too.
				mFriends.remove(position);
				SharingFriendAddListAdapter.this.notifyDataSetChanged();
			}
		});
		// Hidden when the state key is missing or empty, and shown again below only when a state
		// is present.
		holder.state.setVisibility(View.INVISIBLE);
		if (!TextUtils.isEmpty(mFriends.get(position).get("state"))) {
			String stateString = "";
			// parseInt throws NumberFormatException on a non-numeric state.
			int state = Integer.parseInt(mFriends.get(position).get("state"));
			holder.state.setTextColor(mContext.getResources().getColor(R.color.main_disable));
			// Other values leave stateString empty while the cell is still made visible.
			switch (state) {
			case 3:
				stateString = mContext.getString(R.string.Al_Refuse);
				break;
			case 2:
				stateString =mContext.getString(R.string.Al_Accept);
				holder.state.setTextColor(mContext.getResources().getColor(R.color.main_color));
				break;
			case 1:
				stateString = mContext.getString(R.string.Al_NotAccept);
				break;
			}
			holder.state.setText(stateString);
			holder.state.setVisibility(View.VISIBLE);
		}
		holder.tv.setText(mFriends.get(position).get("username"));
		// Marks the text view selected, which a marquee ellipsize setting in the layout needs
		// before it scrolls.
		holder.tv.setSelected(true);
		// With three entries, position 2 is drawn as the add row.
		if(position==getCount()-1){
			holder.iv.setImageResource(R.mipmap.add);
			holder.ivDel.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	private class InfoHolder {
		private ImageView iv, ivDel;
		private TextView tv, state;
	}
}
