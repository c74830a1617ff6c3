/*
 * Shows two server-backed lists of device shares: those the user gave out and those offered to the
 * user. Two tab labels switch between them, and only one list frame is visible at a time. Every
 * request goes through the shared HttpUtil singleton with this activity as its callback. onSuccess
 * and onError route replies by event code, so mState decides which list a reload or delete refers
 * to. Pull-to-refresh, a local refresh broadcast and accept or reject actions all end in
 * obtainMyShare or obtainShareMe. A long press deletes a row after confirmation, and a tap opens
 * the share editor or the matching device screen.
 */
package com.dradavex.sub_activity.myshare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.activity.T1Activity;
import com.dradavex.activity.register.RegisterEzviz;
import com.dradavex.activity.video.PreviewActivity;
import com.dradavex.adapter.MyShareAdapter;
import com.dradavex.adapter.ShareMeAdapter;
import com.dradavex.control.UserManage;
import com.dradavex.data.EnumEvent;
import com.dradavex.data.ShareInfo;
import com.dradavex.data.ShareMeInfo;
import com.dradavex.data.SingleDevice;
import com.dradavex.helper.ErrorHelper;
import com.dradavex.helper.JsonHelper;
import com.dradavex.helper.Lg;
import com.dradavex.helper.PreDeviceHelper;
import com.dradavex.http.HttpUtil;
import com.dradavex.myClass.MyBaseActivity;
import com.dradavex.sub_activity.Bind_Activity;
import com.dradavex.sub_activity.f1.F1Activity;
import com.dradavex.widget.MySampleDate;
import com.ralsanix.ComBase;
import com.ralsanix.Tt;
import com.ralsanix.pulltorefresh.FooterLayout;
import com.ralsanix.pulltorefresh.HeaderLayout;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Implements its own click, item-click and long-click listeners so both ListViews and the header
 * buttons share one dispatch. It also implements HttpUtil.OnHttpCallback, so every server reply
 * started here lands in onSuccess or onError.
 */
