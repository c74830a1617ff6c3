/*
 * Adapter that lists FriendData entries as one line of text: the username, followed by the full
 * name in parentheses when one is set. It keeps the caller's list and changes it in place through
 * its three update methods, each of which refreshes the view.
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
import com.dradavex.data.FriendData;

import java.util.List;

public class FriendManifestAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Changed in place by add, clear and remove, so the caller's list must support them and sees
     * every change.
     */
    private List<FriendData> mFriends;

    public FriendManifestAdapter(Context context, List<FriendData> mapList) {
        this.mFriends = mapList;
        this.mContext = context;
    }

    public void updateAddData(FriendData object) {
        this.mFriends.add(object);
        notifyDataSetChanged();
    }

    public void updateData(List<FriendData> objects) {
        this.mFriends.clear();
        // Clears before copying, so passing the adapter's own list in as objects leaves it empty.
        this.mFriends.addAll(objects);
        notifyDataSetChanged();
    }

    public void updateDelLast() {
        // Removing from an empty list is skipped, but the view is still refreshed.
        if (mFriends.size() != 0) {
            mFriends.remove(mFriends.size() - 1);
        }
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

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        InfoHolder holder = new InfoHolder();
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.friend_item, null);
            holder.tv = (TextView) view.findViewById(R.id.friendItem_tvText);
            view.setTag(holder);
        } else {
            holder = (InfoHolder) view.getTag();
        }

        String s;
        // TextUtils.isEmpty treats null and "" alike; for example, username "user1" with full name
        // "Full" gives "user1(Full)", and with no full name just "user1".
        if (TextUtils.isEmpty(mFriends.get(position).getToFullname())) {
            s = mFriends.get(position).getToUsername();
        } else {
            s = mFriends.get(position).getToUsername() + "(" + mFriends.get(position).getToFullname() + ")";
        }

        holder.tv.setText(s);
        return view;
    }

    private class InfoHolder {
        private ImageView iv;
        private TextView tv;
    }
}
