/*
 * Shows share records as rows with a type icon, a name and a formatted add time. The owner
 * replaces the whole list through update, which redraws the view, and a null list gives no rows.
 * Row views are recycled through an InfoHolder kept in the view tag.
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
import com.norrolor.data.ShareInfo;
import com.norrolor.helper.DateHelper;

import java.util.List;

public class MyShareAdapter extends BaseAdapter
{
	private Context context = null;
	private List<ShareInfo> shareInfos = null;
	
	public MyShareAdapter(Context c, List<ShareInfo> infos)
	{
		this.shareInfos = infos;
		this.context = c;
	}
	
	public void update(List<ShareInfo> infos)
	{
		// The list is kept by reference, not copied, so later changes by the caller show up on the
		// next redraw.
		this.shareInfos = infos;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() 
	{
		// A null list counts as empty, which also keeps getView from being called on it.
		return this.shareInfos==null?0:this.shareInfos.size();
	}

	@Override
	public ShareInfo getItem(int position) 
	{
		return this.shareInfos!=null?this.shareInfos.get(position):null;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		// The fresh holder is only used when a view is inflated; for a recycled view it is
		// replaced by the tagged one.
		InfoHolder holder = new InfoHolder();
		if (view == null)
		{
			view = LayoutInflater.from(this.context).inflate(R.layout.my_share_item, null);
			holder.iv = (ImageView)view.findViewById(R.id.myShareItem_ivIco);
			holder.tvName = (TextView)view.findViewById(R.id.myShareItem_tvShareName);
			holder.tvDate = (TextView)view.findViewById(R.id.myShareItem_tvShareDate);
			view.setTag(holder);
		}
		else
		{
			holder = (InfoHolder)view.getTag();
		}
		// Type picks the icon. Unlisted types show the layout's default icon.
		switch (this.shareInfos.get(position).getType())
		{
			case 1:
				holder.iv.setImageResource(R.mipmap.t1_ico);
				break;
			case 2:
				holder.iv.setImageResource(R.mipmap.interconnected_cat);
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
				holder.iv.setImageResource(R.mipmap.interconnected_foscam1608pv2);
				break;
			case 1103:
				holder.iv.setImageResource(R.mipmap.interconnected_foscam2403);
				break;
			case 1104:
				holder.iv.setImageResource(R.mipmap.device_foscam_ptz_2607_icon);
				break;
			default:
				// Any other type gets the general device icon.
				holder.iv.setImageResource(R.mipmap.index_device);
				break;
		}
		holder.tvName.setText(this.shareInfos.get(position).getName());
		// The add time is turned into a Long and formatted by DateHelper.transDate.
		String timeStr = DateHelper.transDate(Long.valueOf(this.shareInfos.get(position).getAddOn()));
		holder.tvDate.setText(timeStr);
		return view;
	}
	
	private class InfoHolder
	{
		private ImageView iv;
		private TextView tvName;
		private TextView tvDate;
	}

}
