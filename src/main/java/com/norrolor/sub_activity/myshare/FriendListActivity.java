/*
 * Fetches the user's friends from the server each time the screen resumes, lets the user tick any
 * number of them, and returns the ticked ones. obtianFriendList sends a GET to "friends" with this
 * activity as the callback. onSuccess parses the reply into mFriends, shows or hides the list and
 * hands the data to the adapter, whose selection flags onItemClick toggles. ogActivity strips the
 * unticked entries from the adapter's list and returns the rest in a Bundle under
 * EnumEvent.FriendListActivity's code.
 */
package com.norrolor.sub_activity.myshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norrolor.R;
import com.norrolor.adapter.SharingFriendManifestAdapter;
import com.norrolor.data.EnumEvent;
import com.norrolor.data.FriendData;
import com.norrolor.helper.JsonHelper;
import com.norrolor.helper.Lg;
import com.norrolor.http.HttpUtil;
import com.norrolor.widget.MySampleDate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FriendListActivity extends Activity implements View.OnClickListener, HttpUtil.OnHttpCallback, AdapterView.OnItemClickListener {

    private SharingFriendManifestAdapter mAdapter;
    private List<FriendData> mFriends = new ArrayList<FriendData>();
    private ListView lvFriendList;
    /**
     * Holds the launching Intent, which is reused as the result Intent, so its original extras go
     * back to the caller along with the friend list.
     */
    private Intent mIntent;
    private static String TAG = FriendListActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_sharing_friend_list);
        Lg.i(TAG, "onCreate");
        intiActivity();
        mIntent = getIntent();

    }

    private void intiActivity() {
        findViewById(R.id.FriendList_backBt).setOnClickListener(this);
        findViewById(R.id.FriendList_confirmBt).setOnClickListener(this);
        lvFriendList = (ListView) findViewById(R.id.FriendList_lvFriendList);
        mAdapter = new SharingFriendManifestAdapter(this, mFriends);

        lvFriendList.setAdapter(mAdapter);
        lvFriendList.setOnItemClickListener(this);
    }

    /**
     * 获取好友列表
     */
    private void obtianFriendList() {
        HashMap<String, String> param = new HashMap<String, String>();
        // The same fixed values are sent every time: start 0, limit 50 and state 2.
        param.put("start", "0");
        param.put("limit", "50");
        param.put("state", "2");
        HttpUtil util = HttpUtil.getI();
        util.setEntireCallback(this);
        util.Get("friends", param, EnumEvent.ObtainFriendEvent.getEventCode(), MySampleDate.get().getToKen()
        );

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so coming back to this
        // screen fetches the list again.
        obtianFriendList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.FriendList_backBt:
            ogBackActivity();
            break;
        case R.id.FriendList_confirmBt:
            ogActivity();
            break;
        }

    }

    @Override
    public void onSuccess(int successCode, String result, int eventCode) {
        EnumEvent event = EnumEvent.intMapValue(eventCode);
        Lg.i(TAG, "onSuccess event:" + event);
        Lg.i(TAG, "result :" + result);

        switch (event) {
        case ObtainFriendEvent:
            if (mFriends == null) {
                mFriends = new ArrayList<FriendData>();
            }

            // A null or empty parse result hides the list view; any other result makes it visible.
            mFriends = JsonHelper.parseList(result, FriendData.class);
            if (mFriends == null || mFriends.size() == 0) {
                findViewById(R.id.FriendList_lvFriendList).setVisibility(View.GONE);
            } else {
                findViewById(R.id.FriendList_lvFriendList).setVisibility(View.VISIBLE);
            }
            mAdapter.updateAllData(mFriends);
            break;
        }
    }

    @Override
    public void onError(int errorCode, String result, int eventCode) {
        EnumEvent event = EnumEvent.intMapValue(eventCode);
        Lg.e(TAG, "onError event:" + event);

        // The list is hidden only when nothing has loaded yet; friends shown by an earlier success
        // stay on screen.
        if (mFriends == null || mFriends.size() == 0) {
            findViewById(R.id.FriendList_lvFriendList).setVisibility(View.GONE);
        }

    }

    private void ogBackActivity() {
        this.finish();
    }

    private void ogActivity() {
        List<FriendData> friendDatas = mAdapter.getAllData();
        // Removing through the iterator leaves only the friends whose isSelect is true.
        Iterator<FriendData> iterable = friendDatas.iterator();
        //去掉未选中的好友
        while (iterable.hasNext()) {
            FriendData next = iterable.next();
            if (!next.isSelect()) {
                iterable.remove();
            }
        }

        Bundle bundle = new Bundle();
        // The cast needs the list's runtime class to implement Serializable, or it throws
        // ClassCastException.
        bundle.putSerializable("FriendList", (Serializable) friendDatas);
        mIntent.putExtra("FriendListActivity", bundle);
        // The result code is the event code rather than RESULT_OK.
        this.setResult(EnumEvent.FriendListActivity.getEventCode(), mIntent);
        this.finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null) {
            mAdapter.changeSelect(position);
        }
    }
}
