/*
 * Feeds a list view of items shared with the user, each row showing an icon picked by the item's
 * type, its name, its formatted add time, an owner line and a state cell. Only rows in state 1 get
 * a clickable state cell, which stores the row in currentPosition and hands the item to the
 * listener's goToDeal. The adapter is also the HTTP callback: onSuccess for AcceptShareMe asks the
 * listener to refresh. For codes 4007 and 4008, onError reads currentPosition to pick the item
 * passed to showOpenEZ or showBind. That makes the last clicked row the one reported on error.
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
import com.norrolor.data.EnumEvent;
import com.norrolor.data.ShareMeInfo;
import com.norrolor.helper.DateHelper;
import com.norrolor.helper.ErrorHelper;
import com.norrolor.helper.Lg;
import com.norrolor.http.HttpUtil;
import com.ralsanix.Tt;

import java.util.List;

public class ShareMeAdapter extends BaseAdapter implements HttpUtil.OnHttpCallback {
	private String TAG = getClass().getSimpleName();
	private List<ShareMeInfo> shareInfos;
	/**
	 * Position of the last state cell clicked; shared by every row and read later in onError,
	 * which checks it against the current size because update may have swapped in a shorter list.
	 */
	private int currentPosition = 0;
	private Context context;
	private ShareMeListener listener;
	/**
	 * Set back to false when either HTTP callback arrives.
	 */
	private boolean sending = false;

	public ShareMeAdapter(Context context, List<ShareMeInfo> infos,
			ShareMeListener listener) {
		shareInfos = infos;
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Keeps the given list by reference and redraws.
	 */
	public void update(List<ShareMeInfo> infos) {
		shareInfos = infos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return shareInfos.size();
	}

	@Override
	public ShareMeInfo getItem(int position) {
		// Guards a null list here, although getCount does not.
		if (shareInfos != null) {
			return shareInfos.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// Holder pattern: the fresh holder is filled only when a row is inflated; recycled views
		// return the one stored in their tag, so findViewById runs once per view.
		InfoHolder holder = new InfoHolder();
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.share_me_item, null);
			holder.iv = (ImageView) view.findViewById(R.id.shareMe_Item_ivIco);
			holder.tvFrom = (TextView) view
					.findViewById(R.id.shareMe_Item_fromText);
			holder.tvName = (TextView) view
					.findViewById(R.id.shareMe_Item_shareNameText);
			holder.tvDate = (TextView) view
					.findViewById(R.id.shareMe_Item_dateText);

			holder.tvState = (TextView) view
					.findViewById(R.id.shareMe_Item_stateText);
			view.setTag(holder);
		} else {
			holder = (InfoHolder) view.getTag();
		}
		switch (shareInfos.get(position).getType()) {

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
		case 1101:
		// Types 1101 and 1102 share one icon.
		case 1102:
			holder.iv.setImageResource(R.mipmap.interconnected_foscam1608pv2);
			break;
		case 1103:
			holder.iv.setImageResource(R.mipmap.interconnected_foscam2403);
			break;
		case 1001:
			holder.iv.setImageResource(R.mipmap.interconnected_c6);
			break;
		case 1002:
			holder.iv.setImageResource(R.mipmap.interconnected_c2c);
			break;
		case 1104:
			holder.iv.setImageResource(R.mipmap.device_foscam_ptz_2607_icon);
			break;
		}
		// The state cell is reset before the switch because a recycled view may come from a state
		// 1 row. Without this, a row in state 2 or 3 would keep that row's background, colour or
		// click listener.
		holder.tvState.setBackgroundResource(0);
		holder.tvState.setTextColor(context.getResources().getColor(android.R.color.black));
		holder.tvState.setOnClickListener(null);
		switch (shareInfos.get(position).getState()) {
		case 1:
			holder.tvState.setTextColor(context.getResources().getColor(
					R.color.main_color));
			holder.tvState.setText(context.getString(R.string.to_deal));
			holder.tvState.setBackgroundResource(R.drawable.btn_ok_main);
			// The listener captures the final position of this binding, so a click reports the row
			// as bound at that moment.
			holder.tvState.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					currentPosition = position;
					listener.goToDeal(shareInfos.get(position), position);
				}
			});
			break;
		case 2:
			holder.tvState.setTextColor(context.getResources().getColor(
					R.color.main_disable));
			holder.tvState.setBackgroundResource(R.drawable.btn_ok);
			holder.tvState.setText(context.getString(R.string.Al_Accept));
			break;
		case 3:
			holder.tvState.setTextColor(context.getResources().getColor(
					R.color.main_disable));
			holder.tvState.setBackgroundResource(R.drawable.btn_ok);
			holder.tvState.setText(context.getString(R.string.Al_Refuse));
			break;

		default:
			break;
		}
		holder.tvName.setText(shareInfos.get(position).getName());
		// addOn is parsed with Long.valueOf, so a non-numeric value throws NumberFormatException
		// here.
		String timeStr = DateHelper.transDate(Long.valueOf(shareInfos.get(position).getAddOn()));
		holder.tvDate.setText(timeStr);
		// timeStr is reused for the owner line, formatted through the From string resource with
		// the owner as argument.
		timeStr = String
				.format(context.getString(R.string.From), shareInfos.get(position).getOwner());
		holder.tvFrom.setText(timeStr);
		return view;
	}

	@Override
	public void onSuccess(int what, String result, int event) {
		sending = false;
		EnumEvent evn = EnumEvent.intMapValue(event);
		Lg.i(TAG, "onSuccess event :" + evn);
		Lg.i(TAG, " result :" + result);
		switch (evn) {
		case AcceptShareMe:
			Tt.show(context,
					context.getString(R.string.t1_operation_success));
			listener.refresh();
			break;
		default:
			break;
		}
	}

	public interface ShareMeListener {
		public void refresh();

		public void goToDeal(ShareMeInfo shareInfo, int position);

		public void showOpenEZ(ShareMeInfo shareInfo);

		public void showBind(ShareMeInfo shareInfo);
	}

	@Override
	public void onError(int what, String result, int event) {
		sending = false;
		EnumEvent evn = EnumEvent.intMapValue(event);
		Lg.e(TAG, "onError event :" + evn);
		Lg.e(TAG, " result :" + result);
		Lg.e(TAG, " code :" + what);
		ErrorHelper.getE(context).showError(what, result, event);
		// Both branches bound-check currentPosition before indexing, so an error after the list
		// shrank opens nothing.
		if (what == 4007 && currentPosition < shareInfos.size()) {
			listener.showOpenEZ(shareInfos.get(currentPosition));
		} else if (what == 4008 && currentPosition < shareInfos.size()) {
			listener.showBind(shareInfos.get(currentPosition));
		}
	}

	private class InfoHolder {
		private TextView tvName, tvDate, tvState, tvFrom;
		private ImageView iv;
	}
}
