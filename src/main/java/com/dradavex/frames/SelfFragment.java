/*
 * Shows the user's devices in a pull-to-refresh grid under an ad banner, and opens the matching
 * screen when a device is tapped. Device lists are fetched through HttpUtil.getI(). Each request
 * first points that instance's callback at this fragment, and the reply comes back to onSuccess or
 * onError keyed by an EnumEvent code. Every rebuild of mDeviceList ends with an extra "add device"
 * entry of type NoType, so the grid is never empty. A broadcast receiver triggers list refreshes
 * and the shared-with-me flow, which shows pending shares one dialog at a time and pops the next
 * one after each reply.
 */
package com.dradavex.frames;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.dradavex.HnActivity;
import com.dradavex.R;
import com.dradavex.activity.T1Activity;
import com.dradavex.activity.video.PreviewActivity;
import com.dradavex.adapter.DevAdapter;
import com.dradavex.control.AdsAndNewsManage;
import com.dradavex.control.T1Manage;
import com.dradavex.data.EnumEvent;
import com.dradavex.data.ShareMeInfo;
import com.dradavex.data.SingleDevice;
import com.dradavex.dialog.DialogOnClickListener;
import com.dradavex.gallery.LoadCacheImageTool;
import com.dradavex.helper.ErrorHelper;
import com.dradavex.helper.JsonHelper;
import com.dradavex.helper.Lg;
import com.dradavex.helper.PreDeviceHelper;
import com.dradavex.http.HttpUtil;
import com.dradavex.myClass.URLImageView;
import com.dradavex.sub_activity.AddDeviceActivity;
import com.dradavex.sub_activity.f1.F1Activity;
import com.dradavex.widget.MySampleDate;
import com.dradavex.widget.SysApp;
import com.ralsanix.Device;
import com.ralsanix.Tt;
import com.ralsanix.pulltorefresh.FooterLayout;
import com.ralsanix.pulltorefresh.HeaderLayout;
import com.ralsanix.pulltorefresh.IRefresh;
import com.ralsanix.pulltorefresh.LoadingLayout;
import com.ralsanix.pulltorefresh.PullRefreshBase;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Passes itself as the callback to HttpUtil, T1Manage, AdsAndNewsManage and PreDeviceHelper, so
 * all their results arrive in the listener methods below.
 */
