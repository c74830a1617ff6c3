/*
 * Shows SingleDevice entries for picking devices: each row gets an icon chosen by type, the device
 * name and a check mark. The check mark is visible only while that item's select flag is set.
 * Selection is kept on the items, not in the adapter, so a changed flag appears only after upData
 * or notifyDataSetChanged redraws the rows.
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
import com.norrolor.data.SingleDevice;

import java.util.List;

public class SharingDeviceListAdapter extends BaseAdapter {

	private List<SingleDevice> mDeviceList;
	private Context mContext;
	
	public SharingDeviceListAdapter(Context context, List<SingleDevice> deviceList) {
		mDeviceList = deviceList;
		mContext=context;
	}
	
	/**
	 * Replaces the list reference rather than copying it, then redraws.
	 */
	public void upData(List<SingleDevice> list) {
		mDeviceList=list;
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
	public View getView(int position, View view, ViewGroup parent) {
		// Holder pattern: views are looked up only on inflation, and recycled views reuse the
		// holder from their tag.
		InfoHolder holder = new InfoHolder();
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.my_sharing_adddevice_item, null);
			holder.iv = (ImageView) view.findViewById(R.id.mySharingAddDeviceItem_iv);
			holder.ivCheck = (ImageView) view.findViewById(R.id.myShareAddDeviceItem_select);
			holder.tv = (TextView) view.findViewById(R.id.mySharingAddDeviceItem_tv);
			view.setTag(holder);
		} else {
			holder = (InfoHolder) view.getTag();
		}
		// Types 1101 and 1102 share an icon. The default branch sets nothing, so unlisted types
		// leave the image view as it was.
		switch (mDeviceList.get(position).getType()) {
		case 1:
			holder.iv.setImageResource(R.mipmap.t1_ico);
			break;
		case 2:
			holder.iv.setImageResource(R.mipmap.device_peephole_brivaro_itemlogo);
			break;
		case 3:
			holder.iv.setImageResource(R.mipmap.f1_ico);
			break;
		case 4:
			holder.iv.setImageResource(R.mipmap.lht201_ico);
			break;
		case 1001:
			holder.iv.setImageResource(R.mipmap.interconnected_c6);
			break;
		case 1002:
			holder.iv.setImageResource(R.mipmap.interconnected_c2c);
			break;
		case 1101:
		case 1102:
			holder.iv.setImageResource(R.mipmap.foscam_fc1608v2_itemlogo);
			break;
		case 1103:
			holder.iv.setImageResource(R.mipmap.device_foscam_ptz_icon);
			break;
		case 1104:
			holder.iv.setImageResource(R.mipmap.device_foscam_ptz_2607_icon);
			break;
		default:
			break;
		}
		// Both branches set visibility so a recycled row never keeps the previous item's check
		// mark.
		if (mDeviceList.get(position).isSelect()) {
			holder.ivCheck.setVisibility(View.VISIBLE);
		} else {
			holder.ivCheck.setVisibility(View.GONE);
		}
		holder.tv.setText(mDeviceList.get(position).getName());
		return view;
	}

	private class InfoHolder {
		private TextView tv;
		private ImageView iv;
		private ImageView ivCheck;
	}
}
