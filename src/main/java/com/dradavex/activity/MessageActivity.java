/*
 * Shows a paged list of alarm events filtered by the start, end and type values from the intent.
 * Pages are requested through T1Manage and arrive in onManageListener, which appends them and
 * advances the page counter. Pull-to-refresh resets paging to page 1, and the reply for page 1
 * clears the list before adding. Tapping a row's image opens the event detail and marks it viewed.
 * Tapping its video opens a live preview of the matching device.
 */
package com.dradavex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dradavex.R;
import com.dradavex.activity.video.PreviewActivity;
import com.dradavex.adapter.T1AlarmEventItemAdapter;
import com.dradavex.control.T1Manage;
import com.dradavex.data.SingleDevice;
import com.dradavex.helper.PreDeviceHelper;
import com.dradavex.http.HttpUtil;
import com.dradavex.myClass.CommonBaseAdapter;
import com.dradavex.myClass.MyBaseActivity;
import com.dradavex.myClass.SecretClick;
import com.dradavex.sub_activity.t1.EventDetailedActivity;
import com.ralsanix.ComBase;
import com.ralsanix.T1Event;
import com.ralsanix.Tt;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息界面
 */

public class MessageActivity extends MyBaseActivity implements CommonBaseAdapter.OnLastListener,HttpUtil.OnManageCallBack {

    private T1Manage t1Manage;

    private PtrClassicFrameLayout mMessageFrameLayout;
    private ListView mMessageList;
    private T1AlarmEventItemAdapter adapter;
    private ArrayList<T1Event> datas;

    /**
     * The start time, end time and type are read once from the intent, default to 0 when the
     * extras are absent, and are resent with every page request.
     */
    private int startTime;//开始时间
    private int endTime;//结束时间
    private int type;//类型
    /**
     * page is the next page to request; it advances only when a reply holds at least one event.
     * hasNextPage turns false on the first empty reply and back to true only on refresh.
     */
    private int page = 1;//当前页
    private boolean hasNextPage = true;

    /**
     * The layout id and the onCreate flag are set here, in the constructor, so the base class can
     * use them when its onCreate runs.
     */
    public MessageActivity(){
        super.layoutResID= R.layout.activity_message;
        super.onCreateFlag=true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        startTime = intent.getIntExtra("start",0);
        endTime = intent.getIntExtra("end",0);
        type = intent.getIntExtra("type", 0);

        t1Manage=T1Manage.getInstance(this);
        super.initActivity();
        // The first page is loaded as soon as the base setup is done.
        doQueryNext();
    }

    @Override
    public void initView() {
    }

    @Override
    public void initButton() {
    }

    @Override
    public void initListView() {
        datas=new ArrayList<>();
        adapter = new T1AlarmEventItemAdapter(this, datas, this, new T1AlarmEventItemAdapter.OnFlagClickLister() {
            @Override
            public void clickImage(T1Event event) {
                MessageActivity.this.goToCheckImage(event);
            }

            @Override
            public void clickVideo(T1Event event) {
                MessageActivity.this.goToCheckOnline(event);
            }
        });
        mMessageList = (ListView) findViewById(R.id.all_message);
        mMessageList.setAdapter(adapter);
        mMessageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // Tapping a row arms SecretClick on that row with a count of 10; when it
                // completes, the event's toString text is shown.
                SecretClick.set(view, 10, new SecretClick.ClickCompleteListener() {
                    @Override
                    public void onCompleteClick() {
                        Tt.show(activity, datas.get(i).toString());
                    }
                });
            }
        });

        mMessageFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.all_message_ptr_frame);
        mMessageFrameLayout.setLastUpdateTimeRelateObject(this);
        mMessageFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh resets paging so the next reply is treated as page 1 and replaces the
                // list.
                page = 1;hasNextPage = true;
                doQueryNext();
            }
        });
    }

    @Override
    public void onManageListener(int resultCond, int eventCode, Object obj) {
        dismissProgressDialog();
        mMessageFrameLayout.refreshComplete();
        // A resultCond of -4 shows only the network-failure toast and leaves the list and paging
        // unchanged.
        if(resultCond== -4){//网络失败
            Tt.show(activity, getString(ComBase.NET_FAIL_REMIND_RES));
        }else{
            switch(eventCode){
                case 12://事件查询结果
                    // The list is cleared only for page 1, so a refresh replaces old rows while
                    // later pages append.
                    if(page == 1){
                        datas.clear();
                        adapter.notifyDataSetChanged();
                    }
                    ArrayList<T1Event> tempList = (ArrayList<T1Event>) obj;
                    if(tempList.size() != 0){
                        datas.addAll(tempList);
                        adapter.notifyDataSetChanged();
                        page++;
                        findViewById(R.id.remind).setVisibility(View.GONE);
                    }else{
                        // An empty page stops paging without changing page. For example, after
                        // pages 1 and 2 load, page is 3, and an empty reply for page 3 sets
                        // hasNextPage to false.
                        hasNextPage = false;
                    }
                    break;
            }
        }

    }


    @Override
    public void doQueryNext() {
        // This OnLastListener method, which also receives the adapter's callback, requests the
        // current page only while more pages are expected.
        if(hasNextPage) {
            showProgressDialog(getString(R.string.t1_info_obtaining),true);
            t1Manage.setmCallBack(this);
            t1Manage.getEventByCondition(page, startTime, endTime,type);
        }else{
            // The no-more-pages toast needs page above 2, meaning at least two non-empty pages
            // were loaded. With only one page loaded, page is 2 and the end is reached silently.
            if(adapter.isLoadComplete() && page > 2  ){
                Tt.show(this,getString(R.string.t1_fitting_no_next_page));
            }
            mMessageFrameLayout.refreshComplete();
        }
    }

    //跳转到照片界面
    private void goToCheckImage(T1Event event) {
        Intent intent = new Intent(activity,EventDetailedActivity.class);
        intent.putExtra("event",event);
        activity.startActivity(intent);
        // The event is found by indexOf and flagged as viewed, and the list is redrawn so the row
        // shows that state.
        int i = datas.indexOf(event);
        datas.get(i).setHasView(true);
        adapter.notifyDataSetChanged();

    }
    //跳转到视频界面
    private void goToCheckOnline(T1Event event) {
        // The preview opens only when the event has a live device serial, the device list and the
        // event's cameras are both non-null, and a device's serial, as a string, equals it. The
        // first match wins.
        if(!TextUtils.isEmpty(event.getLivingIpcDeviceSerial())) {
            List<SingleDevice> ss = PreDeviceHelper.getI().getDeviceList();
            if (ss != null && event.getCameras() != null) {
                for (SingleDevice s : ss) {
                    if (String.valueOf(s.getIpcDeviceSerial()).equals(event.getLivingIpcDeviceSerial())) {
                        Intent intent = new Intent(this, PreviewActivity.class);
                        intent.putExtra("SingleDevice", s);
                        startActivity(intent);
                        break;
                    }
                }
            }
        }
    }
}
