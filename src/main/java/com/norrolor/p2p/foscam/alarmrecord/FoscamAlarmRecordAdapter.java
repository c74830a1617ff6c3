/*
 * Shows alarm-record file names as time labels in a list, highlights the row marked as playing,
 * and asks a listener for the next page when the last row is drawn. The caller supplies the list
 * and listener. updateData swaps in a new list and setPlayingTag moves the highlight, and both
 * trigger a redraw. Rows reuse inflated views through a holder kept as the view's tag.
 */
package com.norrolor.p2p.foscam.alarmrecord;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.peephole.brivaro.OnLoadNextPageListener;

import java.util.List;

public class FoscamAlarmRecordAdapter extends BaseAdapter {

    private static final String TAG = FoscamAlarmRecordAdapter.class.getSimpleName();

    private Context mContext;
    private List<String> mRecordInfoList;
    /**
     * -1 means no row is highlighted, since positions start at 0.
     */
    private int playPosition = -1;

    private OnLoadNextPageListener mLoadNextPageListener;

    public FoscamAlarmRecordAdapter(Context context, List<String> recordInfo, OnLoadNextPageListener loadNextPageListener) {
        this.mContext = context;
        this.mRecordInfoList = recordInfo;
        this.mLoadNextPageListener = loadNextPageListener;
    }

    @Override
    public int getCount() {
        return mRecordInfoList.size();
    }

    @Override
    public String getItem(int position) {
        return mRecordInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        // On reuse the holder comes from the view's tag, so inflating and findViewById only run
        // for new rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.foscam_alarmrecords_item, null);
            holder.mRecordNameTv = (TextView) convertView.findViewById(R.id.foscam_alarmRecord_item_name);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.mRecordNameTv.setText(mapAlarmRecordName(mRecordInfoList.get(position).trim()));
        if (position == playPosition) {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.main_disable));
        } else {
            convertView.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
        }

        // Fires each time the final row is bound and the list has at least 10 entries: with 10
        // items, binding position 9 calls the listener, but with 7 items it is never called.
        if (position == getCount() - 1) {
            if(getCount() >= 10) {
                mLoadNextPageListener.onLoadNextPage();
            }
        }

        return convertView;
    }

    public void updateData(List<String> date) {
        setList(date);
        notifyDataSetChanged();
    }

    private void setList(List<String> list) {
        this.mRecordInfoList = list;
    }

    /**
     * Redraws every row so the old highlight is cleared and the new one is shown.
     */
    public void setPlayingTag(int position) {
        this.playPosition = position;
        notifyDataSetChanged();
    }

    public int getPlayingTag() {
        return playPosition;
    }

    private class Holder {
        TextView mRecordNameTv;
    }

    // Turns a record file name like "xxx_HHmmss.avi" into "HH:mm:ss"
    private String mapAlarmRecordName(String name){
        // Empty input, or a name whose last underscore is missing or at index 0, gives an empty
        // label.
        String showName = "";
        if(!TextUtils.isEmpty(name)){
            int last_ = name.lastIndexOf("_");
            if (last_ > 0){
                showName = name.substring(last_+1);
                // For "cam_123045.avi" the text after the last underscore is "123045.avi", which
                // becomes "123045" and then "12:30:45". A name with another suffix keeps the raw
                // text after the underscore.
                if(showName.endsWith(".avi")){
                    showName = showName.replaceAll(".avi", "");
                    // Only a six-character remainder gets colons. Other lengths are shown
                    // unchanged.
                    if(showName.length()==6){
                        showName = showName.substring(0, 2)+":"+showName.substring(2, 4)+":"+showName.substring(4);
                    }
                }
            }
        }
        return showName;
    }
}
