/*
 * Shows the signed-in user's devices as a grid that always ends with an add-device tile, and
 * handles device taps, pull-to-refresh, an ad banner and share invitations. obtainPreDeviceList
 * sends a request through the shared HttpUtil singleton with this fragment as its callback, and
 * onSuccess or onError picks the handler by mapping the event code back to EnumEvent. A successful
 * list response goes through updateDeviceList, which syncs PreDeviceHelper and rebuilds
 * mDeviceList, the list that backs DevAdapter. onItemClick picks a screen from the device type. A
 * broadcast receiver is registered in onCreateView and unregistered in onDestroy, and onAttach
 * must run before onCreate because onCreate passes the host activity to ClumpRunUnit.
 */
package com.norrolor.frames;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.bigkoo.convenientbanner.holder.Holder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norrolor.HnActivity;
import com.norrolor.R;
import com.norrolor.activity.T1Activity;
import com.norrolor.activity.lht201.LHT201Activity;
import com.norrolor.activity.video.PreviewActivity;
import com.norrolor.adapter.DevAdapter;
import com.norrolor.broadcast.MyJumpReceiver;
import com.norrolor.control.AdsAndNewsManage;
import com.norrolor.control.ClumpRunUnit;
import com.norrolor.data.EnumEvent;
import com.norrolor.data.ShareMeInfo;
import com.norrolor.data.SingleDevice;
import com.norrolor.dialog.DialogOnClickListener;
import com.norrolor.gallery.LoadCacheImageTool;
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
import com.norrolor.sub_activity.AddDeviceActivity;
import com.norrolor.sub_activity.f1.F1Activity;
import com.norrolor.widget.MySampleDate;
import com.norrolor.widget.SysApp;
import com.ralsanix.ComBase;
import com.ralsanix.Device;
import com.ralsanix.Tt;
import com.ralsanix.pulltorefresh.FooterLayout;
import com.ralsanix.pulltorefresh.HeaderLayout;
import com.ralsanix.pulltorefresh.IRefresh;
import com.ralsanix.pulltorefresh.LoadingLayout;
import com.ralsanix.pulltorefresh.PullRefreshBase;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class SelfFragment extends Fragment implements View.OnTouchListener,
        IRefresh.OnRefreshListener<GridView>, IRefresh.OnPullEventListener,
        AdapterView.OnItemClickListener, View.OnClickListener, HttpUtil.OnHttpCallback, PreDeviceHelper.OnPreDeviceHelperListener
{

    /**
     * Log tag for every Lg and Log call in this class.
     */
    private static String TAG = SelfFragment.class.getSimpleName();
    private static final int T1Type = 1;
    private static final int EzType = 2;
    /**
     * Type tag of the synthetic add-device tile; onItemClick sends it to addDeviceByDirected
     * instead of opening a device screen.
     */
    private static final int NoType = -1;
    private View view;

    public int mStartNumber = 0;
    public int mLimitNumber = 10;

    private GridView gridView;
    private PtrClassicFrameLayout frameLayout;

    /**
     * Backs DevAdapter directly, so a grid position is an index into this list; initGridView,
     * onDataEvent and updateDeviceList each append the add-device tile last after filling it.
     */
    private List<SingleDevice> mDeviceList;
    private DevAdapter mDevAdapter;

    /**
     * Queue of pending share invitations; the head is removed as soon as its dialog is shown, and
     * each accept or refuse success shows the next one.
     */
    private List<ShareMeInfo> mShareMeInfos;
    /**
     * Static, so it is shared by every instance for the life of the process; it lets
     * jumpToIndexDevice run only after the first successful list load.
     */
    public static boolean first = true;
    /**
     * Whether the add-device hint overlay may appear; it is read from a stored mark in init and
     * turned off once devices exist or the user dismisses the hint.
     */
    private boolean showAddRemind = true;

    private LoadCacheImageTool tool;

    private RefreshBroadcastReceiver receiver;
    private HnActivity activity;
    /**
     * Refresh broadcasts go through this unit instead of calling obtainPreDeviceList directly; it
     * is built with the host activity and 1000.
     */
    private ClumpRunUnit refreshClumpRunUnit;

    private SysApp app;
    /**
     * Static mirror of the fragment's visibility, updated in onHiddenChanged.
     */
    public static boolean showing=true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        tool = new LoadCacheImageTool();
        refreshClumpRunUnit = new ClumpRunUnit(activity, 1000);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.self_activity, null);
        app = (SysApp) getActivity().getApplication();
        // init must run after view is assigned, because every findViewById below goes through it.
        init();
        registerBroadcast();
        return view;
    }

    private void init() {
        initView();
        initGridView();
        initPageView();
        // Registers this fragment with the PreDeviceHelper singleton so onDataEvent receives its
        // device list updates.
        PreDeviceHelper.getI().setPrDeviceHelperListener(this);
        view.findViewById(R.id.confirm).setOnClickListener(this);
        view.findViewById(R.id.self_index).setOnClickListener(this);
        // Defaults to true, so a fresh install shows the hint until it is dismissed or devices
        // load.
        showAddRemind=MySampleDate.getSingleMark(activity,"showAddRemind",true);
    }


    private void initView() {

        // The top text is replaced only when adsString is non-empty; otherwise the layout's own
        // text stays.
        if (!TextUtils.isEmpty(AdsAndNewsManage.adsString)) {
            TextView title = (TextView) view.findViewById(R.id.self_tv_topText);
            title.setText(AdsAndNewsManage.adsString);
        }
    }

    private void initGridView() {
        frameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.self_gridLayout_prt);
        gridView = (GridView) view.findViewById(R.id.self_gridLayout);

        // Starts with only the add-device tile, so the grid is never empty before the first server
        // response.
        mDeviceList = new ArrayList<SingleDevice>();

        SingleDevice deviceAdd = new SingleDevice();
        deviceAdd.setName(getString(R.string.addDevice));
        deviceAdd.setType(NoType);

        mDeviceList.add(deviceAdd);
        mDevAdapter = new DevAdapter(getActivity(), mDeviceList);
        gridView.setAdapter(mDevAdapter);
        gridView.setOnItemClickListener(this);

        //下拉刷新
        frameLayout.setLastUpdateTimeRelateObject(this);
        // Pulling down starts a server fetch; onSuccess or onError stops the spinner with
        // refreshComplete for GetAllDeviceListEvent.
        frameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                obtainPreDeviceList();
            }
        });
    }

    @Override
    public void onDataEvent(int event, List<SingleDevice> deviceList) {
        // Skipped when the fragment is detached, because getString needs an attached host and
        // would throw.
        if (isAdded()) {
            // Replaces the content wholesale and re-appends the add tile, so three devices give
            // four cells with the tile at index 3.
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
        // Same fetch as the pull-to-refresh handler; the page state is only logged.
        obtainPreDeviceList();
    }

    @Override
    public void onPullEvent(PullRefreshBase refreshView, IRefresh.State state, IRefresh.Mode direction) {
    }

    /**
     * Builds a banner page holding a single drawable resource.
     */
    private View newADView(int id) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.ad_layout, null);
        ImageView iv = (ImageView) view.findViewById(R.id.ad_imageView);
        iv.setImageResource(id);
        return view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        buttonPressEvent(v.getId(), event);
        // Returning true consumes the touch, so the view gets no further handling such as a click
        // from this gesture.
        return true;
    }

    /**
     * 按钮按下的事件处理
     *
     * @param viewId 触发事件的按钮
     * @param event  事件封装者
     */
    private void buttonPressEvent(int viewId, MotionEvent event) {
        // ACTION_DOWN applies the pressed background and text colour and ACTION_UP restores the
        // normal ones; the id is looked up in the fragment's root view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                TextView tv_ACTION_DOWN = (TextView) view.findViewById(viewId);
                tv_ACTION_DOWN.setBackgroundResource(R.drawable.main_button_prass);
                tv_ACTION_DOWN.setTextColor(getResources().getColor(R.color.main_background));
                break;
            case MotionEvent.ACTION_UP:
                TextView tv_ACTION_UP = (TextView) view.findViewById(viewId);
                tv_ACTION_UP.setBackgroundResource(R.drawable.main_button);
                tv_ACTION_UP.setTextColor(getResources().getColor(R.color.main_color));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.i(TAG, "onItemClick position : " + position);
        Log.i(TAG, "onItemClick id : " + id);
        // Example: with two devices loaded, position 2 is the add tile of type NoType, so a device
        // is added instead of a screen being opened.
        int type = mDeviceList.get(position).getType();
        switch (type) {
            case NoType:
                activity.addDeviceByDirected();
                break;
            case 1:
                goToT1(mDeviceList.get(position).getDeviceId());
                break;
            case 2:
                // The device is handed over through the BrivaroManager singleton because the
                // Brivaro intent carries no extras.
                BrivaroManager.getInstance().setBrivaroDevice(mDeviceList.get(position));
                goBrivaroPreview();
                break;
            case 3:
                goToF1(mDeviceList.get(position).getDeviceId());
                break;
            case 4:
                goToLHT201(mDeviceList.get(position).getDeviceId());
                break;
            // Virtual entries first ask the server for camera data, and onSuccess opens the
            // preview with the parsed device under GetNewEzCameraIdInfo; other entries open the
            // preview at once.
            case 1001:
            case 1002:
                SingleDevice device = mDeviceList.get(position);
                if (device.getIsVirtual()) {
                    getEzCameraIdFromServer(device.getDeviceId());
                    break;
                }
                enterEzPriview(mDeviceList.get(position));
                break;
            // The tapped device is stored in FoscamDeviceManager before gotoFoscamPreview reads it
            // back; types not listed in this switch do nothing.
            case 1101:
            case 1102:
            case 1103:
            case 1104:

                FoscamDeviceManager.getInstance().setmFoscamDevice(mDeviceList.get(position));
                gotoFoscamPreview(mDeviceList.get(position));
                break;
        }

    }

    private void toScanDevice() {
        Intent intent = new Intent(getActivity(), AddDeviceActivity.class);
        startActivity(intent);
    }

    /**
     * The extra key is the simple class name of SingleDevice, so PreviewActivity must read it
     * under that name.
     */
    private void enterEzPriview(SingleDevice mapEzDev) {
        Intent intent = new Intent(getActivity(), PreviewActivity.class);
        intent.putExtra(SingleDevice.class.getSimpleName(), mapEzDev);
        startActivity(intent);
    }

    private void goToT1(int t1ID) {
        Intent intent = new Intent(getActivity(), T1Activity.class);
        // The device id travels under the key "id"; goToF1 and goToLHT201 use the same key.
        intent.putExtra("id", t1ID);
        startActivity(intent);
    }

    private void goToF1(int t1ID) {
        Intent intent = new Intent(getActivity(), F1Activity.class);
        intent.putExtra("id", t1ID);
        startActivity(intent);
    }

    private void goToLHT201(int id) {
        Intent intent = new Intent(getActivity(), LHT201Activity.class);
        intent.putExtra("id", id);
        startActivity(intent);
    }

    private void gotoFoscamPreview(SingleDevice device) {
        // A null device launches nothing. Otherwise the connection fields (P2P serial, inner IP,
        // credentials, ports) are copied onto the device that onItemClick stored in
        // FoscamDeviceManager just before this call.
        if (device != null){
            Intent intent = new Intent(getActivity(), FoscamRealPlayActivity.class);
            Bundle bundle = new Bundle();
            FoscamDeviceManager.getInstance().getmFoscamDevice().setP2pSerialNum(device.getP2pSerialNum());
            FoscamDeviceManager.getInstance().getmFoscamDevice().setInnerIp(device.getInnerIp());
            FoscamDeviceManager.getInstance().getmFoscamDevice().setP2pUsername(device.getP2pUsername());
            FoscamDeviceManager.getInstance().getmFoscamDevice().setP2pPassword(device.getP2pPassword());
            FoscamDeviceManager.getInstance().getmFoscamDevice().setPort(device.getPort());
            FoscamDeviceManager.getInstance().getmFoscamDevice().setMediaPort(device.getMediaPort());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private void goBrivaroPreview() {
        Intent intent = new Intent(getActivity(), BrivaroMainActivity.class);
        startActivity(intent);
    }


    @Override
    public void onResume() {
        Lg.i(TAG, "onResume");
        // Reloading on every resume means returning from a device screen shows its latest state.
        obtainPreDeviceList();
        super.onResume();
    }

    private void syncAccount() {
        Lg.i(TAG, "与平台，进行ing同步！");
        // Posts the stored login account as "tel"; success sets ComBase.EZ_ENABLE to true, and
        // onError hides most failures of this event.
        String account = MySampleDate.get().getStringValue("LoginAccount");
        HashMap<String, String> map = new HashMap<>();
        map.put("tel", account);
        HttpUtil util = HttpUtil.getI();
        util.setEntireCallback(this);
        util.Post("ysyun/sync", map, EnumEvent.SyncAccountEvent.getInt(), MySampleDate.get().getToKen());
    }

    /**
     * 从服务端获取设备列表
     */
    private void obtainPreDeviceList() {
        String account = MySampleDate.get().getStringValue("LoginAccount");
        // The account sync runs only when ComBase.isMobileNO accepts the stored login account; it
        // shares the HttpUtil singleton with the list request, and event codes tell the two
        // responses apart.
        if (ComBase.isMobileNO(account)){
            syncAccount();
        }
        Lg.i(TAG, "开始从服务端获取设备列表！");
        HashMap<String, String> map = new HashMap<>();
        // Asks for up to 100 devices in one request; no further pages are fetched here.
        map.put("limit","100");
        HttpUtil util = HttpUtil.getI();
        // The callback is set again before each request so the response on the shared HttpUtil
        // instance comes back to this fragment.
        util.setEntireCallback(this);
        util.Get("devices", map, EnumEvent.GetAllDeviceListEvent.getEventCode(), MySampleDate.get().getStringValue("ToKen"));
    }

    private void obtianAD() {
        HttpUtil util = HttpUtil.getI();
        util.setEntireCallback(this);
    }

    /**
     * 获取分享给我的
     */
    public void obtainShareMe() {
        Lg.i(TAG, "获取分享给我的");
        HashMap<String, String> param = new HashMap<>();
        // Asks only for invitations with state 1; the SHARE broadcast triggers this call.
        param.put("state", "1");
        HttpUtil util = HttpUtil.getI();
        util.setEntireCallback(this);
        util.Get("devices/share/checks", param, EnumEvent.ObtainShareGiveMe.getEventCode(), MySampleDate.get().getToKen());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
            case R.id.self_index:
                // The confirm button and the overlay itself both hide the hint and store false, so
                // init will not enable it again.
                view.findViewById(R.id.self_index).setVisibility(View.GONE);
                MySampleDate.setSingleMark(activity, "showAddRemind", false);

                break;
        }
    }

    private void updateDeviceList(String result) {
        Lg.i(TAG, "从服务端获取的设备列表 :" + result);
        mDeviceList.clear();
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<SingleDevice>>() {
        }.getType();
        // Gson parses the JSON array into SingleDevice objects through the TypeToken, since a raw
        // ArrayList class would lose the element type.
        ArrayList<SingleDevice> list = gson.fromJson(result, type);
        boolean[] onlineShow = new boolean[list.size()];
        for (int i = 0; i < list.size(); i++) {
            onlineShow[i] = list.get(i).getIsOnline();
        }
        // With at least one device, PreDeviceHelper is updated and its list copied here, and the
        // hint is hidden for good; with none, the hint shows if still allowed and the helper's
        // stored devices are cleared.
        if (list.size() != 0) {
            PreDeviceHelper.getI().updateDeviceList(list);
            mDeviceList.addAll(PreDeviceHelper.getI().getDeviceList());
            view.findViewById(R.id.self_index).setVisibility(View.GONE);
            showAddRemind=false;
        } else {
            if (showAddRemind) {
                view.findViewById(R.id.self_index).setVisibility(View.VISIBLE);
            }
            PreDeviceHelper.getI().clearAllDeviceInfo();
        }
        // The tile goes on after either branch, so an empty account still shows one cell.
        SingleDevice deviceAdd = new SingleDevice();
        deviceAdd.setName(getString(R.string.addDevice));
        deviceAdd.setType(NoType);
        mDeviceList.add(deviceAdd);
        mDevAdapter.notifyDataSetChanged();
        // Only the first successful load in the process jumps to the stored index device; later
        // loads just redraw.
        if (first) {
            first = false;
            jumpToIndexDevice();
        }
    }

    /**
     * 向后台请求EZ设备信息
     *
     * @param deviceId
     */
    public void getEzCameraIdFromServer(int deviceId) {
        HttpUtil util = HttpUtil.getI();
        util.setEntireCallback(this);
        // The device id is appended to the path, with no query parameters.
        util.Get("ysyun/getcameral/" + deviceId, null, EnumEvent.GetNewEzCameraIdInfo.getEventCode(), MySampleDate.get().getToKen());
    }

    @Override
    public void onSuccess(int code, String result, int eventCode) {
        // Event codes come back as ints, so they are mapped to EnumEvent to pick the branch.
        EnumEvent event = EnumEvent.intMapValue(eventCode);
        Lg.i(TAG, "onSuccess event :" + event);
        Lg.i(TAG, " result :" + result);
        switch (event) {
            case GetAllDeviceListEvent:
                // The response can arrive after the fragment is detached; in that case the spinner
                // and list are left alone.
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
                // After an accept, the next queued invitation is shown; once the queue is empty
                // the list is reloaded so accepted devices appear.
                if (mShareMeInfos.size() != 0) {
                    showShareMeDialog(mShareMeInfos.get(0));
                    mShareMeInfos.remove(0);
                } else {
                    obtainPreDeviceList();
                }
                break;
            case RefuseShareMe:
                Tt.show(getActivity(), getString(R.string.t1_operation_success));
                // A refuse only moves on to the next invitation; the list is not reloaded.
                if (mShareMeInfos.size() != 0) {
                    showShareMeDialog(mShareMeInfos.get(0));
                    mShareMeInfos.remove(0);
                }
                break;
            case GetNewEzCameraIdInfo:
                try {
                    // If parsing throws JSONException, the error is logged and no preview opens.
                    SingleDevice device = JsonHelper.parseObject(result, SingleDevice.class);
                    enterEzPriview(device);
                } catch (JSONException e) {
                    Lg.e(TAG, "解析SingleDevice 异常");
                    Lg.e(TAG, e.getMessage());
                }
                break;
            case SyncAccountEvent:
                // Cleared again in onError when the code is 4002.
                ComBase.EZ_ENABLE = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(int code, String result, int eventCode) {
        EnumEvent event = EnumEvent.intMapValue(eventCode);
        Lg.e(TAG, "onError event :" + event);
        Lg.e(TAG, " result :" + result);
        Lg.e(TAG, " code :" + code);
        // Display rule: any code other than -4 shows through ErrorHelper except for
        // SyncAccountEvent; -4 shows only when ComBase.HAS_NET is false. Example: a sync failure
        // with code 500 shows nothing, while a list failure with code -4 and HAS_NET true also
        // shows nothing.
        if (code != -4) {
            if (event != EnumEvent.SyncAccountEvent) {
                ErrorHelper.getE(getActivity()).showError(code, result, eventCode);
            }
        } else {
            if (!ComBase.HAS_NET) {
                ErrorHelper.getE(getActivity()).showError(code, result, eventCode);
            }
        }
        // These code checks run in addition to the general display above, so a 4007 may show both
        // an ErrorHelper message and the warning.
        if (code == 4007) {
            activity.showWarningMessage(SysApp.context.getString(R.string.share_confirm_fail_ez));
        } else if (code == 4008) {
            activity.showWarningMessage(SysApp.context.getString(R.string.share_confirm_fail_tel));
        } else if (code == 4002) {
            ComBase.EZ_ENABLE = false;
        }
        switch (event) {
            case GetAllDeviceListEvent:
                // Without this, a failed list request would leave the pull-to-refresh spinner
                // running.
                frameLayout.refreshComplete();
                break;
            case GetNewEzCameraIdInfo:
                Lg.e(TAG, "获取新有EZ设备失败");
                break;
            default:
                break;
        }
    }

    /**
     * 处理分享给我的
     */
    private void handlerShareMe(String info) {
        Lg.i(TAG, "发送分享给我的广播");
        // Each response replaces the whole queue; only its head is shown now, and the rest wait
        // for an accept or refuse success.
        mShareMeInfos = JsonHelper.parseList(info, ShareMeInfo.class);
        if (mShareMeInfos.size() != 0) {
            showShareMeDialog(mShareMeInfos.get(0));
            mShareMeInfos.remove(0);
        }
    }

    /**
     * 显示分享消息的dialog
     */
    private void showShareMeDialog(ShareMeInfo info) {
        AlertDialog.Builder build = new AlertDialog.Builder(activity).setTitle(getString(R.string.ShareTip));
        // Both buttons get a DialogOnClickListener built from the same invitation and this
        // fragment; that listener tells the two buttons apart.
        build.setPositiveButton(getString(R.string.Accept), new DialogOnClickListener(info, this))
                .setNegativeButton(getString(R.string.Refuse), new DialogOnClickListener(info, this));

        // The IsReceive format string is filled with the owner first, then the device name.
        String content = String.format(SysApp.context.getString(R.string.IsReceive), info.getOwner(), info.getName());
        build.setMessage(content);
        Dialog dialog = build.create();
        // 注意在创建AlertDialog对象后调用
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        dialog.show();
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an HnActivity, or this cast throws ClassCastException; the field is
        // used for dialogs, warnings and adding devices.
        this.activity = (HnActivity) activity;
    }

    private void initPageView() {
        viewPager = (ConvenientBanner) view.findViewById(R.id.self_viewPager);
        // Pages are set only when local ads exist; with none, the banner shows the ads3 background
        // instead.
        if (AdsAndNewsManage.getLocalAdsInfo() != null
                && AdsAndNewsManage.getLocalAdsInfo().size() != 0) {
            // The lambda makes a new holder for each page the banner creates.
            viewPager.setPages(() -> new MyNetWorkImageHolerView(), AdsAndNewsManage.getLocalAdsInfo());
            viewPager.setCanLoop(false);
            // The indicator and five-second auto-turning start only when there is more than one
            // ad, so a single ad stays still.
            if (AdsAndNewsManage.getLocalAdsInfo().size() != 1) {
                viewPager.setPageIndicator(new int[]{R.mipmap.viewpage_point,
                        R.mipmap.viewpage_point_select});
                viewPager.startTurning(5000);
            }
        } else {
            viewPager.setBackgroundResource(R.mipmap.ads3);
        }
    }
    /**
     * Each data string is either a decimal drawable resource id or an image address: "123" parses
     * and is set as a resource, while any string Integer.parseInt rejects goes to the Cube
     * ImageLoader.
     */
    public class MyNetWorkImageHolerView implements Holder<String> {
        private CubeImageView imageView;
        /**
         * Created when the holder is constructed, using the host activity set in onAttach.
         */
        private ImageLoader imageLoader = ImageLoaderFactory.create(activity);

        @Override
        public View createView(Context context) {
            // createView must run before UpdateUI, since UpdateUI writes to this field.
            imageView = new CubeImageView(context);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            try {
                int resId = Integer.parseInt(data);
                imageView.setImageResource(resId);
            } catch (NumberFormatException e) {
                imageView.loadImage(imageLoader, data);
            }
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    /**
     * Assigned in initPageView; onHiddenChanged checks it for null before using it.
     */
    private ConvenientBanner viewPager;

    /**
     * 跳转到指定设备
     */
    private void jumpToIndexDevice() {
        // Reads "index_device" from the "set" store; a non-numeric value makes Integer.valueOf
        // throw NumberFormatException.
        String index_device = MySampleDate.getI(getActivity(), "set").getStringValue("index_device");
        if (!TextUtils.isEmpty(index_device)) {
            int deviceId = Integer.valueOf(index_device);
            // Each entry whose id matches opens a screen: t1_2, f1 and lht201 types have their own
            // screens, and every other type opens the EZ preview.
            for (SingleDevice s : mDeviceList) {
                if (deviceId == s.getDeviceId()) {
                    if (s.getType() == Device.t1_2.getValue()) {
                        goToT1(deviceId);
                    } else if (s.getType() == Device.f1.getValue()) {
                        goToF1(deviceId);
                    } else if (s.getType() == Device.lht201.getValue()) {
                        goToLHT201(deviceId);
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
        // Showing again reloads the list and restarts the banner at page 0 with five-second
        // turning; hiding stops turning. The banner is touched only when local ads exist.
        showing = !hidden;
        if (showing) {
            obtainPreDeviceList();
            if (viewPager != null&&AdsAndNewsManage.getLocalAdsInfo()!=null
                    &&AdsAndNewsManage.getLocalAdsInfo().size()!=0) {
                viewPager.notifyDataSetChanged();
                viewPager.setcurrentitem(0);
                viewPager.startTurning(5000);
            }
        } else {
            if (viewPager != null&&AdsAndNewsManage.getLocalAdsInfo()!=null
                    &&AdsAndNewsManage.getLocalAdsInfo().size()!=0) {
                viewPager.stopTurning();
            }
        }
    }

    /**
     * 广播接收者，接收自定义广播，主要用来刷新列表
     */
    public class RefreshBroadcastReceiver extends BroadcastReceiver {
        /**
         * Senders must use these exact action strings, because the filter in registerBroadcast
         * matches only these three.
         */
        public static final String REFRESH_T1_PAGE = "SelfFragment.RefreshBroadcastReceiver.refresh";
        public static final String SHARE = "SelfFragment.RefreshBroadcastReceiver.share";
        public static final String EZ = "SelfFragment.RefreshBroadcastReceiver.EZ";

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (REFRESH_T1_PAGE.equals(action)) {
                // List refresh requests go through refreshClumpRunUnit instead of calling
                // obtainPreDeviceList straight away.
                refreshClumpRunUnit.run(new MyBaseActivity.MyRun() {
                    @Override
                    public void run() {
                        obtainPreDeviceList();
                    }
                });
            } else if (SHARE.equals(action)) {
                obtainShareMe();
            } else if (EZ.equals(action)) {
                // Shows a warning that cannot be cancelled; confirming sends the
                // MyJumpReceiver.PUSH_REBOOT broadcast from the host activity.
                activity.showWarningMessageWithoutCancel(R.string.personal_tel_bind_remind, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent();
                        intent.setAction(MyJumpReceiver.PUSH_REBOOT);
                        activity.sendBroadcast(intent);
                    }
                });

            }
        }
    }

    private void registerBroadcast() {
        // Unregisters any earlier receiver first, so a repeated onCreateView does not leave two
        // receivers registered.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        receiver = new RefreshBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(RefreshBroadcastReceiver.REFRESH_T1_PAGE);
        filter.addAction(RefreshBroadcastReceiver.SHARE);
        filter.addAction(RefreshBroadcastReceiver.EZ);
        getActivity().registerReceiver(receiver, filter);
    }



    @Override
    public void onDestroy() {
        // Pairs with registerBroadcast; getActivity is still set here because onDetach comes after
        // onDestroy.
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Maps the page state to a loading view: Header gives a HeaderLayout, Footer gives a
     * FooterLayout in EmptyNoMore style, and any other state gives null.
     */
    private class MyGridViewLoadingLayoutCreator extends PullRefreshBase.LoadingLayoutCreator {

        @Override
        public LoadingLayout create(Context context, LoadingLayout.PageState state) {
            LoadingLayout layout = null;
            switch (state) {
                case Header:
                    layout = new HeaderLayout(context);
                    break;
                case Footer:
                    layout = new FooterLayout(context, FooterLayout.Style.EmptyNoMore);
                    break;
            }
            return layout;
        }
    }

}
