/*
 * Lists the user's interconnected links. Each one can be switched on or off or opened in
 * SetActivity, and AddActivity opens only when the device list holds both a trigger and a response
 * device. All replies from the shared InterconnectedManage arrive in onManageListener, and the
 * callback is set again before each request, since other screens set it too. onResume reloads page
 * 0. List replies replace or extend the list, and a switch reply starts a reload. On a network
 * failure a pending switch is reverted.
 */
package com.norrolor.sub_activity.interconnected;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.norrolor.R;
import com.norrolor.adapter.InterconnectedAdapter;
import com.norrolor.control.InterconnectedManage;
import com.norrolor.data.SingleDevice;
import com.norrolor.helper.PreDeviceHelper;
import com.norrolor.http.HttpUtil;
import com.norrolor.myClass.MyBaseActivity;
import com.ralsanix.ComBase;
import com.ralsanix.Interconnected;
import com.ralsanix.Tt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class IndexActivity extends MyBaseActivity implements HttpUtil.OnManageCallBack {

    {
        layoutResID = R.layout.activity_interconnected_index;
        onCreateFlag = true;
    }

    private InterconnectedManage manage;

    /**
     * The page number for the next list request. It is reset to 0 on each refresh.
     */
    private int page = 0;
    private int pendingLists;//page-0 list requests that await a reply
    private Interconnected pendingItem;//item whose switch awaits a reply
    private boolean pendingEnable;//state requested for pendingItem
    private ArrayList<Interconnected> datas;
    private InterconnectedAdapter adapter;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDate();
        super.initActivity();
    }

    private void initDate() {
        // Shown once at creation. Any reply in onManageListener dismisses it.
        showProgressDialog(getString(R.string.Sys_loading), true);
        manage = InterconnectedManage.getInstance(this);
        manage.setmCallBack(this);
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
        listView = (ListView) findViewById(R.id.list);
        adapter = new InterconnectedAdapter(this, datas,
                new InterconnectedAdapter.Iinterconnected() {
                    @Override
                    public void enable(boolean enable, int position) {
                        enableInterconnected(enable, position);
                    }

                    @Override
                    public void jumpToSet(int position) {
                        IndexActivity.this.jumpToSet(position);
                    }
                });
        listView.setAdapter(adapter);
    }

    public void onclick_add_interconnected(View v) {
        //同时存在触发设备和响应设备才能添加
        if (checkLegal()) {
            Intent intent = new Intent(this, AddActivity.class);
            startActivity(intent);
        } else {
            Tt.show(this, getString(R.string.interconnected_fail));
        }
    }

    @Override
    protected void onResume() {
        // Reloads on every return to this screen, so links added or edited elsewhere show up.
        refreshInfo();
        super.onResume();
    }

    private void refreshInfo() {
        page = 0;
        // Counts page-0 requests that are still unanswered, so overlapping refreshes do not
        // advance page too early.
        pendingLists++;
        manage.setmCallBack(this);//重新设置回调为当前页面
        manage.getList(page);
    }

    @Override
    public void onManageListener(int resultCond, int eventCode, Object obj) {
        dismissProgressDialog();
        if (eventCode == InterconnectedManage.ACTION.getList.ordinal())
            pendingLists--;

        // Here -1 is treated as a network failure; only a pending switch is put back.
        if (resultCond == -1) {
            Tt.show(this, getString(ComBase.NET_FAIL_REMIND_RES));
            // Only a switch is reverted. A failed list request leaves the shown list as it was.
            if (pendingItem != null && eventCode != InterconnectedManage.ACTION.getList.ordinal()) {
                pendingItem.setLinkEnable(!pendingEnable);
                pendingItem = null;
                adapter.notifyDataSetChanged();
            }
            return;
        }
        // Any other non-failed reply ends the pending switch, whichever item it concerned.
        if (eventCode != InterconnectedManage.ACTION.getList.ordinal())
            pendingItem = null;

        if (eventCode == InterconnectedManage.ACTION.getList.ordinal()) {
            // Page 0 replaces the list and later pages append to it. page advances once every
            // page-0 request is answered, so each reply of a refresh replaces the list.
            if (page == 0) datas.clear();
            datas.addAll(Arrays.asList((Interconnected[]) obj));
            showList();
            adapter.notifyDataSetChanged();
            // For example, if two refreshes overlap, the first reply leaves pendingLists at 1, so
            // page stays 0 and the second reply also replaces the list.
            if (pendingLists == 0) page++;
        } else if (eventCode == InterconnectedManage.ACTION.update.ordinal()) {
            refreshInfo();
        }
    }

    private void showList() {
        // With no links, the empty-state view replaces the list.
        if (datas == null || datas.size() == 0) {
            findViewById(R.id.page_2).setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.page_2).setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    private void enableInterconnected(boolean enable, int position) {
        // The switch is applied locally before the request. If the request fails on the network,
        // onManageListener restores the old state.
        datas.get(position).setLinkEnable(enable);
        pendingItem = datas.get(position);
        pendingEnable = enable;
        manage.setmCallBack(this);
        manage.enable(enable, datas.get(position));
    }

    private void jumpToSet(int position) {
        Intent intent = new Intent(this, SetActivity.class);
        intent.putExtra("item", datas.get(position));
        startActivity(intent);
    }

    /**
     * Types 1, 3 and 5 to 8 count as triggers, and 1001, 1002 and 1101 to 1104 as responses.
     * Virtual devices are skipped.
     */
    private boolean checkLegal() {
        int check = 0;//位0：有触发设备，位1：有响应设备

        PreDeviceHelper helper = PreDeviceHelper.getI();
        Iterator<SingleDevice> iterator = helper.getDeviceList().iterator();
        while (iterator.hasNext()) {
            SingleDevice s = iterator.next();
            if (s.getIsVirtual()) continue;
            switch (s.getType()) {
                case 1://甲醛
                case 3://气体
                case 5:
                case 6:
                case 7:
                case 8:
                    check |= 0x01;
                    break;
                case 1001:
                case 1002:
                case 1101: //炫彩灯
                case 1102:
                case 1103:
                case 1104: //单色灯
                    check |= 0x02;
                    break;
                // One non-virtual type 4 device is enough to make adding possible.
                case 4://4A开关
                    check = 0x03;//4A开关默认为既能触发也能响应的
                    break;
            }
        }

        return check == 3;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        manage.setmCallBack(null);
    }
}
