/*
 * Binds an ArrayList of SubDevice objects to device_activity_item rows, each showing the device's
 * title and state text. The list is held by reference and there is no update method, so changes to
 * it appear only after notifyDataSetChanged.
 */
package com.dradavex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradavex.R;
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
		// Returns Object, so callers must cast the result to SubDevice.
		return subDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The new holder is discarded when a recycled view supplies its tagged one.
		SubHolder holder = new SubHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.device_activity_item, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.subDevice_iv);
			holder.tv_title = (TextView) convertView.findViewById(R.id.subDevice_tv_tip);
			holder.tv_state = (TextView) convertView.findViewById(R.id.subDevice_tv_state);
			convertView.setTag(holder);
		} else {
			holder = (SubHolder) convertView.getTag();
		}
		holder.tv_title.setText(subDevices.get(position).getDeviceTitle());
		holder.tv_state.setText(subDevices.get(position).getDeviceState());
		return convertView;
	}

	/**
	 * Stored as the row's tag, so recycled rows skip findViewById.
	 */
	private class SubHolder {
		ImageView iv;
		TextView tv_title, tv_state;
	}
}
