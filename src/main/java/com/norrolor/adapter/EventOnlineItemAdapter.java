/*
 * Lists plain strings, one name TextView per row, using the item_online layout through the
 * CommonBaseAdapter and CommonViewHolder helpers.
 */
package com.norrolor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.myClass.CommonBaseAdapter;
import com.norrolor.myClass.CommonViewHolder;

import java.util.ArrayList;

public class EventOnlineItemAdapter extends CommonBaseAdapter<String> {

	public EventOnlineItemAdapter(Context context, ArrayList<String> datas) {
		super(context, datas, R.layout.item_online);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=null;
		// With no items it returns null instead of building a row.
		if(getCount()==0){
			return view;
		}
		CommonViewHolder commonViewHolder=CommonViewHolder.getInstance(context, convertView, parent, resourceId);
		TextView nameText=(TextView) commonViewHolder.getView(R.id.name);
		// The name view shows the string at this position unchanged.
		nameText.setText(datas.get(position));
		view=commonViewHolder.getConvertView();
		return view;
	}

}
