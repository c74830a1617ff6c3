/*
 * Shows a paged list of alarm events, filtered by the start time, end time, type and device type
 * taken from the launching intent, with pull-to-refresh. Each page is requested through the shared
 * T1Manage instance with this activity as its callback. onManageListener appends each page to the
 * list and advances the page counter. The fields page and hasNextPage are shared by the refresh
 * handler, doQueryNext and the callback: a refresh resets both, and an empty page clears
 * hasNextPage. Tapping an event opens its detail screen when it has an image or a video.
 */
package com.norrolor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norrolor.R;
import com.norrolor.activity.video.PreviewActivity;
import com.norrolor.adapter.T1AlarmEventItemAdapter;
import com.norrolor.control.T1Manage;
import com.norrolor.data.SingleDevice;
import com.norrolor.helper.PreDeviceHelper;
import com.norrolor.http.HttpUtil;
import com.norrolor.myClass.CommonBaseAdapter;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.p2p.foscam.function.FoscamDeviceManager;
import com.norrolor.p2p.foscam.function.FoscamRealPlayActivity;
import com.norrolor.sub_activity.t1.EventDetailedActivity;
import com.ralsanix.ComBase;
import com.ralsanix.T1Event;
import com.ralsanix.Tt;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends MyBaseActivity implements
        CommonBaseAdapter.OnLastListener, HttpUtil.OnManageCallBack {

    private T1AlarmEventItemAdapter adapter;
    private ArrayList<T1Event> datas;
    private int startTime, endTime, type;
    /**
     * One-based number of the next page to request; it grows only after a non-empty page arrives.
     */
    private int page = 1;
    /**
     * Set to false by an empty page and set back to true only by pull-to-refresh, so later
     * doQueryNext calls stop sending requests.
     */
    private boolean hasNextPage = true;
    private T1Manage t1Manage;
    private ListView mMessageList;
    private PtrClassicFrameLayout mMessageFrameLayout;
    private int deviceType;

    public MessageActivity() {
        layoutResID = R.layout.activity_message;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Each filter defaults to 0 when the extra is missing and is passed unchanged to
        // getEventByCondition.
        startTime = intent.getIntExtra("start", 0);
        endTime = intent.getIntExtra("end", 0);
        type = intent.getIntExtra("type", 0);
        deviceType = intent.getIntExtra("deviceType", 0);
        t1Manage = T1Manage.getInstance(this); //获得t1Manage的单例
        super.initActivity();  //初始化Acitivity中的各项内容
        // Loads page 1; doQueryNext uses adapter and mMessageFrameLayout, which initListView
        // creates.
        doQueryNext(); //查询下一页数据
    }

    @Override
    public void initView() {

    }

    @Override
    public void initButton() {

    }

    @Override
    public void initListView() {
        datas = new ArrayList<>();
        adapter = new T1AlarmEventItemAdapter(this, datas, this);
        mMessageList = (ListView) findViewById(R.id.all_message);
        mMessageList.setAdapter(adapter);
        mMessageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes datas directly, the same list the adapter was built with.
                goToCheckImage(datas.get(position));
            }
        });

        mMessageFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.all_message_ptr_frame);
        mMessageFrameLayout.setLastUpdateTimeRelateObject(this);
        mMessageFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting both fields lets a refresh query page 1 again even after an earlier
                // empty page; the old rows are cleared only when the reply arrives.
                page = 1;
                hasNextPage = true;
                doQueryNext();
            }
        });
    }

    @Override
    public void onManageListener(int resultCond, int eventCode, Object data) {
        // Runs for every reply, failures included, so the progress dialog and the refresh
        // animation always end.
        dismissProgressDialog();
        mMessageFrameLayout.refreshComplete();
        // -4: 网络失败
        if (resultCond == -4) {
            Tt.show(activity, getString(ComBase.NET_FAIL_REMIND_RES));
            return;
        }

        switch (eventCode) {
            // 12: 按条件查询的事件列表
            case 12:
                // A reply for page 1 means a refresh or the first load, so the old rows are
                // dropped before the new page is added.
                if (page == 1) {
                    datas.clear();
                    adapter.notifyDataSetChanged();
                }
                // Unchecked cast: the reply data for event 12 is taken to be an ArrayList of
                // T1Event.
                ArrayList<T1Event> tempList = (ArrayList<T1Event>) data;
                // An empty page ends paging without advancing page.
                if (tempList.size() == 0) {
                    hasNextPage = false;
                    return;
                }
                datas.addAll(tempList);
                adapter.notifyDataSetChanged();
                page++;
                // The remind view is hidden once rows arrive and is not shown again in this
                // method.
                findViewById(R.id.remind).setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    @Override
    public void doQueryNext() {
        if (hasNextPage) {
            showProgressDialog(getString(R.string.t1_info_obtaining), true);
            t1Manage.setmCallBack(this);
            t1Manage.getEventByCondition(page, startTime, endTime, type, deviceType);
        } else {
            // The toast needs page above 2, which means at least two non-empty pages; after one
            // page, page is 2 and no toast is shown.
            if (adapter.isLoadComplete() && page > 2) {
                Tt.show(this, getString(R.string.t1_fitting_no_next_page));
            }
            // No request is sent, so no callback will come to end the refresh animation; it is
            // ended here.
            mMessageFrameLayout.refreshComplete();
        }
    }

    /**
     * 去查看图片
     */
    private void goToCheckImage(T1Event event) {
        if (event.isHasVideo() || event.isHasImage()) {
            Intent intent = new Intent(activity, EventDetailedActivity.class);
            intent.putExtra("event", event);
            activity.startActivity(intent);
            // indexOf matches by equals, and the event came from datas, so the viewed flag is set
            // on a row in the list.
            int i = datas.indexOf(event);
            datas.get(i).setHasView(true);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 打开直播
     */
    private void goToCheckOnline(T1Event event) {
        // Only events that carry a live device serial can open a live view.
        if (!TextUtils.isEmpty(event.getLivingIpcDeviceSerial())) {
            List<SingleDevice> devices = PreDeviceHelper.getI().getDeviceList();
            // The loop does not stop at a match, so each matching device starts its own activity.
            if (devices != null && event.getCameras() != null) {
                for (SingleDevice device : devices) {
                    // Types 1001 and 1002 are matched by IPC serial and type 1101 by P2P serial;
                    // any other type is skipped.
                    if (device.getType() == 1001 || device.getType() == 1002) {
                        if (String.valueOf(device.getIpcDeviceSerial()).equals(event.getLivingIpcDeviceSerial())) {
                            Intent intent = new Intent(this, PreviewActivity.class);
                            intent.putExtra("SingleDevice", device);
                            startActivity(intent);
                        }
                    } else if (device.getType() == 1101) {
                        if (String.valueOf(device.getP2pSerialNum()).equals(event.getLivingIpcDeviceSerial())) {
                            // foscam 设备
                            Intent intent = new Intent(this, FoscamRealPlayActivity.class);
                            Bundle bundle = new Bundle();
                            // The connection fields are copied into the shared FoscamDeviceManager
                            // device before starting, because the bundle added to the intent
                            // carries nothing.
                            FoscamDeviceManager.getInstance().getmFoscamDevice().setP2pSerialNum(device.getP2pSerialNum());
                            FoscamDeviceManager.getInstance().getmFoscamDevice().setInnerIp(device.getInnerIp());
                            FoscamDeviceManager.getInstance().getmFoscamDevice().setP2pUsername(device.getP2pUsername());
                            FoscamDeviceManager.getInstance().getmFoscamDevice().setP2pPassword(device.getP2pPassword());
                            FoscamDeviceManager.getInstance().getmFoscamDevice().setPort(device.getPort());
                            FoscamDeviceManager.getInstance().getmFoscamDevice().setMediaPort(device.getMediaPort());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                }
            }

        }

    }
}
