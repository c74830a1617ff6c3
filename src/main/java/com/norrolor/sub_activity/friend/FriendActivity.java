/*
 * Shows the user's friends and pending friend requests as two tabbed lists, each with
 * pull-to-refresh, and sends accept, reject and delete requests to the "friends" endpoint. Every
 * request registers this activity as the HTTP callback and passes an EnumEvent code, and onSuccess
 * and onError switch on that code to fill a list or reload one. mFaState records the visible tab,
 * so after a delete or a refresh broadcast only that tab's list is fetched again. Both lists are
 * requested once during setup, and the red new-request marker is recomputed each time the request
 * list arrives.
 */
package com.norrolor.sub_activity.friend;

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

import com.norrolor.R;
import com.norrolor.adapter.FriendManifestAdapter;
import com.norrolor.adapter.NewFriendManifestAdapter;
import com.norrolor.data.EnumEvent;
import com.norrolor.data.FriendData;
import com.norrolor.helper.ErrorHelper;
import com.norrolor.helper.JsonHelper;
import com.norrolor.helper.Lg;
import com.norrolor.http.HttpUtil;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.widget.MySampleDate;
import com.ralsanix.ComBase;
import com.ralsanix.OnClickNoDoubleListener;
import com.ralsanix.Tt;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的好友主页
 */
