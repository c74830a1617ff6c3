/*
 * Lets the user create a new device share or edit an existing one by picking a device, friends,
 * permissions, a time window, a name and a pin-to-top switch, and sends the result to the server.
 * onCreate reads any ShareInfo passed in the Intent, wires the views, builds the friend grid and
 * fills in an existing share. Each sub-screen reports back through onActivityResult, and the
 * handlers copy its values into mShareInfo. Submitting first fetches the friend list, and
 * onSuccess then either opens the friend picker or checks that the chosen friends still exist
 * before a POST or PUT is sent. The shareOpening flag blocks a second submit or delete while one
 * is pending and is cleared when that request fails.
 */
package com.dradavex.sub_activity.myshare;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.adapter.SharingFriendAddListAdapter;
import com.dradavex.data.EnumEvent;
import com.dradavex.data.FriendData;
import com.dradavex.data.ShareInfo;
import com.dradavex.data.SingleDevice;
import com.dradavex.helper.ErrorHelper;
import com.dradavex.helper.JsonHelper;
import com.dradavex.helper.Lg;
import com.dradavex.helper.PreDeviceHelper;
import com.dradavex.http.HttpUtil;
import com.dradavex.myClass.MyBaseActivity;
import com.dradavex.sub_activity.friend.AddFriendActivity;
import com.dradavex.sub_activity.friend.FriendActivity;
import com.dradavex.widget.MySampleDate;
import com.dradavex.widget.SelectPageUtils;
import com.ralsanix.SwitchView;
import com.ralsanix.Tt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SharingActivity extends MyBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        SwitchView.OnStateChangedListener, HttpUtil.OnHttpCallback, DialogInterface.OnClickListener {

    private static String TAG = SharingActivity.class.getSimpleName();
    private GridView gvFriendList;           //好友列表
    private SwitchView svTopBt;              //置顶按钮
    private ShareInfo mShareInfo;           //分享设备信息
    /**
     * Holds the Intent action, which acts as a caller tag; ogActivity compares it with
     * ShareActivity.TAG, FriendActivity.TAG and AddFriendActivity.TAG to decide which screen to
     * return to.
     */
    private String mClazz;                  //上一级Activity名，用于刷新上一级。
    private SharingFriendAddListAdapter friendListAdapter;
    /**
     * Set only when the Intent carries a share with a non-zero sharedInfoId; it makes
     * submitSharingEvent send a PUT to that share instead of a POST under the device.
     */
    private boolean isModify = false;       //是否是修改
    /**
     * Set before a submit or delete request goes out and cleared on failure or when the dialog is
     * cancelled, so a second tap cannot send a duplicate request.
     */
    private boolean shareOpening = false;   //分享请求是否正在进行
    //    等待分享的好友列表
    private List<HashMap<String, String>> mFriends = new ArrayList<HashMap<String, String>>();
    /**
     * Friends parsed from the server in goAddFriendNew; finishSelectFriend reads it by index, so
     * the picker's boolean array must follow this list's order.
     */
    private ArrayList<FriendData> allFriendsList;
    /**
     * Routes the ObtainFriendEvent response: true opens the picker, and false runs the pre-submit
     * check for deleted friends.
     */
    private boolean addGetFriendsList = false;    //是否正在添加时获得好友列表

    /**
     * Assigns inherited base-class settings, the layout and the onCreate flag, before onCreate
     * runs.
     */
    public SharingActivity() {
        layoutResID = R.layout.my_sharing;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: getIntentData must run before init so that init creates an empty
        // ShareInfo only when none was passed in. updateListView and updateActivity need the views
        // that init looks up. updateActivity runs last so an existing share's isTop value replaces
        // the default "on" set in init.
        super.onCreate(savedInstanceState);
        super.initActivity();
        getIntentData();
        init();
        updateListView();
        updateActivity();
    }

    /**
     * Left empty; all view setup happens in init after the Intent has been read.
     */
    @Override
    public void initView() {
    }

    @Override
    public void initButton() {
    }

    @Override
    public void initListView() {
    }

    private void init() {
//		返回按钮
        findViewById(R.id.mySharing_backBt).setOnClickListener(this);
//		提交分享更改按钮
        findViewById(R.id.mySharing_endBt).setOnClickListener(this);
//        添加设备按钮
        findViewById(R.id.mySharing_tvAddDevice).setOnClickListener(this);
        findViewById(R.id.mySharing_ivTimeRangeBt).setOnClickListener(this);
        findViewById(R.id.mySharing_timeRangeLayout).setOnClickListener(this);
        findViewById(R.id.mySharing_ivPermissionSetBt).setOnClickListener(this);
        findViewById(R.id.mySharing_permissionSetLayout).setOnClickListener(this);
        findViewById(R.id.mySharing_shareNameLayout).setOnClickListener(this);
        findViewById(R.id.mySharing_ivShareNameBt).setOnClickListener(this);
        findViewById(R.id.mySharing_addLayout).setOnClickListener(this);
        findViewById(R.id.mySharing_delBt).setOnClickListener(this);
        gvFriendList = (GridView) findViewById(R.id.mySharing_gvFriend);
        svTopBt = (SwitchView) findViewById(R.id.mySharing_TopBt);
        svTopBt.setOnStateChangedListener(this);
        gvFriendList.setOnItemClickListener(this);
        // A new share starts pinned on; updateActivity later applies the stored value when an
        // existing share is being edited.
        svTopBt.setOpened(true);

//		未传入分享信息时，新建一个空的分享。
        if (mShareInfo == null) {
            mShareInfo = new ShareInfo();
            mShareInfo.setFriendsList(new ArrayList<>());
        }
        shareOpening = false;
    }

    private void updateListView() {
        // Copies the passed-in friends into mFriends. Each entry must hold non-null "username" and
        // "userId" values, or toString throws; "state" is copied only when present.
        if (mShareInfo != null && mShareInfo.getFriendsList() != null) {
            for (Map friend : mShareInfo.getFriendsList()) {
                HashMap<String, String> map = new HashMap<>();
                map.put("username", friend.get("username").toString());
                map.put("userId", friend.get("userId").toString());
                if (friend.get("state") != null) {
                    map.put("state", friend.get("state").toString());
                }
                mFriends.add(map);
            }
        }
        // Appends the placeholder last, which keeps mFriends' last entry as the add cell;
        // onItemClick relies on that position.
        HashMap<String, String> map = new HashMap<>();
        map.put("username", getString(R.string.addFriend));
        map.put("userId", "-1");
        mFriends.add(map);
        friendListAdapter = new SharingFriendAddListAdapter(this, mFriends);
        gvFriendList.setAdapter(friendListAdapter);

        //        GridView 触摸时不让 ScrollView 拦截滑动事件
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        // While a finger is down or moving, the parent ScrollView is told not to intercept, so the
        // grid scrolls by itself; on ACTION_UP interception is allowed again. Returning false
        // still lets the grid handle the event.
        gvFriendList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }

                return false;
            }
        });
    }

    /**
     * 获得上一个Activity 传递的对象
     */
    private void getIntentData() {
        // Clears both flags so each creation starts out as a new, idle share until the Intent
        // proves otherwise.
        shareOpening = false;
        Intent intent = getIntent();
        isModify = false;
        if (intent != null) {
            Lg.i(TAG, "intent Action :" + getIntent().getAction());
            mClazz = getIntent().getAction();
            mShareInfo = (ShareInfo) intent.getSerializableExtra("ShareInfo");
//			不为空的情况下，修改分享设备。
            if (mShareInfo != null && mShareInfo.getSharedInfoId() != 0) {
                if (mShareInfo.getType() == 1001 || mShareInfo.getType() == 1002) {
                    findViewById(R.id.mySharing_endBt).setVisibility(View.INVISIBLE);
                    Lg.i(TAG, "已有的分享信息!");
                }
                isModify = true;
                findViewById(R.id.mySharing_delLayout).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.mySharing_endBt)).setText(R.string.Sys_save);
            } else {
                findViewById(R.id.mySharing_delLayout).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Two result paths. The friend picker returns RESULT_OK with the action
        // "SharingActivity,addFriend" and is handled here; every other result falls through to the
        // EnumEvent mapping below.
        if (resultCode == RESULT_OK) {
            String action = data.getAction();
            int actionCode = -1;
            // Maps the action string to a local code; any unrecognised action leaves -1 and falls
            // through to the resultCode dispatch.
            switch (action) {
                case "SharingActivity,addFriend":
                    actionCode = 0;
                    break;
            }

            switch (actionCode) {
                case 0:
                    boolean[] select = data.getBooleanArrayExtra("select");
                    finishSelectFriend(select);
                    return;
            }
        }

        // The handler is chosen by resultCode, not requestCode, so each child screen must finish
        // with its own EnumEvent code as the result code; for example, AddDeviceActivity's code
        // leads to handlerSharingDeviceAdd.
        EnumEvent event = EnumEvent.intMapValue(resultCode);
        switch (event) {
            case FriendListActivity:
                handlerSharingFriendAdd(data);
                break;
            case AddDeviceActivity:
                handlerSharingDeviceAdd(data);
                break;
            case PermissionSetActivity:
                handlerSharingPermissionSet(data);
                break;
            case TimeRangeSetActivity:
                handlerSharingTimerRangeSet(data);
                break;
            case RenameSetActivity:
                handlerSharingRename(data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the last cell, the placeholder, reacts; taps on real friends do nothing.
        if (position == friendListAdapter.getCount() - 1) {
            goAddFriend();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mySharing_backBt:
                goBack();
                break;
            case R.id.mySharing_endBt:
                // The submit button does not submit directly. It fetches the friend list, and
                // because addGetFriendsList is false the response goes to checkSuddenlyDelFriend,
                // which submits only if every chosen friend is still returned.
                obtainFriendList();
                break;
            case R.id.mySharing_addLayout:
            case R.id.mySharing_tvAddDevice:
                goAddDevice();
                break;
            case R.id.mySharing_permissionSetLayout:
            case R.id.mySharing_ivPermissionSetBt:
                goPermissionSet();
                break;
            case R.id.mySharing_timeRangeLayout:
            case R.id.mySharing_ivTimeRangeBt:
                goSharingTimeRangeSet();
                break;
            case R.id.mySharing_shareNameLayout:
            case R.id.mySharing_ivShareNameBt:
                goShareRenameSet();
                break;
            case R.id.mySharing_delBt:
                handlerDelShare();
                break;
            default:
                break;
        }
    }

    private void goBack() {
        finish();
    }

    /**
     * Goes back to the calling list screen with FLAG_ACTIVITY_CLEAR_TOP, so the activities above
     * it are cleared. If mClazz matches none of the known tags, this activity just finishes.
     */
    private void ogActivity() {
        if (mClazz.equals(ShareActivity.TAG)) {
            Intent intent = new Intent(this, ShareActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (mClazz.equals(FriendActivity.TAG) || mClazz.equals(AddFriendActivity.TAG)) {
            Intent intent = new Intent(this, FriendActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    //    跳转至添加好友Activity
    private void goAddFriend() {
        // The flag is set before the request so that onSuccess routes the friend list to
        // goAddFriendNew rather than to submission.
        addGetFriendsList = true;
        showProgressDialog(getString(R.string.Sys_loading), true);
        obtainFriendList();
    }

    private void goAddFriendNew(String result) {
        // With no friends returned, FriendListActivity is opened without expecting a result.
        // Otherwise the picker gets one label per friend, the full name or else the username, the
        // same icon for each, and a selection array that starts all false.
        allFriendsList = JsonHelper.parseList(result, FriendData.class);
        if (allFriendsList == null || allFriendsList.size() == 0) {
            Intent intent = new Intent(this, FriendListActivity.class);
            startActivity(intent);
        } else {
            ArrayList<Integer> picRes = new ArrayList<>();
            ArrayList<String> nameSet = new ArrayList<>();
            for (FriendData f : allFriendsList) {
                String showName = f.getToFullname();
                if (TextUtils.isEmpty(showName)) {
                    showName = f.getToUsername();
                }
                nameSet.add(showName);
                picRes.add(R.mipmap.friend_list);
            }
            boolean[] select = new boolean[nameSet.size()];
            new SelectPageUtils(this, "SharingActivity,addFriend",
                    R.string.FriendList, nameSet, picRes, select, false);
        }
    }

    /**
     * Turns picker selections into the Bundle shape that handlerSharingFriendAdd reads, a
     * "FriendListActivity" bundle holding "FriendList". For example, select {true,false,true} adds
     * allFriendsList items 0 and 2. An empty selection changes nothing.
     */
    private void finishSelectFriend(boolean[] select) {
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        List<FriendData> selectFriendsList = new ArrayList<FriendData>();
        for (int i = 0; i < select.length; i++) {
            if (select[i]) {
                selectFriendsList.add(allFriendsList.get(i));
            }
        }
        if (selectFriendsList.size() != 0) {
            bundle.putSerializable("FriendList", (Serializable) selectFriendsList);
            data.putExtra("FriendListActivity", bundle);
            handlerSharingFriendAdd(data);
        }
    }

    //    添加设备
    private void goAddDevice() {
        Intent intent = new Intent(this, AddShareDeviceActivity.class);
        // The request code is an EnumEvent code, but onActivityResult dispatches on the result
        // code this screen returns.
        startActivityForResult(intent, EnumEvent.AddDeviceActivity.getEventCode());
    }

    //    权限设定
    private void goPermissionSet() {
        Intent intent = new Intent(this, SharingPermissionSeActivity.class);
        Bundle bundle = new Bundle();
//		是否接受报警推送
        bundle.putBoolean("IsSelectAlarmPush", mShareInfo.isAuthAlarmPush());
//		报警总是接收
        bundle.putBoolean("IsSelectAlarmPush", true);
//		是否可以进行布防操作
        bundle.putBoolean("IsSelectDeploy", mShareInfo.isAuthDefendControl());
//		是否允许可以操作Ipc回放
        bundle.putBoolean("isIpcPlayback", mShareInfo.isAuthIpcPlayback());
//		是否允许操作Ipc云台
        bundle.putBoolean("isIpcPtz", mShareInfo.isAuthIpcCloud());
//		是否允许Ipc进行对讲
        bundle.putBoolean("isIpcTalk", mShareInfo.isAuthIpcTalk());
//		Ipc是否允许可以处理报警
        bundle.putBoolean("isIpcAlarm", mShareInfo.isAuthIpcAlarm());
//      设备的类型
        bundle.putInt("DeviceType", mShareInfo.getType());
        // The keys written here are the ones handlerSharingPermissionSet reads back; DeviceType is
        // sent to the screen but never read back.
        intent.putExtras(bundle);
        startActivityForResult(intent, EnumEvent.PermissionSetActivity.getEventCode());
    }

    //    分享时间段设置
    private void goSharingTimeRangeSet() {
        Intent intent = new Intent(this, SharingTimeSetActivity.class);
        Bundle bundle = new Bundle();
        // The four values go out in a nested bundle under "SharingTimeSetBundle" and come back
        // under the same key and inner names in handlerSharingTimerRangeSet.
        bundle.putInt("StartSeconds", mShareInfo.getShareStart());
        bundle.putInt("EndSeconds", mShareInfo.getShareEnd());
        bundle.putInt("ShareStartRepeat", mShareInfo.getShareStartRepeat());
        bundle.putInt("ShareEndRepeat", mShareInfo.getShareEndRepeat());
        intent.putExtra("SharingTimeSetBundle", bundle);
        startActivityForResult(intent, EnumEvent.TimeRangeSetActivity.getEventCode());
    }

    //    分享重命名
    private void goShareRenameSet() {
        Intent intent = new Intent(this, SharingNameSetActivity.class);
        intent.putExtra("name", mShareInfo.getName());
        startActivityForResult(intent, EnumEvent.RenameSetActivity.getEventCode());
    }

    /**
     * 返回添加的设备 刷新 添加结果
     */
    private void handlerSharingDeviceAdd(Intent data) {
        // Hides the add row, shows the chosen device, and copies its id, name and type into
        // mShareInfo. The share's name therefore becomes the device name and overwrites any
        // earlier rename. Types 1 and 2 share an icon; a type outside the four cases leaves the
        // image unchanged.
        if (data != null) {
            SingleDevice sharingDevice = (SingleDevice) data.getSerializableExtra("AddDeviceActivity");
            findViewById(R.id.mySharing_addLayout).setVisibility(View.GONE);
            findViewById(R.id.mySharing_showSharingDeviceLayout).setVisibility(View.VISIBLE);
            TextView tv = (TextView) findViewById(R.id.mySharing_tvDeviceName);
            tv.setText(sharingDevice.getName());
            mShareInfo.setDeviceId(sharingDevice.getDeviceId());
            mShareInfo.setName(sharingDevice.getName());
            mShareInfo.setType(sharingDevice.getType());
            ImageView imageView = (ImageView) findViewById(R.id.mySharing_ivDeviceImage);
            switch (sharingDevice.getType()) {
                case 1:
                case 2:
                    imageView.setImageResource(R.mipmap.t1_ico);
                    break;
                case 3:
                    imageView.setImageResource(R.mipmap.f1_ico);
                    break;
                case 1001:
                    imageView.setImageResource(R.mipmap.interconnected_c6);
                    break;
                case 1002:
                    imageView.setImageResource(R.mipmap.interconnected_c2c);
                    break;
            }
            Lg.i(TAG, "从添加分享设备的Activity，返回的设备 ID:" + sharingDevice.getDeviceId());
        }
    }

    /**
     * 修改分享activity 中设备刷新（一开始时）
     */
    private void updateSharingDeviceAdd(ShareInfo data) {
        // Looks up the locally stored device by the share's deviceId to get its type for the icon.
        // If no such device is found, the add row stays visible and the device row stays hidden.
        // The label shows the share's name, not the device record's name.
        if (data != null && data.getDeviceId() != 0) {
            SingleDevice singleDevice = PreDeviceHelper.getI().getSingleDeviceForId(data.getDeviceId());
            if (singleDevice != null) {
                ImageView iv = (ImageView) findViewById(R.id.mySharing_ivDeviceImage);
                Lg.i(TAG, "type:" + singleDevice.getType());
                switch (singleDevice.getType()) {
                    case 1:
                        iv.setImageResource(R.mipmap.t1_ico);
                        break;
                    case 3:
                        iv.setImageResource(R.mipmap.f1_ico);
                        break;
                    case 1001:
                        iv.setImageResource(R.mipmap.interconnected_c6);
                        break;
                    case 1002:
                        iv.setImageResource(R.mipmap.interconnected_c2c);
                        break;
                }
                findViewById(R.id.mySharing_addLayout).setVisibility(View.GONE);
                findViewById(R.id.mySharing_showSharingDeviceLayout).setVisibility(View.VISIBLE);
                TextView tv = (TextView) findViewById(R.id.mySharing_tvDeviceName);
                tv.setText(data.getName());
            }
        }
    }

    /**
     * 进行修改分享时，更新本界面。
     */
    private void updateActivity() {
        // Runs only when the passed-in share has a non-zero id, so a new share keeps the defaults
        // set in init.
        if (mShareInfo != null && mShareInfo.getId() != 0) {
            updateSharingDeviceAdd(mShareInfo);
            svTopBt.setOpened(mShareInfo.getIsTop());
        }
    }

    /**
     * 返回添加的好友 刷新数据。
     */
    private void handlerSharingFriendAdd(Intent data) {
        if (data != null) {
            boolean isRepeat = false;
            // Expects the bundle built by finishSelectFriend or returned by FriendListActivity,
            // with the list under "FriendList".
            Bundle bundle = data.getBundleExtra("FriendListActivity");
            Serializable serializable = bundle.getSerializable("FriendList");
            List<FriendData> newFriends = (List<FriendData>) serializable;
            if (newFriends != null) {
                //                去掉重复的FriendData ，防止重复添加。
                for (HashMap<String, String> friendMap : mFriends) {
                    Iterator<FriendData> iterator = newFriends.iterator();
                    while (iterator.hasNext()) {
                        FriendData friendData = iterator.next();
                        // A new friend is dropped when its username equals an existing entry's
                        // username or its id equals an existing userId. Any match shows the repeat
                        // notice once.
                        if (friendData.getToUsername().equals(friendMap.get("username"))
                                || friendData.getToUserId() == Integer.decode(friendMap.get("userId")).intValue()) {
                            iterator.remove();
                            isRepeat = true;
                        }
                    }
                }
                if (isRepeat) {
                    Tt.show(this, getString(R.string.RepeatFriend));
                }

                // The placeholder is removed, new friends are appended, and the placeholder is
                // added back, so it stays last; continuing the example, the result is [A, C, add].
                mFriends.remove(mFriends.size() - 1);
                if (newFriends.size() != 0) {
                    for (int n = 0; n < newFriends.size(); n++) {
                        FriendData friendData = newFriends.get(n);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("username", friendData.getToUsername());
                        // The grid shows the full name when there is one; otherwise it keeps the
                        // username.
                        if (!TextUtils.isEmpty(friendData.getToFullname())) {
                            map.put("username", friendData.getToFullname());
                        }
                        map.put("userId", String.valueOf(friendData.getToUserId()));
                        mFriends.add(map);
                    }
                }
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("username", getString(R.string.addFriend));
                map.put("userId", "-1");
                mFriends.add(map);
                friendListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 返回好友权限设定 刷新数据
     */
    private void handlerSharingPermissionSet(Intent data) {
        if (data != null) {
            Bundle bundle = data.getExtras();
            // If a key is missing, alarm push defaults to true and every other permission defaults
            // to false.
            mShareInfo.setAuthAlarmPush(bundle.getBoolean("IsSelectAlarmPush", true));
            mShareInfo.setAuthDefendControl(bundle.getBoolean("IsSelectDeploy", false));
            mShareInfo.setAuthIpcCloud(bundle.getBoolean("isIpcPtz", false));
            mShareInfo.setAuthIpcPlayback(bundle.getBoolean("isIpcPlayback", false));
            mShareInfo.setAuthIpcTalk(bundle.getBoolean("isIpcTalk", false));
            mShareInfo.setAuthIpcAlarm(bundle.getBoolean("isIpcAlarm", false));
        }
    }

    /**
     * 返回分享重命名 刷新数据
     */
    private void handlerSharingRename(Intent data) {
        if (data != null) {
            mShareInfo.setName(data.getStringExtra("RenameSetActivity"));
        }
    }

    /**
     * 返回重新设定分段时间 刷新数据
     */
    private void handlerSharingTimerRangeSet(Intent data) {
        if (data != null) {
            Lg.i(TAG, "设置分享时间段！");
            Bundle bundle = data.getBundleExtra("SharingTimeSetBundle");
            // A missing value defaults to 0. checkShareValue treats both repeat values at 0 as "no
            // weekdays set".
            mShareInfo.setShareStart(bundle.getInt("StartSeconds", 0));
            mShareInfo.setShareEnd(bundle.getInt("EndSeconds", 0));
            mShareInfo.setShareStartRepeat(bundle.getInt("ShareStartRepeat", 0));
            mShareInfo.setShareEndRepeat(bundle.getInt("ShareEndRepeat", 0));
        }
    }

    /**
     * 删除分享
     */
    private void handlerDelShare() {
        // Asks for confirmation only when no request is pending. The confirm callback sets
        // shareOpening before the DELETE, and onSuccess or onError clears it if deletion fails.
        if (!shareOpening) {
            showConfirmMessage(
                    R.string.IsDelShare, new DialogInterface.OnClickListener[]{
//							点击确定时
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    shareOpening = true;
                                    HttpUtil util = HttpUtil.getI();
                                    util.setEntireCallback(SharingActivity.this);
                                    // Deletes by sharedInfoId; the response returns as DelShare
                                    // through the callback set on the line above.
                                    util.Del("devices/shares/" + mShareInfo.getSharedInfoId(), null, EnumEvent.DelShare.getEventCode(),
                                            MySampleDate.get().getToKen());
                                }
                            }

                    }
            );
        }
    }

    /**
     * 提交服务器 提交分享的具体信息
     */
    private void submitSharingEvent() {
        // Proceeds only when idle and when checkShareValue reports no error; note that it returns
        // true on error.
        if (shareOpening == false) {
            if (!checkShareValue()) {
                // Replaces the share's friend list with mFriends minus the trailing placeholder;
                // for example, [A, C, add] becomes [A, C].
                mShareInfo.getFriendsList().clear();
                mShareInfo.getFriendsList().addAll(mFriends.subList(0, mFriends.size() - 1));
                shareOpening = true;
                Lg.i(TAG, "提交共享内容：");
                Lg.i(TAG, "DeviceId:" + mShareInfo.getDeviceId());
                Lg.i(TAG, "friend :" + JsonHelper.transJsonArray(mShareInfo.getFriendsList()));
                Lg.i(TAG, "isTop  :" + mShareInfo.getIsTop());
                Lg.i(TAG, "开始时间：" + mShareInfo.getShareStart());
                Lg.i(TAG, "结束时间：" + mShareInfo.getShareEnd());
                Lg.i(TAG, "开始星期：" + mShareInfo.getShareStartRepeat());
                Lg.i(TAG, "结束星期：" + mShareInfo.getShareEndRepeat());
                Lg.i(TAG, "是否布撤防控制 ：" + mShareInfo.isAuthDefendControl());
                Lg.i(TAG, "IPC是否回放 :" + mShareInfo.isAuthIpcPlayback());
                Lg.i(TAG, "是否对讲 ：" + mShareInfo.isAuthIpcTalk());
                Lg.i(TAG, "是否云台控制：" + mShareInfo.isAuthIpcCloud());
                Lg.i(TAG, "是否报警 :" + mShareInfo.isAuthIpcAlarm());


                // Sends the friends as a JSON array, together with the name, pin flag, time window
                // and permission flags. The device id travels in the POST path rather than in the
                // body.
                HashMap<String, Object> param = new HashMap<String, Object>();
                param.put("friends", JsonHelper.transJsonArray(mShareInfo.getFriendsList()));
                param.put("name", mShareInfo.getName());
                param.put("isTop", mShareInfo.getIsTop());
                param.put("authDefendControl", mShareInfo.isAuthDefendControl());
                param.put("shareStart", mShareInfo.getShareStart());
                param.put("shareEnd", mShareInfo.getShareEnd());
                param.put("shareStartRepeat", mShareInfo.getShareStartRepeat());
                param.put("shareEndRepeat", mShareInfo.getShareEndRepeat());
                param.put("authIpcPlayback", mShareInfo.isAuthIpcPlayback());
                param.put("authIpcTalk", mShareInfo.isAuthIpcTalk());
                param.put("authIpcAlarm", mShareInfo.isAuthIpcAlarm());
                param.put("authIpcCloud", mShareInfo.isAuthIpcCloud());
                HttpUtil util = HttpUtil.getI();
                util.setEntireCallback(this);
                // An edit goes to the share's own path with PUT; a new share is POSTed under its
                // device. Each returns with a different event code, which onSuccess handles
                // separately.
                if (isModify) {
                    util.PUT("devices/shares/" + mShareInfo.getSharedInfoId(), param, EnumEvent.SubmitChangeShareInfo.getEventCode(),
                            MySampleDate.get().getStringValue("ToKen"));
                } else {
                    util.POST("devices/" + mShareInfo.getDeviceId() + "/shares", param,
                            EnumEvent.SubmitShareInfoEvent.getEventCode(), MySampleDate.get().getStringValue(
                            "ToKen"));
                }
            }
        }
    }

    /**
     * 检查分享数据的合法性
     */
    private boolean checkShareValue() {
        // Returns true when the data is invalid. The checks run in order and stop at the first
        // failure, which also opens the fixing step. Fewer than 2 entries means only the
        // placeholder is present, so the friend fetch starts; a deviceId of 0 opens the device
        // picker; both repeat values at 0 open the time screen. For example, with friends chosen
        // but no device, the user sees the "not added device" toast and the picker.
        boolean error =false;
        String errStr = "";
        if (mFriends == null || mFriends.size()<2) {
            error =true;
            errStr = getString(R.string.notAddFirends);
            goAddFriend();
        }

        if (!error && (mShareInfo.getDeviceId() == 0)) {
            error = true;
            errStr = getString(R.string.notAddDevice);
            goAddDevice();
        }

        if (!error && (mShareInfo.getShareStartRepeat() == 0 && mShareInfo.getShareEndRepeat() == 0)) {
            error = true;
            errStr = getString(R.string.plsSetWeek);
            goSharingTimeRangeSet();
        }
        if (error) {
            Tt.show(this, errStr);
        }
        return error;
    }


    @Override
    public void toggleToOn(SwitchView view) {
        // Mirrors the switch state into isTop, which submitSharingEvent sends.
        svTopBt.toggleSwitch(true);
        mShareInfo.setIsTop(true);
    }

    @Override
    public void toggleToOff(SwitchView view) {
        svTopBt.toggleSwitch(false);
        mShareInfo.setIsTop(false);
    }

    @Override
    public void onSuccess(int successCode, String result, int eventCode) {
        // Dismisses any progress dialog and dispatches on the event code. For edit and delete, the
        // reply is treated as a failure when it has a "result" key and any of its values is "0";
        // for example, {"result":"0"} shows a failure message and clears shareOpening so the user
        // can retry. Any other reply counts as success and returns to the caller. A new-share
        // reply is not inspected.
        dismissProgressDialog();
        EnumEvent event = EnumEvent.intMapValue(eventCode);
        Lg.i(TAG, "onSuccess event :" + event);
        Lg.i(TAG, "result : " + result);
        switch (event) {
            case SubmitShareInfoEvent:
                Tt.show(this, getString(R.string.shareSuccess));
                ogActivity();
                break;
            case SubmitChangeShareInfo:
                HashMap<String, String> resultMap = JsonHelper.transHashMap(result);
                if (resultMap.containsKey("result") && resultMap.containsValue("0")) {
                    Tt.show(this, getString(R.string.SharaFail));
                    shareOpening = false;
                } else {
                    Tt.show(this, getString(R.string.ModifyShareSuccess));
                    ogActivity();
                }
                break;
            case DelShare:
                HashMap<String, String> resultMap1 = JsonHelper.transHashMap(result);
                if (resultMap1.containsKey("result") && resultMap1.containsValue("0")) {
                    Tt.show(this, getString(R.string.DelShareFail));
                    shareOpening = false;
                } else {
                    Tt.show(this, getString(R.string.DelShareSuccess));
                    ogActivity();
                }
                break;
            case ObtainFriendEvent:
                Lg.i(TAG, "result :" + result);
                // The flag is cleared before routing, so a later fetch from the submit button goes
                // to the deleted-friend check.
                if (addGetFriendsList) {
                    addGetFriendsList = false;
                    goAddFriendNew(result);
                } else {
                    checkSuddenlyDelFriend(result);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(int errorCode, String result, int eventCode) {
        // Shows the server error. It clears the busy flag for submit and delete so they can be
        // retried. A friend-list failure shows a loading toast in the add flow and a share-failed
        // warning in the submit flow.
        dismissProgressDialog();
        EnumEvent event = EnumEvent.intMapValue(eventCode);
        Lg.e(TAG, "onSuccess event :" + event);
        Lg.e(TAG, "code :" + errorCode);
        Lg.e(TAG, "result:" + result);
        ErrorHelper.getE(this).showError(errorCode, result, eventCode);
        switch (event) {
            case SubmitShareInfoEvent:
            case SubmitChangeShareInfo:
            case DelShare:
                shareOpening = false;
                break;
            case ObtainFriendEvent:
                if (addGetFriendsList) {
                    addGetFriendsList = false;
                    Tt.show(this, getString(R.string.friends_list_loading_fail));
                } else {
                    showWarningMessage(getString(R.string.share_fail_friend_list));
                }
                break;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        Lg.i(TAG, "对话框 which :" + which);
        // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE. Positive sends the
        // same DELETE as handlerDelShare's confirm callback; negative only cancels and clears the
        // busy flag.
        switch (which) {
            case -2:
                dialog.dismiss();
                shareOpening = false;
                break;
            case -1:
                shareOpening = true;
                HttpUtil util = HttpUtil.getI();
                util.setEntireCallback(this);
                util.Del("devices/shares/" + mShareInfo.getSharedInfoId(), null, EnumEvent.DelShare.getEventCode(),
                        MySampleDate.get().getToKen());
                dialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Checks that every chosen friend, skipping the "-1" placeholder, still appears in the freshly
     * fetched list, comparing userId strings. For example, if the chosen ids are "5" and "7" and
     * the server returns 5 and 9, the warning names friend 7 and nothing is submitted. Only when
     * every friend is found does the share go out.
     */
    private void checkSuddenlyDelFriend(String result) {
        List<FriendData> mFriendsAll = JsonHelper.parseList(result, FriendData.class);
        boolean add;
        for (HashMap<String, String> friendTemp : mFriends) {
            String userId = friendTemp.get("userId");
            if (userId.equals("-1")) {
                continue;
            }
            add = false;
            for (FriendData f : mFriendsAll) {
                if (String.valueOf(f.getToUserId()).equals(userId)) {
                    add = true;
                    break;
                }
            }
            if (!add) {
                showWarningMessage(getString(R.string.share_fail_friend_delete, friendTemp.get("username")));
                return;
            }
        }

        submitSharingEvent();
    }

    /**
     * Requests up to 100 friends from offset 0 with state "2", so the deleted-friend check and the
     * picker see at most those records. The reply arrives as ObtainFriendEvent, and
     * addGetFriendsList decides what happens next.
     */
    private void obtainFriendList() {
        HashMap<String, String> param = new HashMap<>();
        param.put("start", "0");
        param.put("limit", "100");
        param.put("state", "2");
        HttpUtil util = HttpUtil.getI();
        util.setEntireCallback(this);
        util.Get("friends", param, EnumEvent.ObtainFriendEvent.getEventCode(), MySampleDate.get().getToKen());
    }
}
