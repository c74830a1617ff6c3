/*
 * Shows one F1 device's arm or disarm state and its paged event history, and sends arm and disarm
 * commands. onCreate reads the device id and creates an F1Manage wired to f1CallBack, which asks
 * for device info. The first device-info reply stores f1 and loads event page 1, and later pages
 * are appended until a page holds fewer than 10 events. Arm and disarm run through a
 * BlockRefreshUnit: execCheck asks for device info again, and f1CallBack adopts the reply only
 * once the unit's listener reports the target state. A broadcast receiver reloads this device's
 * info or closes the page, and the static DENY_PUSH flag is true while a command is pending.
 */
package com.norrolor.sub_activity.f1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.adapter.T1FittingHistoryItemAdapter;
import com.norrolor.control.BlockRefreshUnit;
import com.norrolor.control.F1Manage;
import com.norrolor.control.T1Manage;
import com.norrolor.data.SingleDevice;
import com.norrolor.helper.PreDeviceHelper;
import com.norrolor.http.HttpUtil;
import com.norrolor.myClass.CommonBaseAdapter;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.myClass.SimpleChange;
import com.norrolor.sub_activity.DiagnosisActivity;
import com.norrolor.widget.UpdateVersions;
import com.ralsanix.ComBase;
import com.ralsanix.DeviceUpdateInfo;
import com.ralsanix.F1;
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

public class F1Activity extends MyBaseActivity {
    private List<T1Event> controlDatas;
    /**
     * Result code that makes onActivityResult finish this screen, whatever the request code.
     */
    public static int DELETE = 2;
    /**
     * Set true when an arm or disarm command is sent; cleared in refreshUI, in fail and in
     * onDestroy.
     */
    public static boolean DENY_PUSH = false;

    private PtrClassicFrameLayout mF1EventListFrame;
    private ListView mF1EventListView;

    private F1Manage manage;

    /**
     * page is the next event page to request and starts at 1; hasNextPage turns false after a
     * short or empty page; loading stops a second request while one is in flight.
     */
    private int page = 1;
    private boolean hasNextPage = true;
    private Boolean loading = false;

    private BlockRefreshUnit unit;

    private RefreshBroadcastReceiver receiver;

    private T1FittingHistoryItemAdapter fittingItemAdapter;

    private SimpleChange simpleChange;

    /**
     * Stays null until the first device-info reply, so click, resume, receiver and settings
     * handlers all check it first.
     */
    private F1 f1;
    private int mID;
    /**
     * True until the first refreshInfo, which uses it to run the update check once; onResume skips
     * redrawing while it is still true.
     */
    private boolean init = true;

    private T1Manage t1Manage;

    private Timer timer;
    private boolean goAutoUpdate = false;

