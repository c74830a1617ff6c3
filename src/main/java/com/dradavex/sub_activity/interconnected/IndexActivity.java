/*
 * Shows the interconnections loaded from InterconnectedManage in a list and reloads page 0 on
 * every resume. Each row can toggle its enabled state, which is changed locally first and then
 * sent, or open SetActivity with that item. Adding opens AddActivity only when checkLegal finds
 * the needed device types. All replies come back through onManageListener, and pendingLists and
 * pendingItem track what is still awaited.
 */
package com.dradavex.sub_activity.interconnected;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dradavex.R;
import com.dradavex.adapter.InterconnectedAdapter;
import com.dradavex.control.InterconnectedManage;
import com.dradavex.data.SingleDevice;
import com.dradavex.helper.PreDeviceHelper;
import com.dradavex.http.HttpUtil;
import com.dradavex.myClass.MyBaseActivity;
import com.ralsanix.ComBase;
import com.ralsanix.Interconnected;
import com.ralsanix.Tt;

import java.util.ArrayList;
import java.util.Arrays;

public class IndexActivity extends MyBaseActivity implements HttpUtil.OnManageCallBack {
  private ListView listView;//list
  private ArrayList<Interconnected> datas;
  private InterconnectedAdapter adapter;

  private InterconnectedManage manage;//manager
  private int page = 0;//page of the list to request
  private int pendingLists;//page-0 list requests that await a reply
  private Interconnected pendingItem;//item whose toggle awaits a reply
  private boolean pendingEnable;//state requested for pendingItem

  public IndexActivity() {
    layoutResID = R.layout.activity_interconnected_index;//layout
    onCreateFlag = true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initDate();
    super.initActivity();
  }

  private void initDate() {
    // The first reply in onManageListener dismisses this dialog.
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
    // The adapter's row callbacks route to the toggle and detail handlers below.
    adapter = new InterconnectedAdapter(this, datas, new InterconnectedAdapter.Iinterconnected() {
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
    if (checkLegal()) {
      Intent intent = new Intent(this, AddActivity.class);
      startActivity(intent);
    } else {
      Tt.show(this, getString(R.string.interconnected_fail));
    }
  }

  @Override
  protected void onResume() {
    // Every resume restarts at page 0 and counts one more awaited list request. Two quick resumes
    // leave pendingLists at 2, so page advances only after the second reply.
    page = 0;
    pendingLists++;
    manage.setmCallBack(this);
    manage.getList(page);
    super.onResume();
  }

  @Override
  public void onManageListener(int resultCond, int eventCode, Object obj) {
    dismissProgressDialog();
    if (eventCode == InterconnectedManage.ACTION.getList.ordinal()) {
      pendingLists--;
    }
    // On a network failure, a pending toggle is undone by setting its item to the opposite of the
    // requested state.
    if (resultCond == -1) {
      //net fail, please retry later
      Tt.show(this, getString(ComBase.NET_FAIL_REMIND_RES));
      if (pendingItem != null && eventCode != InterconnectedManage.ACTION.getList.ordinal()) {
        pendingItem.setLinkEnable(!pendingEnable);
        pendingItem = null;
        adapter.notifyDataSetChanged();
      }
    } else {
      // Any other successful non-list reply ends the pending toggle, so its local state stays.
      if (eventCode != InterconnectedManage.ACTION.getList.ordinal()) {
        pendingItem = null;
      }
      if (eventCode == InterconnectedManage.ACTION.getList.ordinal()) {
        //get list,print it
        if (page == 0) {
          datas.clear();
        }
        // obj must be an Interconnected[]. Page 0 replaces the data, later pages append to it.
        // page advances once every page-0 request is answered, so each of their replies
        // replaces the data.
        datas.addAll(Arrays.asList((Interconnected[]) obj));
        showList();
        adapter.notifyDataSetChanged();
        if (pendingLists == 0) {
          page++;
        }
      }
    }
  }

  private void showList() {
    // The page_2 view takes the list's place when there is nothing to show.
    if (datas == null || datas.size() == 0) {
      findViewById(R.id.page_2).setVisibility(View.VISIBLE);
      listView.setVisibility(View.INVISIBLE);
    } else {
      findViewById(R.id.page_2).setVisibility(View.GONE);
      listView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * The row is updated before the request is sent; pendingItem and pendingEnable let
   * onManageListener undo it if the network fails.
   */
  private void enableInterconnected(boolean enable, int position) {
    datas.get(position).setLinkEnable(enable);
    pendingItem = datas.get(position);
    pendingEnable = enable;
    manage.setmCallBack(this);
    manage.enable(enable, datas.get(position));
  }

  private void jumpToSet(int position) {
    Intent intent = new Intent(this, SetActivity.class);
    // putExtra with an object compiles only for Serializable or Parcelable values, so
    // Interconnected is one of those.
    intent.putExtra("item", datas.get(position));
    startActivity(intent);
  }

  /**
   * A non-virtual device of type 1 sets bit 1, and one of type 1001 or 1002 sets bit 2. Both must
   * be present, so check must equal 3.
   */
  private boolean checkLegal() {
    int check = 0;
    PreDeviceHelper helper = PreDeviceHelper.getI();
    for (SingleDevice s : helper.getDeviceList()) {
      if (s.getIsVirtual()) continue;
      switch (s.getType()) {
        case 1:
          check |= 1;
          break;
        case 1001:
        case 1002:
         check |= 2;
          break;
      }
    }
    return check == 3;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The manager comes from getInstance, so the callback is cleared to keep later replies away
    // from this closed screen.
    manage.setmCallBack(null);
  }
}
