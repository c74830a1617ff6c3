/*
 * Shows one alarm event taken from the intent extra "event": its title, date, a description line,
 * any captured pictures and a tappable list of its videos. Pictures go through imageLoader, whose
 * handler writes each remotely loaded picture to the per-user path kept in mPicMap, so later opens
 * load the local file instead. Videos are tracked by index across three parallel sources: the
 * remote URLs from the event, the download targets in mVideoDatas and the playable paths in
 * mVideoLocalDatas. Tapping a row plays the local file, transcodes an already downloaded ".alr"
 * file, or downloads it first and replays the row when that download completes. A tab bar switches
 * between pictures and videos only when the event has both.
 */
package com.norrolor.sub_activity.t1;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.adapter.EventVideoListAdapter;
import com.norrolor.control.LHT201HistoryLocalControl;
import com.norrolor.helper.FileHelper;
import com.norrolor.helper.Lg;
import com.norrolor.helper.UserManageHelper;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.myClass.SimpleChange;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.ralsanix.ComBase;
import com.ralsanix.T1Event;
import com.ralsanix.T1Fitting;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;
import in.srain.cube.image.ImageTask;
import in.srain.cube.image.impl.DefaultImageLoadHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EventDetailedActivity extends MyBaseActivity {

    private static final String TAG="EventDetailedActivity";
    private T1Event event;
    private ImageLoader imageLoader;
    private ImageLoader imageVideoLoader;
    private CubeImageView eventImageView;
    private TabLayout mTableLayout;
    private LHT201HistoryLocalControl control;
    private FileDownloadListener fileDownloadListener;
    private SimpleChange change;
    /**
     * Playable paths, index-aligned with mVideoDatas; for trigger type 4 each entry is the ".mp4"
     * that the transcode of the matching ".alr" download produces.
     */
    private ArrayList<String> mVideoLocalDatas = new ArrayList<>();
    /**
     * Id of the download started last, or -1; the completion callback starts playback only for
     * this id.
     */
    private int videoDownLoadingId = -1;
    private EventVideoListAdapter adapter;
    /**
     * Save path for each picture view that loads a real path; views showing the failure image have
     * no entry, so their loads are never written to disk.
     */
    private SimpleArrayMap<CubeImageView,String>  mPicMap = new SimpleArrayMap<>();
    /**
     * Download target paths, one per video URL, at the same index as the URL in
     * event.getVideoPath().
     */
    private ArrayList<String> mVideoDatas = new ArrayList<>();
    public EventDetailedActivity() {
        layoutResID = R.layout.activity_event_detail;
        onCreateFlag=true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initCube has to run before initView uses imageLoader and imageVideoLoader.
        initCube();
        super.initActivity();
    }

    @Override
    protected void onDestroy() {
        // Pausing the tracked download here stops it from reaching the completion callback, which
        // would call playVideo after the activity is gone.
        if (videoDownLoadingId != -1) {
            FileDownloader.getImpl().pause(videoDownLoadingId);
            videoDownLoadingId = -1;
        }
        super.onDestroy();
    }
    private void initCube()
    {
        imageLoader= ImageLoaderFactory.create(this);
        DefaultImageLoadHandler  handler=new DefaultImageLoadHandler(this){
            @Override
            public void onLoadFinish(ImageTask task, CubeImageView imageView, BitmapDrawable drawable) {
                // cache the loaded picture locally if it is not saved yet
                String savePath = mPicMap.get(imageView);
                if (!TextUtils.isEmpty(savePath)) {
                    if(!new File(savePath).exists()) {
                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(savePath);
                            Bitmap bmp = drawable.getBitmap();
                            // Compresses as WEBP at quality 70; the stream is only flushed when
                            // compress reports success.
                            if (bmp.compress(Bitmap.CompressFormat.WEBP, 70, out)) {
                                out.flush();
                            }

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        finally {
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                // The drawable is handed to the default handler after the save attempt, so the
                // view is filled whether or not saving worked.
                super.onLoadFinish(task,imageView,drawable);

            }
        };
        handler.setErrorResources(R.mipmap.pic_fail);

        imageLoader.setImageLoadHandler(handler);
        // Video thumbnails use a separate loader with a plain handler, so they never go through
        // the mPicMap save step.
        imageVideoLoader = ImageLoaderFactory.create(this);
        imageVideoLoader.setImageLoadHandler(new DefaultImageLoadHandler(this));
    }

    @Override
    public void initView() {

        DateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        event = (T1Event) getIntent().getSerializableExtra("event");
        TextView title_string = (TextView) findViewById(R.id.title_string);
        title_string.setText(event.getAlarmString(this));
        TextView event_title_view = (TextView) findViewById(R.id.event_title);
        event_title_view.setText(event.getAlarmString(this));
        TextView event_date = (TextView) findViewById(R.id.event_date);
        // The alarm time is in seconds; the long literal keeps the product from overflowing int,
        // e.g. 1500000000 s becomes 1500000000000 ms.
        Date date=new Date(event.getAlarmTime()*1000L);
        event_date.setText(dateFormat.format(date));
        TextView event_description = (TextView) findViewById(R.id.event_description);
        // For example, location "Hall" with an empty part name yields "(Hall)" + the product name
        // for the part type + " " + the alarm text.
        StringBuffer description=new StringBuffer();

        if (!TextUtils.isEmpty(event.getPartLocation())) {
            description.append("(" + event.getPartLocation() + ")" );
        }
        if(!TextUtils.isEmpty(event.getPartName())) {
            description.append(event.getPartName());
        }
        else
        {
            description.append(T1Fitting.getProduceNameByType(this,event.getPartType()));
        }
        description.append(" " + event.getAlarmString(this));
        event_description.setText(description.toString());
        // Bit 1 marks pictures, bit 2 marks videos; 3 means both and selects the tab bar below.
        int flag=0;
        String paths [] = event.getImagePath();
        if (paths != null && paths.length != 0) {
            flag|=1;
            eventImageView=(CubeImageView)findViewById(R.id.event_pic);
            ViewGroup group =(ViewGroup)eventImageView.getParent();
            CubeImageView eventAdd [] =new CubeImageView[paths.length];
            // The first picture reuses the view from the layout; each further one is a new view
            // with the same layout params, added to the same parent.
            eventAdd[0] = eventImageView;
            for(int i = 0;i < paths.length; i++) {
                if (i != 0) {
                    eventAdd[i] = new CubeImageView(this);
                    eventAdd[i].setLayoutParams(eventImageView.getLayoutParams());
                    group.addView(eventAdd[i]);
                }
                // An empty path or the "CAPTURE_FAILED" marker shows the failure image instead of
                // loading anything.
                if(TextUtils.isEmpty(paths[i])||paths[i].equals("CAPTURE_FAILED"))
                {
                    eventAdd[i].setImageResource(R.mipmap.pic_fail);
                    eventAdd[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                else {
                    // For example, user 7, record 42 and index 1 give
                    // ".../hnn/userDate/7/event_42_1.jpg" under the external card path.
                    String savePath = FileHelper.getExternalSdCardPath() + "/hnn/userDate/" + UserManageHelper.getUserId() + "/event_" + event.getEventRecordId()
                            + "_" + i + ".jpg";
                    mPicMap.put(eventAdd[i],savePath);
                    File pic = new File(savePath);
                    if (pic.exists()) {
                            eventAdd[i].loadImage(imageLoader, "file://" + savePath);
                    } else {
                        eventAdd[i].loadImage(imageLoader, paths[i]);
                    }
                }
            }

        }

        paths = event.getVideoPath();
        if (paths != null && paths.length != 0)
        {
            flag|=2;
            // The downloader is set up here, before playVideo or onDestroy reach
            // FileDownloader.getImpl().
            FileDownloader.setup(this);
            fileDownloadListener = new FileDownloadListener() {
                @Override
                protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                }

                @Override
                protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                }

                @Override
                protected void completed(BaseDownloadTask task) {
                     int id=task.getId();
                    Lg.d(TAG,"download complete"+id);
                     // Completions of earlier, superseded downloads are ignored; the adapter's
                     // loading position names the row that started the current one.
                     if(id==videoDownLoadingId)
                     {
                         playVideo(adapter.getLoadingPosition());
                     }

                }

                @Override
                protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                }

                @Override
                protected void error(BaseDownloadTask task, Throwable e) {

                }

                @Override
                protected void warn(BaseDownloadTask task) {

                }
            };
            control = new LHT201HistoryLocalControl();
            String suffix =null;
            // Trigger type 4 downloads ".alr" files that must be transcoded before playing; every
            // other type downloads ".mp4" files directly.
            switch(event.getTriggerType())
            {
                case 4:
                    suffix=".alr";
                    break;
                default:
                    suffix=".mp4";
            }

            for(int i=0;i<paths.length;i++) {
                String savePath = FileHelper.getExternalSdCardPath() + "/hnn/userDate/" + UserManageHelper.getUserId() + "/event_" + event.getEventRecordId()
                        + "_video_" + i +suffix;
                mVideoDatas.add(savePath);
            }
            mVideoLocalDatas  =new ArrayList<>();
            // For type 4, "event_42_video_0.alr" maps to "event_42_video_0.mp4"; otherwise the
            // playable path equals the download path.
            switch(event.getTriggerType())
            {
                case 4:
                    for(String path : mVideoDatas) {
                        mVideoLocalDatas.add(path.replace(".alr",".mp4"));
                    }
                    break;
                default:
                    mVideoLocalDatas.addAll(mVideoDatas);

            }

            ListView listView = (ListView) findViewById(R.id.video_layout);
            adapter = new EventVideoListAdapter(this, mVideoLocalDatas, imageVideoLoader, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    playVideo(position);
                }
            });
            listView.setAdapter(adapter);
            ComBase.setListViewHeight(listView);
            // After a delay of 500 the adapter leaves its first state and the main view is
            // scrolled back to the top.
            run(new MyRun() {
                @Override
                public void run() {
                    adapter.setFirst(false);
                    findViewById(R.id.main).scrollTo(0,0);
                }
            },500);

        }
        mTableLayout=(TabLayout)findViewById(R.id.my_tab);
        // Tab positions 0 and 1 line up with the types changeOther uses for pictures and videos.
        if(flag==3)
        {
            mTableLayout.setTabMode(TabLayout.MODE_FIXED);
            mTableLayout.addTab(mTableLayout.newTab().setText(R.string.t1_event_query_dialog_select_picture));
            mTableLayout.addTab(mTableLayout.newTab().setText(R.string.videos));
            mTableLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                int position=tab.getPosition();
                change.executeChange(position);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }
        else
        {
            mTableLayout.setVisibility(View.GONE);
        }
        // Type 0 shows only the picture layout and type 1 only the video list; executeChange is
        // called with these two values here and from the tab listener.
        change=new SimpleChange(this,null,0,0){
            @Override
            public void changeOther(int type) {
                findViewById(R.id.pic_layout).setVisibility(type==0?View.VISIBLE:View.GONE);
                findViewById(R.id.video_layout).setVisibility(type==1?View.VISIBLE:View.GONE);

            }
        };
        // With flag 0 neither layout is switched and both keep their layout defaults.
        switch (flag)
        {
            case 1:
            case 3:
                change.executeChange(0);
            break;
            case 2:
                change.executeChange(1);
            break;
        }
    }

    @Override
    public void initButton() {

    }

    @Override
    public void initListView() {

    }
     private void playVideo(int index)
     {
         String serverPath = mVideoDatas.get(index);
         String localPath = mVideoLocalDatas.get(index);
         // For types other than 4 the two paths are equal, so a missing local file also means a
         // missing download and the download branch is taken.
         if (localPath != null && new File(localPath).exists()) {
                             playMP4(localPath);
                         } else {

                             File file = new File(serverPath);
                             if (file.exists()) {
                                 // Clearing the id keeps any running download's completion from
                                 // starting a second playback.
                                 videoDownLoadingId = -1;
                                 // The ".mp4" is played once the transcode reports completion.
                                 if (control.startTranscode(serverPath, new Runnable() {
                                     @Override
                                     public void run() {
                                         playMP4(localPath);
                                     }
                                 })) {
                                     file.delete();
                                 }

                             } else {
                                 downLoadVideo(index);
                                 // The loading position is set after downLoadVideo, which compares
                                 // the tapped row against the previous position before it is
                                 // replaced.
                                 adapter.setLoadingPosition(index);
                             }

                         }
     }

    public void playMP4(String path) {
        // Resets the loading marker, so the list no longer shows a row as loading once playback
        // starts.
        adapter.setLoadingPosition(-1);
        File file = new File(path);
        Uri mUri = Uri.parse("file://" + file.getPath());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(mUri, "video/mp4");
        startActivity(intent);
    }


    private void downLoadVideo(int postion)
    {

        // Tapping a different row pauses the previous download; tapping the same row again starts
        // a new task for the same URL and path without pausing.
        if(adapter.getLoadingPosition()!=postion) {
            if (videoDownLoadingId!= -1) {
                FileDownloader.getImpl().pause(videoDownLoadingId);
            }

        }
        // The id returned by start() is what the completion callback compares against.
        videoDownLoadingId= FileDownloader.getImpl().create(event.getVideoPath()[postion]).setPath(mVideoDatas.get(postion))
                .setListener(
                fileDownloadListener).start();
    }
}