public class FriendActivity extends MyBaseActivity implements
        HttpUtil.OnHttpCallback,
        NewFriendManifestAdapter.OnItemEventListener,
        AdapterView.OnItemClickListener {
	
    /**
     * Log tag, set from the class's simple name.
     */
    public static String TAG = FriendActivity.class.getSimpleName();
    
    /* 标记是否是新增朋友*/
    
    private boolean isNewAdd = false;
    
    /* 好友状态 */
    private static enum FAState {
    	 /**
    	  * Shown tab; mFaState holds it and updateActivity applies it to the views.
    	  */
    	 FriendList,
    	 NewFriend
    }

    /**
     * Views found in initActivity; the text views double as the tab buttons.
     */
    private ListView lvFriendList;
    private ListView lvNewFriend;
    private TextView tvFirendList;
    private TextView tvNewFirend;
    private PtrClassicFrameLayout myFriend_friendListFrameLayout;
    private PtrClassicFrameLayout myFriend_newFriendFrameLayout;    
    
    private FrameLayout flFriendList;
    private FrameLayout flNewFriend;
    
    /**
     * List contents; onSuccess replaces these fields with freshly parsed lists and hands the same
     * lists to the adapters, so the position-based handlers read the data that is on screen.
     */
    private List<FriendData> mFriends = new ArrayList<FriendData>();
    private List<FriendData> mNewFriends = new ArrayList<FriendData>();

    private FriendManifestAdapter mFriendAdapter;
    private NewFriendManifestAdapter mNewFriendAdapter;

    /**
     * Starts on the friend list, which initActivity shows first.
     */
    private FAState mFaState = FAState.FriendList;

    /* 刷新list广播 */
	private RefreshBroadcastReceiver receiver;

    public FriendActivity() {
        // Fields inherited from MyBaseActivity, set before onCreate runs.
        layoutResID = R.layout.my_friend;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class's initActivity runs first, then this class's override wires the views.
        super.initActivity();
        initActivity();
    }

    @Override
    public void initView() {

		/* 注册广播 */
		receiver = new RefreshBroadcastReceiver();
		// The receiver is registered here and unregistered in onDestroy; the two calls must stay
		// paired.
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
    	
    	/* 注销广播 */
    	unregisterReceiver(receiver);
    	
        super.onDestroy();
    }
    
    @Override
    public void initActivity() {
        // One no-double-click listener serves every button and tab and dispatches on view id.
        OnClickNoDoubleListener listener = new OnClickNoDoubleListener() {

            @Override
            public void onNoDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.myFriend_backBt:
                    	ogBackActivity();
                        break;
                    case R.id.myFriend_AddBt:
                    	ogAddFriendActivity();
                        break;
                    case R.id.myFriend_newFriendLayout:
                    case R.id.myFriend_newFriendText:
                    	// A tab switch updates the views, records the tab, then refetches that
                    	// tab's list so it is current when shown.
                    	updateActivity(FAState.NewFriend);
                        mFaState = FAState.NewFriend;
                        obtainNewFriendList();
                        break;
                    case R.id.myFriend_friendListLayout:
                    case R.id.myFriend_friendListText:
                    	updateActivity(FAState.FriendList);
                        mFaState = FAState.FriendList;
                        obtainFriendList();
                        break;
                }
            }
        };
        findViewById(R.id.myFriend_backBt).setOnClickListener(listener);
        findViewById(R.id.myFriend_AddBt).setOnClickListener(listener);
        findViewById(R.id.myFriend_friendListLayout).
        setOnClickListener(listener);
        findViewById(R.id.myFriend_newFriendLayout).
        setOnClickListener(listener);
        
        lvFriendList =
        		(ListView) findViewById(R.id.myFriend_friendList);
        lvNewFriend =
        		(ListView) findViewById(R.id.myFriend_newFriendList);
        
        tvFirendList =
        		(TextView) findViewById(R.id.myFriend_friendListText);
        tvNewFirend =
        		(TextView) findViewById(R.id.myFriend_newFriendText);
        tvFirendList.setOnClickListener(listener);
        tvNewFirend.setOnClickListener(listener);
        
        mFriendAdapter =
                new FriendManifestAdapter(this, mFriends);
        mNewFriendAdapter =
                new NewFriendManifestAdapter(this, mNewFriends);
        mNewFriendAdapter.setItemEventListener(this);
        lvFriendList.setAdapter(mFriendAdapter);
        lvNewFriend.setAdapter(mNewFriendAdapter);

        // Long-pressing a friend asks for confirmation before deleting; position is captured final
        // for the dialog callback.
        lvFriendList.setOnItemLongClickListener(
                new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view,
                                                   final int position,
                                                   long id) {
                        showConfirmMessage(R.string.friends_delete_remind,
                                new DialogInterface.OnClickListener[] {
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                    int which) {
                                                deleteFriend(mFriends
                                                        .get(position)
                                                        .getFriendId());
                                            }
                                        }
                                });

                        // Returning true consumes the long press so a normal item click is not
                        // also delivered.
                        return true;
                    }
                });


        lvNewFriend.setOnItemLongClickListener(
                new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view,
                            final int position, long id) {

                        // Type 2 entries get a refuse confirmation, any other type a delete
                        // confirmation.
                        if (mNewFriends.get(position).getType() == 2) {
                            /* 类型为2时显示拒绝提示 */

                            showConfirmMessage(R.string.friends_refuse_remind,
                                    new DialogInterface.OnClickListener[] {
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    refuseFriend(position);
                                                }
                                            }
                                    });
                        } else {
                            /* 其他类型显示删除好友的提示 */

                            showConfirmMessage(R.string.friends_delete_remind,
                                    new DialogInterface.OnClickListener[]{
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    deleteFriend(mNewFriends
                                                            .get(position)
                                                            .getFriendId());
                                                }
                                            }
                                    });

                        }

                        return true;
                    }
                });
        
        // Only the friend list gets item clicks; request rows report through onItemEvent from
        // their adapter.
        lvFriendList.setOnItemClickListener(this);
        
        // Shows the default tab and loads both lists, so the new-request marker can appear while
        // the friend tab is showing.
        updateActivity(mFaState);
        obtainFriendList();
        obtainNewFriendList();
        
        /* 设置下拉刷新样式 */
        
        myFriend_friendListFrameLayout =
                (PtrClassicFrameLayout)findViewById(R.id.
                		myFriend_friendListFrameLayout);

        // The header's layout params are MATCH_PARENT by WRAP_CONTENT, with 15dp of top padding
        // and 10dp of bottom padding.
        MaterialHeader header = new MaterialHeader(this);
        int[] colors = getResources().getIntArray(R.array.google_colors);

        header.setColorSchemeColors(colors);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, ComBase.dp2pix(15), 0, ComBase.dp2pix(10));
        header.setPtrFrameLayout(myFriend_friendListFrameLayout);
        myFriend_friendListFrameLayout.setHeaderView(header);
        // Adding the header as a UI handler lets it animate with the pull; the refresh handler
        // then fetches this frame's list.
        myFriend_friendListFrameLayout.addPtrUIHandler(header);
        myFriend_friendListFrameLayout.setLastUpdateTimeRelateObject(this);
        myFriend_friendListFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
            	
            	/* 刷新好友列表 */
            	obtainFriendList();
            }
        });
        
        myFriend_newFriendFrameLayout =
                (PtrClassicFrameLayout)findViewById(R.id.
                		myFriend_newFriendFrameLayout);

        // Each pull-to-refresh frame gets its own header view, because a view can have only one
        // parent; the color scheme is shared.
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
            	
            	/* 刷新新朋友列表 */
            	obtainNewFriendList();
            }
        });
        
    }

    /**
     * 获取好友列表
     */
    private void obtainFriendList() {
        // Requests the first page of up to 100 entries with state 2, which is tagged as the friend
        // list; entries past 100 are not fetched.
        HashMap<String, String> param = new HashMap<>();
        param.put("start", "0");
        param.put("limit", "100");
        param.put("state", "2");
        
        HttpUtil util = HttpUtil.getI();
        util.setEntireCallback(this);
        util.Get("friends", param, 
        		EnumEvent.ObtainFriendEvent.getEventCode(),
        		MySampleDate.get().getToKen());
    }

    /**
     * 获取新朋友列表
     */
    private void obtainNewFriendList() {
        // Same query as obtainFriendList but with state 1, tagged with the new-friend event code
        // so onSuccess fills the request list.
        HashMap<String, String> param = new HashMap<>();
        param.put("start", "0");
        param.put("limit", "100");
        param.put("state", "1");
        
        HttpUtil util = HttpUtil.getI();
        util.setEntireCallback(this);
        // Logs only whether a token is present, masked as "***", never its value.
        Lg.i(TAG, "ToKen:" + (MySampleDate.get().getToKen() != null ? "***" : null));
        util.Get("friends", param, 
        		EnumEvent.ObtainNewFriendEvent.getEventCode(),
        		MySampleDate.get().getToKen());
    }
    
    /**
     * 后退按键，返回主页面
     */
    private void ogBackActivity() {
    	finish();
    }

    /**
     * 打开添加好友界面
     */
    private void ogAddFriendActivity() {
        Intent intent = new Intent(this, AddFriendActivity.class);
        startActivity(intent);
    }
    
    /**
     * 界面状态设置
     */
    private void updateActivity(FAState state) {
        // The frames switch between VISIBLE and GONE, while the tab indicators use INVISIBLE so
        // they keep their space in the tab bar.
        switch (state) {
            /* 显示好友列表状态 */
            case FriendList:
            	findViewById(R.id.myFriend_friendListFrameLayout).setVisibility(View.VISIBLE);
            	findViewById(R.id.myFriend_newFriendFrameLayout).setVisibility(View.GONE);
                findViewById(R.id.myFriend_friendListView).setVisibility(View.VISIBLE);
                findViewById(R.id.myFriend_newFriendView).setVisibility(View.INVISIBLE);
                tvFirendList.setTextColor(getResources().getColor(R.color.main_color));
                tvNewFirend.setTextColor(getResources().getColor(R.color.main_disable));
                break;
            
            /* 新朋友列表状态 */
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

    /**
     * 显示新朋友标志
     */
    private void showNewFriendMarking() {
        // The marker is hidden first, so it stays hidden for an empty list or when nothing
        // matches.
        ImageView imageView = (ImageView) findViewById(R.id.myFriend_newFriendRedIco);

        imageView.setVisibility(View.INVISIBLE);

        if(mNewFriends == null || mNewFriends.size() == 0) {
            return;
        }

        for(FriendData friendData : mNewFriends) {
            // Any entry with type 2 and state 1 shows the marker; for example [type 1 state 1,
            // type 2 state 1] makes it visible from the second entry.
            if(friendData.getType() == 2 && friendData.getState() == 1) {
                imageView.setVisibility(View.VISIBLE);
            }
        }
    }

	@Override
	public void onSuccess(int successCode, String result, int eventCode) {
		
        // Both refresh spinners are stopped whatever the event, since the response does not say
        // which pull started it.
        myFriend_friendListFrameLayout.refreshComplete();
        myFriend_newFriendFrameLayout.refreshComplete();
        
		EnumEvent event = EnumEvent.intMapValue(eventCode);
		
		Lg.i(TAG,"onSuccess event :" + event);
		
		switch(event) {
		case ObtainFriendEvent:
			
			Lg.i(TAG,"result :" + result);
			
			// Replaces the field rather than filling the old list; the long-press handlers read
			// the field when pressed, so they see this new list.
			mFriends =
				JsonHelper.parseList(result, FriendData.class);
			
			mFriendAdapter.updateData(mFriends);
			break;
			
		case ObtainNewFriendEvent:
			
			Lg.i(TAG,"result :" + result);
			
			mNewFriends =
				JsonHelper.parseList(result, FriendData.class);
			
			mNewFriendAdapter.updateData(mNewFriends);
			
			// Recomputed only when the request list arrives, since the marker depends on that list
			// alone.
			showNewFriendMarking();
			break;
			
		// After an accept the request list is fetched again so the handled entry's new state
		// shows.
		case AcceptFriendRequestEvent:
            /* 获取新朋友列表 */
			obtainNewFriendList();
			break;

        case DelFriend:
            /* 删除好友成功 */
            Tt.show(this, getString(R.string.t1_operation_success));
            // Reloads whichever tab is showing; for example, deleting from the request tab leaves
            // mFaState as NewFriend, so the request list is fetched.
            switch(mFaState) {
                case FriendList:
                    obtainFriendList();break;
                case NewFriend:
                    obtainNewFriendList();break;
            }
            break;
        // A reject only affects the request list, so that list alone is reloaded.
        case RefuseFriend:
            /* 监听拒绝 */
            Tt.show(this, getString(R.string.t1_operation_success));
            obtainNewFriendList();
            break;
		default:
            break;
		}
	}

	@Override
	public void onError(int errorCode, String result, int eventCode) {
        // Spinners are stopped on failure too, or a failed pull would keep spinning.
        myFriend_friendListFrameLayout.refreshComplete();
        myFriend_newFriendFrameLayout.refreshComplete();

        EnumEvent event = EnumEvent.intMapValue(eventCode);
		
		Lg.e(TAG,"onError event :" + event);
		
		// Every failure goes to ErrorHelper first; list-fetch failures get no other handling.
		ErrorHelper.getE(this).showError(errorCode, result, eventCode);
		
		// Write actions also show a failure toast and reload, so the list matches the server after
		// a partly applied change.
		switch(event) {
		case AcceptFriendRequestEvent:
            Tt.show(this, getString(R.string.t1_operation_failed));
			obtainNewFriendList();
			break;
        case DelFriend:
            Tt.show(this, getString(R.string.t1_operation_failed));
            switch(mFaState) {
                case FriendList:
                    obtainFriendList();break;
                case NewFriend:
                    obtainNewFriendList();break;
            }
            break;
        case RefuseFriend:
            Tt.show(this, getString(R.string.t1_operation_failed));
            obtainNewFriendList();
            break;
		default:
			break;
		}
	}

	@Override
	public void onItemEvent(final int position, String content) {
		
		// Called by the request adapter for a row; the two listeners follow the order of the
		// Accept and Refuse labels.
		showConfirmMessage(content, R.string.Accept ,R.string.Refuse, 
				new DialogInterface.OnClickListener[]{
					new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
				            /* 响应通过验证 */
				            acceptFriend(position);
                        }
                    },
					new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            /* 响应不通过验证 */
                            refuseFriend(position);
                        }
                    }
				});
		
	}
	
	/**
	 * 响应通过验证
	 */
	private void acceptFriend(int position) {
		
    	Lg.i(TAG,"响应通过验证按键！");
    	
    	Lg.i(TAG,"position :" + position);
    	
        /* 获取当前选择的项目数据 */
        if (mNewFriendAdapter != null) {
            // The row is read through the adapter by position, and its friend id builds the accept
            // path.
            FriendData friend = mNewFriendAdapter.getItem(position);
            /* 获取该项的朋友Id */
            HttpUtil util = HttpUtil.getI();
            util.setEntireCallback(this);
            // The accept request sends an empty parameter map; the id is carried in the path.
            util.Put("friends/"+friend.getFriendId()+"/accept",
            		new HashMap<String,String>(),
            		EnumEvent.AcceptFriendRequestEvent.getEventCode(),
            		MySampleDate.get().getToKen());
        }
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
        if(mFriendAdapter != null) {
    		 // Opens AddFriendActivity with action "ShareAction" and the tapped FriendData as
    		 // extra "FriendInfo".
    		 Intent intent = new Intent(this, AddFriendActivity.class);
             
             intent.setAction("ShareAction");
             intent.putExtra("FriendInfo", mFriendAdapter.getItem(position));
             
             // FLAG_ACTIVITY_CLEAR_TOP: if AddFriendActivity is already in the task, the
             // activities above it are cleared instead of stacking another copy.
             intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		 startActivity(intent);
        }
    	
	}
	
	/**
	 * 删除朋友
	 */
    private void deleteFriend(int friendId) {
    	HttpUtil http = HttpUtil.getI();
    	http.setEntireCallback(this);
    	// The friend id goes in the path and no parameters are sent; the result comes back as
    	// DelFriend and the visible tab is reloaded.
    	http.Del("friends/" + friendId,
                null,
                EnumEvent.DelFriend.getEventCode(),
                MySampleDate.get().getToKen());
    }


    /**
     * Rejects the request at position in mNewFriends, which must be the list the request adapter
     * shows.
     */
    private void refuseFriend(int position) {
        HashMap<String, String> param = new HashMap<>();

        HttpUtil util = HttpUtil.getI();
        util.setEntireCallback(this);
        // The reject path is built like the accept path, "friends/" plus friend id plus "/reject",
        // with an empty parameter map.
        util.Put("friends/"+mNewFriends.get(position).getFriendId()+"/reject",
                param,
                EnumEvent.RefuseFriend.getEventCode(),
                MySampleDate.get().getToKen());
    }


    /**
	 * 刷新好友列表
	 */
	public class RefreshBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Action other components broadcast to make this screen reload its visible list; it is an
		 * inner class so it can read mFaState.
		 */
		public static final String REFRESH_PAGE = "com.FriendActivity.RefreshBroadcastReceiver.refresh";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Other actions are ignored; a match reloads only the list of the tab that is showing.
			if (REFRESH_PAGE.equals(action)) {
                switch(mFaState) {
                    case FriendList:
                        obtainFriendList();break;
                    case NewFriend:
                        obtainNewFriendList();break;
                }
			}
		}
	}
}
