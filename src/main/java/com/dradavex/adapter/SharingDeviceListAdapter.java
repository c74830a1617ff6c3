/*
 * Shows SingleDevice entries as rows with an icon chosen by type, the device name, and a check
 * mark that is visible only for selected devices. Selection is read from each item rather than
 * stored here, so any redraw through upData or notifyDataSetChanged reflects the items' current
 * isSelect values.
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
import com.dradavex.data.SingleDevice;

import java.util.List;

public class SharingDeviceListAdapter extends BaseAdapter {

	private List<SingleDevice> mDeviceList;
	private Context mContext;

	public SharingDeviceListAdapter(Context context,
			List<SingleDevice> deviceList) {
		super();
		this.mDeviceList = deviceList;
		this.mContext = context;
	}


	/**
	 * Replaces the list reference and triggers a redraw of every visible row.
	 */
	public void upData(List<SingleDevice> deviceList) {
		mDeviceList = deviceList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDeviceList.size();
	}

	@Override
	public SingleDevice getItem(int position) {
		return mDeviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InfoHolder holder = new InfoHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(this.mContext).inflate(
					R.layout.my_sharing_adddevice_item, null);
			holder.iv = (ImageView) convertView
					.findViewById(R.id.mySharingAddDeviceItem_iv);
			holder.ivCheck = (ImageView) convertView
					.findViewById(R.id.myShareAddDeviceItem_select);
			holder.tv = (TextView) convertView
					.findViewById(R.id.mySharingAddDeviceItem_tv);
			convertView.setTag(holder);
		} else {
			holder = (InfoHolder) convertView.getTag();
		}
		// Types 1 and 2 share an icon. A type not listed here leaves the ImageView unchanged,
		// which on a recycled row means the previous item's icon.
		switch (mDeviceList.get(position).getType()) {
		case 1:
		case 2:
			holder.iv.setImageResource(R.mipmap.t1_ico);
			break;
		case 3:
			holder.iv.setImageResource(R.mipmap.f1_ico);
			break;
		case 1001:
			holder.iv.setImageResource(R.mipmap.interconnected_c6);
			break;
		case 1002:
			holder.iv.setImageResource(R.mipmap.interconnected_c2c);
			break;
		}
		// Both branches set visibility, so a recycled row never keeps a check mark from another
		// device. GONE also removes the mark from the layout.
		if (mDeviceList.get(position).isSelect()) {
			holder.ivCheck.setVisibility(View.VISIBLE);
		} else {
			holder.ivCheck.setVisibility(View.GONE);
		}
		holder.tv.setText(mDeviceList.get(position).getName());
		return convertView;
	}

	private class InfoHolder {
		private ImageView iv;
		private ImageView ivCheck;
		private TextView tv;
	}

}
