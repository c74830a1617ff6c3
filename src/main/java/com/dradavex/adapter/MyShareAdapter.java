/*
 * Shows shared devices, each with an icon chosen by its type code, the share name and the time it
 * was added, formatted by DateHelper. update swaps in a new list and refreshes the view, and a
 * null list is shown as empty.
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
import com.dradavex.data.ShareInfo;
import com.dradavex.helper.DateHelper;

import java.util.List;

public class MyShareAdapter extends BaseAdapter{
	
	private Context context;
	private List<ShareInfo> shareInfos;
	
	public MyShareAdapter(Context c,List<ShareInfo> infos){
		this.shareInfos=infos;
		this.context=c;
	}
	/**
	 * Keeps the caller's list reference, so later changes the caller makes to that list show up on
	 * the next refresh.
	 */
	public void update(List<ShareInfo> infos){
		this.shareInfos=infos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is not reached for it.
		return shareInfos==null?0:shareInfos.size();
	}

	@Override
	public ShareInfo getItem(int position) {
		return shareInfos!=null?shareInfos.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A new holder is built only when a view is inflated. A reused view supplies its stored
		// holder from its tag instead.
		InfoHolder holder = new InfoHolder();
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.my_share_item, null);
			holder.iv = (ImageView) view.findViewById(R.id.myShareItem_ivIco);
			holder.tvName = (TextView) view.findViewById(R.id.myShareItem_tvShareName);
			holder.tvDate = (TextView) view.findViewById(R.id.myShareItem_tvShareDate);
			view.setTag(holder);
		} else {
			holder = (InfoHolder) view.getTag();
		}
		//判断显示的图片
		switch (shareInfos.get(position).getType()) {
			// Types 1 and 2 share the t1 icon, 3 uses the f1 icon, and 1001 and 1002 use the
			// linkage device images. Any other type sets no image.
			case 1:
			case 2:{
				holder.iv.setImageResource(R.mipmap.t1_ico);
				break;
			}
			case 3:{
				holder.iv.setImageResource(R.mipmap.f1_ico);
				break;
			}
			case 1001:{
				holder.iv.setImageResource(R.mipmap.interconnected_c6);
				break;
			}
			case 1002:{
				holder.iv.setImageResource(R.mipmap.interconnected_c2c);
				break;
			}
		}
		holder.tvName.setText(shareInfos.get(position).getName());
		// The added-on value is converted with Long.valueOf before DateHelper.transDate formats
		// it.
		String timeStr=DateHelper.transDate(Long.valueOf(shareInfos.get(position).getAddOn()));
		holder.tvDate.setText(timeStr);
		return view;
	}
	
	/**
	 * Caches the row's three views in its tag, so findViewById runs only when a row is inflated.
	 */
	private class InfoHolder {
		private ImageView iv;
		private TextView tvName;
		private TextView tvDate;
	}
}
