/*
 * Lets the user build a new device share, or edit or delete an existing one, by picking one
 * device, friends, permissions, a time window and a name, all kept in the mShareInfo object.
 * onCreate reads any ShareInfo passed in, wires the views, fills the friend grid, and shows the
 * stored device. Each sub-screen returns through onActivityResult, where a handler writes its
 * values back into mShareInfo. Submitting first fetches the friend list, checks that every chosen
 * friend still exists, then validates and sends a POST (new share) or a PUT (edit). The
 * shareOpening flag blocks a second submit or delete while a request is pending and is cleared
 * when one fails.
 */
package com.norrolor.sub_activity.myshare;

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

import com.norrolor.R;
import com.norrolor.adapter.SharingFriendAddListAdapter;
import com.norrolor.control.T1Manage;
import com.norrolor.data.EnumEvent;
import com.norrolor.data.FriendData;
import com.norrolor.data.ShareInfo;
import com.norrolor.data.SingleDevice;
import com.norrolor.helper.ErrorHelper;
import com.norrolor.helper.JsonHelper;
import com.norrolor.helper.Lg;
import com.norrolor.helper.PreDeviceHelper;
import com.norrolor.http.HttpUtil;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.sub_activity.friend.AddFriendActivity;
import com.norrolor.sub_activity.friend.FriendActivity;
import com.norrolor.widget.MySampleDate;
import com.norrolor.widget.SelectPageUtils;
import com.ralsanix.OnClickNoDoubleListener;
import com.ralsanix.SwitchView;
import com.ralsanix.Tt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SharingActivity extends MyBaseActivity implements AdapterView.OnItemClickListener, SwitchView.OnStateChangedListener, HttpUtil.OnHttpCallback, DialogInterface.OnClickListener {
	private static String TAG = SharingActivity.class.getSimpleName();
	/**
	 * The share being built or edited; getIntentData may leave it null, but init then replaces it
	 * with an empty one, so later handlers can dereference it.
	 */
	private ShareInfo mShareInfo;
	private boolean isModify = false; // 是否更改分享内容
	/**
	 * Action string of the launching intent, compared in ogActivity to decide which screen to
	 * return to after a successful request.
	 */
	private String mClazz;
	private SwitchView svTopBt;
	private GridView gvFriendList;

	private SharingFriendAddListAdapter friendListAdapter;

	/**
	 * True from the moment a submit or delete request is sent until it fails; while set,
	 * submitSharingEvent and handlerDelShare do nothing.
	 */
	private boolean shareOpening = false;
	/**
	 * Backing list of the friend grid; its last entry is always the "add friend" placeholder with
	 * userId "-1", which submitSharingEvent drops and checkShareValue counts.
	 */
	private List<HashMap<String, String>> mFriends = new ArrayList<HashMap<String, String>>();

	/**
	 * Tells the ObtainFriendEvent reply which path to take: true opens the friend picker, false
	 * runs the pre-submit check in checkSuddenlyDelFriend.
	 */
	private boolean addGetFriendsList = false;
	/**
	 * Friends parsed for the picker; finishSelectFriend indexes it by position, so its order must
	 * match the picker's boolean array.
	 */
	private ArrayList<FriendData> allFriendsList;

	/**
	 * Sets the inherited layout and flag fields in the constructor, so they already hold these
	 * values when onCreate runs.
	 */
	public SharingActivity() {
		layoutResID = R.layout.my_sharing;
		onCreateFlag = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: getIntentData must run before init so init only creates an empty
		// ShareInfo when none was passed, and init must run before updateListView and
		// updateActivity because those use the grid and switch it looks up.
		super.onCreate(savedInstanceState);
		super.initActivity();
		// 获取Activity传递过来的值，判断 是不是已有的分享内容
		getIntentData();
		// 初始化Gridview list数据
		init();
		// 更新分享列表
		updateListView();
		// 更新界面
		updateActivity();
	}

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
		// One no-double-click listener serves every button; where an icon and its enclosing layout
		// share a case, tapping either does the same thing.
		OnClickNoDoubleListener onClickListener = new OnClickNoDoubleListener() {
			@Override
			public void onNoDoubleClick(View v) {
				switch (v.getId()) {
					case R.id.mySharing_backBt:
						goBack();// 设置返回
						break;
					// The end button does not submit directly: obtainFriendList's reply, with
					// addGetFriendsList false, goes to checkSuddenlyDelFriend, which calls
					// submitSharingEvent only if every chosen friend still exists.
					case R.id.mySharing_endBt:
						obtainFriendList();// 判断分享是否合法再提交
						break;
					case R.id.mySharing_tvAddDevice:
					case R.id.mySharing_addLayout:
						goAddDevice();// 添加设备
						break;

					case R.id.mySharing_permissionSetLayout:
					case R.id.mySharing_ivPermissionSetBt:
						goPermissionSet();// 权限设置
						break;
					case R.id.mySharing_timeRangeLayout:
					case R.id.mySharing_ivTimeRangeBt:
						goSharingTimeRangeSet();// 时间范围设置
						break;
					case R.id.mySharing_shareNameLayout:
					case R.id.mySharing_ivShareNameBt:
						goShareRenameSet();// 分享设备重命名
						break;
					case R.id.mySharing_delBt:
						handlerDelShare();// 删除分享
						break;
					default:
						break;
				}
			}
		};
		findViewById(R.id.mySharing_backBt).setOnClickListener(onClickListener);
		findViewById(R.id.mySharing_endBt).setOnClickListener(onClickListener);
		findViewById(R.id.mySharing_tvAddDevice).setOnClickListener(onClickListener);
		findViewById(R.id.mySharing_ivTimeRangeBt).setOnClickListener(onClickListener);
		findViewById(R.id.mySharing_timeRangeLayout).setOnClickListener(onClickListener);
		findViewById(R.id.mySharing_ivPermissionSetBt).setOnClickListener(onClickListener);
		findViewById(R.id.mySharing_permissionSetLayout).setOnClickListener(onClickListener);
		findViewById(R.id.mySharing_shareNameLayout).setOnClickListener(onClickListener);
		findViewById(R.id.mySharing_ivShareNameBt).setOnClickListener(onClickListener);
		findViewById(R.id.mySharing_addLayout).setOnClickListener(onClickListener);
		findViewById(R.id.mySharing_delBt).setOnClickListener(onClickListener);
		gvFriendList = (GridView) findViewById(R.id.mySharing_gvFriend);
		svTopBt = (SwitchView) findViewById(R.id.mySharing_TopBt);
		svTopBt.setOnStateChangedListener(this);
		gvFriendList.setOnItemClickListener(this);
		// Shown on by default; updateActivity later replaces this with the stored isTop value when
		// mShareInfo has a nonzero id.
		svTopBt.setOpened(true); // 默认设置分享置顶

		if (mShareInfo == null) { // 保证字段mShareInfo在该Activity 不会是null
			mShareInfo = new ShareInfo();
			// An empty friend list gives updateListView and submitSharingEvent a list to read and
			// refill.
			mShareInfo.setFriendsList(new ArrayList<>());
		}

		// A fresh screen starts with no request pending.
		shareOpening = false;
	}

	private void updateListView() {
		if (mShareInfo != null && mShareInfo.getFriendsList() != null) {
			// Each stored friend map becomes a string map with username, userId and, when present,
			// state; for example two stored friends give mFriends of size 3, with the placeholder
			// at index 2.
			for (Map friend : mShareInfo.getFriendsList()) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("username", friend.get("username").toString());
				map.put("userId", friend.get("userId").toString());
				if (friend.get("state") != null) {
					map.put("state", friend.get("state").toString());
				}
				mFriends.add(map);
			}
		}
		// The trailing placeholder is what the grid shows as the "add friend" cell and what
		// onItemClick detects by position.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("username", getString(R.string.addFriend));
		map.put("userId", "-1");
		mFriends.add(map);
		friendListAdapter = new SharingFriendAddListAdapter(SharingActivity.this, mFriends);
		gvFriendList.setAdapter(friendListAdapter);
		/*
		 * 处理 scrollView 和 GridView 冲突的滑动效果问题
		 */
		final ScrollView scrollView =(ScrollView) findViewById(R.id.scrollView);
		// While a finger is down or moving on the grid, the ScrollView is told not to intercept,
		// so the grid scrolls itself; on ACTION_UP interception is allowed again, and returning
		// false leaves normal grid handling in place.
		gvFriendList.setOnTouchListener((v,event)->{
			if(event.getAction() == MotionEvent.ACTION_UP){
				scrollView.requestDisallowInterceptTouchEvent(false);
			}else{
				scrollView.requestDisallowInterceptTouchEvent(true);
			}
			return false;
		});
	}

	private void getIntentData() {
		shareOpening = false;
		Intent intent = getIntent();
		isModify = false;
		if (intent != null) {
			Lg.i(TAG, "intent Action :" + getIntent().getAction());
			// Stored for ogActivity, which compares it against the TAG of the screens it can
			// return to.
			mClazz = getIntent().getAction();
			mShareInfo = (ShareInfo) intent.getSerializableExtra("ShareInfo"); // 获取Activity 传递过来的参数
			// A nonzero shared id marks an edit: isModify makes submitSharingEvent send a PUT
			// instead of a POST, the delete row is shown, and the end button is relabelled as
			// save.
			if (mShareInfo != null && mShareInfo.getSharedInfoId() != 0) { // 已有的分享信息
				// For these two device types the end button is hidden, so the share can be deleted
				// here but not resubmitted.
				if (mShareInfo.getType() == 1001 || mShareInfo.getType() == 1002) {
					findViewById(R.id.mySharing_endBt).setVisibility(View.INVISIBLE);
					Lg.i(TAG, "已有的分享信息!");
				}
				isModify = true;
				findViewById(R.id.mySharing_delLayout).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.mySharing_endBt)).setText(R.string.Sys_save);
			} else {
				// A new share has nothing to delete, so the delete row is hidden.
				findViewById(R.id.mySharing_delLayout).setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 处理选择列表的返回值
		if (resultCode == RESULT_OK) {
			String action = data.getAction();
			switch (action) {
				case "SharingActivity,addFriend":
					boolean[] select = data.getBooleanArrayExtra("select");
					finishSelectFriend(select);
					return;
				default:
					break;
			}
		}
		// 处理Activity 第一次传值
		EnumEvent event = EnumEvent.intMapValue(resultCode);
		switch (event) {
			case FriendListActivity:// 添加好友
				handlerSharingFriendAdd(data);
				break;
			case AddDeviceActivity:// 添加设备
				handlerSharingDeviceAdd(data);
				break;
			case PermissionSetActivity:// 权限设置
				handlerSharingPermissionSet(data);
				break;
			case TimeRangeSetActivity:// 分享时间段
				handlerSharingTimerRangeSet(data);
				break;
			case RenameSetActivity:// 分享重命名
				handlerSharingRename(data);
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the last cell, the placeholder, reacts; tapping an existing friend does nothing.
		if (position == friendListAdapter.getCount() - 1) {
			goAddFriend();// 添加好友
		}
	}

	/**
	 * 设置返回事件
	 */
	private void goBack() {
		finish();
	}

	/**
	 * 根据上一个Activity的名字跳转对应的Activity
	 */
	private void ogActivity() {
		// After a successful create, edit or delete, returns to the share list or the friend
		// screen depending on where this screen was opened from; in every case this screen then
		// finishes.
		if (mClazz.equals(ShareActivity.TAG)) {
			// 进入分享主页
			Intent intent = new Intent(SharingActivity.this, ShareActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (mClazz.equals(FriendActivity.TAG) || mClazz.equals(AddFriendActivity.TAG)) {
			// 进入添加好友首页
			Intent intent = new Intent(SharingActivity.this,FriendActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * 跳转到添加友邻
	 */
	private void goAddFriend() {
		// The flag is set before the request so the ObtainFriendEvent reply opens the picker
		// instead of running the pre-submit check.
		addGetFriendsList = true;
		showProgressDialog(getString(R.string.Sys_loading), true);
		obtainFriendList();// 先把最新的好友列表拿了再去添加好友
	}

	/**
	 * 选择好友（新的）
	 */
	private void goAddFriendNew(String result){
		// With no friends returned, opens the friend list screen with plain startActivity, so no
		// result comes back here.
		allFriendsList = JsonHelper.parseList(result,FriendData.class);
		if(allFriendsList==null||allFriendsList.size()==0){
			Intent intent = new Intent(this,FriendListActivity.class);
			startActivity(intent);
			return;
		}
		ArrayList<Integer> picRes = new ArrayList<>();
		ArrayList<String> nameSet = new ArrayList<>();
		// Each name is the full name, or the username when the full name is empty; every entry
		// gets the same icon.
		for(FriendData f:allFriendsList){
			String showName = f.getToFullname();
			if(TextUtils.isEmpty(showName)){
				showName = f.getToUsername();
			}
			nameSet.add(showName);
			picRes.add(R.mipmap.friend_list);
		}
		// All entries start unselected; the action string given to SelectPageUtils comes back in
		// onActivityResult to route the result to finishSelectFriend.
		boolean[] select = new boolean[nameSet.size()];
		new SelectPageUtils(this,"SharingActivity,addFriend",
				R.string.FriendList,nameSet,picRes,select,false
		);
	}

	/**
	 * 选择了哪几个好友
	 */
	private void finishSelectFriend(boolean[] select){
		// Turns the picker's flags into friends by position, e.g. select {true, false, true} picks
		// entries 0 and 2 of allFriendsList; with none selected nothing changes.
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		List<FriendData> selectFriendsList = new ArrayList<>();
		for(int i=0;i<select.length;i++){
			if(select[i]){
				selectFriendsList.add(allFriendsList.get(i));
			}
		}
		if(selectFriendsList.size()!=0){
			// Wraps the selection in the same bundle shape the friend list screen returns, so
			// handlerSharingFriendAdd handles both sources.
			bundle.putSerializable("FriendList",(Serializable) selectFriendsList);
			data.putExtra("FriendListActivity",bundle);
			handlerSharingFriendAdd(data);
		}
	}

	/**
	 * 跳转到添加分享设备
	 */
	private void goAddDevice() {
		Intent intent = new Intent(SharingActivity.this, AddShareDeviceActivity.class);
		// The request code is the event code, but onActivityResult dispatches on the result code
		// the sub-screen returns.
		startActivityForResult(intent, EnumEvent.AddDeviceActivity.getEventCode());
	}

	/**
	 * 跳转到设置分享权限
	 */
	private void goPermissionSet() {
		Intent intent = new Intent(SharingActivity.this, SharingPermissionSeActivity.class);
		Bundle bundle = new Bundle();
		// The keys here are the same ones handlerSharingPermissionSet reads back, so the screen
		// opens with the current permissions.
		bundle.putBoolean("IsSelectAlarmPush", mShareInfo.isAuthAlarmPush());
		bundle.putBoolean("IsSelectDeploy", mShareInfo.isAuthDefendControl());

		bundle.putBoolean("isIpcPlayback", mShareInfo.isAuthIpcPlayback());
		bundle.putBoolean("isIpcPtz", mShareInfo.isAuthIpcCloud());
		bundle.putBoolean("isIpcTalk", mShareInfo.isAuthIpcTalk());
		bundle.putBoolean("isIpcAlarm", mShareInfo.isAuthIpcAlarm());
		bundle.putInt("DeviceType", mShareInfo.getType());
		intent.putExtras(bundle);
		startActivityForResult(intent, EnumEvent.PermissionSetActivity.getEventCode());
	}

	/**
	 * 跳转到分享时间段设置
	 */
	private void goSharingTimeRangeSet() {
		Intent intent = new Intent(SharingActivity.this, SharingTimeSetActivity.class);
		Bundle bundle = new Bundle();
		// Passes the current window and repeat values inside "SharingTimeSetBundle", the same
		// bundle and keys handlerSharingTimerRangeSet reads back.
		bundle.putInt("StartSeconds", mShareInfo.getShareStart());
		bundle.putInt("EndSeconds", mShareInfo.getShareEnd());
		bundle.putInt("ShareStartRepeat", mShareInfo.getShareStartRepeat());
		bundle.putInt("ShareEndRepeat", mShareInfo.getShareEndRepeat());
		intent.putExtra("SharingTimeSetBundle", bundle);
		startActivityForResult(intent, EnumEvent.TimeRangeSetActivity.getEventCode());
	}

	/**
	 * 跳转到设置分享重命名
	 */
	private void goShareRenameSet() {
		Intent intent = new Intent(SharingActivity.this, SharingNameSetActivity.class);
		// The new name comes back under the "RenameSetActivity" extra, read in
		// handlerSharingRename.
		intent.putExtra("name", mShareInfo.getName());
		startActivityForResult(intent, EnumEvent.RenameSetActivity.getEventCode());
	}

	/**
	 * 添加设备
	 * @param data
	 */
	private void handlerSharingDeviceAdd(Intent data) {
		if (data != null) {
			// Copies the chosen device's id, name and type into mShareInfo, so picking a device
			// also resets the share name to the device name.
			SingleDevice sharingDevice = (SingleDevice) data.getSerializableExtra("AddDeviceActivity"); // 单个设备对象
			// Swaps the "add device" row for the row showing the chosen device.
			findViewById(R.id.mySharing_addLayout).setVisibility(View.GONE);
			findViewById(R.id.mySharing_showSharingDeviceLayout).setVisibility(View.VISIBLE);
			TextView tv = (TextView) this.findViewById(R.id.mySharing_tvDeviceName);
			tv.setText(sharingDevice.getName());
			mShareInfo.setDeviceId(sharingDevice.getDeviceId());
			mShareInfo.setName(sharingDevice.getName());
			mShareInfo.setType(sharingDevice.getType());
			ImageView imageView = (ImageView) findViewById(R.id.mySharing_ivDeviceImage);
			// Picks the icon by device type; a type not listed leaves the previous image in place.
			switch (sharingDevice.getType()) {
				case 1:
					imageView.setImageResource(R.mipmap.t1_ico);
					break;
				case 2:
					imageView.setImageResource(R.mipmap.device_peephole_brivaro_itemlogo);
					break;
				case 3:
					imageView.setImageResource(R.mipmap.f1_ico);
					break;
				case 4:// LH
					// Alarm push permission is cleared for type 4, the only type for which
					// submitSharingEvent sends it.
					mShareInfo.setAuthAlarmPush(false);
					imageView.setImageResource(R.mipmap.lht201_ico);
					break;
				case 1001:
					imageView.setImageResource(R.mipmap.interconnected_c6);
					break;
				case 1002:
					imageView.setImageResource(R.mipmap.interconnected_c2c);
					break;
				case 1101:
				case 1102:
					imageView.setImageResource(R.mipmap.interconnected_foscam1608pv2);
					break;
				case 1103:
					imageView.setImageResource(R.mipmap.interconnected_foscam2403);
					break;
				case 1104:
					imageView.setImageResource(R.mipmap.interconnected_foscam2607);
					break;
			}
			Lg.i(TAG, "从添加分享设备的Activity，返回的设备 ID:" + sharingDevice.getDeviceId());
		}
	}

	/**
	 * 更新分享设备及其图片
	 * @param data
	 */
	private void updateSharingDeviceAdd(ShareInfo data) {
		// Used for an existing share: looks up the device locally by id, and if it is not found
		// the device row stays hidden and the add row stays visible.
		if (data != null && data.getDeviceId() != 0) {
			SingleDevice singleDevice = PreDeviceHelper.getI().getSingleDeviceForId(data.getDeviceId());
			if (singleDevice != null) {
				ImageView iv = (ImageView) this.findViewById(R.id.mySharing_ivDeviceImage);
				Lg.i(TAG, "type:" + singleDevice.getType());
				// The icon comes from the local device's type, while the text shows the share's
				// own name; unlike handlerSharingDeviceAdd, type 4 here leaves the alarm push
				// permission unchanged.
				switch (singleDevice.getType()) {
					case 1:
						iv.setImageResource(R.mipmap.t1_ico);
						break;
					case 2:
						iv.setImageResource(R.mipmap.device_peephole_brivaro_itemlogo);
						break;
					case 3:
						iv.setImageResource(R.mipmap.f1_ico);
						break;
					case 4:
						iv.setImageResource(R.mipmap.lht201_ico);
						break;
					case 1001:
						iv.setImageResource(R.mipmap.interconnected_c6);
						break;
					case 1002:
						iv.setImageResource(R.mipmap.interconnected_c2c);
						break;
					case 1101:
					case 1102:
						iv.setImageResource(R.mipmap.interconnected_foscam1608pv2);
						break;
					case 1103:
						iv.setImageResource(R.mipmap.interconnected_foscam2403);
						break;
					case 1104:
						iv.setImageResource(R.mipmap.interconnected_foscam2607);
						break;
				}
				findViewById(R.id.mySharing_addLayout).setVisibility(View.GONE);
				findViewById(R.id.mySharing_showSharingDeviceLayout).setVisibility(View.VISIBLE);
				TextView tv = (TextView) this.findViewById(R.id.mySharing_tvDeviceName);
				tv.setText(data.getName());
			}
		}
	}

	/**
	 * 根据传入的数据更新界面
	 */
	private void updateActivity() {
		// Skips a new share, where there is no stored device or top setting to show.
		if (mShareInfo == null || mShareInfo.getId() == 0) {
			return;
		}
		updateSharingDeviceAdd(mShareInfo);
		svTopBt.setOpened(mShareInfo.getIsTop());
	}

	/**
	 * 处理新增加的好友
	 *
	 * @param data
	 */
	private void handlerSharingFriendAdd(Intent data) {
		if (data != null) {
			// Any incoming friend whose username or userId matches an existing grid entry is
			// dropped; e.g. grid [A(5), add(-1)] and incoming [A(5), B(7)] drops A, shows the
			// repeat toast, and ends as [A, B, add].
			boolean isRepeat = false;
			Bundle bundle = data.getBundleExtra("FriendListActivity");
			// Both the picker path and the friend list screen put the list under "FriendList"
			// inside the "FriendListActivity" bundle.
			Serializable serializable = bundle.getSerializable("FriendList");
			List<FriendData> newFriends = (List<FriendData>) serializable;
			if (newFriends == null)
				return;
			// 减少重复的好友
			for (HashMap<String, String> friendMap : mFriends) {
				Iterator<FriendData> iterator = newFriends.iterator();
				while (iterator.hasNext()) {
					FriendData friendData =iterator.next();
					// 判断下列表中是否有相同昵称、相同好友ID
					if (friendData.getToUsername().equals(friendMap.get("username")) || friendData.getToUserId() == Integer.decode(friendMap.get("userId"))) {
						// Removing through the iterator avoids a concurrent modification error
						// while walking the incoming list.
						iterator.remove(); // 防止循环删除删除异常
						isRepeat = true;
					}
				}
			}
			if (isRepeat) {
				Tt.show(this, getString(R.string.RepeatFriend));// 重复添加
			}
			// 移除最后一个添加好友选项
			mFriends.remove(mFriends.size() - 1);
			if (newFriends.size() != 0) {
				for (int n = 0; n < newFriends.size(); n++) {
					FriendData friendData = newFriends.get(n);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("username", friendData.getToUsername());
					// The full name, when present, replaces the username as the shown name.
					if (!TextUtils.isEmpty(friendData.getToFullname())) {
						map.put("username", friendData.getToFullname());
					}
					map.put("userId", String.valueOf(friendData.getToUserId()));
					mFriends.add(map);
				}
			}
			// 末尾多添加一个选项
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("username", getString(R.string.addFriend));
			map.put("userId", "-1");
			mFriends.add(map);

			// Refreshes the grid after mFriends changed.
			friendListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 处理新权限的设置
	 *
	 * @param data
	 */
	private void handlerSharingPermissionSet(Intent data) {
		if (data != null) {
			Bundle bundle = data.getExtras();
			// When a key is missing, alarm push defaults to true and every other permission to
			// false.
			mShareInfo.setAuthAlarmPush(bundle.getBoolean("IsSelectAlarmPush", true));
			mShareInfo.setAuthDefendControl(bundle.getBoolean("IsSelectDeploy", false));

			mShareInfo.setAuthIpcCloud(bundle.getBoolean("isIpcPtz", false));
			mShareInfo.setAuthIpcPlayback(bundle.getBoolean("isIpcPlayback", false));
			mShareInfo.setAuthIpcTalk(bundle.getBoolean("isIpcTalk", false));
			mShareInfo.setAuthIpcAlarm(bundle.getBoolean("isIpcAlarm", false));
		}
	}

	/**
	 * 处理新的分享重命名
	 *
	 * @param data
	 */
	private void handlerSharingRename(Intent data) {
		if (data != null) {
			mShareInfo.setName(data.getStringExtra("RenameSetActivity"));
		}
	}

	/**
	 * 处理新的分享时间段
	 *
	 * @param data
	 */
	private void handlerSharingTimerRangeSet(Intent data) {
		if (data != null) {
			Lg.i(TAG, "设置分享时间段！");
			Bundle bundle = data.getBundleExtra("SharingTimeSetBundle");
			// Missing values default to 0; if both repeat values end up 0, checkShareValue rejects
			// the share.
			mShareInfo.setShareStart(bundle.getInt("StartSeconds", 0));
			mShareInfo.setShareEnd(bundle.getInt("EndSeconds", 0));
			mShareInfo.setShareStartRepeat(bundle.getInt("ShareStartRepeat", 0));
			mShareInfo.setShareEndRepeat(bundle.getInt("ShareEndRepeat", 0));
		}
	}

	/**
	 * 处理删除分享请求
	 */
	private void handlerDelShare() {
		// The confirm dialog is offered only when no request is pending; confirming sets
		// shareOpening and sends the DELETE, whose reply is handled under DelShare in onSuccess or
		// onError.
		if (!shareOpening) {
			showConfirmMessage(R.string.IsDelShare, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					shareOpening = true;
					HttpUtil util = HttpUtil.getI();
					util.setEntireCallback(SharingActivity.this);
					util.Del("devices/shares/" + mShareInfo.getSharedInfoId(), null, EnumEvent.DelShare.getEventCode(), MySampleDate.get().getToKen());
				}
			});
		}
	}

	/**
	 * 提交分享内容
	 */
	private void submitSharingEvent() {
		// checkShareValue returns true on an error, so a true result stops the submit.
		if (shareOpening || checkShareValue())
			return; // 正在提交或分享内容不合法时不提交

		// -----------判断分享合法，开始提交分享内容-------------
		mShareInfo.getFriendsList().clear();
		// The stored friend list is rebuilt from the grid without its trailing placeholder.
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
		Lg.i(TAG, "是否推送警情 :" + mShareInfo.isAuthAlarmPush());

		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("friends", JsonHelper.transJsonArray(mShareInfo.getFriendsList()));
		param.put("name", mShareInfo.getName());
		param.put("isTop", mShareInfo.getIsTop());
		param.put("authDefendControl", mShareInfo.isAuthDefendControl());
		param.put("shareStart", mShareInfo.getShareStart());
		param.put("shareEnd", mShareInfo.getShareEnd());
		param.put("shareStartRepeat", mShareInfo.getShareStartRepeat());
		// When the start is not before the end, the end repeat is replaced by a value
		// T1Manage.changeSelect derives from the start repeat, overwriting what the time screen
		// returned.
		if (mShareInfo.getShareStart() >= mShareInfo.getShareEnd())
			mShareInfo.setShareEndRepeat(T1Manage.changeSelect(mShareInfo.getShareStartRepeat(), false));
		param.put("shareEndRepeat", mShareInfo.getShareEndRepeat());

		param.put("authIpcPlayback", mShareInfo.isAuthIpcPlayback());
		param.put("authIpcTalk", mShareInfo.isAuthIpcTalk());
		param.put("authIpcAlarm", mShareInfo.isAuthIpcAlarm());
		param.put("authIpcCloud", mShareInfo.isAuthIpcCloud());
		// Only type 4 sends the alarm push flag; for other types the key is left out of the
		// request.
		if (mShareInfo.getType() == 4) {// LH 设置是否推送警情
			param.put("authAlarmPush", mShareInfo.isAuthAlarmPush());
		}

		HttpUtil util = HttpUtil.getI();
		util.setEntireCallback(this);
		// An edit sends a PUT to the existing share id with SubmitChangeShareInfo; a new share
		// sends a POST under the device id with SubmitShareInfoEvent, and onSuccess tells them
		// apart by that event code.
		if (isModify)
			util.PUT("devices/shares/" + mShareInfo.getSharedInfoId(), param, EnumEvent.SubmitChangeShareInfo.getEventCode(), MySampleDate.get().getStringValue("ToKen"));
		else
			util.POST("devices/" + mShareInfo.getDeviceId() + "/shares", param, EnumEvent.SubmitShareInfoEvent.getEventCode(), MySampleDate.get().getStringValue("ToKen"));
	}

	/**
	 * 检查内容是否合法
	 *
	 * @return 不合法时返回true
	 */
	private boolean checkShareValue() {
		// Checks stop at the first failure, which opens the screen that fixes it and shows one
		// toast; e.g. with friends chosen but deviceId 0 the user gets the "no device" message and
		// the device picker.
		boolean error = false;
		String errStr = "";
		// A size below 2 means only the placeholder is present; goAddFriend then starts a friend
		// fetch that opens the picker.
		if (mFriends == null || mFriends.size() < 2) { // 至少有一个好友（最后一个是添加好友选项）
			error = true;
			errStr = getString(R.string.notAddFirends);
			goAddFriend();
		}
		if (!error && mShareInfo.getDeviceId() == 0) { // 至少有一个设备
			error = true;
			errStr = getString(R.string.notAddDevice);
			goAddDevice();
		}
		// The share fails only when both repeat values are 0; one nonzero value is enough to pass.
		if (!error && mShareInfo.getShareStartRepeat() == 0 && mShareInfo.getShareEndRepeat() == 0) { // 必须选择星期
			error = true;
			errStr = getString(R.string.plsSetWeek);
			goSharingTimeRangeSet();
		}

		if (error)
			Tt.show(this, errStr);

		return error;
	}

	@Override
	public void toggleToOn(SwitchView view) {
		// Keeps the switch and mShareInfo.isTop in step, since isTop is what submitSharingEvent
		// sends.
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
		// The progress dialog is dismissed before dispatch, so every reply clears it.
		dismissProgressDialog();
		EnumEvent event = EnumEvent.intMapValue(eventCode);
		Lg.i(TAG, "onSuccess event :" + event);
		Lg.i(TAG, "result : " + result);
		switch (event) {
			case SubmitShareInfoEvent:
				// shareOpening stays set here because ogActivity finishes this screen.
				Tt.show(this, getString(R.string.shareSuccess));
				ogActivity();
				break;
			case SubmitChangeShareInfo:
				HashMap<String, String> resultMap = JsonHelper.transHashMap(result);
				// The reply counts as a failure when it has a "result" key and any value equal to
				// "0". On failure shareOpening is cleared so the user can submit again.
				if (resultMap.containsKey("result") && resultMap.containsValue("0")) {
					Tt.show(this, getString(R.string.SharaFail));
					shareOpening = false;
				} else {
					Tt.show(this, getString(R.string.ModifyShareSuccess));
					ogActivity();
				}
				break;
			case DelShare:
				// Uses the same failure rule as the edit reply; on failure the user may try
				// deleting again.
				resultMap = JsonHelper.transHashMap(result);
				if (resultMap.containsKey("result") && resultMap.containsValue("0")) {
					Tt.show(this, getString(R.string.DelShareFail));
					shareOpening = false;
				} else {
					Tt.show(this, getString(R.string.DelShareSuccess));
					ogActivity();
				}
				break;
			case ObtainFriendEvent:
				Lg.i(TAG, "result :" + result);
				// The flag is reset before use, so the next friend reply takes the pre-submit path
				// unless goAddFriend sets it again.
				if (addGetFriendsList) {
					addGetFriendsList = false;
					goAddFriendNew(result);
				} else {
					checkSuddenlyDelFriend(result);
				}
				break;
		}
	}

	@Override
	public void onError(int errorCode, String result, int eventCode) {
		dismissProgressDialog();
		EnumEvent event = EnumEvent.intMapValue(eventCode);
		Lg.e(TAG, "onSuccess event :" + event);
		Lg.e(TAG, "code :" + errorCode);
		Lg.e(TAG, "result:" + result);
		// The shared error display runs first for every event; the switch below only adds handling
		// specific to this screen.
		ErrorHelper.getE(this).showError(errorCode, result, eventCode);
		switch (event) {
			case SubmitShareInfoEvent:// 添加分享
			case SubmitChangeShareInfo:
			case DelShare:
				// Clearing the flag lets the user retry a create, edit or delete after a failed
				// request.
				shareOpening = false;
				Tt.show(this, getString(R.string.t1_operation_failed));
				break;
			case ObtainFriendEvent://添加好友获取好友列表失败
				// A failed fetch for the picker shows a toast; a failed fetch before submit shows
				// a warning, and the share is not sent.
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
		// -2 and -1 are DialogInterface's negative and positive button codes: negative cancels and
		// clears the pending flag, positive sends the same DELETE as handlerDelShare.
		switch (which) {
			case -2:
				dialog.dismiss();
				shareOpening = false;
				break;
			case -1:
				shareOpening = true;
				HttpUtil util = HttpUtil.getI();
				util.setEntireCallback(this);
				util.Del("devices/shares/" + mShareInfo.getSharedInfoId(), null, EnumEvent.DelShare.getEventCode(), MySampleDate.get().getToKen());
				dialog.dismiss();
				break;
		}
	}

	/**
	 * 检查是否突然好友已被删除
	 *
	 * @param result
	 */
	private void checkSuddenlyDelFriend(String result) {
		// For each chosen friend, skipping the placeholder, looks for the same userId in the
		// fetched list; e.g. grid [A(5), B(7), add] with only 5 returned warns about B and stops
		// without submitting.
		List<FriendData> mFriendsAll = JsonHelper.parseList(result, FriendData.class);
		for (HashMap<String, String> friendTemp : mFriends) {
			String userId = friendTemp.get("userId");
			if (userId.equals("-1")) {
				continue;
			}
			boolean hasFriend =false;
			for(FriendData f:mFriendsAll){
				if(String.valueOf(f.getToUserId()).equals(userId)){
					hasFriend =true;
					break;
				}
			}
			if(!hasFriend){
				showWarningMessage(getString(R.string.share_fail_friend_delete,friendTemp.get("username")));
				return;
			}
		}
		// Reached only when every chosen friend was found, so this is the one path that actually
		// submits.
		submitSharingEvent();
	}

	/**
	 * 获取好友列表 用于添加好友或检查分享的时候好友是否被删除
	 */
	private void obtainFriendList() {
		// Asks for friends with start 0, limit 100 and state 2; the reply arrives as
		// ObtainFriendEvent and is routed by addGetFriendsList.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("start", "0");
		param.put("limit", "100");
		param.put("state", "2");
		HttpUtil util = HttpUtil.getI();
		util.setEntireCallback(this);
		util.Get("friends", param, EnumEvent.ObtainFriendEvent.getEventCode(), MySampleDate.get().getToKen());
	}
}
