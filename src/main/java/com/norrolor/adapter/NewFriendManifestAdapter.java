/*
 * Backs a friend request list where each row either waits for the other side's approval or offers
 * a button to approve. The adapter edits the list it was given in place through updateAddData,
 * updateData and updateDelLast, and each of them redraws. Taps on the approve button go to the
 * OnItemEventListener set by setItemEventListener, together with the row position and the text
 * built while the row was bound.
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

/**
 * <p>Description:通知列表适配器</p>
 */
public class NewFriendManifestAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * This is the caller's own list, not a copy, and the update methods change it directly.
     */
    private List<FriendData> mFriends;
    private OnItemEventListener itemEventListener;

    public NewFriendManifestAdapter(Context context, List<FriendData> mapList) {
        mFriends = mapList;
        mContext = context;
    }

    //添加数据
    public void updateAddData(FriendData object) {
        mFriends.add(object);
        notifyDataSetChanged();
    }

    //修改数据
    public void updateData(List<FriendData> object) {
        mFriends.clear();
        // Invalidating after the clear and notifying a change after the refill makes the list
        // redraw from scratch with the new items.
        this.notifyDataSetInvalidated();
        mFriends.addAll(object);
        this.notifyDataSetChanged();
    }

    //删除最后一个数据
    public void updateDelLast() {
        // On an empty list nothing is removed, but observers are still notified.
        if (mFriends.size() != 0) {
            mFriends.remove(mFriends.size() - 1);
        }
        this.notifyDataSetChanged();

    }

    // 获取列表长度
    @Override
    public int getCount() {
        return mFriends.size();
    }

    // 获取数据项
    @Override
    public FriendData getItem(int position) {
        return mFriends.get(position);
    }

    // 获取数据项的ID
    @Override
    public long getItemId(int position) {
        return position;
    }


    // 创建每列数据的内容
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        InfoHolder holder = new InfoHolder();
        // Stays empty for any type other than 1 or 2, so such rows report an empty string on
        // click.
        String content = "";
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.new_friend_item, null);
            holder.tv = (TextView) view.findViewById(R.id.newFriendItem_contentText);
            holder.tvPassValidate = (TextView) view.findViewById(R.id.newFriendItem_passValidateBt);
            holder.tvWaitValidate = (TextView) view.findViewById(R.id.newFriendItem_waitValidateText);

            // Captures the position at inflation time only. It is always replaced with the
            // bound position.
            holder.tvPassValidate.setOnClickListener(new MyItemOnClickListener(position, content));

            view.setTag(holder);
        } else {
            holder = (InfoHolder) view.getTag();
        }
        // Types other than 1 and 2 leave the text and button visibility as the recycled view had
        // them.
        switch (mFriends.get(position).getType()) {
            // 1 等待验证
            case 1:
                holder.tvWaitValidate.setVisibility(View.VISIBLE);
                holder.tvPassValidate.setVisibility(View.INVISIBLE);
                // The full name is preferred, and an empty one falls back to the user name.
                content = mFriends.get(position).getToFullname();
                if (TextUtils.isEmpty(content)) {
                    content = mFriends.get(position).getToUsername();
                }
                holder.tv.setText(content);
                break;
            //  2 需要通过
            case 2:
                holder.tvWaitValidate.setVisibility(View.INVISIBLE);
                holder.tvPassValidate.setVisibility(View.VISIBLE);
                // The click text joins the user name and the message with \n\r, while the row
                // itself shows only the user name.
                content = mFriends.get(position).getToUsername() + "\n\r" + mFriends.get(position).getContent();

                holder.tv.setText(mFriends.get(position).getToUsername());
                break;

        }
        // Set again on every bind, so a recycled button reports this row's position and text.
        holder.tvPassValidate.setOnClickListener(new MyItemOnClickListener(position, content));
        return view;
    }

    public void setItemEventListener(OnItemEventListener itemEventListener) {
        this.itemEventListener = itemEventListener;
    }

    /**
     * Receives the tapped row position and the text built for it in getView.
     */
    public interface OnItemEventListener {
        void onItemEvent(int postion, String username);
    }


    private class InfoHolder {
        private ImageView iv;
        private TextView tv;
        private TextView tvWaitValidate;
        private TextView tvPassValidate;
    }

    private class MyItemOnClickListener implements View.OnClickListener {

        private int mPosition;
        private String content;

        public MyItemOnClickListener(int postion, String content) {
            this.mPosition = postion;
            this.content = content;
        }

        @Override
        public void onClick(View v) {
            // With no listener set, taps are ignored.
            if (itemEventListener != null) {
                itemEventListener.onItemEvent(mPosition, this.content);

            }
        }
    }
}