public class SelfFragment extends Fragment implements View.OnTouchListener, IRefresh.OnRefreshListener<GridView>, IRefresh.OnPullEventListener
        , AdapterView.OnItemClickListener, View.OnClickListener, HttpUtil.OnHttpCallback,
        HttpUtil.OnManageCallBack, PreDeviceHelper.OnPreDeviceHelperListener {

    private static String TAG = SelfFragment.class.getSimpleName();

    private SysApp app;
    private View view;
    private GridView gridView;
    private HnActivity activity;
    private List<SingleDevice> mDeviceList;
    private DevAdapter mDevAdapter;
    private PtrClassicFrameLayout frameLayout;
    private List<ShareMeInfo> mShareMeInfos;
    private ArrayList<Integer> mT1DeviceSet;
    private T1Manage t1Manage;
    private RefreshBroadcastReceiver receiver;
    private ConvenientBanner viewPager;
    /**
     * Static, so it survives recreation of the fragment: only the first device list loaded in the
     * process triggers jumpToIndexDevice.
     */
    public static boolean first = true;
    /**
     * Written only in onHiddenChanged.
     */
    public static boolean showing = true; //Frament是否显示
    private LoadCacheImageTool tool;

    public int mStartNumber = 0; //分页初值
    public int mLimitNumber = 10; //分页数值
    private static final int T1Type = 1;
    private static final int EzType = 2;
    private static final int NoType = -1;
    /**
     * Loaded from the persisted "showAddRemind" mark in init. It is cleared in memory once a
     * non-empty device list arrives, and saved as false only when the hint is dismissed in
     * onClick.
     */
    private boolean showAddRemind = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Used by the banner holders to look up ad images that are already cached locally.
        tool = new LoadCacheImageTool();
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.self_activity, null);
        app = (SysApp)getActivity().getApplication();
        init();
        // init runs before registerBroadcast, so the grid, adapter and list exist before any
        // refresh broadcast can call obtainPreDeviceList.
        registerBroadcast();
        return view;
    }

    private void init(){
        initGridView();
        initPageView();
        PreDeviceHelper.getI().setPrDeviceHelperListener(this);
        view.findViewById(R.id.confirm).setOnClickListener(this);
        view.findViewById(R.id.self_index).setOnClickListener(this);
        // activity is assigned in onAttach, which runs before onCreateView, so it is set by the
        // time this mark is read.
        showAddRemind = MySampleDate.getSingleMark(activity, "showAddRemind", true);
    }

    private void initGridView(){
        frameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.self_gridLayout_prt);
        gridView = (GridView) view.findViewById(R.id.self_gridLayout);
        mDeviceList = new ArrayList<>();
        // This trailing entry has type NoType, so tapping it starts scanning. The same three steps
        // are repeated in onDataEvent and updateDeviceList to keep it as the last item after each
        // rebuild.
        SingleDevice deviceAdd = new SingleDevice();
        deviceAdd.setName(getString(R.string.addDevice));
        deviceAdd.setType(NoType);
        mDeviceList.add(deviceAdd);

        mDevAdapter = new DevAdapter(getActivity(), mDeviceList);
        gridView.setAdapter(mDevAdapter);
        gridView.setOnItemClickListener(this);
        frameLayout.setLastUpdateTimeRelateObject(this);
        // Pulling the grid down reloads the list from the server. The spinner stops when onSuccess
        // or onError calls refreshComplete for GetAllDeviceListEvent.
        frameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                obtainPreDeviceList();
            }
        });
    }

    @Override
    public void onDataEvent(int event, List<SingleDevice> deviceList) {
        if (isAdded()) {
            mDeviceList.clear();
            mDeviceList.addAll(deviceList);
            SingleDevice deviceAdd = new SingleDevice();
            deviceAdd.setName(getString(R.string.addDevice));
            deviceAdd.setType(NoType);
            mDeviceList.add(deviceAdd);
            mDevAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh(PullRefreshBase<GridView> refreshView, LoadingLayout.PageState pageState) {
        Lg.i(TAG, " 刷新状态：" + pageState);
        obtainPreDeviceList();
    }

    @Override
    public void onPullEvent(PullRefreshBase refreshView, IRefresh.State state, IRefresh.Mode direction) {

    }

    /** GridView的自定义刷新样式 */
    private class MyGridViewLoadingLayoutCreator extends PullRefreshBase.LoadingLayoutCreator {

        @Override
        public LoadingLayout create(Context context, LoadingLayout.PageState pageState) {
            LoadingLayout layout;
            // Header gets a HeaderLayout and Footer gets a FooterLayout in EmptyNoMore style. Any
            // other page state yields null.
            switch (pageState) {
                case Header:
                    layout = new HeaderLayout(context);
                    break;
                case Footer:
                    layout = new FooterLayout(context, FooterLayout.Style.EmptyNoMore);
                    break;
                default:
                    layout = null;
                    break;
            }
            return layout;
        }
    }

    /**
     * Inflates ad_layout and puts the given drawable resource id into its image view.
     */
    private View newADView(int id){
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.ad_layout, null);
        ImageView iv = (ImageView) view.findViewById(R.id.ad_imageView);
        iv.setImageResource(id);
        return view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Returning true consumes the touch, so a click listener on the same view is not triggered
        // by these events.
        buttonPressEvent(v.getId(), event);
        return true;
    }

    private void buttonPressEvent(int object, MotionEvent event){

        // DOWN switches the view to the pressed background and main_background text colour, and UP
        // restores them. Other actions are ignored. The id is looked up in this fragment's root
        // view, so the touched view must lie inside it.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                TextView tv_ACTION_DOWN = (TextView) view.findViewById(object);
                tv_ACTION_DOWN.setBackgroundResource(R.drawable.main_button_prass);
                tv_ACTION_DOWN.setTextColor(getResources().getColor(R.color.main_background));
                break;
            case MotionEvent.ACTION_UP:
                TextView tv_ACTION_UP = (TextView) view.findViewById(object);
                tv_ACTION_UP.setBackgroundResource(R.drawable.main_button);
                tv_ACTION_UP.setTextColor(getResources().getColor(R.color.main_color));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.i(TAG , "onItemClick position : " + position);
        Log.i(TAG , "onItemClick id : " + id);
        // Routing depends only on the entry's type. NoType starts scanning through the host
        // activity, 1 and 2 open the T1 screen, 3 opens the F1 screen, and 1001 and 1002 open a
        // preview. Any other type does nothing.
        int type = mDeviceList.get(position).getType();
        switch(type){
            case NoType:
                activity.addDeviceByScan();
                break;
            case 1:
            case 2:
                goToT1(mDeviceList.get(position).getDeviceId());
                break;
            case 3:
                goToF1(mDeviceList.get(position).getDeviceId());
                break;
            case 1001:
            case 1002:
                SingleDevice device = mDeviceList.get(position);
                // A virtual entry is first resolved by getEzCameraIdFromServer. The preview then
                // opens from onSuccess with the SingleDevice parsed from that response, not with
                // this grid entry.
                if (device.getIsVirtual()){//是虚拟编码
                    getEzCameraIdFromServer(device.getDeviceId());
                } else {
                    enterEzPriview(mDeviceList.get(position));
                }
                break;
        }
    }

    private void toScanDevice(){
        Intent intent = new Intent(getActivity() , AddDeviceActivity.class);
        startActivity(intent);
    }

    private void enterEzPriview(SingleDevice mapEzDev) {
        Intent intent = new Intent(getActivity(), PreviewActivity.class);
        // The whole SingleDevice is passed under the "SingleDevice" key. The T1 and F1 screens
        // below receive only the numeric id under "id".
        intent.putExtra("SingleDevice" , mapEzDev);
        startActivity(intent);
    }

    private void goToT1(int t1ID){
        Intent intent = new Intent(getActivity(), T1Activity.class);
        intent.putExtra("id", t1ID);
        startActivity(intent);
    }

    private void goToF1(int t1ID){
        Intent intent = new Intent(getActivity(), F1Activity.class);
        intent.putExtra("id", t1ID);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        Lg.i(TAG, "onResume");
        // Each resume reloads both the ads and the device list. Ad results arrive in
        // onManageListener and the list in onSuccess.
        getAds();
        obtainPreDeviceList();
        super.onResume();
    }

    private void obtainPreDeviceList(){
        Lg.i(TAG, "开始从服务端获取设备列表！");
        HashMap<String , String > map = new HashMap<String , String>();
        // A single request for up to 100 devices. The response is handled by updateDeviceList
        // through onSuccess.
        map.put("limit" , "100");
        HttpUtil util = HttpUtil.getI();
        // Points HttpUtil.getI()'s callback at this fragment so that the result of this request
        // reaches onSuccess or onError here.
        util.setEntireCallback(this);
        util.Get("devices", map,
                EnumEvent.GetAllDeviceListEvent.getEventCode(), MySampleDate.get().getStringValue("ToKen"));
    }
    private void obtianAD(){
        HttpUtil util = HttpUtil.getI();
        util.setEntireCallback(this);
    }

    //获得分享给我信息
    public void obtainShareMe(){
        Lg.i(TAG, "获取分享给我的");
        HashMap<String , String> param = new HashMap<String, String>();
        // Only share checks with state 1 are requested. The response goes to handlerShareMe
        // through onSuccess.
        param.put("state" , "1");
        HttpUtil util = HttpUtil.getI();
        util.setEntireCallback(this);
        util.Get("devices/share/checks", param,
                EnumEvent.ObtainShareGiveMe.getEventCode(), MySampleDate.get().getToKen());
    }

    @Override
    public void onClick(View v) {
        // The confirm button and the hint overlay both hide the hint and persist the mark, so
        // later runs start with showAddRemind false.
        switch (v.getId()){
            case R.id.confirm:
            case R.id.self_index:
                view.findViewById(R.id.self_index).setVisibility(View.GONE);
                MySampleDate.setSingleMark(activity, "showAddRemind", false);
                break;
        }
    }

    //获得设备列表
    private void updateDeviceList(String result){
        Lg.i(TAG, "从服务端获取的设备列表 :" + result);
        // The old list is cleared before parsing, so the grid always holds exactly the latest
        // response plus the add entry.
        mDeviceList.clear();
        ArrayList<SingleDevice> list = JsonHelper.parseList(result , SingleDevice.class);
        if (list.size() !=0 ){
            // A non-empty result is stored in PreDeviceHelper first, and the grid is then filled
            // from the helper's list rather than from the parsed one.
            PreDeviceHelper.getI().updateDeviceList(list);
            mDeviceList.addAll(PreDeviceHelper.getI().getDeviceList());
            view.findViewById(R.id.self_index).setVisibility(View.GONE);
            showAddRemind = false;
        } else {
            // An empty result shows the hint only if it was never dismissed or filled. The helper
            // is emptied so it keeps no devices from an earlier response.
            if(showAddRemind) {
                view.findViewById(R.id.self_index).setVisibility(View.VISIBLE);
            }
            PreDeviceHelper.getI().clearAllDeviceInfo();
        }
        SingleDevice deviceAdd = new SingleDevice();
        deviceAdd.setName(getString(R.string.addDevice));
        deviceAdd.setType(NoType);
        mDeviceList.add(deviceAdd);
        mDevAdapter.notifyDataSetChanged();
        // The jump runs after the add entry is appended, so it searches the same list the grid
        // shows.
        if (first){
            first = false;
            jumpToIndexDevice();
        }
    }

    //获取CameraID
    public void getEzCameraIdFromServer(int deviceId){
        // The device id goes in the path and no query parameters are sent.
        HttpUtil util = HttpUtil.getI();
        util.setEntireCallback(this);
        util.Get("ysyun/getcameral/" + deviceId, null,
                EnumEvent.GetNewEzCameraIdInfo.getEventCode(), MySampleDate.get().getToKen());
    }

    @Override
    public void onSuccess(int code, String result, int eventCode) {
        // Maps the numeric event code back to its EnumEvent so the switch can dispatch on it.
        EnumEvent event = EnumEvent.intMapValue(eventCode);
        Lg.i(TAG, "onSuccess event :"+event);
        Lg.i(TAG, " result :"+result);
        switch (event){
            case GetAllDeviceListEvent:
                // The refresh is completed only while attached, because updateDeviceList needs the
                // view and getString.
                if (isAdded()) {
                    frameLayout.refreshComplete();
                    updateDeviceList(result);
                }
                break;
            case ObtainShareGiveMe:
                handlerShareMe(result);
                break;
            case AcceptShareMe:
                Tt.show(getActivity(), getString(R.string.t1_operation_success));
                // mShareMeInfos works as a queue of shares not yet shown. With three shares,
                // handlerShareMe shows the first and leaves two. Each accept then shows and
                // removes the next one. An accept that finds the queue empty reloads the device
                // list.
                if (mShareMeInfos.size() != 0){
                    showShareMeDialog(mShareMeInfos.get(0));
                    mShareMeInfos.remove(0);
                } else { // 当全部处理完，刷新
                    obtainPreDeviceList();
                }

                break;
            case RefuseShareMe:
                // Refusing pops the next share the same way, but an empty queue here triggers no
                // reload.
                Tt.show(getActivity(), getString(R.string.t1_operation_success));
                if (mShareMeInfos.size() != 0){
                    showShareMeDialog(mShareMeInfos.get(0));
                    mShareMeInfos.remove(0);
                }
                break;
            case GetNewEzCameraIdInfo:
                try{
                    // If parsing fails, only logs are written and no preview opens.
                    SingleDevice device = JsonHelper.parseObject(result, SingleDevice.class);
                    enterEzPriview(device);
                } catch (JSONException e) {
                    Lg.e(TAG, "解析SingleDevice 异常");
                    Lg.e(TAG, e.getMessage());
                }
                break;
        }
    }

    @Override
    public void onError(int code, String result, int eventCode) {
        EnumEvent event = EnumEvent.intMapValue(eventCode);
        Lg.e(TAG, "onError event :"+event);
        Lg.e(TAG , " result :"+result);
        Lg.e(TAG , " code :"+code);

        // The error is shown to the user for every event before the switch. Only the device-list
        // event also stops the refresh spinner.
        ErrorHelper.getE(getActivity()).showError(code, result, eventCode);
        switch (event) {
            case GetAllDeviceListEvent:
                frameLayout.refreshComplete();
                break;
            case GetNewEzCameraIdInfo:
                Lg.e(TAG, "获取新有EZ设备失败");
                break;


        }
    }

    //================= 查看分享
    private void handlerShareMe(String info) {
        Lg.i(TAG, "发送分享给我的广播");
        // Replaces any earlier pending queue with the new response.
        mShareMeInfos = JsonHelper.parseList(info, ShareMeInfo.class);
        if (mShareMeInfos.size() != 0){
            showShareMeDialog(mShareMeInfos.get(0));
            mShareMeInfos.remove(0);
        }
    }

    private void showShareMeDialog(ShareMeInfo info) {
        AlertDialog.Builder build = new AlertDialog.Builder(activity).setTitle(getString(R.string.ShareTip));
        // Both buttons get a DialogOnClickListener holding the same share and this fragment.
        // Telling accept from refuse is left to that listener.
        build.setPositiveButton(getString(R.string.Accept) , new DialogOnClickListener(info, this))
                .setNegativeButton(getString(R.string.Refuse) , new DialogOnClickListener(info , this));
        // The IsReceive string is formatted with the owner first and the share's name second.
        String content = String.format(SysApp.context.getString(R.string.IsReceive),info.getOwner(), info.getName());
        build.setMessage(content);
        Dialog dialog = build.create();
        // The dialog stays an application window of the activity; a system alert window type
        // would need the overlay permission.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        dialog.show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an HnActivity, or this cast throws ClassCastException.
        this.activity = (HnActivity) activity;
        t1Manage = T1Manage.getInstance(activity);
        // The callback is set again in getKeyAndHost before each request.
        t1Manage.setmCallBack(this);
        getKeyAndHost();
    }


    //================ 获取广告 start ===========
    private void getAds(){
        AdsAndNewsManage manage = AdsAndNewsManage.getInstance();
        manage.setmCallBack(this);
        manage.getAdsInfo();
    }

    @Override
    public void onManageListener(int resultCond, int eventCode, Object obj) {
        // The host's progress dialog is dismissed for every event, whatever its code.
        activity.dismissProgressDialog();
        switch(eventCode){
            // Event 0 puts the object's text into the top label. Event 9 stores the object as the
            // list of T1 device ids. Event 14 with result 0 calls getKeyAndHost again.
            case 0:
                ((TextView)view.findViewById(R.id.self_tv_topText)).setText(String.valueOf(obj));
                break;

            case 9:
                mT1DeviceSet = (ArrayList<Integer>) obj;
                break;
            case 14:
                if (resultCond == 0) getKeyAndHost();
                break;
        }
    }
    //================ 获取广告 end ===========


    // viewPager 广告轮播
    private void initPageView(){
        // The banner is built only if the static ad list already has entries when the view is
        // created. Otherwise viewPager stays null, which onHiddenChanged checks.
        if ((AdsAndNewsManage.adsPicsURL != null) && (AdsAndNewsManage.adsPicsURL.size() != 0)){
            viewPager = (ConvenientBanner) view.findViewById(R.id.self_viewPager);
            viewPager.setPages(new CBViewHolderCreator<MyNetWorkImageHolerView>(){

                @Override
                public MyNetWorkImageHolerView createHolder() {
                    return new MyNetWorkImageHolerView();
                }
            },AdsAndNewsManage.adsPicsURL);
            //设置指示器位置（当banner模式中有指示器时）
            viewPager.setPageIndicator(new int[]{R.mipmap.viewpage_point, R.mipmap.viewpage_point_select});
            viewPager.setCanLoop(false);//不需要循环模式
            // Pages turn every 5000 ms and do not loop back from the last page to the first.
            viewPager.startTurning(5000);
        }
    }

    public class MyNetWorkImageHolerView implements Holder<String>{
        private URLImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new URLImageView(context);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, final int position, final String data) {
            try{
                // data is either a resource id stored as text, such as the ads3 fallback added
                // below, or a URL. A successful parseInt tells them apart.
                int resId = Integer.parseInt(data);
                imageView.setImageResource(resId);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            } catch (NumberFormatException e){
                // 判断缓存中是否存在
                Drawable d = tool.getADSFromLocal(activity, data,
                        ".*?/ad/(.*)");
                if (d != null){
                    imageView.setImageDrawable(d);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                } else {
                    imageView.loadURLPic(data, ".*?/ad/(.*)", ImageView.ScaleType.FIT_XY, new URLImageView.ILoadFinish() {
                        @Override
                        public void success(Bitmap bitmap) {
                        }

                        @Override
                        public void error() {//URL无效删除数据
                            // A URL that fails to load is removed from the shared list. If that
                            // empties the list, the ads3 resource id is added as text so the
                            // banner keeps one page, and the pages are rebuilt.
                            AdsAndNewsManage.adsPicsURL.remove(data);
                            if (AdsAndNewsManage.adsPicsURL.size() == 0){
                                AdsAndNewsManage.adsPicsURL.add(String.valueOf(R.mipmap.ads3));
                            }
                            viewPager.setPages(new CBViewHolderCreator<MyNetWorkImageHolerView>() {

                                @Override
                                public MyNetWorkImageHolerView createHolder() {
                                    return new MyNetWorkImageHolerView();
                                }
                            },AdsAndNewsManage.adsPicsURL);
                        }
                    });
                }

            }
        }
    }

    private void jumpToIndexDevice(){
        // The saved device id must be decimal text, because Integer.valueOf throws
        // NumberFormatException otherwise. An empty or missing value skips the jump.
        String index_device = MySampleDate.getI(getActivity(), "set").getStringValue("index_device");
        if (!TextUtils.isEmpty(index_device)){
            int deviceId = Integer.valueOf(index_device);
            // Every entry whose id matches is opened. t1_2 goes to T1, f1 goes to F1, and any
            // other type goes to the preview.
            for (SingleDevice s: mDeviceList){
                if (deviceId == s.getDeviceId()){
                    if (s.getType() == Device.t1_2.getValue()){
                        goToT1(deviceId);
                    } else if (s.getType() == Device.f1.getValue()){
                        goToF1(deviceId);
                    } else {
                        enterEzPriview(s);
                    }
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        showing = !hidden;
        // Becoming visible again reloads the list and resets the banner to its first page.
        if (showing){//当前Fragment显示，刷新列表
            obtainPreDeviceList();
            if (viewPager != null){
                viewPager.setcurrentitem(0);
            }
        }
    }

    public class RefreshBroadcastReceiver extends BroadcastReceiver {
        /**
         * Action strings for reloading the device list and for fetching shares sent to this user.
         */
        public static final String REFRESH_T1_PAGE = "SelfFragment.RefreshBroadcastReceiver.refresh"; //刷新设备
        public static final String SHARE = "SelfFragment.RefreshBroadcastReceiver.share"; //分享给我的
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (REFRESH_T1_PAGE.equals(action)){
                obtainPreDeviceList();
            } else if (SHARE.equals(action)){
                obtainShareMe();
            }
        }
    }

    private void registerBroadcast(){
        // onCreateView can run again for the same fragment, so any earlier receiver is
        // unregistered first to avoid a double registration.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        receiver = new RefreshBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(RefreshBroadcastReceiver.REFRESH_T1_PAGE);
        filter.addAction(RefreshBroadcastReceiver.SHARE);
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        // 注销广播
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void getKeyAndHost() {
        // The callback is set before each request so the result reaches onManageListener here.
        t1Manage.setmCallBack(this);
        t1Manage.getKeyAndHost();
    }
}
