/*
 * Shows a list of devices as an icon plus a name, picking the icon from each SingleDevice's
 * virtual flag, type code and online state. The adapter keeps the list it is given by reference;
 * update swaps in a new list and asks the attached list view to redraw. getView inflates a row
 * only when no recycled view is offered, and keeps the row's two child views in an InfoHolder tag
 * so later calls skip the lookups.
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

public class DevAdapter extends BaseAdapter{

	/**
	 * Read on every getCount and getView call and stored as given, so changes the caller makes to
	 * this list show up on the next redraw.
	 */
	private List<SingleDevice> devInfos;
	private Context context;
	public DevAdapter(Context context,List<SingleDevice> infos){
		devInfos=infos;
		this.context=context;
	}
	/**
	 * Replaces the whole list and redraws; notifyDataSetChanged makes the list view call getCount
	 * and getView again.
	 */
	public void update(List<SingleDevice> infos){

		devInfos=infos;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return devInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the SingleDevice at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		InfoHolder holder=new InfoHolder();
	
		if(view==null){
			view=LayoutInflater.from(context).inflate(R.layout.device, null);
			holder.iv=(ImageView)view.findViewById(R.id.device_img);
			holder.tv=(TextView)view.findViewById(R.id.device_tip);
			view.setTag(holder);
		}else{
 			// A recycled row already carries the holder set when it was inflated, so the new
 			// InfoHolder made above is replaced.
 			holder=(InfoHolder) view.getTag();
			
		}
		
		//由对应的type决定显示
		int type=devInfos.get(position).getType();
		// Stays 0 for any type code not listed in the switches below.
		int resources=0;
		SingleDevice s=devInfos.get(position);
		// Non-virtual devices use the plain icon set and virtual ones the matching shared set; for
		// example, a virtual device of type 3 that is offline gets index_device_f1_offline_share.
		if (!s.getIsVirtual()) {
			switch (type) {
			// Type -1 gets the add icon whatever the online state.
			case -1:
				resources=R.mipmap.index_add;

				break;
			case 1:
				if (s.getIsOnline()) {
					resources=R.mipmap.index_device;
				}else {
					resources=R.mipmap.index_device_t1_offline;
				}

				break;
			case 2:
				if (s.getIsOnline()) {
					resources=R.mipmap.device_cateye_online_logo;
				}else {
					resources=R.mipmap.device_cateye_offline_logo;
				}

				break;
			case 3:
				if (s.getIsOnline()) {
					resources=R.mipmap.index_device_f1;
				}else {
					resources=R.mipmap.index_device_f1_offline;
				}

				break;
			case 4:
				if (s.getIsOnline()) {
					resources=R.mipmap.index_device_lht201;
				}else {
					resources=R.mipmap.index_device_lht201_offline;
				}

				break;
			case 1001:
				if (s.getIsOnline()) {
					resources=R.mipmap.ipc_ptz;
				}else {
					resources=R.mipmap.ipc_ptz_offline;
				}

				break;
			case 1002:
				if (s.getIsOnline()) {
					resources=R.mipmap.ipc;
				}else {
					resources=R.mipmap.ipc_offline;
				}

				break;
			// Types 1101 and 1102 fall through to the same icons.
			case 1101:
			case 1102:
				if(s.getIsOnline()){
					resources=R.mipmap.index_device_foscamp2p;
				}else{
					resources=R.mipmap.index_device_foscamp2p_offline;
				}
				break;
			case 1103:
				if(s.getIsOnline()){
					resources=R.mipmap.index_device_foscamptz;
				}else{
					resources=R.mipmap.index_device_foscamptz_offline;
				}
				break;
			case 1104:
				if(s.getIsOnline()){
					resources=R.mipmap.index_device_foscamptz_2607;
				}else{
					resources=R.mipmap.index_device_foscamptz_2607_offline;
				}

				break;
			}
		}else{
			switch (type) {
			case -1:
				resources=R.mipmap.index_add;

				break;
			case 1:
				if (s.getIsOnline()) {
					resources=R.mipmap.index_device_share;
				}else {
					resources=R.mipmap.index_device_t1_offline_share;
				}

				break;
			case 2:
				if (s.getIsOnline()) {
					resources=R.mipmap.device_cateye_shared_online_logo;
				}else {
					resources=R.mipmap.device_cateye_shared_offline_logo;
				}

				break;
			case 3:
				if (s.getIsOnline()) {
					resources=R.mipmap.index_device_f1_share;
				}else {
					resources=R.mipmap.index_device_f1_offline_share;
				}

				break;
			case 4:
				if (s.getIsOnline()) {
					resources=R.mipmap.index_device_lht201_share;
				}else {
					resources=R.mipmap.index_device_lht201_offline_share;
				}

				break;
			case 1001:
				if (s.getIsOnline()) {
					resources=R.mipmap.ipc_ptz_share;
				}else {
					resources=R.mipmap.ipc_ptz_offline_share;
				}

				break;
			case 1002:
				if (s.getIsOnline()) {
					resources=R.mipmap.ipc_share;
				}else {
					resources=R.mipmap.ipc_offline_share;
				}

				break;
			case 1101:
			case 1102:
				if(s.getIsOnline()){
					resources=R.mipmap.index_device_foscamp2p_share;
				}else{
					resources=R.mipmap.index_device_foscamp2p_share_offline;
				}
				break;
			case 1103:
				if(s.getIsOnline()){
					resources=R.mipmap.index_device_foscamptz_share;
				}else{
					resources=R.mipmap.index_device_foscamptz_share_offline;
				}
				break;
			case 1104:
				if(s.getIsOnline()){
					resources=R.mipmap.index_device_foscamptz_2607_share;
				}else{
					resources=R.mipmap.index_device_foscamptz_share_2607_offline;
				}

				break;
			}
		}
		// Both views are set on every call because a recycled row still shows the previous
		// device's icon and name.
		holder.iv.setImageResource(resources);
		holder.tv.setText(s.getName());
		return view;
	}
	
	/**
	 * Holds the row's icon and label views in the row's tag.
	 */
	private class InfoHolder{
		private ImageView iv;
		private TextView tv;
	}

}
