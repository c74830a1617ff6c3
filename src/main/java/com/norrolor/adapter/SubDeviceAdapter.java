/*
 * Binds SubDevice entries to rows of device_activity_item, setting each row's title and state
 * text. The list is held by reference and never replaced here, so changes to it appear only after
 * notifyDataSetChanged.
 */
package com.norrolor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrolor.R;
import com.ralsanix.SubDevice;

import java.util.ArrayList;

public class SubDeviceAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<SubDevice> subDevices;

	public SubDeviceAdapter(Context context, ArrayList<SubDevice> subDevices) {
		this.context = context;
		this.subDevices = subDevices;
	}

	@Override
	public int getCount() {
		return subDevices.size();
	}

	@Override
	public Object getItem(int position) {
		return subDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Holder pattern: the three views are looked up only when a row is inflated, and recycled
		// views reuse the holder stored in their tag.
		SubHolder holder = new SubHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.device_activity_item, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.subDevice_iv);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.subDevice_tv_tip);
			holder.tv_state = (TextView) convertView
					.findViewById(R.id.subDevice_tv_state);
			convertView.setTag(holder);
		} else {
			holder = (SubHolder) convertView.getTag();
		}
		// Title and state are read fresh from the item on every bind, so a recycled row shows the
		// current item.
		holder.tv_title.setText(subDevices.get(position).getDeviceTitle());
		holder.tv_state.setText(subDevices.get(position).getDeviceState());
		return convertView;
	}

	private class SubHolder {
		private TextView tv_title, tv_state;
		private ImageView iv;
	}
}
