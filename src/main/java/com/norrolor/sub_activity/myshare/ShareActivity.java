package com.norrolor.sub_activity.myshare;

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

import com.norrolor.R;
import com.norrolor.activity.T1Activity;
import com.norrolor.activity.lht201.LHT201Activity;
import com.norrolor.activity.register.RegisterEzviz;
import com.norrolor.activity.video.PreviewActivity;
import com.norrolor.adapter.MyShareAdapter;
import com.norrolor.adapter.ShareMeAdapter;
import com.norrolor.control.UserManage;
import com.norrolor.data.EnumEvent;
import com.norrolor.data.ShareInfo;
import com.norrolor.data.ShareMeInfo;
import com.norrolor.data.SingleDevice;
import com.norrolor.helper.ErrorHelper;
import com.norrolor.helper.JsonHelper;
import com.norrolor.helper.Lg;
import com.norrolor.helper.PreDeviceHelper;
import com.norrolor.http.HttpUtil;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.p2p.foscam.function.FoscamDeviceManager;
import com.norrolor.p2p.foscam.function.FoscamRealPlayActivity;
import com.norrolor.peephole.brivaro.BrivaroMainActivity;
import com.norrolor.peephole.brivaro.BrivaroManager;
import com.norrolor.sub_activity.Bind_Activity;
import com.norrolor.sub_activity.f1.F1Activity;
import com.norrolor.widget.MySampleDate;
import com.ralsanix.ComBase;
import com.ralsanix.Tt;
import com.ralsanix.pulltorefresh.FooterLayout;
import com.ralsanix.pulltorefresh.HeaderLayout;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.util.LocalInfo;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 分享记录Activity
 */
