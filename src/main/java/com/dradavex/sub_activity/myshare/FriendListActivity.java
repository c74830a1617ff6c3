/*
 * Shows the user's friends and returns the ones they picked to the activity that opened this
 * screen. Each onResume asks HttpUtil for up to 50 friends with state 2, starting at 0, and
 * registers this activity as the callback. onSuccess parses the reply and gives it to the adapter,
 * and taps toggle selection through the adapter. Confirm keeps only the selected friends, wraps
 * them in a Bundle, attaches it to the launching intent and sets the result. mIntent is set in
 * onCreate, and confirm depends on it.
 */
package com.dradavex.sub_activity.myshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dradavex.R;
import com.dradavex.adapter.SharingFriendManifestAdapter;
import com.dradavex.data.EnumEvent;
import com.dradavex.data.FriendData;
import com.dradavex.helper.JsonHelper;
import com.dradavex.helper.Lg;
import com.dradavex.http.HttpUtil;
import com.dradavex.widget.MySampleDate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FriendListActivity extends Activity implements View.OnClickListener,HttpUtil.OnHttpCallback,AdapterView.OnItemClickListener{

	private static String TAG=FriendListActivity.class.getSimpleName();
	private ListView lvFriendList;
	private Intent mIntent;
	private List<FriendData> mFriends=new ArrayList<FriendData>();
	private SharingFriendManifestAdapter mAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_sharing_friend_list);
		Lg.i(TAG, "onCreate");
		intiActivity();
		// This is the launching intent, kept so it can be sent back as the result data.
		mIntent=getIntent();
	}
	
	private void intiActivity(){
		findViewById(R.id.FriendList_backBt).setOnClickListener(this);
		findViewById(R.id.FriendList_confirmBt).setOnClickListener(this);
		lvFriendList=(ListView) findViewById(R.id.FriendList_lvFriendList);
		mAdapter=new SharingFriendManifestAdapter(this,mFriends);
		lvFriendList.setAdapter(mAdapter);
		lvFriendList.setOnItemClickListener(this);
	}
	
	private void obtianFriendList(){
		HashMap<String,String> param=new HashMap<String,String>();
		param.put("start","0");
		param.put("limit","50");
		param.put("state","2");
		HttpUtil util=HttpUtil.getI();
		// The callback is registered on the shared instance before Get, so this activity's
		// onSuccess and onError receive the reply, tagged with ObtainFriendEvent.
		util.setEntireCallback(this);
		util.Get("friends",param,EnumEvent.ObtainFriendEvent.getEventCode(),MySampleDate.get().getToKen());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs after onCreate and again each time the screen comes back to the
		// foreground, so the list is fetched again every time.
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
		EnumEvent event=EnumEvent.intMapValue(eventCode);
		Lg.i(TAG, "onSuccess event:"+event);
		Lg.i(TAG, "result :"+result);
		switch (event) {
		case ObtainFriendEvent:
			if(mFriends==null){
				mFriends=new ArrayList<FriendData>();
			}
			mFriends=JsonHelper.parseList(result, FriendData.class);
			// An empty reply or a null parse result hides the list, and a later non-empty reply
			// shows it again.
			if(mFriends==null|| mFriends.size()==0){
				findViewById(R.id.FriendList_lvFriendList).setVisibility(View.GONE);
			}else{
				findViewById(R.id.FriendList_lvFriendList).setVisibility(View.VISIBLE);
			}
			mAdapter.updateAllData(mFriends);
			break;

		default:
			break;
		}
	}

	@Override
	public void onError(int errorCode, String result, int eventCode) {
		EnumEvent event=EnumEvent.intMapValue(eventCode);
		Lg.e(TAG,"onError event:"+event);
		// The list is hidden after an error only if nothing has loaded yet; data from an earlier
		// load stays visible.
		if(mFriends==null||mFriends.size()==0){
			findViewById(R.id.FriendList_lvFriendList).setVisibility(View.GONE);
		}
	}
	private void ogBackActivity(){
		finish();
	}
	private void ogActivity(){
		List<FriendData> friendDatas=mAdapter.getAllData();
		// Removes unselected entries through the iterator, leaving only the chosen friends. For
		// example, 5 friends with 2 selected gives a 2-element list.
		Iterator<FriendData> iterable=friendDatas.iterator();
		while(iterable.hasNext()){
			FriendData friend=iterable.next();
			if(!friend.isSelect()){
				iterable.remove();
			}
		}
		Bundle bundle=new Bundle();
		// The cast only succeeds at runtime if the list's implementation class is Serializable.
		bundle.putSerializable("FriendList",(Serializable)friendDatas);
		mIntent.putExtra("FriendListActivity",bundle);
		// The result code is the FriendListActivity event code, and the friends are under the
		// FriendListActivity bundle key "FriendList".
		setResult(EnumEvent.FriendListActivity.getEventCode(),mIntent);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(mAdapter!=null){
			mAdapter.changeSelect(position);
		}
	}
}
