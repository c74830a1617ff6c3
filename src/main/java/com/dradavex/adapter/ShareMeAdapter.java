/*
 * Lists ShareMeInfo entries as rows. Each row shows an icon chosen by type, the name, the
 * formatted add date, an owner line and a state label. A row in state 1 gets a clickable label: a
 * click records the row index in currentPosition and hands the entry to the listener's goToDeal.
 * The adapter also takes HTTP callbacks. A success for the AcceptShareMe event shows a message and
 * asks the listener to refresh. An error is reported, and for codes 4007 and 4008 the entry at the
 * recorded currentPosition goes to showOpenEZ or showBind.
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
import com.dradavex.data.EnumEvent;
import com.dradavex.data.ShareMeInfo;
import com.dradavex.helper.DateHelper;
import com.dradavex.helper.ErrorHelper;
import com.dradavex.helper.Lg;
import com.dradavex.http.HttpUtil;
import com.ralsanix.Tt;

import java.util.List;

public class ShareMeAdapter extends BaseAdapter implements HttpUtil.OnHttpCallback {

	private String TAG = this.getClass().getSimpleName();
	private List<ShareMeInfo> shareInfos;
	private Context context;
	/**
	 * Index of the row whose "to deal" label was clicked last. onError uses it to pick an entry,
	 * so it holds a position in whatever list was current at click time.
	 */
	private int currentPosition = 0;
	private ShareMeListener listener;
	private boolean sending = false;

	/**
	 * Callbacks to the hosting screen: goToDeal comes from a row click, refresh follows a
	 * successful accept, and showOpenEZ and showBind follow error codes 4007 and 4008.
	 */
	public interface ShareMeListener {
		void showOpenEZ(ShareMeInfo info);

		void showBind(ShareMeInfo info);

		void refresh();
		
		void goToDeal(ShareMeInfo info, int currentPosition);
	}

	/** 数据更新 */
	public void update(List<ShareMeInfo> shareInfos) {
		// Stores the caller's list reference as is, so later changes to that list show on the next
		// redraw.
		this.shareInfos = shareInfos;
		this.notifyDataSetChanged();
	}

	public ShareMeAdapter(Context context, List<ShareMeInfo> shareInfos, ShareMeListener listener) {
		this.shareInfos = shareInfos;
		this.context = context;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return shareInfos.size();
	}

	@Override
	public ShareMeInfo getItem(int position) {
		return shareInfos != null ? shareInfos.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh holder is built on every call, but for a recycled view it is replaced by the one
		// stored in the view's tag.
		InfoHolder holder = new InfoHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.share_me_item, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.shareMe_Item_ivIco);
			holder.tvFrom = (TextView) convertView.findViewById(R.id.shareMe_Item_fromText);
			holder.tvName = (TextView) convertView.findViewById(R.id.shareMe_Item_shareNameText);
			holder.tvDate = (TextView) convertView.findViewById(R.id.shareMe_Item_dateText);
			holder.tvState = (TextView) convertView.findViewById(R.id.shareMe_Item_stateText);
			convertView.setTag(holder);
		} else {
			holder = (InfoHolder) convertView.getTag();
		}
		// Types 1 and 2 share one icon. A type not listed here sets no icon, so a recycled row
		// keeps the icon of the item it showed before.
		switch (this.shareInfos.get(position).getType()) {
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
		// Background, colour and click listener are reset first because views are recycled.
		// Without this, a row in state 2 or 3 could keep a clickable "to deal" label from an
		// earlier state-1 row.
		holder.tvState.setBackgroundResource(0);
		holder.tvState.setTextColor(context.getResources().getColor(android.R.color.black));
		holder.tvState.setOnClickListener(null);
		switch (this.shareInfos.get(position).getState()) {
		case 2:
			holder.tvState.setTextColor(context.getResources().getColor(R.color.main_disable));
			holder.tvState.setBackgroundResource(R.drawable.btn_ok);
			holder.tvState.setText(context.getString(R.string.Al_Accept));
			break;
		case 3:
			holder.tvState.setTextColor(context.getResources().getColor(R.color.main_disable));
			holder.tvState.setBackgroundResource(R.drawable.btn_ok);
			holder.tvState.setText(context.getString(R.string.Al_Refuse));
			break;
		case 1:
			holder.tvState.setTextColor(context.getResources().getColor(R.color.main_color));
			holder.tvState.setText(context.getString(R.string.to_deal));
			holder.tvState.setBackgroundResource(R.drawable.btn_ok_main);
			holder.tvState.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is captured as final, so the click reports the index this row was
					// bound with.
					currentPosition = position;
					listener.goToDeal(shareInfos.get(position), position);
				}
			});
			break;
		default:
			break;
		}
		holder.tvName.setText(this.shareInfos.get(position).getName());
		String time = DateHelper.transDate(Long.valueOf(this.shareInfos.get(position).getAddOn()));
		holder.tvDate.setText(time);
		// The R.string.From text is used as a format pattern, with the owner as its only argument.
		String shareUser = String.format(this.context.getString(R.string.From), this.shareInfos.get(position).getOwner());
		holder.tvFrom.setText(shareUser);

		return convertView;
	}

	@Override
	public void onSuccess(int apiId, String data, int requestId) {
		sending = false;
		// requestId is mapped to an EnumEvent. Only AcceptShareMe is acted on; other events are
		// only logged.
		EnumEvent event = EnumEvent.intMapValue(requestId);
		Lg.i(TAG, "onSuccess event :" + event);
		Lg.i(TAG, " result :" + data);
		switch (event) {
		case AcceptShareMe:
			Tt.show(context, context.getString(R.string.t1_operation_success));
			listener.refresh();
			break;
		default:
			break;
		}
	}

	@Override
	public void onError(int apiId, String data, int requestId) {
		sending = false;
		EnumEvent event = EnumEvent.intMapValue(requestId);
		Lg.e(TAG, "onError event :" + event);
		Lg.e(TAG, " result :" + data);
		Lg.e(TAG, " code :" + apiId);
		// The error is always shown first. The bounds check on currentPosition then skips the
		// listener if the list has shrunk since the click, for example after update with fewer
		// entries.
		ErrorHelper.getE(context).showError(apiId, data, requestId);
		if (apiId == 4007 && currentPosition < shareInfos.size()) {
			listener.showOpenEZ(shareInfos.get(currentPosition));
		} else if (apiId == 4008 && currentPosition < shareInfos.size()) {
			listener.showBind(shareInfos.get(currentPosition));
		}
	}

	/**
	 * Caches a row's child views in its tag, so findViewById runs only when the row is inflated.
	 */
	private class InfoHolder {
		private ImageView iv;
		private TextView tvName;
		private TextView tvDate;
		private TextView tvFrom;
		private TextView tvState;
	}

}
