/*
 * Shows a paged list of T1 alarm events and refreshes it on demand. doQueryNext asks T1Manage for
 * the current page, and the reply comes back to onManageListener, which adds events not already
 * listed and advances page. A pull-to-refresh, a REFRESH_PAGE broadcast or the tab being shown
 * again all go through reloadFirstPage. The loading and reloadPending flags keep at most one
 * request in flight: a reload asked for mid-request waits for that reply. The query icon opens a
 * dialog whose confirmed range starts MessageActivity, and tapping an event that has an image or
 * video opens its details.
 */
package com.norrolor.frames;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.norrolor.HnActivity;
import com.norrolor.R;
import com.norrolor.activity.MessageActivity;
import com.norrolor.activity.lht201.LHT201VideoActivity;
import com.norrolor.activity.video.PreviewActivity;
import com.norrolor.adapter.T1AlarmEventItemAdapter;
import com.norrolor.control.LHT201Manage;
import com.norrolor.control.PushInfoManage;
import com.norrolor.control.T1Manage;
import com.norrolor.data.SingleDevice;
import com.norrolor.dialog.QueryDialog;
import com.norrolor.helper.PreDeviceHelper;
import com.norrolor.http.HttpUtil;
import com.norrolor.myClass.CommonBaseAdapter;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.myClass.SecretClick;
import com.norrolor.p2p.foscam.function.FoscamDeviceManager;
import com.norrolor.p2p.foscam.function.FoscamRealPlayActivity;
import com.norrolor.sub_activity.t1.EventDetailedActivity;
import com.ralsanix.ComBase;
import com.ralsanix.LHT201;
import com.ralsanix.T1Event;
import com.ralsanix.Tt;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MsgFragment extends Fragment implements HttpUtil.OnManageCallBack, CommonBaseAdapter.OnLastListener {

    private View view;
    private PtrClassicFrameLayout ptrFrameLayout;
    private ListView messageListView;

    private T1AlarmEventItemAdapter adapter;
    private ArrayList<T1Event> datas;

    private ImageView mQueryImageView;
    private Button mSilenceBtn;

    private T1Manage t1Manage;
    private QueryDialog.Builder builder;

    /**
     * Next page number to request; starts at 1, goes up by one after each non-empty reply and is
     * reset to 1 by reloadFirstPage.
     */
    private int page = 1;
    /**
     * Cleared when a reply holds fewer than 10 events or none; reloadFirstPage sets it again.
     */
    private boolean hasNextPage = true;
    /**
     * Set just before a request is sent and cleared first thing in onManageListener; doQueryNext
     * sends nothing while it is set.
     */
    private Boolean loading = false;
    /**
     * True when page 1 was asked for while a request was in flight; the pending reply is then
     * dropped and page 1 is requested instead.
     */
    private boolean reloadPending = false;
    /**
     * Hides the silence button when the siren time runs out; checkAlarm cancels any earlier timer
     * before making a new one.
     */
    private Timer timer;

    private HnActivity activity;

    private RefreshBroadcastReceiver receiver;

    @Override
    public void onAttach(Activity activity) {
        // The host must be an HnActivity or this cast throws. The T1Manage instance taken here is
        // used for every request.
        this.activity = (HnActivity) activity;
        t1Manage = T1Manage.getInstance(activity);
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_message, container, false);
        initList();
        initBtn();
        registerBroadcast();
        return view;
    }

    private void initBtn() {
        mQueryImageView = (ImageView) view.findViewById(R.id.query);


        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v == mQueryImageView) {
                    showQuerySelect();
                }
            }
        };

        mQueryImageView.setOnClickListener(listener);
    }

    private void initList() {
        messageListView = (ListView) view.findViewById(R.id.all_message);
        datas = new ArrayList<>();
        // The adapter holds this fragment as its OnLastListener, whose doQueryNext asks for the
        // next page.
        adapter = new T1AlarmEventItemAdapter(activity, datas, this);
        messageListView.setAdapter(adapter);
        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes datas directly because datas is the same list the adapter
                // shows.
                goToCheckImage(datas.get(position));
            }
        });

        messageListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (SecretClick.ENABLE_SECRET) {
                    Tt.show(activity, getString(R.string.app_name));
                }
                // Copies the event record id to the clipboard. Returning true consumes the long
                // press, so the item click does not also open the event.
                ComBase.setSysClipboardText(String.valueOf(datas.get(position).getEventRecordId()));
                return true;
            }
        });

        // On this first call hasNextPage is true and loading is false, so doQueryNext skips its
        // branch that calls ptrFrameLayout.refreshComplete. ptrFrameLayout is only looked up
        // below.
        doQueryNext();

        ptrFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.all_message_ptr_frame);
        ptrFrameLayout.setLastUpdateTimeRelateObject(this);
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull while an earlier request is still pending reloads page 1 once that
                // reply arrives.
                reloadFirstPage();
            }
        });

    }

    private void registerBroadcast() {
        // Any earlier receiver is unregistered before a new one is made, so a second onCreateView
        // does not leave two receivers registered.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        receiver = new RefreshBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(RefreshBroadcastReceiver.REFRESH_PAGE);
        // The receiver is registered on the host activity rather than the view, so it lasts until
        // onDestroy, not until the view goes away.
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // When the tab is shown again, it scrolls to the top and reloads page 1. loading is
            // not reset here, so the reload waits for a request in flight to finish.
            messageListView.setSelectionAfterHeaderView();
            reloadFirstPage();
        }
    }

    // request callback
    @Override
    public void onManageListener(int resultCond, int eventCode, Object obj) {
        // Cleared before any other step so that every reply, failed ones included, lets the next
        // request through.
        loading = false;
        activity.dismissProgressDialog();
        // A reload was asked for while this request was pending, so this reply is dropped. page is
        // already 1, and doQueryNext asks for it. The pull indicator keeps spinning until that
        // reply arrives.
        if (reloadPending) {
            reloadPending = false;
            doQueryNext();
            return;
        }
        ptrFrameLayout.refreshComplete();
        // A -4 result with no network only shows a toast; the list, page and hasNextPage stay as
        // they were.
        if (resultCond == -4 && !ComBase.HAS_NET) {
            Tt.show(activity, getString(ComBase.NET_FAIL_REMIND_RES));
            return;
        }
        switch (eventCode) {
            // Event code 12 carries a page of events; any other code is ignored.
            case 12:
                // A reply for page 1 replaces the whole list rather than adding to it.
                if (page == 1) {
                    datas.clear();
                }
                ArrayList<T1Event> tempList = (ArrayList<T1Event>) obj;
                if (tempList.size() != 0) {
                    for (T1Event item : tempList) {
                        // contains relies on T1Event.equals, so an event that is already listed,
                        // for example from overlapping pages, is skipped.
                        if (!datas.contains(item)) {
                            datas.add(item);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    page++;
                    // A full page of 10 means more may follow. For example, replies of 10 and then
                    // 4 events move page from 1 to 2 to 3, and hasNextPage goes from true to
                    // false.
                    hasNextPage = tempList.size() < 10 ? false : true;
                } else {
                    // An empty reply leaves page unchanged, so a later reload still starts from 1.
                    hasNextPage = false;
                }
                break;
            default:
                break;
        }
    }

    /** Asks for page 1; while a request is in flight, once its reply has arrived. */
    private void reloadFirstPage() {
        // With a request outstanding, the doQueryNext call below returns early because loading is
        // set. The flag makes onManageListener ask for page 1 when the pending reply arrives.
        if (loading) {
            reloadPending = true;
        }
        page = 1;
        hasNextPage = true;
        doQueryNext();
    }

    @Override
    public void doQueryNext() {
        // The "no next page" toast shows only when the adapter reports the load is complete and
        // page is past 2, meaning at least two non-empty pages came back.
        if (!hasNextPage || loading) {
            if (adapter.isLoadComplete() && page > 2) {
                Tt.show(getActivity(), getString(R.string.t1_fitting_no_next_page));
            }
            // No request is sent, so the pull indicator is stopped here instead of in the
            // callback.
            ptrFrameLayout.refreshComplete();
            return;
        }
        activity.showProgressDialog(getString(R.string.t1_info_obtaining), true);
        loading = true;
        // T1Manage comes from getInstance and holds one callback. It is pointed at this fragment
        // right before each request so that the reply reaches onManageListener.
        t1Manage.setmCallBack(this);
        t1Manage.getAllT1AlarmEvent(page);
    }


    private void showQuerySelect() {
        // The builder is kept in a field so that hidePickView can close its picker later.
        this.builder = new QueryDialog.Builder(getActivity());
        this.builder.setPositiveButton(new QueryDialog.OnClickListener() {

            @Override
            public void onConfirm(Date startTime, Date endTime, int type, int deviceType) {
                doQueryByCondition(startTime, endTime, type, deviceType);
            }

            @Override
            public void showWaring(int stringRes) {
                activity.showWarningMessage(getString(stringRes));
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        this.builder.create().show();
    }

    private void doQueryByCondition(Date startTime, Date endTime, int type, int deviceType) {
        Intent intent = new Intent(activity, MessageActivity.class);

        // An unset date is sent as 0. A set date becomes whole seconds, truncated: for example,
        // 90,500 ms gives 90.
        int start = 0;
        if (startTime != null) {
            start = (int) (startTime.getTime() / 1000);
        }

        int end = 0;
        if (endTime != null) {
            end = (int) (endTime.getTime() / 1000);
        }

        // The range and the two filter values are handed to MessageActivity under these keys.
        intent.putExtra("start", start);
        intent.putExtra("end", end);
        intent.putExtra("type", type);
        intent.putExtra("deviceType", deviceType);

        startActivity(intent);
    }

    /**
     * Returns true if a query dialog builder was open and its picker is now hidden, and drops the
     * builder. Otherwise it clears loading and returns false.
     */
    public boolean hidePickView() {
        boolean finish = false;
        if (builder != null) {
            builder.hidePickView();
            builder = null;
            finish = true;
        } else {
            loading = false;
        }

        return finish;
    }

    private void checkAlarm() {
        boolean showSilenceBtn = false;
        // An alarm counts as active only when both static values are non-zero. ALARM_TIME is in
        // seconds, so it is multiplied by 1000 to get passTime in milliseconds.
        if (PushInfoManage.ALARM_DEVICE_ID != 0 && PushInfoManage.ALARM_TIME != 0) {
            try {
                long passTime = System.currentTimeMillis() - PushInfoManage.ALARM_TIME * 1000L;
                int sirenDuration = PushInfoManage.DEVICE_ALARM_TIME.get(PushInfoManage.ALARM_DEVICE_ID);
                // The siren duration is in seconds. For example, an alarm 5 s ago with a 30 s
                // siren gives passTime 5000 < 30000, so the button shows and the timer fires after
                // 25000 ms.
                if (passTime < sirenDuration * 1000) {
                    showSilenceBtn = true;
                }
                if (showSilenceBtn) {
                    mSilenceBtn.setVisibility(View.VISIBLE);
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    timer = new Timer();
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            // A Timer runs its task on its own thread, so the view change goes
                            // through activity.run. The static alarm values are then zeroed so
                            // that later checks see no alarm.
                            activity.run(new MyBaseActivity.MyRun() {

                                @Override
                                public void run() {
                                    mSilenceBtn.setVisibility(View.GONE);
                                }
                            });
                            PushInfoManage.ALARM_DEVICE_ID = 0;
                            PushInfoManage.ALARM_TIME = 0;
                        }
                    }, sirenDuration * 1000 - passTime);
                } else {
                    mSilenceBtn.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void doAlarmSilence() {
        // Asks the manager to silence the alarm, then hides the button straight away.
        t1Manage.silence();
        mSilenceBtn.setVisibility(View.GONE);
    }

    private void goToCheckImage(T1Event event){
        // Events with neither a video nor an image open nothing.
        if (!event.isHasVideo() && !event.isHasImage()){
            return;
        }
        Intent intent = new Intent(activity, EventDetailedActivity.class);
        intent.putExtra("event", event);
        activity.startActivity(intent);
        // event came from datas, so indexOf, which uses equals, finds it. The entry is marked
        // viewed and the list is redrawn.
        int index = datas.indexOf(event);
        datas.get(index).setHasView(true);
        adapter.notifyDataSetChanged();
    }

    private void goToCheckOnline(T1Event event) {
        // An event with no live camera serial opens nothing.
        if (TextUtils.isEmpty(event.getLivingIpcDeviceSerial())) {
            return;
        }
        List<SingleDevice> devices = PreDeviceHelper.getI().getDeviceList();
        if (devices == null || event.getCameras() == null) {
            return;
        }

        // Every device whose serial matches opens its own viewer; the loop does not stop at the
        // first match.
        for (SingleDevice device : devices) {
            // Types 1001 and 1002 are matched on the IPC serial, 1101 to 1104 on the P2P serial,
            // and type 4 on the barcode.
            if (device.getType() == 1001 || device.getType() == 1002) {
                if (String.valueOf(device.getIpcDeviceSerial()).equals(event.getLivingIpcDeviceSerial())) {
                    Intent intent = new Intent(getActivity(), PreviewActivity.class);
                    intent.putExtra("SingleDevice", device);
                    startActivity(intent);
                }
                continue;
            }

            // Foscam cameras
            if (device.getType() == 1101 || device.getType() == 1102 || device.getType() == 1103
                    || device.getType() == 1104) {
                if (String.valueOf(device.getP2pSerialNum()).equals(event.getLivingIpcDeviceSerial())) {
                    Intent intent = new Intent(getActivity(), FoscamRealPlayActivity.class);
                    Bundle bundle = new Bundle();
                    // The connection fields are copied into the device held by the
                    // FoscamDeviceManager singleton before FoscamRealPlayActivity starts. The
                    // bundle put on the intent stays empty.
                    FoscamDeviceManager.getInstance().getmFoscamDevice().setP2pSerialNum(device.getP2pSerialNum());
                    FoscamDeviceManager.getInstance().getmFoscamDevice().setInnerIp(device.getInnerIp());
                    FoscamDeviceManager.getInstance().getmFoscamDevice().setP2pUsername(device.getP2pUsername());
                    FoscamDeviceManager.getInstance().getmFoscamDevice().setP2pPassword(device.getP2pPassword());
                    FoscamDeviceManager.getInstance().getmFoscamDevice().setPort(device.getPort());
                    FoscamDeviceManager.getInstance().getmFoscamDevice().setMediaPort(device.getMediaPort());

                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                continue;
            }

            if (device.getType() == 4) {
                if (String.valueOf(device.getBarcode()).equals(event.getLivingIpcDeviceSerial())) {
                    LHT201 lht201 = new LHT201();
                    lht201.setAuthIpcPlayback(device.isAuthIpcPlayback());
                    lht201.setAuthIpcTalk(device.isAuthIpcTalk());
                    lht201.setTutkSn(device.getTutkSn());
                    // The device is handed to LHT201VideoActivity through this static field, not
                    // through the intent.
                    LHT201Manage.lht201 = lht201;
                    Intent intent = new Intent(getActivity(), LHT201VideoActivity.class);
                    startActivity(intent);
                }
                continue;
            }
        }
    }


    public class RefreshBroadcastReceiver extends BroadcastReceiver {

        /**
         * The action string a broadcast must carry to reach onReceive.
         */
        public static final String REFRESH_PAGE = "MsgFragment.RefreshBroadcastReceiver.refresh";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each broadcast with this action reloads page 1, going through the same
            // pending-request handling as a pull.
            if (RefreshBroadcastReceiver.REFRESH_PAGE.equals(action)) {
                reloadFirstPage();
            }
        }
    }
}
