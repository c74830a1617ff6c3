/*
 * Shows the paged event history of one accessory, which is read from the "item" extra, in a
 * pull-to-refresh list. doQueryNext requests the current page through T1FittingManage.getEvent. It
 * is called at start, on pull-to-refresh, and as the list adapter's OnLastListener. The loading
 * flag blocks overlapping requests. requestedPage records which page was asked for, so a reply
 * that a refresh made outdated is dropped and the current page is requested instead.
 * onManageListener handles only method 7 and appends results until a page returns fewer than 10
 * events.
 */
package com.dradavex.sub_activity.t1;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.adapter.T1FittingHistoryItemAdapter;
import com.dradavex.control.T1FittingManage;
import com.dradavex.http.HttpUtil;
import com.dradavex.myClass.CommonBaseAdapter;
import com.dradavex.myClass.MyBaseActivity;
import com.ralsanix.T1Event;
import com.ralsanix.T1Fitting;
import com.ralsanix.Tt;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class T1FittingAlarmActivity extends MyBaseActivity implements CommonBaseAdapter.OnLastListener,HttpUtil.OnManageCallBack {

    private T1FittingManage t1FittingManage;
    private List<T1Event> datas;
    private T1FittingHistoryItemAdapter adapter;
    private ListView alarmHistoryListView;
    private PtrClassicFrameLayout alarmHistoryListFrame;
    /**
     * Pages are counted from 1 here; page is the next page to request and grows by one after each
     * non-empty reply.
     */
    private int page=1;
    private boolean hasNextPage=true;
    private Boolean loading=false;
    private int requestedPage=1;
    private TextView mRemindTextView;
    private T1Fitting t1Fitting;//配件

    public T1FittingAlarmActivity() {
        layoutResID = R.layout.activity_t1_fitting_alarm;
        onCreateFlag=true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initActivity();
        showProgressDialog(getString(R.string.t1_info_obtaining), true);
        //初始化数据
        intiDate();
    }

    /**
     * 初始化数据
     */
    private void intiDate(){
        t1FittingManage =T1FittingManage.getInstance(this);
        t1Fitting = getIntent().getParcelableExtra("item");
        doQueryNext();
    }

    @Override
    public void initView() {
        mRemindTextView= (TextView) findViewById(R.id.remind);
    }

    @Override
    public void initButton() {

    }

    @Override
    public void initListView() {
        datas=new ArrayList<T1Event>();
        //获取listView控件
        alarmHistoryListView= (ListView) findViewById(R.id.main);
        //新建适配器
        adapter=new T1FittingHistoryItemAdapter(activity,datas,this,T1FittingHistoryItemAdapter.Type.T1);
        //设置适配器
        alarmHistoryListView.setAdapter(adapter);
        alarmHistoryListFrame= (PtrClassicFrameLayout) findViewById(R.id.main_ptr_layout);
        //设置相对的视图
        alarmHistoryListFrame.setLastUpdateTimeRelateObject(this);
        //添加刷新列表事件
        alarmHistoryListFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh only resets paging; the old rows stay visible until page 1 arrives and
                // clears them.
                page=1;
                hasNextPage=true;
                doQueryNext();
            }
        });
    }

    @Override
    public void doQueryNext() {
        synchronized (loading){
            // A new request starts only if more pages may exist and none is pending; otherwise the
            // pull-to-refresh spinner is stopped so it does not hang.
            if(hasNextPage&&!loading) {
                loading=true;
                //显示等待窗口
                showProgressDialog(getString(R.string.t1_info_obtaining), true);
                //设置回调
                t1FittingManage.setmCallBack(this);
                requestedPage=page;
                t1FittingManage.getEvent(t1Fitting.getDevicePartId(),page);
            }else{
                //当加载完成
                if (adapter.isLoadComplete()) {
                    Tt.show(this, getString(R.string.t1_fitting_no_next_page));
                }
                alarmHistoryListFrame.refreshComplete();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        t1FittingManage.setmCallBack(null);
    }

    @Override
    public void onManageListener(int httpResult, int method, Object obj) {
        //取消等待窗口
        dismissProgressDialog();
        //完成刷新
        alarmHistoryListFrame.refreshComplete();
        //判断请求
        switch (method){
            case 7:{
                if(requestedPage!=page){
                    // A refresh reset the page while this reply was pending; ask for the current page.
                    loading = false;
                    doQueryNext();
                    break;
                }
                if(page==1){
                    datas.clear();
                }
                //保存数据
                ArrayList<T1Event>  tempList = (ArrayList<T1Event>) obj;
                if(tempList.size() != 0){
                    for(T1Event t:tempList){
                        // Events already in the list are skipped by equals, so overlapping pages
                        // add no duplicates.
                        if(!datas.contains(t)){
                            datas.add(t);
                        }
                    }
                    //通知数据更改
                    adapter.notifyDataSetChanged();
                    page++;
                    findViewById(R.id.remind).setVisibility(View.GONE);

                    // A page with fewer than 10 events is taken as the last one; exactly 10 allows
                    // one more request, which may come back empty.
                    if(tempList.size()<10){
                        hasNextPage=false;
                    }else{
                        hasNextPage=true;
                    }
                }else{
                    hasNextPage=false;
                    adapter.notifyDataSetChanged();
                }
                loading = false;
            }break;

        }
    }
}
