/*
 * Shows one alarm event from the intent extra "event" together with a list of its cameras, and
 * opens a live preview when a camera row is tapped. initView fills the title, time and description
 * and stores the event in a field. initListView and goLiving read that field afterwards, so
 * initView has to run before them. A tapped row is matched to a known device by serial, and the
 * first match is passed to PreviewActivity.
 */
package com.dradavex.sub_activity.t1;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.activity.video.PreviewActivity;
import com.dradavex.adapter.EventOnlineItemAdapter;
import com.dradavex.data.SingleDevice;
import com.dradavex.helper.PreDeviceHelper;
import com.dradavex.myClass.MyBaseActivity;
import com.ralsanix.T1Event;
import com.ralsanix.T1Fitting;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class EventDetailedVideoActivity extends MyBaseActivity {
    private T1Event event;
    public EventDetailedVideoActivity() {
        layoutResID = R.layout.activity_event_detail_video;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initActivity();
    }

    @Override
    public void initView() {
        //初始化当前Activity的布局视图
        final DateFormat datetimeFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        // Kept in a field because the list setup and the click handler read the same event later.
        event = (T1Event)getIntent().getSerializableExtra("event");
        //标题
        TextView titleStr = (TextView)findViewById(R.id.title_string);
        titleStr.setText(event.getAlarmString(this));
        //警告标题
        TextView eventTitle = (TextView)findViewById(R.id.event_title);
        eventTitle.setText(event.getAlarmString(this));
        //警告时间
        TextView eventTime = (TextView)findViewById(R.id.event_date);
        // Alarm time is converted from seconds to milliseconds; the long literal keeps the
        // multiplication from overflowing an int.
        Date date = new Date(event.getAlarmTime()*1000L);
        eventTime.setText(datetimeFormat.format(date));
        //描述
        TextView eventContain = (TextView)findViewById(R.id.event_description);
        // Text reads "(location)name alarm"; the part name falls back to the name derived from the
        // part type when it is empty.
        StringBuffer buffer = new StringBuffer();
        if (!TextUtils.isEmpty(event.getPartLocation())) {
            buffer.append("("+ event.getPartLocation() +")");
        }
        if (!TextUtils.isEmpty(event.getPartName())) {
            buffer.append(event.getPartName());
        } else {
            String name = T1Fitting.getProduceNameByType(this, event.getPartType());
            buffer.append(name);
        }
        buffer.append(" "+ event.getAlarmString(this));
        eventContain.setText(buffer.toString());
    }

    @Override
    public void initButton() {
        //初始化当前Activity的按钮控件
        
    }

    @Override
    public void initListView() {
        //初始化当前Activity的ListView控件
        ArrayList<String> temp = new ArrayList<>();
        // The camera serials are copied into an ArrayList in array order, so a row position equals
        // its index in getCameras().
        temp.addAll(Arrays.asList(event.getCameras()));
        ListView listView = (ListView)findViewById(R.id.event_video_list);
        listView.setAdapter(new EventOnlineItemAdapter(this, temp));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the row position is passed on; goLiving looks up the camera at that index
                // itself.
                goLiving(position);
            }
        });
    }

    private void goLiving(int position) {
        // The device list is read from the shared helper each time a row is tapped.
        List<SingleDevice> list = PreDeviceHelper.getI().getDeviceList();
        String[] cameras = event.getCameras();
        // Nothing opens when the device list or the camera array is missing.
        if (null == list || null == event.getCameras()) return;
        for (SingleDevice device : list) {
            // The numeric serial is turned into a string before comparing it with the camera
            // entry; the first device that matches is opened and the search stops.
            if (String.valueOf(device.getIpcDeviceSerial()).equals(cameras[position])) {
                Intent intent = new Intent(this, PreviewActivity.class);
                intent.putExtra("SingleDevice", device);
                startActivity(intent);
                return;
            }
        }
    }
}
