/*
 * Shows a friends screen with two switchable tabs, accepted friends and pending friend requests,
 * each in its own pull-to-refresh list. obtainFriendList and obtainNewFriendList send GET requests
 * to "friends" tagged with an event code, and onSuccess/onError route each reply by that code.
 * List replies replace the backing list and push it to its adapter; accept, reject and delete
 * replies trigger a reload instead. mFaState records the visible tab, so deletes and refresh
 * broadcasts reload only that tab's list. A receiver registered in initView and unregistered in
 * onDestroy lets other screens ask for that reload.
 */
package com.dradavex.sub_activity.friend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.adapter.FriendManifestAdapter;
import com.dradavex.adapter.NewFriendManifestAdapter;
import com.dradavex.data.EnumEvent;
import com.dradavex.data.FriendData;
import com.dradavex.helper.ErrorHelper;
import com.dradavex.helper.JsonHelper;
import com.dradavex.helper.Lg;
import com.dradavex.http.HttpUtil;
import com.dradavex.myClass.MyBaseActivity;
import com.dradavex.widget.MySampleDate;
import com.ralsanix.ComBase;
import com.ralsanix.Tt;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own click, HTTP-callback, request-item and list-item listener, so every
 * reply and user action on this screen lands in one of its methods.
 */
public class FriendActivity extends MyBaseActivity implements View.OnClickListener, HttpUtil.OnHttpCallback ,NewFriendManifestAdapter.OnItemEventListener,
        AdapterView.OnItemClickListener {
    /**
     * Prefix for every Lg log line written by this screen.
     */
    public static String TAG = FriendActivity.class.getSimpleName();
    private RefreshBroadcastReceiver receiver;
    private TextView tvFirendList;
    private TextView tvNewFirend;
    private FrameLayout flFriendList;
    private FrameLayout flNewFriend;
    private ListView lvFriendList;
    private ListView lvNewFriend;
    private FriendManifestAdapter mFriendAdapter;
    private NewFriendManifestAdapter mNewFriendAdapter;
    private boolean isNewAdd = false;
    /**
     * Backing list for the friends tab. onSuccess replaces it with a new list rather than filling
     * it, and the long-click handlers read this field at confirm time, so they index the latest
     * list.
     */
    private List<FriendData> mFriends = new ArrayList<FriendData>();
    /**
     * Backing list for the requests tab. It is replaced in onSuccess, and refuseFriend and
     * showNewFriendMarking read it, so they always see the last loaded request list.
     */
    private List<FriendData> mNewFriends = new ArrayList<FriendData>();
    /**
     * Tab currently shown, starting on the friends tab; it decides which list is reloaded after a
     * delete and on a refresh broadcast.
     */
    private FAState mFaState = FAState.FriendList;
    private PtrClassicFrameLayout myFriend_friendListFrameLayout;
    private PtrClassicFrameLayout myFriend_newFriendFrameLayout;


    {
        // Set in an instance initializer, so both base-class fields already hold these values when
        // onCreate runs.
        layoutResID = R.layout.my_friend;
        onCreateFlag = true;
    }

    /**
     * One value per tab; updateActivity switches on it to choose which views are visible.
     */
    private enum FAState {
        FriendList,  NewFriend
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Base setup runs first because the subclass initActivity below looks up views by id and
        // needs the layout in place.
        super.initActivity();
        initActivity();
    }

    @Override
    public void initView() {
        // The receiver kept in this field is the one unregistered in onDestroy, so it must be
        // created only once per activity.
        receiver = new RefreshBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(RefreshBroadcastReceiver.REFRESH_PAGE);
        registerReceiver(receiver, filter);
    }

    @Override
    public void initButton() {

    }

    @Override
    public void initListView() {

    }

    @Override
    protected void onDestroy() {
        // Unregistered before the base teardown so no refresh broadcast reaches this activity
        // after it is destroyed.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void initActivity() {
        findViewById(R.id.myFriend_backBt).setOnClickListener(this);
        findViewById(R.id.myFriend_AddBt).setOnClickListener(this);
        findViewById(R.id.myFriend_friendListLayout).setOnClickListener(this);
        findViewById(R.id.myFriend_newFriendLayout).setOnClickListener(this);
        lvFriendList = (ListView) findViewById(R.id.myFriend_friendList);
        lvNewFriend = (ListView) findViewById(R.id.myFriend_newFriendList);
        tvFirendList = (TextView) findViewById(R.id.myFriend_friendListText);
        tvNewFirend = (TextView) findViewById(R.id.myFriend_newFriendText);
        tvFirendList.setOnClickListener(this);
        tvNewFirend.setOnClickListener(this);
        mFriendAdapter = new FriendManifestAdapter(this, mFriends);
        mNewFriendAdapter = new NewFriendManifestAdapter(this, mNewFriends);
        mNewFriendAdapter.setItemEventListener(this);
        lvFriendList.setAdapter(mFriendAdapter);
        lvNewFriend.setAdapter(mNewFriendAdapter);
        // A long press on a friend asks for confirmation and then deletes. The position is read
        // from mFriends only when the dialog button is pressed. Returning true consumes the press,
        // so the ordinary item click that opens the friend is not also fired.
        lvFriendList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
                showConfirmMessage(R.string.friends_delete_remind,
                        new DialogInterface.OnClickListener[]{new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteFriend(mFriends.get(position).getFriendId());
                            }
                        }});
                return true;
            }
        });

        lvNewFriend.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Request entries with type 2 get a reject confirmation that calls refuseFriend,
                // and every other entry gets a delete confirmation, as on the friends tab.
                if (mNewFriends.get(position).getType() == 2) {
                    showConfirmMessage(R.string.friends_refuse_remind,
                            new DialogInterface.OnClickListener[]{new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    refuseFriend(position);
                                }
                            }});
                } else {
                    showConfirmMessage(R.string.friends_delete_remind,
                            new DialogInterface.OnClickListener[]{new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteFriend(mNewFriends.get(position).getFriendId());
                                }
                            }});
                }
                return true;
            }
        });


        // Only the friends list opens an entry on tap; requests are accepted through the adapter's
        // item event, onItemEvent.
        lvFriendList.setOnItemClickListener(this);


        // Shows the starting tab, then loads both lists so the request marker can be set even
        // while the friends tab is visible.
        updateActivity(mFaState);
        obtainFriendList();
        obtainNewFriendList();


        //myFriend_friendListFrameLayout
        myFriend_friendListFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.myFriend_friendListFrameLayout);
        MaterialHeader header = new MaterialHeader(this);
        // The same color array is reused for the second header below.
        int[] colors = getResources().getIntArray(R.array.google_colors);
        header.setColorSchemeColors(colors);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the header spans the width and sizes to
        // its content; the padding is 15 dp above and 10 dp below, converted to pixels.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, ComBase.dp2pix(15), 0, ComBase.dp2pix(10));
        header.setPtrFrameLayout(myFriend_friendListFrameLayout);

        // The header is installed both as the header view and as a UI handler, so it is shown and
        // also follows the pull progress.
        myFriend_friendListFrameLayout.setHeaderView(header);
        myFriend_friendListFrameLayout.addPtrUIHandler(header);
        myFriend_friendListFrameLayout.setLastUpdateTimeRelateObject(this);
        // A pull reloads the friend list; the spinner is stopped by refreshComplete in onSuccess
        // or onError when the reply arrives.
        myFriend_friendListFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                obtainFriendList();
            }

        });


        //myFriend_newFriendFrameLayout
        myFriend_newFriendFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.myFriend_newFriendFrameLayout);
        // A second header instance, because one view can sit in only one parent layout.
        MaterialHeader header2 = new MaterialHeader(this);
        header2.setColorSchemeColors(colors);
        header2.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header2.setPadding(0, ComBase.dp2pix(15), 0, ComBase.dp2pix(10));
        header2.setPtrFrameLayout(myFriend_newFriendFrameLayout);

        myFriend_newFriendFrameLayout.setHeaderView(header2);
        myFriend_newFriendFrameLayout.addPtrUIHandler(header2);
        myFriend_newFriendFrameLayout.setLastUpdateTimeRelateObject(this);
        myFriend_newFriendFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                obtainNewFriendList();
            }

        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myFriend_backBt:
                ogBackActivity();
                break;

            case R.id.myFriend_AddBt:
                ogAddFriendActivity();
                break;

            case R.id.myFriend_friendListLayout:
            // The tab area and its label act alike: the views are switched first, the state is
            // recorded, then that tab's list is reloaded, so every tab switch refetches.
            case R.id.myFriend_friendListText:
                updateActivity(FAState.FriendList);
                mFaState = FAState.FriendList;
                obtainFriendList();
                break;
            case R.id.myFriend_newFriendLayout:
            case R.id.myFriend_newFriendText:
                updateActivity(FAState.NewFriend);
                mFaState = FAState.NewFriend;
                obtainNewFriendList();
                break;

            default:
                break;
        }
    }


    // 获取好友列表
    private void obtainFriendList() {
        HashMap<String, String> param = new HashMap<String, String>();
        // Asks for the first 100 entries with state 2; with 150 friends only the first 100 are
        // returned and shown, since no later page is requested.
        param.put("start", "0");
        param.put("limit", "100");
        param.put("state", "2");
        HttpUtil request = HttpUtil.getI();
        // The callback is set again before every request, and onSuccess/onError tell the replies
        // apart only by event code.
        request.setEntireCallback(this);
        request.Get("friends",param, EnumEvent.ObtainFriendEvent.getEventCode(),MySampleDate.get().getToKen());
    }


    private void obtainNewFriendList() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("start", "0");
        param.put("limit", "100");
        // Same query as obtainFriendList except state 1, which selects the request list; the reply
        // comes back as ObtainNewFriendEvent.
        param.put("state", "1");

        HttpUtil request = HttpUtil.getI();
        request.setEntireCallback(this);
        request.Get("friends",param, EnumEvent.ObtainNewFriendEvent.getEventCode(),MySampleDate.get().getToKen());

    }

    // 响应返回按钮
    private void ogBackActivity() {
        this.finish();
    }

    // 响应添加好友按钮
    private void ogAddFriendActivity() {
        Intent intent = new Intent(this, AddFriendActivity.class);
        startActivity(intent);
    }

    // 更新界面
    private void updateActivity(FAState state) {

        // The list frames are GONE so the hidden list takes no space, while the tab indicator
        // views are only INVISIBLE so the tab bar keeps its layout; the label colors mark the
        // active tab.
        switch (state) {
            case FriendList:
                findViewById(R.id.myFriend_friendListFrameLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.myFriend_newFriendFrameLayout).setVisibility(View.GONE);
                findViewById(R.id.myFriend_friendListView).setVisibility(View.VISIBLE);
                findViewById(R.id.myFriend_newFriendView).setVisibility(View.INVISIBLE);
                tvFirendList.setTextColor(getResources().getColor(R.color.main_color));
                tvNewFirend.setTextColor(getResources().getColor(R.color.main_disable));
                break;

            case NewFriend:
                findViewById(R.id.myFriend_friendListFrameLayout).setVisibility(View.GONE);
                findViewById(R.id.myFriend_newFriendFrameLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.myFriend_friendListView).setVisibility(View.INVISIBLE);
                findViewById(R.id.myFriend_newFriendView).setVisibility(View.VISIBLE);
                tvFirendList.setTextColor(getResources().getColor(R.color.main_disable));
                tvNewFirend.setTextColor(getResources().getColor(R.color.main_color));
                break;


            default:
                break;
        }
    }

    // 跟新新朋友提示
    private void showNewFriendMarking() {

        ImageView imageView = (ImageView) findViewById(R.id.myFriend_newFriendRedIco);
        // Hidden first so the marker clears when no entry qualifies. It is shown if any entry has
        // type 2 and state 1: for entries with (type, state) of (2,2) and (2,1), the second one
        // makes it visible.
        imageView.setVisibility(View.INVISIBLE);

        if (mNewFriends != null && mNewFriends.size() != 0) {
            for (FriendData friendData : mNewFriends) {
                if (friendData.getType() == 2 && friendData.getState() == 1)
                    imageView.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onSuccess(int successCode, String result, int eventCode) {
        // Both layouts are completed whatever the event, because replies carry no note of which
        // pull started them.
        myFriend_friendListFrameLayout.refreshComplete();
        myFriend_newFriendFrameLayout.refreshComplete();
        EnumEvent event = EnumEvent.intMapValue(eventCode);
        Lg.i(TAG, "onSuccess event :" + event);
        switch (event) {
            /*
             * 获取好友列表
			 */
            case ObtainFriendEvent:
                Lg.i(TAG, "result :" + result);
                // The adapter gets the new list object, since the reference it was built with is
                // no longer the field's value.
                mFriends = JsonHelper.parseList(result, FriendData.class);
                mFriendAdapter.updateData(mFriends);
                break;

            /*
             * 获取好友申请列表
			 */
            case ObtainNewFriendEvent:
                Lg.i(TAG, "result :" + result);
                mNewFriends = JsonHelper.parseList(result, FriendData.class);
                mNewFriendAdapter.updateData(mNewFriends);
                // Runs after the list is replaced, so the marker reflects the fresh requests.
                showNewFriendMarking();
                break;

            /*
             * 同意加好友 (成功后需要刷新)
			 */
            case AcceptFriendRequestEvent:
                // Reloads the requests so the accepted entry's new state is shown.
                obtainNewFriendList();
                break;

            //删除好友
            case DelFriend:
                Tt.show(this, getString(R.string.t1_operation_success));
                // The reload follows the visible tab, because a delete can start from either list.
                switch (mFaState) {
                    case FriendList:
                        obtainFriendList();
                        break;

                    case NewFriend:
                        obtainNewFriendList();
                        break;

                    default:
                        break;
                }
                break;
            //拒绝好友
            case RefuseFriend:
                Tt.show(this, getString(R.string.t1_operation_success));
                obtainNewFriendList();
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(int errorCode, String result, int eventCode) {
        myFriend_friendListFrameLayout.refreshComplete();
        myFriend_newFriendFrameLayout.refreshComplete();
        EnumEvent event = EnumEvent.intMapValue(eventCode);
        Lg.e(TAG, "onError event :" + event);
        // The shared error display runs for every failed event; the switch below only adds a toast
        // and a reload for write actions.
        ErrorHelper.getE(this).showError(errorCode, result, eventCode);
        switch (event) {
            //同意加好友
            case AcceptFriendRequestEvent:
                Tt.show(this, getString(R.string.t1_operation_failed));
                // Reloads even on failure so the list matches the server again.
                obtainNewFriendList();
                break;

            //删除好友
            case DelFriend:
                Tt.show(this, getString(R.string.t1_operation_failed));
                switch (mFaState) {
                    case FriendList:
                        obtainFriendList();
                        break;

                    case NewFriend:
                        obtainNewFriendList();
                        break;

                    default:
                        break;
                }
                break;
            //拒绝好友
            case RefuseFriend:
                Tt.show(this, getString(R.string.t1_operation_failed));
                obtainNewFriendList();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemEvent(int position) {
        Lg.i(TAG, "响应通过验证按键！");
        Lg.i(TAG, "position :" + position);
        if (mNewFriendAdapter != null) {
            // The position comes from the request adapter, and the accept is sent as a PUT to
            // friends/{id}/accept with an empty body.
            FriendData friend = mNewFriendAdapter.getItem(position);
            HttpUtil request = HttpUtil.getI();
            request.setEntireCallback(this);
            request.Put("friends/" + friend.getFriendId() + "/accept", new HashMap<String, String>(),
                    EnumEvent.AcceptFriendRequestEvent.getEventCode(),MySampleDate.get().getToKen());

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mFriendAdapter != null) {

            // A tap opens AddFriendActivity with action "ShareAction" and the tapped FriendData as
            // the "FriendInfo" extra; CLEAR_TOP reuses an existing instance of that screen in the
            // task.
            Intent intent = new Intent(FriendActivity.this, AddFriendActivity.class);
            intent.setAction("ShareAction");
            intent.putExtra("FriendInfo", mFriendAdapter.getItem(position));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            FriendActivity.this.startActivity(intent);
        }

    }

    private void deleteFriend(int friendId) {
        HttpUtil request = HttpUtil.getI();
        request.setEntireCallback(this);
        // DELETE on friends/{id} with no parameters; the reply is handled as DelFriend.
        request.Del("friends/" + friendId, null,
                EnumEvent.DelFriend.getEventCode(),
                MySampleDate.get().getToKen());
    }
    private void refuseFriend(int position) {
        HashMap<String, String> param = new HashMap<String, String>();
        HttpUtil request = HttpUtil.getI();
        request.setEntireCallback(this);
        // PUT on friends/{id}/reject, with the id read from mNewFriends when the dialog is
        // confirmed; the reply is handled as RefuseFriend.
        request.Put("friends/" + mNewFriends.get(position).getFriendId() + "/reject", param,
                EnumEvent.RefuseFriend.getEventCode(),
                MySampleDate.get().getToKen());
    }





    /**
     * 刷新广播接收器
     */
    public class RefreshBroadcastReceiver extends BroadcastReceiver {

        /**
         * The action string is used both for the filter in initView and for the check in
         * onReceive, so senders must use this exact value.
         */
        public static final String REFRESH_PAGE = "com.FriendActivity.RefreshBroadcastReceiver.refresh";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Other actions are ignored; a match reloads only the list of the visible tab.
            if (REFRESH_PAGE.equals(action)) {
                switch (mFaState) {
                    case FriendList:
                        obtainFriendList();
                        break;

                    case NewFriend:
                        obtainNewFriendList();
                        break;

                    default:
                        break;
                }
            }
        }
    }


}