public class ShareActivity extends MyBaseActivity implements View.OnClickListener,
        HttpUtil.OnHttpCallback,AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener{

    /**
     * TAG
     */
    public static String TAG = ShareActivity.class.getSimpleName();
    /**
     * 我的分享
     */
    private TextView tvMyShare;
    /**
     * 分享给我的
     */
    private TextView tvShareMe;

    /**
     * 分享给我的
     */
    private ListView lvShareMeList;

    private PtrClassicFrameLayout lvShareMeListFrame;

    /**
     * True while a list fetch is pending, and cleared in both onSuccess and onError. Tab clicks
     * are ignored while it is set. Accept, reject and delete requests do not set it.
     */
    private boolean isSubmit = false;

    private enum ShareState{MyShare,ShareMe}
    private ShareState mState = ShareState.MyShare;
    /**
     * 我的分享列表
     */
    private ListView lvMyShareList;

    private PtrClassicFrameLayout lvMyShareListFrame;

    private List<ShareInfo> mMyShareInfos;

    private MyShareAdapter mMyShareAdapter;

    private ShareMeAdapter mShareMeAdapter;

    private List<ShareMeInfo> mShareMeInfos;

    private ShareMeAdapter.ShareMeListener shareMeListener;

    private HeaderLayout mHeaderLayout;
    private FooterLayout mFooterLayout;
    private View mNoMoreView;

    private RefreshBroadcastReceiver receiver;

    private int currentPosition;

    /**
     * Both fields are inherited from MyBaseActivity and set here, so they already hold when
     * onCreate runs.
     */
    public ShareActivity() {
        layoutResID = R.layout.my_share;
        onCreateFlag = true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initActivity();


        init();
        // Registered after init so that a refresh broadcast always finds the lists and frames
        // built. It is unregistered in onDestroy.
        receiver = new RefreshBroadcastReceiver();
        IntentFilter f = new IntentFilter();
        f.addAction(RefreshBroadcastReceiver.REFRESH);
        registerReceiver(receiver, f);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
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

    private void init(){

        findViewById(R.id.myShare_backBt).setOnClickListener(this);
        findViewById(R.id.myShare_sharingBt).setOnClickListener(this);
        tvMyShare = (TextView)findViewById(R.id.myShare_MyShareText);
        tvShareMe = (TextView)findViewById(R.id.myShare_ShareMeText);
        mNoMoreView = getLayoutInflater().inflate(R.layout.on_device_more_footer, null);

        // 我的分享
        lvMyShareList = (ListView)findViewById(R.id.myShare_myShareList);
        mMyShareInfos = new ArrayList<ShareInfo>();
        mMyShareAdapter = new MyShareAdapter(this,mMyShareInfos);
        lvMyShareList.setAdapter(mMyShareAdapter);
        lvMyShareList.setOnItemClickListener(this);
        lvMyShareList.setOnItemLongClickListener(this);

        lvMyShareListFrame = (PtrClassicFrameLayout)findViewById(R.id.myShare_myShareLayout);
        MaterialHeader header = new MaterialHeader(this);
        int[] colors = getResources().getIntArray(R.array.google_colors);
        header.setColorSchemeColors(colors);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, natural height.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        // 15 dp of top padding and 10 dp of bottom padding, converted to pixels by dp2pix.
        header.setPadding(0, ComBase.dp2pix(15), 0, ComBase.dp2pix(10));
        header.setPtrFrameLayout(lvMyShareListFrame);

        lvMyShareListFrame.setHeaderView(header);
        lvMyShareListFrame.addPtrUIHandler(header);
        lvMyShareListFrame.setLastUpdateTimeRelateObject(this);

        // Pull-to-refresh calls the fetch directly: no progress dialog, and mState is left
        // unchanged.
        lvMyShareListFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                obtainMyShare();
            }
        });

        // 分享给我的

        lvShareMeList = (ListView)findViewById(R.id.myShare_shareMe_list);

        shareMeListener = new ShareMeAdapter.ShareMeListener() {

            @Override
            public void refresh() {
                // Reloads whichever tab mState currently names, with the progress dialog shown.
                handlerClickEvent(mState);
            }

            @Override
            public void goToDeal(final ShareMeInfo shareMeInfo, int position) {
                // Recorded so that onError can find this same item when the accept or reject
                // request fails with 4007 or 4008.
                currentPosition = position;
                String content = String.format(getString(R.string.IsReceive),shareMeInfo.getOwner(),shareMeInfo.getName());
                showConfirmMessage(content,
                        R.string.Accept,
                        R.string.Refuse,
                        new DialogInterface.OnClickListener[]{
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        HttpUtil util = HttpUtil.getI();
                                        // The callback is set again before every request, so the
                                        // response reaches this activity's onSuccess and onError
                                        // with the event code given.
                                        util.setEntireCallback(ShareActivity.this);
                                        // Accept and reject differ only in the path suffix and
                                        // event code. Both reload the current tab in onSuccess
                                        // through refresh().
                                        util.Put("devices/share/check/" + shareMeInfo.getSharedStateId() + "/accept",
                                                new HashMap<String, String>(),
                                                EnumEvent.AcceptShareMe.getEventCode(),
                                                MySampleDate.get().getToKen());
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        HttpUtil util = HttpUtil.getI();
                                        util.setEntireCallback(ShareActivity.this);
                                        util.Put("devices/share/check/" + shareMeInfo.getSharedStateId() + "/reject",
                                                new HashMap<String, String>(),
                                                EnumEvent.RefuseShareMe.getEventCode(),
                                                MySampleDate.get().getToKen());
                                    }
                                }}
                );
            }

            @Override
            public void showBind(final ShareMeInfo shareMeInfo) {
                String content = String.format(getString(R.string.IsReceive2),shareMeInfo.getOwner(),shareMeInfo.getName());
                showConfirmMessage(content,
                        R.string.share_confirm_goto,
                        R.string.share_confirm_dont_go,
                        new DialogInterface.OnClickListener[]{
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 跳转至手机绑定界面
                                        gotoBindMobile(shareMeInfo);
                                    }
                                }
                        });
            }

            @Override
            public void showOpenEZ(ShareMeInfo shareMeInfo) {
                String content = String.format(getString(R.string.IsReceive3));
                showConfirmMessage(content, R.string.share_confirm_goto,
                        R.string.share_confirm_dont_go,
                        new DialogInterface.OnClickListener[]{
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The stored access token is cleared before the login page
                                        // opens, and this screen then closes.
                                        LocalInfo.getInstance().setAccessToken("");
                                        EZOpenSDK.getInstance().openLoginPage();
                                        finish();
                                    }
                                }
                        });
            }
        };
        mShareMeInfos = new ArrayList<ShareMeInfo>();
        mShareMeAdapter = new ShareMeAdapter(this,mShareMeInfos,shareMeListener);
        lvShareMeList.setAdapter(mShareMeAdapter);
        lvShareMeList.setOnItemClickListener(this);
        lvShareMeList.setOnItemLongClickListener(this);

        lvShareMeListFrame = (PtrClassicFrameLayout)findViewById(R.id.myShare_shareMeLayout);
        MaterialHeader header1 = new MaterialHeader(this);
        header1.setColorSchemeColors(colors);
        header1.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header1.setPadding(0, ComBase.dp2pix(15), 0, ComBase.dp2pix(10));
        header1.setPtrFrameLayout(lvShareMeListFrame);

        lvShareMeListFrame.setHeaderView(header1);
        lvShareMeListFrame.addPtrUIHandler(header1);
        lvShareMeListFrame.setLastUpdateTimeRelateObject(this);

        lvShareMeListFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                obtainShareMe();
            }
        });


        tvMyShare.setOnClickListener(this);
        tvShareMe.setOnClickListener(this);

        // The first load shows the MyShare tab. The tab is styled before its data is requested.
        mState = ShareState.MyShare;
        updateActivity(mState);
        handlerClickEvent(ShareState.MyShare);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.myShare_MyShareText:
                if(!isSubmit){
                    updateActivity(ShareState.MyShare);
                    handlerClickEvent(ShareState.MyShare);
                }
                break;
            case R.id.myShare_ShareMeText:
                if(!isSubmit) {
                    updateActivity(ShareState.ShareMe);
                    handlerClickEvent(ShareState.ShareMe);
                }
                break;
            case R.id.myShare_backBt:
                goBack();
                break;
            case R.id.myShare_sharingBt:
                goSharing();
                break;
        }
    }

    /**
     * Both tabs are first reset to disabled and their underline views hidden, and then only the
     * chosen tab is highlighted.
     */
    private void updateActivity(ShareState state){
        tvMyShare.setTextColor(getResources().getColor(R.color.main_disable));
        tvShareMe.setTextColor(getResources().getColor(R.color.main_disable));
        findViewById(R.id.myShare_MyShareView).setVisibility(View.INVISIBLE);
        findViewById(R.id.myShare_ShareMeView).setVisibility(View.INVISIBLE);
        switch (state){
            case MyShare:
                Lg.i(TAG,"My Share");
                tvMyShare.setTextColor(getResources().getColor(R.color.main_color));
                findViewById(R.id.myShare_MyShareView).setVisibility(View.VISIBLE);
                break;
            case ShareMe:
                Lg.i(TAG,"Share Me");
                tvShareMe.setTextColor(getResources().getColor(R.color.main_color));
                findViewById(R.id.myShare_ShareMeView).setVisibility(View.VISIBLE);
                break;
        }
    }

    private void handlerClickEvent(ShareState state){

        // Dismissed in onSuccess or onError, whichever answers the request.
        showCustomProgressDialog();

        switch (state){
            case MyShare:
                // mState is changed before the request is sent, so item clicks, long clicks and
                // the reload after DelShare already act on the newly chosen tab.
                mState = ShareState.MyShare;
                ((TextView)findViewById(R.id.myShare_remind)).setText(R.string.share_no_from_me);
                obtainMyShare();
                break;
            case ShareMe:
                mState = ShareState.ShareMe;
                ((TextView)findViewById(R.id.myShare_remind)).setText(R.string.share_no_for_me);
                obtainShareMe();
                break;
        }
    }

    private void obtainMyShare(){
        Lg.i(TAG,"获取我的分享");
        isSubmit = true;
        HttpUtil util = HttpUtil.getI();
        util.setEntireCallback(this);
        HashMap<String,String> values = new HashMap<String, String>();
        // At most 100 entries are requested, and this screen does no paging.
        values.put("limit", "100");
        util.Get("devices/shares", values,
                EnumEvent.ObtainMyShare.getEventCode(), MySampleDate.get().getStringValue("ToKen"));
    }

    private void obtainShareMe(){
        Lg.i(TAG,"获取分享给我的");
        isSubmit = true;
        HttpUtil util = HttpUtil.getI();
        util.setEntireCallback(this);
        HashMap<String,String> values = new HashMap<String, String>();
        values.put("limit", "100");
        util.Get("devices/share/checks", values,
                EnumEvent.ObtainShareGiveMe.getEventCode(), MySampleDate.get().getToKen());
    }

    private void goBack(){
        finish();
    }

    private void goSharing(){
        Intent intent = new Intent(this,SharingActivity.class);
        // The intent action carries this class's simple name. onItemClick sends the same action
        // and adds the existing ShareInfo as an extra.
        intent.setAction(TAG);
        startActivity(intent);
    }

    @Override
    public void onSuccess(int successCode, String result, int eventCode) {
        dismissCustomProgressDialog();
        // Both frames are completed on every success, whatever the event, so any response ends a
        // pending pull-to-refresh spinner.
        lvMyShareListFrame.refreshComplete();
        lvShareMeListFrame.refreshComplete();
        EnumEvent event = EnumEvent.intMapValue(eventCode);
        Lg.i(TAG,"onSuccess event :" + event);
        Lg.i(TAG,"result :" + result);
        isSubmit = false;
        switch (event){
            case AcceptShareMe:
                Tt.show(this,getString(R.string.t1_operation_success));
                shareMeListener.refresh();
                break;
            case RefuseShareMe:
                Tt.show(this,getString(R.string.t1_operation_success));
                shareMeListener.refresh();
                break;
            case ObtainMyShare:
                lvShareMeListFrame.setVisibility(View.GONE);
                lvMyShareListFrame.setVisibility(View.VISIBLE);
                findViewById(R.id.myShare_myShareList).setVisibility(View.VISIBLE);
                List<ShareInfo> shareInfoList = JsonHelper.parseList(result,ShareInfo.class);
                // A null parse result leaves the previous list and background untouched. The
                // background image stays visible only when the refreshed adapter is empty.
                if(shareInfoList != null){
                    mMyShareInfos.clear();
                    mMyShareInfos.addAll(shareInfoList);
                    mMyShareAdapter.notifyDataSetChanged();
                    findViewById(R.id.myShare_ivBackground).setVisibility(View.VISIBLE);
                    if(mMyShareAdapter.getCount() != 0){
                        findViewById(R.id.myShare_ivBackground).setVisibility(View.GONE);
                    }
                }

                break;
            case ObtainShareGiveMe:
                lvMyShareListFrame.setVisibility(View.GONE);
                lvShareMeListFrame.setVisibility(View.VISIBLE);
                findViewById(R.id.myShare_shareMe_list).setVisibility(View.VISIBLE);
                List<ShareMeInfo> shareMeList = JsonHelper.parseList(result,ShareMeInfo.class);
                if(shareMeList != null){
                    mShareMeInfos.clear();
                    mShareMeInfos.addAll(shareMeList);
                    mShareMeAdapter.notifyDataSetChanged();
                    findViewById(R.id.myShare_ivBackground).setVisibility(View.VISIBLE);
                    if(mShareMeAdapter.getCount() != 0){
                        findViewById(R.id.myShare_ivBackground).setVisibility(View.GONE);
                    }
                }

                break;
            case GetNewEzCameraIdInfo:
                try {
                    SingleDevice device = JsonHelper.parseObject(result, SingleDevice.class);
                    // A parse failure is only logged, and no preview opens.
                    enterEzPriview(device);
                } catch (JSONException e) {
                    Lg.e(TAG,"解析SingleDevice 异常");
                    Lg.e(TAG, e.getMessage());
                }
                break;
            case DelShare:
                HashMap<String,String> resultMap = JsonHelper.transHashMap(result);
                // Failure is reported when the response has a "result" key and any value equal to
                // "0". Any other body counts as success and reloads whichever tab mState names.
                if(resultMap.containsKey("result") && resultMap.containsValue("0")){
                    Tt.show(this,getString(R.string.DelShareFail));
                }else{
                    Tt.show(this,getString(R.string.DelShareSuccess));
                    switch (mState){
                        case MyShare:
                            obtainMyShare();
                            break;
                        case ShareMe:
                            obtainShareMe();
                            break;
                    }
                }

                break;
        }
    }

    @Override
    public void onError(int errorCode, String result, int eventCode) {
        dismissCustomProgressDialog();
        EnumEvent event = EnumEvent.intMapValue(eventCode);
        Lg.e(TAG,"onError event :" + event);
        Lg.e(TAG,"errorCode :" + errorCode);
        Lg.e(TAG,"result :" + result);
        ErrorHelper.getE(this).showError(errorCode, result, eventCode);
        // Codes 4007 and 4008 open the follow-up dialogs for the ShareMe item at currentPosition.
        // That index is set only in goToDeal, so these branches rely on an accept or reject from
        // that dialog being the failing request.
        if(errorCode == 4007){
            shareMeListener.showOpenEZ(mShareMeInfos.get(currentPosition));
        }else if(errorCode == 4008){
            shareMeListener.showBind(mShareMeInfos.get(currentPosition));
        }
        isSubmit = false;
        switch (event){
            case ObtainMyShare:
                lvShareMeListFrame.setVisibility(View.GONE);
                lvMyShareListFrame.setVisibility(View.VISIBLE);
                // On failure the frame is shown but the list and background are hidden, so the tab
                // shows neither stale rows nor the empty-state image.
                findViewById(R.id.myShare_myShareList).setVisibility(View.INVISIBLE);
                findViewById(R.id.myShare_ivBackground).setVisibility(View.INVISIBLE);
                lvMyShareListFrame.refreshComplete();
                break;
            case ObtainShareGiveMe:
                lvMyShareListFrame.setVisibility(View.GONE);
                lvShareMeListFrame.setVisibility(View.VISIBLE);
                findViewById(R.id.myShare_shareMe_list).setVisibility(View.INVISIBLE);
                findViewById(R.id.myShare_ivBackground).setVisibility(View.INVISIBLE);
                lvShareMeListFrame.refreshComplete();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (mState){
            case MyShare:
                ShareInfo shareInfo = mMyShareAdapter.getItem(position);
                if(shareInfo != null){
                    Intent intent = new Intent(this,SharingActivity.class);
                    intent.setAction(TAG);
                    intent.putExtra("ShareInfo",shareInfo);
                    startActivity(intent);
                }
                break;
            case ShareMe:
                ShareMeInfo s = mShareMeInfos.get(position);
                // Only items with state 2 open a device. The type selects the screen: 1001 and
                // 1002 share the EZ preview path, and 1101 to 1104 share the Foscam path. Any
                // other type does nothing.
                if(s.getState() == 2){
                    switch (s.getType()){
                        case 1:
                            goToT1(s.getToDeviceId());
                            break;
                        case 2:
                            goToBrivaro(s.getToDeviceId());
                            break;
                        case 3:
                            goToF1(s.getToDeviceId());
                            break;
                        case 4:
                            goToLHT201(s.getToDeviceId());
                            break;
                        case 1001:
                            goToIpc(s.getToDeviceId());
                            break;
                        case 1002:
                            goToIpc(s.getToDeviceId());
                            break;
                        case 1101:
                            goToFoscamP2p(s.getToDeviceId());
                            break;
                        case 1102:
                            goToFoscamP2p(s.getToDeviceId());
                            break;
                        case 1103:
                            goToFoscamP2p(s.getToDeviceId());
                            break;
                        case 1104:
                            goToFoscamP2p(s.getToDeviceId());
                            break;
                    }
                }
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        switch (mState){
            case MyShare:
                ShareInfo si = mMyShareInfos.get(position);
                // MyShare rows are deleted by sharedInfoId on devices/shares. ShareMe rows are
                // deleted by sharedStateId on devices/share/check. Both use the DelShare event.
                doDelMeShare(si.getSharedInfoId());
                break;
            case ShareMe:
                ShareMeInfo s = mShareMeInfos.get(position);
                doDelShareMe(s.getSharedStateId());
                break;
        }
        // Returning true consumes the long press, so onItemClick does not also fire for the same
        // touch.
        return true;
    }

    private void doDelShareMe(final int id){
        showConfirmMessage(R.string.t1_delete_remind,
                new DialogInterface.OnClickListener[]{
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                HttpUtil util = HttpUtil.getI();
                                util.setEntireCallback(ShareActivity.this);
                                util.Del("devices/share/check/" + id, null,
                                        EnumEvent.DelShare.getEventCode(), MySampleDate.get().getToKen());
                            }
                        }});
    }

    private void doDelMeShare(final int id){
        showConfirmMessage(R.string.t1_delete_remind,
                new DialogInterface.OnClickListener[]{
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                HttpUtil util = HttpUtil.getI();
                                util.setEntireCallback(ShareActivity.this);
                                util.Del("devices/shares/" + id, null,
                                        EnumEvent.DelShare.getEventCode(), MySampleDate.get().getToKen());
                            }
                        }});
    }

    private void goToT1(int t1ID){
        PreDeviceHelper helper = PreDeviceHelper.getI();
        // The screen opens only if the id is in PreDeviceHelper's device list. Otherwise the click
        // does nothing. goToF1, goToLHT201, goToFoscamP2p and goToBrivaro follow the same rule.
        for(SingleDevice s : helper.getDeviceList()){
            if(s.getDeviceId() == t1ID){
                Intent intent = new Intent(this, T1Activity.class);
                intent.putExtra("id", t1ID);
                startActivity(intent);
            }
        }
    }

    private void goToF1(int id){
        PreDeviceHelper helper = PreDeviceHelper.getI();
        for(SingleDevice s : helper.getDeviceList()){
            if(s.getDeviceId() == id){
                Intent intent = new Intent(this, F1Activity.class);
                intent.putExtra("id", id);
                startActivity(intent);
            }
        }
    }

    private void goToLHT201(int id){
        PreDeviceHelper helper = PreDeviceHelper.getI();
        for(SingleDevice s : helper.getDeviceList()){
            if(s.getDeviceId() == id){
                Intent intent = new Intent(this, LHT201Activity.class);
                intent.putExtra("id", id);
                startActivity(intent);
            }
        }
    }


    /**
     * A non-static inner class, so it can call handlerClickEvent on this activity. A REFRESH
     * broadcast reloads the current tab.
     */
    public class RefreshBroadcastReceiver extends BroadcastReceiver {

        public static final String REFRESH = "com.hnapp.sub_activity.myshare.ShareActivity.RefreshBroadcastReceiver.refresh";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (REFRESH.equals(action)) {
                    handlerClickEvent(mState);
            }
        }
    }

    private void goToIpc(int deviceId){
        List<SingleDevice> temp = PreDeviceHelper.getI().getDeviceList();
        // The device list is copied into an array before iterating, and the method returns on the
        // first match.
        SingleDevice[] singleDevices = new SingleDevice[temp.size()];
        temp.toArray(singleDevices);
        for (SingleDevice device : singleDevices) {
            if (device.getDeviceId() == deviceId) {
                // A virtual device is first resolved on the server. The preview then opens from
                // onSuccess under GetNewEzCameraIdInfo rather than here.
                if (device.getIsVirtual()) getEzCameraIdFromServer(device.getDeviceId());
                else enterEzPriview(device);
                return;
            }
        }
        // 提示无设备
        showWarningMessageWithoutCancel(R.string.share_add_finish_remind, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    private void goToFoscamP2p(int deviceId){
        PreDeviceHelper helper = PreDeviceHelper.getI();
        for(SingleDevice s : helper.getDeviceList()){
            if(s.getDeviceId() == deviceId){
                // The device is handed over through FoscamDeviceManager instead of an intent
                // extra, so it must be set before the activity starts.
                FoscamDeviceManager.getInstance().setmFoscamDevice(s);
                Intent intent = new Intent(this, FoscamRealPlayActivity.class);
                startActivity(intent);
            }
        }
    }

    private void goToBrivaro(int deviceId){
        PreDeviceHelper helper = PreDeviceHelper.getI();
        for(SingleDevice s : helper.getDeviceList()){
            if(s.getDeviceId() == deviceId){
                // The device is handed over through BrivaroManager before the activity starts, in
                // the same way as the Foscam path.
                BrivaroManager.getInstance().setBrivaroDevice(s);
                Intent intent = new Intent(this, BrivaroMainActivity.class);
                startActivity(intent);
            }
        }
    }

    private void enterEzPriview(SingleDevice mapEzDev) {
        Intent intent = new Intent(this, PreviewActivity.class);
        intent.putExtra("SingleDevice", mapEzDev);
        startActivity(intent);
    }

    /**
     * 从服务器获得海康主机与监控设备Id信息
     *
     * @param id
     */
    public void getEzCameraIdFromServer(int id) {
        HttpUtil util = HttpUtil.getI();
        util.setEntireCallback(this);
        util.Get("ysyun/getcameral/" + id, null, EnumEvent.GetNewEzCameraIdInfo.getEventCode(), MySampleDate.get().getToKen());
    }

    private void gotoBindMobile(ShareMeInfo shareMeInfo){
        Intent intent = new Intent(this, Bind_Activity.class);
        intent.putExtra("shareInfo",shareMeInfo);
        // Request code 0. onActivityResult acts on the result code alone.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK from the bind screen, started in gotoBindMobile, also closes this screen. Any
        // other result is passed to the base class.
        if(resultCode == RESULT_OK){
            finish();
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * With a loaded user, this opens the Ezviz registration and passes the phone number and the
     * share id as a string. Otherwise it requests the user info again with no callback set.
     */
    private void goToOpenEZ(ShareMeInfo shareMeInfo){
        if (UserManage.user != null) {
            Intent intent1 = new Intent(this, RegisterEzviz.class);
            intent1.putExtra("tel", UserManage.user.getTel());
            intent1.putExtra("shareId",String.valueOf(shareMeInfo.getSharedStateId()));
            startActivity(intent1);
        } else {
            //通过网络重新获取用户信息
            showProgressDialog(getString(R.string.t1_operation_sending), true);
            UserManage manage = UserManage.getInstance();
            manage.setmCallBack(null);
            manage.getUserInfo();
        }
    }
}
