/*
 * Lists recording time spans as start and end times and highlights the row whose index was passed
 * to setPlayingTag. The adapter reads straight from the list it holds, so updateList and clear
 * change that list and then notify the view.
 */
package com.norrolor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.data.RecordTimer;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class TimeAdpter extends BaseAdapter {
	private List<RecordTimer> dateList;
	private Context context;
	/**
	 * -1 matches no position, so no row is highlighted until setPlayingTag is called with a valid
	 * index.
	 */
	private int playPosition = -1;

	public TimeAdpter(Context context, List<RecordTimer> dateList) {
		super();
		this.dateList = dateList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return dateList.size();
	}

	@Override
	public RecordTimer getItem(int position) {
		return dateList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not stay with an item when the list changes.
		return position;
	}

	/**
	 * A previous list other than data is emptied before the reference is replaced, so a caller still
	 * holding it sees it cleared.
	 */
	public void updateList(List<RecordTimer> data) {
		if (dateList != data) {
			dateList.clear();
		}
		dateList = data;
		notifyDataSetChanged();
		return;
	}

	public void clear() {
		// Empties the held list object itself, which is the same list the caller passed to the
		// constructor or to updateList.
		dateList.clear();
		notifyDataSetChanged();
		return;
	}

	private class Holder {
		TextView startTimer;
		TextView endTimer;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder = new Holder();
		if (view == null) {
			// A view is inflated and its Holder stored as the tag only when none is passed in; a
			// reused view returns its Holder through getTag.
			view = LayoutInflater.from(context).inflate(R.layout.time_list_item, null);
			holder.startTimer = (TextView) view.findViewById(R.id.timeListItem_startTime);
			holder.endTimer = (TextView) view.findViewById(R.id.timeListItem_endTime);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		// Start and end times are shown as 24-hour hours and minutes, and Locale.US keeps the
		// digits Western whatever the device locale.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
		String timeStr = sdf.format(dateList.get(position).getStartTimer().getTime());
		holder.startTimer.setText(timeStr);
		sdf = new SimpleDateFormat("HH:mm", Locale.US);
		timeStr = sdf.format(dateList.get(position).getEndTimer().getTime());
		holder.endTimer.setText(timeStr);

		// The background is set in both branches, so a reused view loses an earlier highlight.
		if (position == playPosition) {
			view.setBackgroundColor(context.getResources().getColor(R.color.main_disable));
		} else {
			view.setBackgroundColor(context.getResources().getColor(android.R.color.white));
		}

		return view;
	}

	public void setPlayingTag(int index) {
		playPosition = index;
		notifyDataSetChanged();
	}

}