    /**
     * The layout and flag are handed to MyBaseActivity through its fields before onCreate runs.
     */
    public F1Activity() {
        this.layoutResID = R.layout.activity_f1;
        this.onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initActivity();

        // f1CallBack dismisses this dialog only for replies other than GetDeviceInfo, so on first
        // load it stays up until the event page reply arrives.
        showProgressDialog(getString(R.string.t1_info_obtaining), true);

        Intent intent = getIntent();
        mID = intent.getIntExtra("id", 0);
        // An id of 0 means none was passed. finish() does not return, so the rest of onCreate
        // still runs, with manage left null.
        if (mID != 0) {
            initDatas();
        } else {
            finish();
        }

        // The title starts as the name from the stored device list, or empty if the id is not
        // there; refreshInfo later replaces it with f1.getName().
        String name = "";
        List<SingleDevice> deviceList = PreDeviceHelper.getI().getDeviceList();
        for (SingleDevice singleDevice : deviceList)
            if (mID == singleDevice.getDeviceId()) {
                name = singleDevice.getName();
                break;
            }

        TextView title = (TextView) findViewById(R.id.title_string);
        title.setText(name);

        // Registered here and unregistered in onDestroy.
        receiver = new RefreshBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(RefreshBroadcastReceiver.REFRESH_F1_PAGE);
        filter.addAction(RefreshBroadcastReceiver.CLOSE);
        registerReceiver(receiver, filter);

        // refreshUI redraws from f1, and fail shows the network message through run(); both clear
        // DENY_PUSH. execCheck asks for device info, and f1CallBack checks that reply against the
        // unit's listener.
        unit = new BlockRefreshUnit(this) {

            @Override
            protected void refreshUI() {
                refreshInfo();
                DENY_PUSH = false;
            }

            @Override
            protected void fail() {
                F1Activity.this.run(new MyBaseActivity.MyRun() {
                    @Override
                    public void run() {
                        Tt.show(F1Activity.this, F1Activity.this.getString(ComBase.NET_FAIL_REMIND_RES));
                    }
                });
                DENY_PUSH = false;
            }

            @Override
            protected void execCheck() {
                manage.getDeviceInfo(String.valueOf(mID));
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!init && f1 != null)
            refreshInfo();
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before super.onDestroy, and the manager's listener is
        // detached afterwards.
        unregisterReceiver(receiver);
        super.onDestroy();
        DENY_PUSH = false;
        if (manage != null)
            manage.clearListener();
    }

    @Override
    public void initView() {
        List<TextView> textViewSet = new ArrayList<>();
        textViewSet.add((TextView) findViewById(R.id.f1_mode_arm));
        textViewSet.add((TextView) findViewById(R.id.f1_mode_disalarm));
        // Colours and pictures go by position: 0 is arm, 1 is disarm.
        int defaultColor = R.color.encode_view;
        int changeColor = R.color.main_color;
        List<Integer> changePic = new ArrayList<>();
        changePic.add(R.mipmap.t1_btn_left_check);
        changePic.add(R.mipmap.t1_btn_right_check);
        RelativeLayout deviceImg = (RelativeLayout) findViewById(R.id.device_img);
        // changeOther clears the background of every other tab, gives the chosen tab its checked
        // picture and swaps the device image. For example, position 1 clears the arm tab, gives
        // disarm t1_btn_right_check and shows f1_bg_off.
        simpleChange = new SimpleChange(this, textViewSet, defaultColor, changeColor, null, null, changePic) {
            @Override
            public void changeOther(int position) {
                if (this.textViewSet.size() != 0) {
                    for (int i = 0; i < this.textViewSet.size(); i++) {
                        if (i != position)
                            this.textViewSet.get(i).setBackgroundDrawable(null);
                    }
                    this.textViewSet.get(position).setBackgroundResource(this.changePic.get(position));
                    if (position == 0) {
                        deviceImg.setBackgroundResource(R.mipmap.f1_bg_on);
                    } else {
                        deviceImg.setBackgroundResource(R.mipmap.f1_bg_off);
                    }
                }
            }
        };
        // These low-power animations start once here; refreshInfo only shows or hides their
        // containers.
        AnimationDrawable receiver = (AnimationDrawable) ((ImageView) findViewById(R.id.low_power_receiver_anim)).getDrawable();
        AnimationDrawable projector = (AnimationDrawable)((ImageView) findViewById(R.id.low_power_projector_anim)).getDrawable();
        receiver.start();
        projector.start();
    }

    @Override
    public void initButton() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commands need a loaded, online device. A virtual device also needs
                // defend-control rights and the current time inside its share window.
                if (null != f1 && f1.isOnline()) {
                    if (!f1.isVirtual() || (f1.isAuthDefendControl() && canControlShare())) {
                        if (v.getId() == R.id.f1_mode_arm) {
                            doAlarm();
                        } else if (v.getId() == R.id.f1_mode_disalarm) {
                            doDisalarm();
                        }
                    } else {
                        showWarningMessage(getString(R.string.t1_fail_competence));
                    }
                } else {
                    Tt.show(F1Activity.this, getString(R.string.t1_operation_failed_offline));
                }
            }
        };
        findViewById(R.id.f1_mode_arm).setOnClickListener(clickListener);
        findViewById(R.id.f1_mode_disalarm).setOnClickListener(clickListener);
    }

    // Checks whether a shared device may be controlled on the current weekday and time of day.
    private boolean canControlShare() {
        boolean allowed = true;
        Date nowDate = new Date();
        // Date.getDay gives 0 for Sunday, so it is mapped to 7, giving Monday 1 through Sunday 7.
        int week = nowDate.getDay();
        if (week == 0)
            week = 7;
        // Bit week-1 of the repeat mask must be set: Monday is bit 0 and Sunday bit 6. For
        // example, mask 31 allows Monday to Friday, and on Saturday (week 6) bit 5 is 0, so
        // control is denied.
        if ((f1.getShareStartRepeat() >> (week - 1) & 1) == 0) {
            allowed = false;
        } else if (!(f1.getShareStart() == 0 && f1.getShareEnd() == 86400)) {
            Date dateStart = T1Manage.getLocalTime(f1.getShareStart());
            Date dateEnd = T1Manage.getLocalTime(f1.getShareEnd());
            int nowMinute = nowDate.getHours() * 60 + nowDate.getMinutes();
            int startMinute = dateStart.getHours() * 60 + dateStart.getMinutes();
            int endMinute = dateEnd.getHours() * 60 + dateEnd.getMinutes();
            // If the window's end is after its start, now must fall strictly between them. If the
            // end is before the start, the window crosses midnight: with 22:00 to 06:00 (1320 and
            // 360 minutes), 23:30 (1410) and 05:00 (300) pass but 12:00 fails. An exact boundary
            // minute fails, and so does equal start and end.
            if (!((endMinute > startMinute && nowMinute > startMinute && nowMinute < endMinute) ||
                    (endMinute < startMinute && (nowMinute < endMinute || (nowMinute > startMinute && nowMinute < 1440)))))
                allowed = false;
        }
        return allowed;
    }

    @Override
    public void initListView() {
        mF1EventListView = (ListView) findViewById(R.id.f1_event_list);
        controlDatas = new ArrayList<>();
        // Reaching the last list item makes the adapter call back into doQueryNext to load the
        // next page.
        fittingItemAdapter = new T1FittingHistoryItemAdapter(this, controlDatas, new CommonBaseAdapter.OnLastListener() {
            @Override
            public void doQueryNext() {
                F1Activity.this.doQueryNext();
            }
        }, T1FittingHistoryItemAdapter.Type.F1);
        mF1EventListView.setAdapter(fittingItemAdapter);

        mF1EventListFrame = (PtrClassicFrameLayout) findViewById(R.id.f1_event_list_ptr_layout);
        mF1EventListFrame.setLastUpdateTimeRelateObject(this);
        // Pull-to-refresh resets paging and reloads from page 1 once device info is known;
        // otherwise it retries the device-info request.
        mF1EventListFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                showProgressDialog(getString(R.string.t1_info_obtaining), true);
                if (null != manage.f1) {
                    page = 1;
                    hasNextPage = true;
                    controlDatas.clear();
                    doQueryNext();
                } else {
                    manage.getDeviceInfo(String.valueOf(mID));
                }
            }
        });
    }

    /**
     * Requests a page only when more exist and none is loading. Otherwise it ends the
     * pull-refresh, and shows "no next page" only when the adapter reports it is complete and page
     * is past 2, meaning at least two pages have loaded.
     */
    private void doQueryNext() {
        synchronized (loading) {
            if (hasNextPage && loading == false) {
                showProgressDialog(getString(R.string.t1_info_obtaining), true);
                loading = true;
                manage.getEventHistory(f1, page);
            } else {
                if (fittingItemAdapter.isLoadComplete() && page > 2)
                    Tt.show(this, getString(R.string.t1_fitting_no_next_page));
                mF1EventListFrame.refreshComplete();
            }
        }
    }

    private void initDatas() {
        // f1CallBack is a field initializer, so it is already set when onCreate calls this.
        manage = new F1Manage(f1CallBack);
        manage.getDeviceInfo(String.valueOf(mID));

        t1Manage = T1Manage.getInstance(this);
        // The shared T1Manage instance gets this callback again in refreshInfo, right before the
        // update check.
        t1Manage.setmCallBack(t1CallBack);
    }

    HttpUtil.OnManageCallBack f1CallBack = new HttpUtil.OnManageCallBack() {
        @Override
        public void onManageListener(int resultCond, int eventCode, Object obj) {
            F1Manage.Action action = F1Manage.Action.getInstance(eventCode);
            if (action != F1Manage.Action.GetDeviceInfo)
                dismissProgressDialog();
            mF1EventListFrame.refreshComplete();
            if (resultCond == -4) {
                Tt.show(F1Activity.this, getString(ComBase.NET_FAIL_REMIND_RES));
                unit.cutDown();
                loading = false;
            } else if (eventCode == -4 || eventCode == -1) {
                Tt.show(F1Activity.this, obj.toString());
                unit.cutDown();
                loading = false;
            } else
                switch (action) {
                    case GetDeviceInfo:
                        // A GetDeviceInfo reply with resultCond 0 is ignored.
                        if (resultCond == 0) {
                            return;
                        }
                        if (obj instanceof F1) {
                            // The first reply is always adopted. Later, with a command pending, a
                            // reply is adopted only when juggToRefreshUI says the target state was
                            // reached, toasting for state 1 (armed) or 3 (disarmed). Without a
                            // pending command it is adopted directly. Each adoption resets paging,
                            // reloads events and finishes the unit.
                            if (f1 == null) {
                                f1 = manage.f1;
                                page = 1;
                                hasNextPage = true;
                                controlDatas.clear();
                                doQueryNext();
                                unit.finish();
                            } else {
                                if (unit.executeListener != null) {
                                    if (unit.executeListener.juggToRefreshUI(manage.f1)) {
                                        switch (manage.f1.getDefendState()) {
                                            case 1:
                                                Tt.show(F1Activity.this, getString(R.string.f1_set_alarm));
                                                break;
                                            case 3:
                                                Tt.show(F1Activity.this, getString(R.string.t1_disalarm_success));
                                                break;
                                        }
                                        f1 = manage.f1;
                                        page = 1;
                                        hasNextPage = true;
                                        controlDatas.clear();
                                        doQueryNext();
                                        unit.finish();
                                    }
                                } else {
                                    f1 = manage.f1;
                                    page = 1;
                                    hasNextPage = true;
                                    controlDatas.clear();
                                    doQueryNext();
                                    unit.finish();
                                }
                            }
                        }
                        break;
                    case GetEvent:
                        // New events are appended, skipping any already in the list by equals.
                        // Pages hold 10 events: a full page of 10 moves on to the next page
                        // number, while 7 sets hasNextPage false.
                        List<T1Event> tempList = (List<T1Event>) obj;
                        if (tempList.size() != 0) {
                            for (T1Event t : tempList) {
                                if (!controlDatas.contains(t))
                                    controlDatas.add(t);
                            }
                            fittingItemAdapter.notifyDataSetChanged();
                            page++;
                            hasNextPage = tempList.size() < 10 ? false : true;
                        } else {
                            hasNextPage = false;
                        }
                        loading = false;
                        break;
                }
        }
    };

    HttpUtil.OnManageCallBack t1CallBack = new HttpUtil.OnManageCallBack() {
        @Override
        public void onManageListener(int resultCond, int eventCode, Object obj) {
            switch (eventCode) {
                // Event 18 with a true result means update info is ready. It is looked up by the
                // four barcode characters at index 3 to 6, and the update marker shows only if
                // that product version is newer than the device's.
                case 18:
                    if ((boolean) obj) {
                        DeviceUpdateInfo f1UpdateInfo = f1 == null ? null : T1Manage.allDeviceUpdateInfoHashMap.get(f1.getBarcode().substring(3, 7));
                        if (f1 != null && UpdateVersions.hasNewVersions(f1.getProductVersion(), f1UpdateInfo.getProductVersion())) {
                            findViewById(R.id.update).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.update).setVisibility(View.GONE);
                        }
                    }
                    break;
            }
        }
    };

    private void refreshInfo() {
        TextView title = (TextView) findViewById(R.id.title_string);
        title.setText(f1.getName());
        title.setSelected(true);
        // State 1 selects the arm tab and state 3 the disarm tab; any other value leaves the
        // selection as it was.
        switch (f1.getDefendState()) {
            case 1:
                simpleChange.executeChange(0);
                break;
            case 3:
                simpleChange.executeChange(1);
                break;
        }
        if (f1.isOnline()) {
            findViewById(R.id.f1_status).setVisibility(View.GONE);
        } else {
            findViewById(R.id.f1_status).setVisibility(View.VISIBLE);
        }
        // Virtual devices lose the settings entry and the event item clicks.
        if (f1.isVirtual()) {
            findViewById(R.id.f1_set).setVisibility(View.GONE);
            mF1EventListView.setOnItemClickListener(null);
        }
        // A receptor or projector state of 1 hides its low-power warning; any other value shows
        // it.
        findViewById(R.id.low_power_receiver).setVisibility(f1.getReceptorState() == 1 ? View.GONE : View.VISIBLE);
        findViewById(R.id.low_power_projector).setVisibility(f1.getProjectorState() == 1 ? View.GONE : View.VISIBLE);
        // An offline device also gets a dialog whose confirm button opens diagnosis for type F1.
        if (!f1.isOnline()) {
            showConfirmMessage(R.string.device_offline, R.string.diagnosis, R.string.cancel, new DialogInterface.OnClickListener[]{new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(F1Activity.this, DiagnosisActivity.class);
                    intent.putExtra("type", "F1");
                    startActivityForResult(intent, 0);
                }
            }});
        }

        // Runs only on the first refresh, and the update check is skipped for virtual devices.
        if (init) {
            init = false;
            if (!f1.isVirtual()) {
                t1Manage.setmCallBack(t1CallBack);
                t1Manage.checkUpdateInfo(f1.getBarcode().substring(3, 7));
            }
        }
    }

    private void doAlarm() {
        // Skipped when the device is already armed (state 1). The unit runs the command, and jugg
        // decides from later device info whether arming took effect.
        if (null == f1 || f1.getDefendState() != 1)
            unit.exec(new Runnable() {
                @Override
                public void run() {
                    F1Activity.DENY_PUSH = true;
                    manage.doArmOperating(mID, F1Manage.Action.OperatingAlarm);
                }
            }, unit.new OnExecuteListener<F1>() {
                @Override
                public boolean jugg(F1 f1) {
                    return 1 == f1.getDefendState();
                }
            });
    }

    private void doDisalarm() {
        // Same flow as doAlarm, with state 3 as the disarmed target.
        if (null == f1 || f1.getDefendState() != 3)
            unit.exec(new Runnable() {
                @Override
                public void run() {
                    F1Activity.DENY_PUSH = true;
                    manage.doArmOperating(mID, F1Manage.Action.OperatingDisarm);
                }
            }, unit.new OnExecuteListener<F1>() {
                @Override
                public boolean jugg(F1 f1) {
                    return 3 == f1.getDefendState();
                }
            });
    }

    public void goDeviceSet(View v) {
        // Settings need loaded device info; the screen opens with request code 1, and a DELETE
        // result closes this one.
        if (f1 == null) {
            showWarningMessage(getString(R.string.t1_set_jump_fail));
        } else {
            Intent intent = new Intent(this, F1SetActivity.class);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == DELETE)
            finish();
    }

    private void sendUpdate() {
        // Cancels any earlier timer, so only one refresh broadcast is pending; it fires once after
        // 5000 ms while goAutoUpdate is true.
        goAutoUpdate = true;
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (goAutoUpdate) {
                    sendBroadcast(new Intent(RefreshBroadcastReceiver.REFRESH_F1_PAGE));
                }
            }
        }, 5000);
    }

    public class RefreshBroadcastReceiver extends BroadcastReceiver {
        public static final String REFRESH_F1_PAGE = "com.hnapp.sub_activity.f1.RefreshBroadcastReceiver.refresh";
        public static final String CLOSE = "com.hnapp.sub_activity.f1.RefreshBroadcastReceiver.close";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A refresh reloads info only when its deviceId matches the loaded device, so it is
            // ignored before the first load.
            if (REFRESH_F1_PAGE.equals(action)) {
                int deviceId = intent.getIntExtra("deviceId", -1);
                if (f1 != null && deviceId == f1.getDeviceId())
                    manage.getDeviceInfo(String.valueOf(mID));
            } else if (CLOSE.equals(action)) {
                // Close ends the page when no device is loaded, the device id is 0, or the ids
                // match.
                if (f1 == null || f1.getDeviceId() == 0 || f1.getDeviceId() == intent.getIntExtra("deviceId", 0))
                    finish();
            }
        }
    }
}
