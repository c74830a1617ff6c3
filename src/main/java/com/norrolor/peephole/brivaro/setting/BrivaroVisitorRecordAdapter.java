/*
 * Binds visitor-event rows for a list: each row shows the event time as HH:mm:ss and an image icon
 * that is visible only when the event has an image. For a non-empty list, updateData replaces the
 * rows and loads local records through BrivaroManager, using the first row's user, device and
 * time. getView marks a row's icon as read when a local record with the same event id is read.
 * Binding the last row of a list of 10 or more calls the next-page listener.
 */
package com.norrolor.peephole.brivaro.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.peephole.brivaro.BrivaroManager;
import com.norrolor.peephole.brivaro.OnLoadNextPageListener;
import com.ralsanix.T1Event;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 访客记录Adapter
 */
public class BrivaroVisitorRecordAdapter extends BaseAdapter {
    private static final String TAG = "BrivaroVisitorRecordAdapter";
    private Context mContext;   //声明上下文
    private List<T1Event> mRecordInfoList;   //访客记录列表
    /**
     * Stays null until updateData receives a non-empty list; a later null or empty list keeps the
     * previous local records.
     */
    private List<T1Event> mLocalRecords;   //本地记录数据

    private OnLoadNextPageListener mLoadNetPageListener;

    public BrivaroVisitorRecordAdapter(Context context, List<T1Event> recordInfo, OnLoadNextPageListener loadNextPageListener) {
        super();
        mContext = context;
        mRecordInfoList = recordInfo;
        mLoadNetPageListener = loadNextPageListener;
    }

    @Override
    public int getCount() {
        return mRecordInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mRecordInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new Holder is built on every call, but it is replaced by the tagged one when a row
        // view is reused.
        Holder holder = new Holder();

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_brivaro_visitorrecord, null);
            holder.mRecordTimeTv = (TextView) convertView.findViewById(R.id.brivaro_VisitorRecord_ItemTimeIv);
            holder.mRecordImage = (ImageView) convertView.findViewById(R.id.brivaro_VisitorRecord_ItemImage);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        DateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        // alarmTime is in seconds. Multiplying by 1000L converts it to milliseconds in long
        // arithmetic, so 1000 becomes 1000000.
        Date date = new Date(mRecordInfoList.get(position).getAlarmTime() * 1000L);
        holder.mRecordTimeTv.setText(sdf.format(date));

        if (!mRecordInfoList.get(position).isHasImage()) {
            holder.mRecordImage.setVisibility(View.INVISIBLE);
        } else {
            holder.mRecordImage.setVisibility(View.VISIBLE);
        }

        // The read icon is set only when the row's event id matches a local record marked read.
        // Otherwise the image shows the unread icon.
        holder.mRecordImage.setImageResource(R.mipmap.message_pic);
        if (mLocalRecords != null && mLocalRecords.size() > 0) {
            // Every local record is scanned, so if several share the id, the last one decides the
            // icon.
            for (T1Event record : mLocalRecords) {
                if (mRecordInfoList.get(position).getEventRecordId() == record.getEventRecordId()) {
                    holder.mRecordImage.setImageResource(record.isHasRead() ? R.mipmap.message_pic_checked : R.mipmap.message_pic);
                }
            }
        }

        // With 10 rows, binding position 9 asks for the next page; with 9 rows it never does. Each
        // rebind of the last row asks again.
        if (position == getCount() - 1 && getCount() >= 10) {
            mLoadNetPageListener.onLoadNextPage();
        }

        return convertView;
    }

    public void updateData(List<T1Event> records) {
        if (records != null && records.size() > 0) {
            // The first record alone supplies the user, device and time used for the local lookup.
            Date date = new Date(records.get(0).getAlarmTime() * 1000L);

            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTime(date);
            mCalendar.set(Calendar.HOUR, 0);
            mCalendar.set(Calendar.MINUTE, 0);
            mCalendar.set(Calendar.SECOND, 0);

            mLocalRecords = BrivaroManager.getInstance().queryLocalVisitRecords(Integer.toString(records.get(0).getUserId()), Integer.toString(records.get(0).getDeviceId()), mCalendar);
        }

        setList(records);
        notifyDataSetChanged();
    }

    private void setList(List<T1Event> records) {
        mRecordInfoList = records;
    }

    private class Holder {
        TextView mRecordTimeTv;     //时间
        ImageView mRecordImage;     //图片

        public Holder() {
        }

    }

}