public class ShareActivity extends MyBaseActivity implements View.OnClickListener,
        HttpUtil.OnHttpCallback,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * The visible tab: MyShare lists shares the user created, and ShareMe lists shares offered to
     * the user.
     */
    private enum ShareState {
        MyShare, ShareMe
    }

    public static String TAG = ShareActivity.class.getSimpleName();
    private TextView tvMyShare, tvShareMe;
    /**
     * Set to true when a list fetch starts and cleared by either callback. While it is true, taps
     * on the tab labels are ignored, so a tab switch cannot start a second fetch before the first
     * reply arrives.
     */
    private boolean isSubmit = false;
    private ListView lvMyShareList;
    private PtrClassicFrameLayout lvMyShareListFrame;
    private ListView lvShareMeList;
    private PtrClassicFrameLayout lvShareMeListFrame;
    private View mNoMoreView;
    private List<ShareInfo> mMyShareInfos;
    private MyShareAdapter mMyShareAdapter;
    private List<ShareMeInfo> mShareMeInfos;
    private ShareMeAdapter mShareMeAdapter;
    /**
     * The current tab. onItemClick, onItemLongClick, the refresh broadcast and the DelShare reply
     * all read it to pick which list to act on, so it must match the list on screen.
     */
    private ShareState mState = ShareState.MyShare;
    /**
     * Kept in a field so onSuccess and onError can call refresh, showOpenEZ and showBind outside
     * the adapter.
     */
    private ShareMeAdapter.ShareMeListener shareMeListener;
    /**
     * Index of the ShareMe row last passed to goToDeal. onError reads it to pick the entry for a
     * follow-up prompt, so it only has meaning after an accept or reject from that row.
     */
    private int currentPosition;

    private HeaderLayout mHeaderLayout;
    private FooterLayout mFooterLayout;

    private RefreshBroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_share);

        // init wires all views and already starts the first MyShare fetch before the receiver
        // exists.
        init();
        //初始化广播
        receiver = new RefreshBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(RefreshBroadcastReceiver.REFRESH);
        // Registered here and unregistered in onDestroy, so REFRESH broadcasts reload the current
        // tab only while this activity is alive.
        registerReceiver(receiver, filter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销刷新广播
        unregisterReceiver(receiver);
    }


    /**
     * Left empty, like initButton and initListView: all view setup happens in init, which onCreate
     * calls.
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


    /**
     * Builds both lists with adapters over the backing lists and gives both frames identical
     * pull-to-refresh headers. It then shows the MyShare tab and fetches it. Because the adapters
     * hold mMyShareInfos and mShareMeInfos, replies must refill these lists in place rather than
     * replace the fields.
     */
    private void init() {
        findViewById(R.id.myShare_backBt).setOnClickListener(this);
        findViewById(R.id.myShare_sharingBt).setOnClickListener(this);
        tvMyShare = (TextView) findViewById(R.id.myShare_MyShareText);
        tvShareMe = (TextView) findViewById(R.id.myShare_ShareMeText);
        mNoMoreView = getLayoutInflater().inflate(R.layout.on_device_more_footer,
                null);
        lvMyShareList = (ListView) findViewById(R.id.myShare_myShareList);
        mMyShareInfos = new ArrayList<>();
        // The adapter keeps this list reference; assigning a new list to the field later would
        // leave the adapter showing the old one.
        mMyShareAdapter = new MyShareAdapter(this, mMyShareInfos);
        lvMyShareList.setAdapter(mMyShareAdapter);
        lvMyShareList.setOnItemClickListener(this);
        lvMyShareList.setOnItemLongClickListener(this);

        lvMyShareListFrame = (PtrClassicFrameLayout) findViewById(R.id.myShare_myShareLayout);
        MaterialHeader header = new MaterialHeader(this);
        int[] colors = getResources().getIntArray(R.array.google_colors);
        header.setColorSchemeColors(colors);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the header spans the full width and
        // takes the height of its content.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, ComBase.dp2pix(15), 0, ComBase.dp2pix(10));
        header.setPtrFrameLayout(lvMyShareListFrame);
        lvMyShareListFrame.setHeaderView(header);
        // Registering the header as a UI handler lets it animate with the pull; setHeaderView
        // alone only places it.
        lvMyShareListFrame.addPtrUIHandler(header);
        lvMyShareListFrame.setLastUpdateTimeRelateObject(this);
        // A pull on this frame refetches only the MyShare list; refreshComplete in onSuccess or
        // onError stops the spinner.
        lvMyShareListFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                obtainMyShare();
            }
        });

        lvShareMeList = (ListView) findViewById(R.id.myShare_shareMe_list);
        shareMeListener = new ShareMeAdapter.ShareMeListener() {
            @Override
            public void refresh() {
                // Reloads whichever tab mState names, which is ShareMe when this is reached from
                // an accept or reject reply.
                handlerClickEvent(mState);
            }

            @Override
            public void goToDeal(final ShareMeInfo shareMeInfo, int position) {
                // Saved before the dialog opens so onError can find this row if the accept or
                // reject request fails with code 4007 or 4008.
                currentPosition = position;
                String content = String.format(getString(R.string.IsReceive), shareMeInfo.getOwner(), shareMeInfo.getName());

                showConfirmMessage(content, R.string.Accept, R.string.Refuse,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                HttpUtil util = HttpUtil.getI();
                                util.setEntireCallback(ShareActivity.this);
                                // Accept and reject differ only in path suffix and event code.
                                // Both send an empty map with the stored token, and onSuccess
                                // answers either one with a toast and a refresh.
                                util.Put("devices/share/check/" + shareMeInfo.getSharedStateId() + "/accept",
                                        new HashMap<String, String>(), EnumEvent.AcceptShareMe.getEventCode(),
                                        MySampleDate.get().getToKen());
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                HttpUtil util = HttpUtil.getI();
                                util.setEntireCallback(ShareActivity.this);
                                util.Put("devices/share/check/" + shareMeInfo.getSharedStateId() + "/reject",
                                        new HashMap<String, String>(), EnumEvent.RefuseShareMe.getEventCode(),
                                        MySampleDate.get().getToKen());
                            }
                        });

            }

            @Override
            public void showBind(final ShareMeInfo shareMeInfo) {
                String content = String.format(getString(R.string.IsReceive2), shareMeInfo.getOwner(), shareMeInfo.getName());
                showConfirmMessage(content, R.string.share_confirm_goto,
                        R.string.share_confirm_dont_go, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                gotoBindMobile(shareMeInfo);
                            }
                        });
            }

            @Override
            public void showOpenEZ(final ShareMeInfo shareMeInfo) {
                String content = String.format(getString(R.string.IsReceive3));
                showConfirmMessage(content, R.string.share_confirm_goto,
                        R.string.share_confirm_dont_go, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                goToOpenEZ(shareMeInfo);
                            }
                        });
            }
        };
        mShareMeInfos = new ArrayList<>();
        mShareMeAdapter = new ShareMeAdapter(this,
                mShareMeInfos, shareMeListener);
        lvShareMeList.setAdapter(mShareMeAdapter);
        lvShareMeList.setOnItemClickListener(this);
        lvShareMeList.setOnItemLongClickListener(this);
        lvShareMeListFrame = (PtrClassicFrameLayout) findViewById(R.id.myShare_shareMeLayout);
        MaterialHeader header2 = new MaterialHeader(this);
        // Reuses the colour array read for the first header, so both lists look the same while
        // pulling.
        header2.setColorSchemeColors(colors);
        header2.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header2.setPadding(0, ComBase.dp2pix(15), 0, ComBase.dp2pix(10));
        header2.setPtrFrameLayout(lvShareMeListFrame);
        lvShareMeListFrame.setHeaderView(header2);
        lvShareMeListFrame.addPtrUIHandler(header2);
        lvShareMeListFrame.setLastUpdateTimeRelateObject(this);
        // A pull on this frame refetches only the ShareMe list.
        lvShareMeListFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                obtainShareMe();
            }
        });

        tvMyShare.setOnClickListener(this);
        tvShareMe.setOnClickListener(this);

        // Set before updateActivity so the field matches the shown tab, although handlerClickEvent
        // sets it again.
        mState = ShareState.MyShare;

        // updateActivity only changes visuals, while handlerClickEvent sets state and loads data,
        // so the first screen needs both calls.
        updateActivity(mState);
        handlerClickEvent(ShareState.MyShare);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myShare_backBt:
                goBack();
                break;
            case R.id.myShare_sharingBt:
                goSharing();
                break;
            case R.id.myShare_MyShareText:
                // Ignored while a list fetch is outstanding, until onSuccess or onError clears
                // isSubmit.
                if (!isSubmit) {
                    updateActivity(ShareState.MyShare);
                    handlerClickEvent(ShareState.MyShare);
                }
                break;
            case R.id.myShare_ShareMeText:
                if (!isSubmit) {
                    updateActivity(ShareState.ShareMe);
                    handlerClickEvent(ShareState.ShareMe);
                }
                break;
        }
    }

    /**
     * Resets both labels to the disabled colour and hides both underline views, then highlights
     * the chosen tab and shows only its frame. Resetting first means a switch never leaves both
     * tabs highlighted.
     */
    private void updateActivity(ShareState state) {
        tvMyShare.setTextColor(this.getResources().getColor(R.color.main_disable));
        tvShareMe.setTextColor(this.getResources().getColor(R.color.main_disable));
        findViewById(R.id.myShare_MyShareView).setVisibility(View.INVISIBLE);
        findViewById(R.id.myShare_ShareMeView).setVisibility(View.INVISIBLE);
        switch (state) {
            case MyShare:
                Lg.i(TAG, "My Share");

                tvMyShare.setTextColor(this.getResources().getColor(R.color.main_color));
                findViewById(R.id.myShare_MyShareView).setVisibility(View.VISIBLE);

                lvMyShareListFrame.setVisibility(View.VISIBLE);
                lvShareMeListFrame.setVisibility(View.GONE);

                break;
            case ShareMe:
                Lg.i(TAG, "Share Me");
                tvShareMe.setTextColor(this.getResources().getColor(R.color.main_color));
                findViewById(R.id.myShare_ShareMeView).setVisibility(View.VISIBLE);

                lvMyShareListFrame.setVisibility(View.GONE);
                lvShareMeListFrame.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Sets mState, sets the empty-list message for that tab, and starts that tab's fetch. Frame
     * visibility is left to updateActivity and to onSuccess for the list that arrives.
     */
    private void handlerClickEvent(ShareState state) {
        switch (state) {
            case MyShare:
                mState = ShareState.MyShare;
                ((TextView) findViewById(R.id.myShare_remind)).
                        setText(R.string.share_no_from_me);
                obtainMyShare();
                break;
            case ShareMe:
                mState = ShareState.ShareMe;
                ((TextView) findViewById(R.id.myShare_remind)).
                        setText(R.string.share_no_for_me);
                obtainShareMe();
                break;
        }
    }

    /**
     * 获取我的分享
     */
    private void obtainMyShare() {
        Lg.i(TAG, "获取我的分享");
        // Blocks tab taps until the reply comes back through onSuccess or onError.
        isSubmit = true;
        HttpUtil util = HttpUtil.getI();
        util.setEntireCallback(this);
        HashMap<String, String> values = new HashMap<String, String>();
        // A limit of 100 is sent as a request value; this class makes no further request for more
        // rows.
        values.put("limit", "100");
        // The token is read here by the key "ToKen" through getStringValue, while every other
        // request calls getToKen().
        util.Get("devices/shares", values, EnumEvent.ObtainMyShare.getEventCode(),
                MySampleDate.get().getStringValue("ToKen"));
    }

    /**
     * 获取分享给我的
     */
    private void obtainShareMe() {
        Lg.i(TAG, "获取分享给我的");
        isSubmit = true;
        HttpUtil util = HttpUtil.getI();
        util.setEntireCallback(this);
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("limit", "100");
        util.Get("devices/share/checks", values, EnumEvent.ObtainShareGiveMe.getEventCode(),
                MySampleDate.get().getToKen());
    }

    private void goBack() {
        this.finish();
    }

    /**
     * 去分享
     */
    private void goSharing() {
        Intent intent = new Intent(this, SharingActivity.class);
        // The action is this class's simple name. onItemClick sends the same action plus a
        // ShareInfo extra, so the two launches differ only by that extra.
        intent.setAction(TAG);
        startActivity(intent);
    }

    /**
     * Ends both pull-to-refresh spinners before anything else, because the shared callback does
     * not say which frame started the request. It then clears isSubmit and handles the reply by
     * event code. Events not in the switch get only the logging.
     */
    @Override
    public void onSuccess(int successCode, String result, int eventCode) {
        lvMyShareListFrame.refreshComplete();
        lvShareMeListFrame.refreshComplete();
        EnumEvent event = EnumEvent.intMapValue(eventCode);
        Lg.i(TAG, "onSuccess event :" + event);
        Lg.i(TAG, "result :" + result);
        isSubmit = false;
        List<ShareInfo> shareInfoList = null;
        List<ShareMeInfo> shareMeList = null;
        switch (event) {
            case AcceptShareMe:
                Tt.show(this, getString(R.string.t1_operation_success));
                // Reloads the current tab so the accepted or rejected entry shows its new state.
                shareMeListener.refresh();
                break;
            case RefuseShareMe:
                Tt.show(this, getString(R.string.t1_operation_success));
                shareMeListener.refresh();
                break;
            case ObtainMyShare:
                // Shows the MyShare frame and hides the other, matching the list being filled.
                lvShareMeListFrame.setVisibility(View.GONE);
                lvMyShareListFrame.setVisibility(View.VISIBLE);
                lvMyShareList.setVisibility(View.VISIBLE);
                // When parsing yields null, the old rows and the background picture stay as they
                // were.
                shareInfoList = JsonHelper.parseList(result, ShareInfo.class);
                if (shareInfoList != null) {
                    mMyShareInfos.clear();
                    mMyShareInfos.addAll(shareInfoList);
                    mMyShareAdapter.notifyDataSetChanged();
                    // The empty-state background is shown first and hidden only if the adapter has
                    // rows. For example, a reply of [] clears the list and leaves the picture
                    // visible.
                    findViewById(R.id.myShare_ivBackground).setVisibility(View.VISIBLE);
                    if (mMyShareAdapter.getCount() != 0) {
                        findViewById(R.id.myShare_ivBackground).setVisibility(View.GONE);
                    }
                }
                break;
            case ObtainShareGiveMe:
                lvMyShareListFrame.setVisibility(View.GONE);
                lvShareMeListFrame.setVisibility(View.VISIBLE);
                lvShareMeList.setVisibility(View.VISIBLE);
                shareMeList = JsonHelper.parseList(result, ShareMeInfo.class);
                if (shareMeList != null) {
                    mShareMeInfos.clear();
                    mShareMeInfos.addAll(shareMeList);
                    mShareMeAdapter.notifyDataSetChanged();
                    findViewById(R.id.myShare_ivBackground).setVisibility(View.VISIBLE);
                    if (mShareMeAdapter.getCount() != 0) {
                        findViewById(R.id.myShare_ivBackground).setVisibility(View.GONE);
                    }
                }
                break;
            // This is the reply to getEzCameraIdFromServer for a virtual device, and the parsed
            // device goes straight to preview. A JSONException is only logged, and no screen
            // opens.
            case GetNewEzCameraIdInfo:
                try {
                    SingleDevice device = JsonHelper.parseObject(result, SingleDevice.class);
                    enterEzPriview(device);
                } catch (JSONException e) {
                    Lg.e(TAG, "解析SingleDevice 异常");
                    Lg.e(TAG, e.getMessage());
                }
                break;
            case DelShare:
                // Success is reported unless the map both has a key "result" and holds the value
                // "0" among any of its values. For example, {"result":"0"} gives the failure
                // toast, while {"result":"1"}, or a map with no "result" key, gives the success
                // toast and a reload.
                HashMap<String, String> resultMap = JsonHelper
                        .transHashMap(result);
                if (!(resultMap.containsKey("result")
                        && resultMap.containsValue("0"))) {
                    Tt.show(ShareActivity.this,
                            getString(R.string.DelShareSuccess));
                    // Reloads the list of the current tab, which is the tab the long-pressed row
                    // came from unless the user switched tabs in between.
                    switch (mState) {
                        case MyShare:
                            obtainMyShare();
                            break;
                        case ShareMe:
                            obtainShareMe();
                            break;
                    }
                } else {
                    Tt.show(ShareActivity.this,
                            getString(R.string.DelShareFail));
                }
                break;
        }
    }

    /**
     * Shows the generic error through ErrorHelper, then prompts for codes 4007 and 4008, then
     * clears isSubmit. For a failed list fetch it also hides that list and sets the background.
     * Other events get only the error display and the isSubmit reset.
     */
    @Override
    public void onError(int errorCode, String result, int eventCode) {
        EnumEvent event = EnumEvent.intMapValue(eventCode);
        Lg.e(TAG, "onError event :" + event);
        Lg.e(TAG, "errorCode :" + errorCode);
        Lg.e(TAG, "result :" + result);
        ErrorHelper.getE(this).showError(errorCode, result, eventCode);
        // Both prompts read mShareMeInfos at currentPosition, so they require that index to still
        // be valid in the ShareMe list.
        if (errorCode == 4007) {
            // 未注册EZViz
            shareMeListener.showOpenEZ(mShareMeInfos.get(currentPosition));
        } else if (errorCode == 4008) {
            // 未绑定手机
            shareMeListener.showBind(mShareMeInfos.get(currentPosition));
        }
        isSubmit = false;
        switch (event) {
            case ObtainMyShare:
                // The list view is hidden but its old rows stay in the adapter; the background
                // picture shows only when the adapter is empty.
                findViewById(R.id.myShare_myShareList).setVisibility(View.INVISIBLE);
                if (mMyShareAdapter.getCount() == 0) {
                    findViewById(R.id.myShare_ivBackground).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.myShare_ivBackground).setVisibility(View.INVISIBLE);
                }
                // Ends only this frame's spinner, unlike onSuccess, which ends both.
                lvMyShareListFrame.refreshComplete();
                break;
            case ObtainShareGiveMe:
                findViewById(R.id.myShare_shareMe_list).setVisibility(View.INVISIBLE);
                if (mShareMeAdapter.getCount() == 0) {
                    findViewById(R.id.myShare_ivBackground).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.myShare_ivBackground).setVisibility(View.INVISIBLE);
                }
                lvShareMeListFrame.refreshComplete();
                break;
        }
    }

    /**
     * In MyShare, a tap opens SharingActivity with the tapped ShareInfo. In ShareMe, a tap opens a
     * device screen only when the share's state is 2, chosen by type: 1 and 2 go to goToT1, 3 to
     * goToF1, and 1001 and 1002 to goToIpc. Any other type does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        switch (mState) {
            case MyShare:
                ShareInfo shareInfo = mMyShareAdapter.getItem(position);
                // The MyShare branch checks for a null adapter item, while the ShareMe branch
                // indexes mShareMeInfos directly.
                if (shareInfo != null) {
                    Intent intent = new Intent(this, SharingActivity.class);
                    intent.setAction(TAG);
                    intent.putExtra("ShareInfo", shareInfo);
                    startActivity(intent);
                }
                break;
            case ShareMe:
                ShareMeInfo s = mShareMeInfos.get(position);
                if (s.getState() == 2) {
                    int from = s.getType();
                    switch (from) {
                        case 1:
                            goToT1(s.getToDeviceId());
                            break;
                        case 2:
                            goToT1(s.getToDeviceId());
                            break;
                        case 3:
                            goToF1(s.getToDeviceId());
                            break;
                        case 1001:
                        case 1002:
                            goToIpc(s.getToDeviceId());
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Returns true so the long press is consumed and no item click is also delivered for the same
     * gesture.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        switch (mState) {
            case MyShare:
                ShareInfo si = mMyShareInfos.get(position);
                // MyShare rows are deleted by sharedInfoId under devices/shares, and ShareMe rows
                // by sharedStateId under devices/share/check; both replies come back as DelShare.
                doDelMeShare(si.getSharedInfoId());
                break;
            case ShareMe:
                ShareMeInfo s = mShareMeInfos.get(position);
                doDelShareMe(s.getSharedStateId());
                break;
        }
        return true;
    }

    /**
     * 弹出框 删除 分享给我的
     */
    private void doDelShareMe(final int id) {
        // The request is sent from the dialog's listener, so nothing goes to the server until the
        // dialog calls it.
        showConfirmMessage(R.string.t1_delete_remind,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HttpUtil util = HttpUtil.getI();
                        util.setEntireCallback(ShareActivity.this);
                        util.Del("devices/share/check/" + id, null, EnumEvent.DelShare.getEventCode(),
                                MySampleDate.get().getToKen());

                    }
                });
    }

    /**
     * 弹出框 取消/删除 分享别人的
     */
    private void doDelMeShare(final int id) {
        showConfirmMessage(R.string.t1_delete_remind,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HttpUtil util = HttpUtil.getI();
                        util.setEntireCallback(ShareActivity.this);
                        // Same flow as doDelShareMe, but on the shares path, so onSuccess's
                        // DelShare branch handles both kinds of delete alike.
                        util.Del("devices/shares/" + id, null, EnumEvent.DelShare.getEventCode(),
                                MySampleDate.get().getToKen());
                    }
                });
    }

    /**
     * Opens T1Activity only if the id is in PreDeviceHelper's cached device list; a missing id
     * makes the tap do nothing. The loop continues after a match, so the activity starts once for
     * each cached device with that id.
     */
    private void goToT1(int t1ID) {
        PreDeviceHelper helper = PreDeviceHelper.getI();
        for (SingleDevice s : helper.getDeviceList()) {
            if (s.getDeviceId() == t1ID) {
                Intent intent = new Intent(this, T1Activity.class);
                intent.putExtra("id", t1ID);
                startActivity(intent);
            }
        }
    }

    /**
     * Same lookup as goToT1, but it opens F1Activity, with the same behaviour for a missing id and
     * for repeated ids.
     */
    private void goToF1(int id) {
        PreDeviceHelper helper = PreDeviceHelper.getI();
        for (SingleDevice s : helper.getDeviceList()) {
            if (s.getDeviceId() == id) {
                Intent intent = new Intent(this, F1Activity.class);
                intent.putExtra("id", id);
                startActivity(intent);
            }
        }
    }

    private void goToIpc(int deviceId) {
        // 如果有添加  则不用添加
        List<SingleDevice> temp = PreDeviceHelper.getI()
                .getDeviceList();
        // Iterates over an array copy of the list, so changes to the cached list during the loop
        // do not affect this pass.
        for (SingleDevice device : temp.toArray(new SingleDevice[]{})) {
            if (device.getDeviceId() == deviceId) {
                // A virtual entry triggers a server request whose reply opens preview through
                // onSuccess; a real entry opens preview at once. Either way the method returns at
                // the first match.
                if (device.getIsVirtual()) {
                    // 如果是虚拟设备
                    getEzCameraIdFromServer(device.getDeviceId()); // 重新获取Camerald
                } else {
                    enterEzPriview(device);
                }
                return;
            }
        }

        // Reached only when no cached device has this id; the dialog's single button closes this
        // activity.
        showWarningMessageWithoutCancel(R.string.share_add_finish_remind,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ShareActivity.this.finish();
                    }
                });
    }

    private void enterEzPriview(SingleDevice mapEzDev) {
        Intent intent = new Intent(this,
                PreviewActivity.class);
        // The whole device object goes into the intent, so SingleDevice must be Parcelable or
        // Serializable for this putExtra overload to compile.
        intent.putExtra("SingleDevice",
                mapEzDev);
        startActivity(intent);
    }

    /**
     * 获取新的ezCameralId
     */
    public void getEzCameraIdFromServer(int deviceId) {
        // The reply arrives as GetNewEzCameraIdInfo in onSuccess, which parses a SingleDevice and
        // opens preview. A failure reaches onError, which shows only the generic error for this
        // event.
        HttpUtil util = HttpUtil.getI();
        util.setEntireCallback(this);
        util.Get("ysyun/getcameral/" + deviceId, null,
                EnumEvent.GetNewEzCameraIdInfo.getEventCode(), MySampleDate.get().getToKen());
    }

    /**
     * Inner, non-static receiver, so onReceive can call handlerClickEvent on this activity
     * instance and reload the current tab.
     */
    public class RefreshBroadcastReceiver extends BroadcastReceiver {
        public static final String REFRESH = "com.dradavex.sub_activity.myshare.ShareActivity.RefreshBroadcastReceiver.refresh";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter already limits delivery to REFRESH, and this check keeps any other action
            // from triggering a reload.
            if (RefreshBroadcastReceiver.REFRESH.equals(action)){
                handlerClickEvent(mState);
            }
        }
    }

    /**
     * 绑定手机
     */
    private void gotoBindMobile(ShareMeInfo shareMeInfo) {
        Intent intent = new Intent(this, Bind_Activity.class);
        // The extra key here is "shareInfo" in lower camel case, while onItemClick uses
        // "ShareInfo".
        intent.putExtra("shareInfo", shareMeInfo);
        startActivity(intent);
    }

    /**
     * 申请云账户
     */
    private void goToOpenEZ(final ShareMeInfo shareMeInfo) {
        // With a loaded user, this opens registration with the phone number and the share id as a
        // string. Without one, it shows a progress dialog and asks UserManage to load the user
        // with a null callback. Nothing in this class resumes registration after that load.
        if (UserManage.user != null) {
            Intent intent = new Intent(this, RegisterEzviz.class);
            intent.putExtra("tel", UserManage.user.getTel());
            intent.putExtra("shareId", String.valueOf(shareMeInfo.getSharedStateId()));
            startActivity(intent);
        } else {
            showProgressDialog(getString(R.string.t1_operation_sending), true);
            UserManage manage = UserManage.getInstance();
            manage.setmCallBack(null);
            manage.getUserInfo();
        }
    }
}
