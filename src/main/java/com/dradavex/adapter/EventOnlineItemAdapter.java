/*
 * Shows a list of strings, one per row, in the R.id.name TextView of item_online, with
 * CommonViewHolder reusing rows.
 */
package com.dradavex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.myClass.CommonBaseAdapter;
import com.dradavex.myClass.CommonViewHolder;

import java.util.ArrayList;

/**
 * 基站设备列表适配器
 *
 */
public class EventOnlineItemAdapter extends CommonBaseAdapter<String> {
	public EventOnlineItemAdapter(Context context, ArrayList<String> datas) {
		super(context, datas, R.layout.item_online);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// With no data the method returns null instead of a row view.
		if (getCount() == 0) {
			view = null;
		} else {
		CommonViewHolder commonViewHolder = CommonViewHolder.getInstance(context,
				convertView, parent, resourceId);
		TextView  nameText = (TextView) commonViewHolder.getView(R.id.name);
		nameText.setText(datas.get(position));
		view = commonViewHolder.getConvertView();
		}
		return view;
	}
	
}
