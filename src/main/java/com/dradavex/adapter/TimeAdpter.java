/*
 * Lists recording time ranges as start and end times in HH:mm and highlights the row at the
 * current playing position. The adapter holds the caller's list by reference, so clear and
 * updateList empty that same list object. setPlayingTag and the list methods call
 * notifyDataSetChanged, which makes getView repaint the highlight.
 */
package com.dradavex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.data.RecordTimer;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 显示数据列表的适配器·
 */
public class TimeAdpter extends BaseAdapter {

    private List<RecordTimer> dateList;
    private Context context;
    /**
     * -1 matches no row, since positions start at 0, so no row is highlighted until setPlayingTag
     * is called.
     */
    private int playPosition = -1; //当前播放的位置

    public TimeAdpter(Context context, List<RecordTimer> dateList) {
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
        return position;
    }

    /**
     * Clears the list object held so far (the one the caller passed in), unless it is the new list
     * itself, then keeps the new list without copying it.
     */
    public void updateList(List<RecordTimer> dateList) {
        // The test compares object identity, not contents. Passing the list already held therefore
        // keeps it intact rather than emptying it.
        if (this.dateList != dateList) {
            this.dateList.clear();
        }
        this.dateList = dateList;
        notifyDataSetChanged();
    }

    /**
     * Empties the list the caller passed in, not a copy.
     */
    public void clear() {
        this.dateList.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Holder holder = new Holder();
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.time_list_item, null);
            holder.startTimer = (TextView) view.findViewById(R.id.timeListItem_startTime);
            holder.endTimer = (TextView) view.findViewById(R.id.timeListItem_endTime);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        // HH gives 24-hour output, so 14:05 stays 14:05 rather than 2:05, and Locale.US keeps the
        // digits ASCII whatever the device language.
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm", Locale.US);
        String startTimeStr = sdfTime.format(dateList.get(position).getStartTimer().getTime());
        holder.startTimer.setText(startTimeStr);
        String endTimeStr = sdfTime.format(dateList.get(position).getEndTimer().getTime());
        holder.endTimer.setText(endTimeStr);
        // The background is set in both branches because rows are recycled; without the white
        // reset, the highlight would stay on a reused row.
        if (position == playPosition) {
            view.setBackgroundColor(context.getResources().getColor(R.color.main_disable));
        } else {
            view.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        }
        return view;
    }

    /**
     * 设置当前播放的位置
     */
    public void setPlayingTag(int position) {
        playPosition = position;
        notifyDataSetChanged();
    }

    private class Holder {
        TextView startTimer;
        TextView endTimer;
    }
}
