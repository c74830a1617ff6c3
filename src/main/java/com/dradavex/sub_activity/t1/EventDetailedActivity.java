/*
 * Shows the details of one alarm event passed in the launching intent under "event": a title, a
 * formatted alarm time, a one-line description and one image view per image path. The constructor
 * picks the layout for the base activity, and initView fills every view from the event. Each image
 * comes from a per-event cached file when one exists, otherwise from its URL, and a successful
 * download is written back to that file.
 */
package com.dradavex.sub_activity.t1;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.gallery.LoadCacheImageTool;
import com.dradavex.helper.FileHelper;
import com.dradavex.myClass.MyBaseActivity;
import com.dradavex.myClass.URLImageView;
import com.ralsanix.T1Event;
import com.ralsanix.T1Fitting;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EventDetailedActivity extends MyBaseActivity {
    private URLImageView eventImageView;
    
    public EventDetailedActivity() {
        layoutResID = R.layout.activity_event_detail;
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
        // The event must arrive as a Serializable extra named "event"; every view below is filled
        // from it.
        final T1Event event = (T1Event)getIntent().getSerializableExtra("event");
        //标题
        TextView titleStr = (TextView)findViewById(R.id.title_string);
        titleStr.setText(event.getAlarmString(this));
        //警告标题
        TextView eventTitle = (TextView)findViewById(R.id.event_title);
        eventTitle.setText(event.getAlarmString(this));
        //警告时间
        TextView eventTime = (TextView)findViewById(R.id.event_date);
        // The alarm time is multiplied by 1000 to get the milliseconds Date expects, and the 1000L
        // keeps the product in long arithmetic: 1,000,000,000 × 1000 = 10^12 would overflow an
        // int, whose maximum is 2,147,483,647.
        Date date = new Date(event.getAlarmTime()*1000L);
        eventTime.setText(datetimeFormat.format(date));
        //描述
        TextView eventContain = (TextView)findViewById(R.id.event_description);
        // Builds "(location)name alarm": with location "Hall", no part name and alarm text "Open",
        // it yields "(Hall)<name for the part type> Open", and the parentheses are dropped when
        // the location is empty.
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
        
        //事件图片
        eventImageView = (URLImageView)findViewById(R.id.event_pic);
        ViewGroup parent = (ViewGroup)eventImageView.getParent();
        String[] imagePaths = event.getImagePath();
        // One view per image path; slot 0 reuses the view declared in the layout and the other
        // slots are created inside the loop.
        final URLImageView[] imagePics = new URLImageView[imagePaths.length];
        imagePics[0] = eventImageView;
        for (int i=0; i<imagePaths.length; i++) {
            // Copied into a final local so the anonymous load listener can capture the index.
            final int finalI = i;
            // Cache path per event and image index, e.g. record 42 and index 1 give "<sd
            // card>/ht/event_42_1.jpg".
            final File imageFile = new File(FileHelper.getExternalSdCardPath() +"/ht/event_"+ event.getEventRecordId() +"_"+ i +".jpg");
            String url = imagePaths[i];
            if (i != 0) {
                URLImageView urlImageView = new URLImageView(this);
                // Later images copy the first view's layout params so they are sized like it, and
                // are appended to the end of the same parent.
                urlImageView.setLayoutParams(eventImageView.getLayoutParams());
                imagePics[finalI] = urlImageView;
                parent.addView(imagePics[finalI]);
            }
            // Source order: cached file first, then the failure image for an empty URL or the
            // "CAPTURE_FAILED" marker, otherwise a network load.
            if (imageFile.exists()) {
                imagePics[finalI].setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
            } else if (TextUtils.isEmpty(url) || url.equals("CAPTURE_FAILED")) {
                imagePics[finalI].setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.pic_fail));
            } else {
                imagePics[finalI].loadURLPic(url, "", ImageView.ScaleType.FIT_XY, new URLImageView.ILoadFinish(){
                    @Override
                    public void error() {
                        imagePics[finalI].setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.pic_fail));
                    }

                    @Override
                    public void success(Bitmap bm) {
                        // Saving the downloaded bitmap to the cache path means the next opening of
                        // this event takes the file branch above instead of loading the URL again.
                        LoadCacheImageTool cacheImageTool = new LoadCacheImageTool();
                        cacheImageTool.saveToDir(bm, imageFile.getAbsolutePath());
                    }
                });
            }
        }
    }

    @Override
    public void initButton() {
        //初始化当前Activity的按钮控件
        
    }

    @Override
    public void initListView() {
        //初始化当前Activity的ListView控件
        
    }
}
