/*
 * Lists history recording results by their start time and highlights the one currently playing.
 * The owner calls setPlayPosition to move the highlight, which redraws the list.
 */
package com.norrolor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.myClass.CommonBaseAdapter;
import com.norrolor.myClass.CommonViewHolder;
import com.evtebex.ipc.ipcam.HistoryStreamQueryResult;

import java.util.List;

public class LHT201HistoryAdapter extends CommonBaseAdapter<HistoryStreamQueryResult> {
    /**
     * Position of the highlighted row; -1 matches no row, so nothing is highlighted at first.
     */
    private int playPosition = -1;
    public LHT201HistoryAdapter(Context context, List<HistoryStreamQueryResult> datas) {
        super(context,datas, R.layout.foscam_alarmrecords_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder commonViewHolder = CommonViewHolder.getInstance(context,convertView,parent,resourceId);
        TextView date = (TextView) commonViewHolder.getView(R.id.foscam_alarmRecord_item_name);
        // take the HHmmss part of the begin time and format it as HH:mm:ss
        StringBuilder stringBuilder = new StringBuilder(datas.get(position).cBeginTime.substring(8,14));
        // The begin time must be at least 14 characters long. Inserting at 4 before inserting at 2
        // keeps the first index valid: 123045 becomes 1230:45, then 12:30:45.
        stringBuilder.insert(4,":");
        stringBuilder.insert(2,":");
        date.setText(stringBuilder.toString());
        // Both branches set a colour, so a recycled row loses an old highlight.
        if (position == playPosition){
            commonViewHolder.getView(R.id.all).setBackgroundColor(context.getResources().getColor(R.color.main_disable));
        }else {
            commonViewHolder.getView(R.id.all).setBackgroundColor(context.getResources().getColor(android.R.color.white));

        }
        return commonViewHolder.getConvertView();
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
        notifyDataSetChanged();
    }

}
