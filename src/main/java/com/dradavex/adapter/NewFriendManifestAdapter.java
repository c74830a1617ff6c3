/*
 * Shows new-friend entries in two layouts. Type 1 rows show a waiting label and the target's full
 * name, or the username when there is none; type 2 rows show the username with the request text
 * and a pass button. Pass-button taps go through MyItemOnClickListener to the OnItemEventListener,
 * if one is set. updateAddData, updateData and updateDelLast change the constructor's list in
 * place, and each then notifies the list view.
 */
package com.dradavex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.data.FriendData;

import java.util.List;

/**
 * 
 * @类描述：新朋友Adapter对象
 *
 */
public class NewFriendManifestAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<FriendData> mFriends;
	

	/**
	 * @param context
	 * @param mapList 新朋友数据
	 */
	public NewFriendManifestAdapter(Context context, List<FriendData> mapList) {
		// The list is kept by reference and changed in place by the update methods, so it must be
		// modifiable and non-null, as getCount uses it without a check.
		this.mFriends = mapList;
		this.mContext = context;
	}
	/**
	 * 进行添加数据时，刷新界面方法
	 * @param friend
	 */
	public void updateAddData(FriendData friend) {
		this.mFriends.add(friend);
		notifyDataSetChanged();
	}
	/**
	 * 替换全部数据时，刷新界面方法
	 * @param friends
	 */
	public void updateData(List<FriendData> friends) {
		// Clears the list and invalidates the view, waits 200 ms on the calling thread, then adds
		// the new entries and notifies again. Passing the adapter's own list leaves it empty,
		// because clear runs before addAll.
		this.mFriends.clear();
		notifyDataSetInvalidated();
		// An interrupt during the wait only prints the stack trace, and the refill still goes
		// ahead.
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		this.mFriends.addAll(friends);
		notifyDataSetChanged();
	}
	/**
	 * 删除最后一项数据，并进行刷新
	 */
	public void updateDelLast() {
		// Only the removal depends on this check. notifyDataSetChanged runs even when the list is
		// already empty.
		if(mFriends.size()!=0)
		this.mFriends.remove(mFriends.size()-1);
		notifyDataSetChanged();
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
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		InfoHolder holder = new InfoHolder();
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.new_friend_item, null);
			holder.tv = (TextView) view.findViewById(R.id.newFriendItem_contentText);
			holder.tvPassValidate = (TextView) view.findViewById(R.id.newFriendItem_passValidateBt);
			holder.tvWaitValidate = (TextView) view.findViewById(R.id.newFriendItem_waitValidateText);
			view.setTag(holder);
		} else {
			holder = (InfoHolder) view.getTag();
		}
		// A new listener carrying this bind's position replaces any set when a reused view was
		// bound before.
		holder.tvPassValidate.setOnClickListener(new MyItemOnClickListener(position));
		String content="";
		// Rows of any type other than 1 or 2 keep their text and visibility from the earlier bind.
		switch (mFriends.get(position).getType()) {
		case 1:
			holder.tvWaitValidate.setVisibility(View.VISIBLE);
			holder.tvPassValidate.setVisibility(View.INVISIBLE);
			// Example: a null or empty full name with username "bob" shows "bob".
			content=mFriends.get(position).getToFullname();
			if(TextUtils.isEmpty(content)){
				content=mFriends.get(position).getToUsername();
			}
			holder.tv.setText(content);
			break;
		case 2:
			holder.tvWaitValidate.setVisibility(View.INVISIBLE);
			holder.tvPassValidate.setVisibility(View.VISIBLE);
			StringBuffer buffer=new StringBuffer();
			String temp=mFriends.get(position).getToUsername();
			// Username and content are joined by "\n\r". Example: "bob" and "hi" give "bob\n\rhi".
			// A null username is appended as the text "null".
			content=buffer.append(temp)+"\n\r"+mFriends.get(position).getContent();
			holder.tv.setText(content);
			break;
		}
		return view;
	}
	/**
	 * Function:监听getView的每个按钮的点击
	 */
	private class MyItemOnClickListener implements View.OnClickListener {
		private int mPosition;

		public MyItemOnClickListener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			// With no listener set, the tap is ignored.
			if (itemEventListener != null)
				itemEventListener.onItemEvent(mPosition);
		}
	}

	/**
	 * Function:自己定义的监听接口，用于getView中的按钮点击事件的传递
	 */
	public interface OnItemEventListener {
		/**
		 * position is the row index captured when the button was bound.
		 */
		void onItemEvent(int position);
	}

	/**
	 * Function:监听接口
	 */
	private OnItemEventListener itemEventListener;

	/**
	 * Function:设置自己定义的监听接口
	 * @param listener 自己定义的监听接口对象
	 */
	public void setItemEventListener(OnItemEventListener listener) {
		this.itemEventListener = listener;
	}
	
	/**
	 * 
	 * @类描述：存储视图对象容器
	 *
	 */
	private class InfoHolder {
		private ImageView iv;
		private TextView tv,tvPassValidate,tvWaitValidate;
	}
}
