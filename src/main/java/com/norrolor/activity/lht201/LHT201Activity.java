/*
 * Shows one LHT201 hub chosen by the intent's "id": its arm mode buttons, the list of attached
 * fittings, a flipping panel of temperature and humidity readings, and shortcuts to settings,
 * video, silence and adding fittings. Device info is requested through deviceManage from onResume,
 * pull-to-refresh, refresh broadcasts and timers. Replies arrive in onManageListener: event 3
 * redraws the device through refreshT1Info, and event 4 refills the fitting list through
 * refreshT1FittingInfo and checkAddingFitting. Arm commands go through the BlockRefreshUnit unit,
 * which waits for a device reply whose defend state matches, while the static DENY_PUSH flag mutes
 * refresh broadcasts. Adding a fitting passes through a kind picker, then the scanner or
 * auto-match screen, then addDev. Deleting a fitting makes deleteUnit wait for a reply from
 * t1FittingManage. Each manager holds one callback, so the code sets it again right before its
 * requests so the reply reaches the right listener.
 */
package com.norrolor.activity.lht201;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.zxing.client.android.CaptureActivity;
import com.norrolor.R;
import com.norrolor.activity.FittingSetActivity;
import com.norrolor.adapter.T1FittingItemAdapter;
import com.norrolor.control.BlockRefreshUnit;
import com.norrolor.control.ClumpRunUnit;
import com.norrolor.control.LHT201Manage;
import com.norrolor.control.PushInfoManage;
import com.norrolor.control.T1FittingManage;
import com.norrolor.control.T1Manage;
import com.norrolor.data.SingleDevice;
import com.norrolor.dialog.RemindDialog;
import com.norrolor.helper.PreDeviceHelper;
import com.norrolor.http.HttpUtil;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.myClass.SimpleChange;
import com.norrolor.sub_activity.AddDeviceActivity;
import com.norrolor.sub_activity.AddDeviceCommonActivity;
import com.norrolor.sub_activity.DiagnosisActivity;
import com.norrolor.sub_activity.t1.FittingAutoMatchActivity;
import com.norrolor.widget.MySampleDate;
import com.norrolor.widget.UpdateVersions;
import com.ralsanix.ComBase;
import com.ralsanix.Device;
import com.ralsanix.LHT201;
import com.ralsanix.OnClickNoDoubleListener;
import com.ralsanix.T1Fitting;
import com.ralsanix.Tt;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnManageCallBack so that the activity itself receives the replies from deviceManage;
 * fitting replies for deletion go to t1FittingManageCallBack.
 */
public class LHT201Activity extends MyBaseActivity implements HttpUtil.OnManageCallBack {
    /**
     * Shared manager for device info, fitting list, arm, silence, add, delete and update-check
     * requests. It is created in initDatas only when the intent carries a nonzero id.
     */
    private LHT201Manage deviceManage;
    /**
     * Used here only to fetch a fitting's info after a delete, and its replies are routed to
     * t1FittingManageCallBack.
     */
    private T1FittingManage t1FittingManage;
    /**
     * Latest device object from an event 3 reply. It is null until the first reply, which is why
     * the click handler and goT1Set test it before use.
     */
    private LHT201 device;
    /**
     * Static, so it outlives this screen. It is true while an arm command waits for the device to
     * report the new state, and refresh broadcasts are ignored while it is set. It is cleared when
     * the requested state is seen, on network failure or timeout, and in onCreate and onDestroy.
     */
    public static boolean DENY_PUSH = false;
    /**
     * Device id from the intent; 0 means none was given and the screen finishes.
     */
    private int mDeviceID;
    private SwipeMenuListView mT1FittingListView;
    /**
     * Backing list handed to the adapter. It is refilled in place with clear and addAll, so the
     * adapter keeps the same reference and only needs notifyDataSetChanged.
     */
    private ArrayList<T1Fitting> fittingDatas;
    private T1FittingItemAdapter fittingItemAdapter;
    /**
     * Raw fitting list from the last event 4 reply. It also feeds the heat and air panel and the
     * joining checks.
     */
    private ArrayList<T1Fitting> fittingTempDatas;
    private PtrClassicFrameLayout mT1FittingListFrame;
    /**
     * Highlights one mode button. Positions follow textViewSet: 0 away, 1 stay, 2 disalarm.
     */
    private SimpleChange simpleChange;
    private List<TextView> textViewSet;
    /**
     * silenceClick blocks repeated silence taps for 3.5 s. goRefresh decides whether device info
     * may restyle the mode buttons. init makes the update check run only once. showAddFittingGuide
     * is the stored preference for the empty-list guide.
     */
    private boolean silenceClick = false,
            goRefresh = true, init = true, showAddFittingGuide = true;
    private ViewFlipper mFlipper;
    /**
     * Flipper pages, inflated once in initIndexView and reused. initIndexView compares them by
     * identity to tell which pages are present.
     */
    private View heat, air;
    private TextView mHeatText, mHumitityText, mPMText, mVOCText, mPMUnitText, mVOCUnitText;
    /**
     * Kept so that a second joining reminder is not stacked while one is still showing.
     */
    private RemindDialog remindDialog;
    /**
     * Defend state an arm command is waiting for: 1 away, 2 stay, 3 disalarm. It is set to -1 once
     * that state has been forced onto a reply after a cut-down wait.
     */
    private int armOperating = 0;
    /**
     * unit waits for an arm command to take effect; deleteUnit waits for a fitting deletion to be
     * confirmed.
     */
    private BlockRefreshUnit unit, deleteUnit;
    /**
     * Refresh broadcasts are passed through this unit, built with 750, rather than requesting
     * device info directly.
     */
    private ClumpRunUnit refreshClumpRunUnit;

    /**
     * Result code 2 which, like 6, makes onActivityResult close this screen.
     */
    public static int DELETE = 0b0010;

    /**
     * Listener for t1FittingManage. It dismisses the progress dialog on any event and acts only on
     * event 3 with a Boolean payload.
     */
    private HttpUtil.OnManageCallBack t1FittingManageCallBack = new HttpUtil.OnManageCallBack() {
        @Override
        public void onManageListener(int resultCond, int eventCode, Object obj) {
            dismissProgressDialog();
            switch (eventCode) {
                // fitting info after a delete
                case 3:
                    if (obj instanceof Boolean) {
                        // A null listener means deleteUnit has no pending check, so a reply that
                        // arrives without a delete in progress is ignored.
                        if (deleteUnit.executeListener == null) {
                            break;
                        }
                        deleteUnit.finish();
                    }
                    break;
            }
        }
    };
    /**
     * Part id of the fitting being deleted. It is set when the delete is confirmed, read by
     * deleteUnit's fetch, and set to null after the list is reloaded.
     */
    private String deletePartId = "";

    /**
     * Sets the layout and flag fields inherited from MyBaseActivity before its onCreate runs.
     */
    public LHT201Activity() {
        layoutResID = R.layout.activity_lht201;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Unit for arm commands. refreshUI runs once the requested state is seen and redraws with
        // goRefresh on. fail clears DENY_PUSH so broadcasts work again and shows the network
        // message. execCheck asks for device info again so that a new reply can be tested.
        unit = new BlockRefreshUnit(LHT201Activity.this) {
            @Override
            protected void refreshUI() {
                goRefresh = true;
                refreshT1Info();
            }

            @Override
            protected void fail() {
                goRefresh = false;
                DENY_PUSH = false;
                LHT201Activity.this.run(() -> Tt.show(LHT201Activity.this, getString(ComBase.NET_FAIL_REMIND_RES)));
            }

            @Override
            protected void execCheck() {
                deviceManage.setmCallBack(LHT201Activity.this);
                deviceManage.getT1Info("" + mDeviceID);
            }
        };
        // Unit for deletions. execCheck polls the deleted part's info; once it is confirmed,
        // refreshUI reloads the device and drops deletePartId.
        deleteUnit = new BlockRefreshUnit(LHT201Activity.this) {
            @Override
            protected void refreshUI() {
                deviceManage.setmCallBack(LHT201Activity.this);
                deviceManage.getT1Info("" + mDeviceID);
                deletePartId = null;
            }

            @Override
            protected void fail() {
                showWarningMessage(R.string.t1_fitting_delect_fail);
            }

            @Override
            protected void execCheck() {
                t1FittingManage.setmCallBack(t1FittingManageCallBack);
                t1FittingManage.getFittingInfo(deletePartId);
            }
        };
        refreshClumpRunUnit = new ClumpRunUnit(LHT201Activity.this, 750);
        super.initActivity();
        // The flag is static, so a true value left by an earlier instance is cleared here.
        DENY_PUSH = false;
        showProgressDialog(getString(R.string.t1_info_obtaining), true);
        mDeviceID = getIntent().getIntExtra("id", 0);
        // finish only schedules closing, so the title lookup below still runs when the id is 0.
        if (mDeviceID != 0) {
            initDatas();
        } else {
            finish();
        }
        // The title comes from the locally saved device list until the first device info replaces
        // it in refreshT1Info. If the id is not found, the title stays empty.
        String name = "";
        List<SingleDevice> deviceList = PreDeviceHelper.getI().getDeviceList();
        for (SingleDevice singleDevice : deviceList) {
            if (mDeviceID == singleDevice.getDeviceId()) {
                name = singleDevice.getName();
                break;
            }
        }
        TextView title = (TextView) findViewById(R.id.title_string);
        title.setText(name);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The device is fetched each time the screen returns, so changes made in the settings,
        // fitting or add screens show up.
        deviceManage.setmCallBack(this);
        deviceManage.getT1Info(String.valueOf(mDeviceID));
        // Registered here and unregistered in onPause, so refresh and close broadcasts are handled
        // only while the screen is in the foreground.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both managers are shared instances, so their callbacks are cleared here to stop replies
        // reaching this finished screen. Without an id they were never created.
        DENY_PUSH = false;
        if (t1FittingManage != null)
            t1FittingManage.setmCallBack(null);
        if (deviceManage != null)
            deviceManage.setmCallBack(null);
        // Clears the static last input held by CaptureActivity, so the next scan session does not
        // start with this screen's barcode.
        CaptureActivity.LAST_INPUT_STRING = null;
    }

    @Override
    public void initView() {
        // The order away, stay, disalarm fixes the positions used by executeChange in
        // refreshT1Info.
        textViewSet = new ArrayList<>();
        textViewSet.add((TextView) findViewById(R.id.t1_mode_away));
        textViewSet.add((TextView) findViewById(R.id.t1_mode_stay));
        textViewSet.add((TextView) findViewById(R.id.t1_mode_disalarm));
        int
                backColor = R.color.encode_view,
                textColor = R.color.main_color;
        // Images are picked by the same position: away gets the middle image, stay the left one
        // and disalarm the right one.
        List<Integer> changePic = new ArrayList<>();
        changePic.add(R.mipmap.t1_btn_mid_check);
        changePic.add(R.mipmap.t1_btn_left_check);
        changePic.add(R.mipmap.t1_btn_right_check);
        simpleChange = new SimpleChange(LHT201Activity.this, textViewSet, backColor, textColor, null, null, changePic) {
            @Override
            public void changeOther(int position) {
                // Clears the highlight on every other button first, then sets the checked image on
                // the chosen one.
                if (textViewSet.size() == 0) {
                    return;
                }
                for (int i = 0; i < textViewSet.size(); i++) {
                    if (i != position) {
                        textViewSet.get(i).setBackgroundDrawable(null);
                    }
                }
                textViewSet.get(position).setBackgroundResource(changePic.get(position));
            }
        };
    }

    @Override
    public void initButton() {
        OnClickNoDoubleListener clickListener = new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The guide's confirm button works even offline; it hides the overlay and stores
                // the choice so the guide does not return.
                if (v.getId() == R.id.confirm) {
                    findViewById(R.id.self_index).setVisibility(View.GONE);
                    findViewById(R.id.self_index).setClickable(false);
                    MySampleDate.setSingleMark(activity,"showAddFittingGuide", false);
                } else if (device != null && device.isOnline()) {
                    if (v.getId() == R.id.silence) {
                        // Throttles silence to one request per 3.5 s. The timer clears the flag on
                        // its own thread.
                        if (!silenceClick) {
                            silenceClick = true;
                            new Timer().schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    silenceClick = false;
                                }
                            }, 3500);
                            // Records which device is being silenced in the static ALARM_DEVICE_ID
                            // before the request is sent.
                            PushInfoManage.ALARM_DEVICE_ID = device.getDeviceId();
                            deviceManage.setmCallBack(LHT201Activity.this);
                            deviceManage.silence();
                        }
                    } else {
                        if (v.getId() == R.id.t1_add_device) {
                            // The 16-fitting limit is checked against the static
                            // LHT201Manage.t1Fittings, not against fittingDatas.
                            if (LHT201Manage.t1Fittings.size() >= 16) {
                                showWarningMessage(R.string.t1_add_fitting_full);
                                return;
                            }
                            goToDirectedScan();
                        }
                        // A virtual (shared) device may change modes only with defend-control
                        // permission and while shareEffective holds for the current time.
                        if (device.isVirtual() && !(device.isAuthDefendControl() && shareEffective())) {
                            showWarningMessage(getString(R.string.t1_fail_competence));
                            return;
                        }
                        switch (v.getId()) {
                            case R.id.t1_mode_stay:
                            case R.id.t1_mode_away:
                            case R.id.t1_mode_disalarm:
                                if (v.getId() == R.id.t1_mode_stay) {
                                    doStay();
                                } else if (v.getId() == R.id.t1_mode_away) {
                                    doAway();
                                } else if (v.getId() == R.id.t1_mode_disalarm) {
                                    doDisalarm();
                                }
                                break;
                        }
                    }
                } else if (device == null) {
                    Tt.show(LHT201Activity.this, getString(ComBase.NET_FAIL_REMIND_RES));
                } else {
                    Tt.show(LHT201Activity.this, getString(R.string.t1_operation_failed_offline));
                }
            }
        };
        findViewById(R.id.t1_add_device).setOnClickListener(clickListener);
        findViewById(R.id.t1_mode_stay).setOnClickListener(clickListener);
        findViewById(R.id.t1_mode_away).setOnClickListener(clickListener);
        findViewById(R.id.t1_mode_disalarm).setOnClickListener(clickListener);
        findViewById(R.id.silence).setOnClickListener(clickListener);
        findViewById(R.id.confirm).setOnClickListener(clickListener);
        // Read once here; refreshT1FittingInfo consults it when the fitting list is empty.
        showAddFittingGuide = MySampleDate.getSingleMark(activity,"showAddFittingGuide", true);
    }

    /**
     * Decides whether a shared device's time window covers now. The weekday bit in
     * getShareStartRepeat must be set, and then the current minute of the day must fall inside the
     * start to end range.
     */
    private boolean shareEffective() {
        boolean effective = false;
        Date nowDate = new Date();
        int matchRepeat, week = nowDate.getDay();
        // Date.getDay gives 0 for Sunday, so days are mapped to Monday 1 through Sunday 7. For
        // example, Wednesday is 3 and tests bit 2: a mask of 4 gives 4 >> 2 & 1 = 1.
        week = week == 0 ? 7 : week;
        matchRepeat = device.getShareStartRepeat() >> (week - 1) & 1;
        if (matchRepeat != 0) {
            // A start of 0 and an end of 86400 seconds covers the whole day, so no minute
            // comparison is needed.
            if (device.getShareStart() == 0 && device.getShareEnd() == 86400) {
                effective = true;
            } else {
                Date dateStart = T1Manage.getLocalTime(device.getShareStart());
                Date dateEnd = T1Manage.getLocalTime(device.getShareEnd());
                // Times are compared as minutes since midnight after the share times are converted
                // with T1Manage.getLocalTime.
                int now = nowDate.getHours() * 60 + nowDate.getMinutes();
                int start = dateStart.getHours() * 60 + dateStart.getMinutes();
                int end = dateEnd.getHours() * 60 + dateEnd.getMinutes();
                // The comparisons are strict, so the exact start and end minutes do not count, and
                // start equal to end never matches. When end is before start the window wraps past
                // midnight: with start 22:00 (1320) and end 06:00 (360), 23:30 (1410) and 05:00
                // (300) both count.
                if ((end > start && now > start && now < end) ||
                        (end < start && (now > start || now < end))) {
                    effective = true;
                }
            }
        }
        return effective;
    }

    @Override
    public void initListView() {
        mT1FittingListView = (SwipeMenuListView) findViewById(R.id.t1_device_list);
        // Taps are ignored for virtual devices. A fitting that is off the network with data state
        // 3 on an online hub opens the joining reminder; any other fitting opens its settings.
        mT1FittingListView.setOnItemClickListener((AdapterView<?> adapterView, View view, int position, long l) -> {
            if (!device.isVirtual()) {
                T1Fitting t1Fitting = fittingDatas.get(position);
                if (device.isOnline() &&t1Fitting.isOffNet() && t1Fitting.getDataState() == 3) {
                        showIntonetRemind(t1Fitting);
                } else {
                    goFittingSet(position);
                }
            }
        });
        // Long press and the swipe menu both lead to deleteFitting, which asks for confirmation
        // first.
        mT1FittingListView.setOnItemLongClickListener((AdapterView<?> adapterView, View view, int position, long l) -> {
            deleteFitting(position);
            return true;
        });
        SwipeMenuCreator creator = menu -> {
            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getApplicationContext());
            // set item background
            deleteItem.setBackground(new ColorDrawable(getResources().getColor(
                    R.color.red)));
            // set item width
            deleteItem.setWidth(ComBase.dip2px(LHT201Activity.this, 100));
            // set item title
            deleteItem.setTitle(R.string.Sys_delete);
            // set item title fontsize
            deleteItem.setTitleSize(20);
            // set item title font color
            deleteItem.setTitleColor(getResources().getColor(android.R.color.white));
            // add to menu
            menu.addMenuItem(deleteItem);
        };
        mT1FittingListView.setMenuCreator(creator);
        mT1FittingListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        mT1FittingListView.setOnMenuItemClickListener((int position, SwipeMenu menu, int index) -> {
            deleteFitting(position);
            // false : close the menu; true : not close the menu
            return false;
        });

        // Pull-to-refresh is turned off while a row is swiped, so a sideways drag is not read as a
        // pull, and it is turned back on when the swipe ends.
        mT1FittingListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                System.out.println("onSwipeStart");
                mT1FittingListFrame.setEnabled(false);
            }

            @Override
            public void onSwipeEnd(int position) {
                System.out.println("onSwipeEnd");
                mT1FittingListFrame.setEnabled(true);
            }
        });
        // The adapter is bound to fittingDatas, so that list object must stay the same for the
        // screen's lifetime.
        fittingDatas = new ArrayList<>();
        fittingItemAdapter = new T1FittingItemAdapter(this, fittingDatas, R.layout.item_t1_fitting);
        mT1FittingListView.setAdapter(fittingItemAdapter);

        mT1FittingListFrame = (PtrClassicFrameLayout) findViewById(R.id.t1_device_list_ptr_layout);
        mT1FittingListFrame.disableWhenHorizontalMove(true);
        mT1FittingListFrame.setLastUpdateTimeRelateObject(this);
        mT1FittingListFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                showProgressDialog(getString(R.string.t1_info_obtaining), true);
                if (device != null) {
                    deviceManage.setmCallBack(LHT201Activity.this);
                    deviceManage.getT1Info(String.valueOf(mDeviceID));
                }
            }
        });
    }

    private void initDatas() {
        // Clears the static device left by an earlier screen, so goToAutoMatch opens only once the
        // manager holds a device again.
        LHT201Manage.lht201 = null;
        deviceManage = LHT201Manage.getInstance(this);
        t1FittingManage = T1FittingManage.getInstance(this);
        // Registers the fitting listener early so that fitting replies reach this screen.
        t1FittingManage.setmCallBack(t1FittingManageCallBack);
    }

    private void refreshT1Info() {
        TextView title = (TextView) findViewById(R.id.title_string);
        // Replaces the title taken from the saved device list with the server's name. setSelected
        // lets a marquee title scroll.
        title.setText(device.getName());
        title.setSelected(true);
        // goRefresh is false for the first device info after a failed or cut-down command, and
        // then the mode buttons keep their current look.
        if (goRefresh) {
            // Maps defend state to button position: 1 away to 0, 2 stay to 1, 3 disalarm to 2.
            switch (device.getDefendState()) {
                case 1:
                    simpleChange.executeChange(0);
                    break;
                case 2:
                    simpleChange.executeChange(1);
                    break;
                case 3:
                    simpleChange.executeChange(2);
                    break;
            }
        }
        // Confirms the arm command only when a command is awaited and the reported state equals
        // its target. Clearing DENY_PUSH then lets broadcasts refresh again.
        if (DENY_PUSH && device.getDefendState() == armOperating) {
            DENY_PUSH = false;
            switch (device.getDefendState()) {
                case 1:
                    Tt.show(LHT201Activity.this, getString(R.string.t1_away_alarm_success));
                    break;
                case 2:
                    Tt.show(LHT201Activity.this, getString(R.string.t1_stay_alarm_success));
                    break;
                case 3:
                    Tt.show(LHT201Activity.this, getString(R.string.t1_disalarm_success));
                    break;
            }
            dismissCustomProgressDialog();
        }
        // A virtual device loses settings, adding and the fitting taps. The silence panel shows
        // only with alarm-push permission inside the share window.
        if (device.isVirtual()) {
            findViewById(R.id.t1_set).setVisibility(View.GONE);
            findViewById(R.id.t1_add_device).setVisibility(View.INVISIBLE);
            mT1FittingListView.setOnItemClickListener(null);
            mT1FittingListView.setOnItemLongClickListener(null);
            fittingItemAdapter.showArrow(false);
            if (device.isAuthAlarmPush() && shareEffective()) {
                findViewById(R.id.silence_layout).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.silence_layout).setVisibility(View.GONE);
            }
        }
        // An offline device offers the diagnosis screen. State 2 instead shows a key error with
        // only a Wi-Fi reset button, since -1 is passed for the second button.
        if (!device.isOnline()) {
            showConfirmMessage(
                    R.string.device_offline,
                    R.string.diagnosis,
                    R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(LHT201Activity.this, DiagnosisActivity.class);
                            intent.putExtra("type", "LHT201");
                            startActivityForResult(intent, 0);
                        }
                    });
        } else if (device.getState() == 2) {
            showConfirmMessage(
                    R.string.t1_offline_key_wrong,
                    R.string.t1_set_wifi_reset,
                    -1,
                    (dialogInterface, i) -> resetWiFi());
        }
        // The update check runs once per screen, for real devices only. It uses the four barcode
        // characters at indexes 3 to 6 as the product key and answers with event 18.
        if (init) {
            init = false;
            if (!device.isVirtual()) {
                deviceManage.setmCallBack(this);
                deviceManage.checkUpdateInfo(device.getBarcode().substring(3, 7));
            }
        }
    }

    private void refreshT1FittingInfo() {
        // The list is cleared first. When there is nothing to add, the empty-list guide is shown
        // if the device is real and the guide was not dismissed.
        fittingDatas.clear();
        if (fittingTempDatas == null || fittingTempDatas.size() == 0) {
            if (device != null && !device.isVirtual() && showAddFittingGuide) {
                findViewById(R.id.self_index).setVisibility(View.VISIBLE);
                findViewById(R.id.self_index).setClickable(true);
            }
        } else {
            findViewById(R.id.self_index).setVisibility(View.GONE);
            findViewById(R.id.self_index).setClickable(false);
            fittingDatas.addAll(fittingTempDatas);
        }
        int index = 0;
        // Hidden first, and shown again below when heat or air readings are present.
        if (mFlipper != null) {
            mFlipper.setVisibility(View.GONE);
        }
        // bit 1: temperature/humidity fitting present, bit 2: type 1 fitting present
        for (T1Fitting fitting : fittingTempDatas) {
            // Type 163 sets bit 1 and type 1 sets bit 2, so a list with both gives index 3 and
            // both flipper pages are shown.
            if (fitting.getType() == 163) {
                index |= 1;
            } else if (fitting.getType() == 1) {
                index |= 2;
            }
        }
        if (index != 0) {
            initIndexView(index);
            // Pages are set up before readings are written, because initIndexView creates the text
            // views on its first call.
            changeHeatAndAirValue();
            mFlipper.setVisibility(View.VISIBLE);
        }
        fittingItemAdapter.notifyDataSetChanged();
    }

    private String fittingBarcode;

    /**
     * Validates a scanned or typed fitting barcode and sends addFittingNew when it fits this hub.
     * Only 19-character codes reach the request; 16-character codes get the mismatch message. The
     * input flag is passed in but not used here.
     */
    private void addDev(String result, boolean input) {
        // Kept so that getFittingTypeName can name the fitting in the success message of event 10.
        fittingBarcode = result;
        if (!com.prirodex.commbase.ComBase.isIDLegal(result)) {
            showWarningMessage(getString(R.string.t1_add_fitting_unknown));
        } else if (result.length() == 16 || result.length() == 19) {
            if (device != null && device.isOnline()) {
                deviceManage.setmCallBack(this);
                if (result.length() == 19) {
                    // The character at index 2 must be 0 or 7, or the code is rejected as unknown.
                    String M = result.substring(2, 3);
                    if (!M.equals("0") && !M.equals("7")) {
                        showWarningMessage(getString(R.string.t1_add_fitting_unknown));
                        return;
                    }
                    CaptureActivity.LAST_INPUT_STRING = null;
                    // C is the single hex digit at index 5, and CZ is the two hex digits at
                    // indexes 5 and 6. For example, "11" there gives C 1 and CZ 17.
                    int C = Integer.parseInt(result.substring(5, 6), 16);
                    int CZ = Integer.parseInt(result.substring(5, 7), 16);
                    // This local device describes the hub from its barcode and hides the field,
                    // which is why the hub's own id is read through this.device.
                    Device device = Device.getInstance(this.device.getBarcode());
                    // The fitting must also match the kind picked before scanning;
                    // juggDirectedScan shows its own toast when it does not.
                    if (juggDirectedScan(result)) {
                        // Hub class 1 accepts CZ 1, class 2 accepts CZ 2, class 3 accepts CZ 17,
                        // class 4 accepts CZ 18, class 5 accepts any code whose first digit C is
                        // 2, and classes 6 and 7 accept any. Anything else gets the mismatch
                        // message.
                        if (device.getC() == 1 && CZ == 1) {
                            deviceManage.addFittingNew(this.device.getDeviceId(), result);
                        } else if (device.getC() == 2 && CZ == 2) {
                            deviceManage.addFittingNew(this.device.getDeviceId(), result);
                        } else if (device.getC() == 3 && CZ == 17) {
                            deviceManage.addFittingNew(this.device.getDeviceId(), result);
                        } else if (device.getC() == 4 && CZ == 18) {
                            deviceManage.addFittingNew(this.device.getDeviceId(), result);
                        } else if (device.getC() == 5 && C == 2) {
                            deviceManage.addFittingNew(this.device.getDeviceId(), result);
                        } else if (device.getC() == 6 || device.getC() == 7) {
                            deviceManage.addFittingNew(this.device.getDeviceId(), result);
                        } else {
                            showWarningMessage(getString(R.string.t1_add_fitting_unmatch));
                        }
                    }
                } else {
                    showWarningMessage(getString(R.string.t1_add_fitting_unmatch));
                }
            } else {
                showWarningMessage(getString(R.string.t1_operation_failed_offline));
            }
        } else {
            showWarningMessage(getString(R.string.t1_add_fitting_unknown));
        }
    }

    /**
     * Sends the away command, code 2, unless the hub is already away, and waits until a device
     * reply shows defend state 1. DENY_PUSH is set inside the runnable, so broadcasts are muted
     * only once the command is actually sent.
     */
    private void doAway() {
        if (device.getDefendState() != 1) {
            armOperating = 1;
            unit.exec(() -> {
                DENY_PUSH = true;
                deviceManage.setmCallBack(this);
                deviceManage.doArmOperating(mDeviceID, 2);
            }, unit.new OnExecuteListener<LHT201>() {
                @Override
                public boolean jugg(LHT201 device) {
                    return armOperating == device.getDefendState();
                }
            });
        }
    }

    /**
     * Sends the stay command, code 0, unless the hub is already in stay, and waits for defend
     * state 2. The command code and the state number differ.
     */
    private void doStay() {
        if (device.getDefendState() != 2) {
            armOperating = 2;
            unit.exec(() -> {
                DENY_PUSH = true;
                deviceManage.setmCallBack(this);
                deviceManage.doArmOperating(mDeviceID, 0);
            }, unit.new OnExecuteListener<LHT201>() {
                @Override
                public boolean jugg(LHT201 device) {
                    return armOperating == device.getDefendState();
                }
            });
        }
    }

    /**
     * Sends the disarm command, code 1, unless the hub is already disarmed, and waits for defend
     * state 3.
     */
    private void doDisalarm() {
        if (device.getDefendState() != 3) {
            armOperating = 3;
            unit.exec(() -> {
                DENY_PUSH = true;
                deviceManage.setmCallBack(this);
                deviceManage.doArmOperating(mDeviceID, 1);
            }, unit.new OnExecuteListener<LHT201>() {
                @Override
                public boolean jugg(LHT201 device) {
                    return armOperating == device.getDefendState();
                }
            });
        }
    }

    /**
     * Hands the tapped fitting to FittingSetActivity through the static T1FittingManage.item, with
     * action "lht201" to select this device type.
     */
    private void goFittingSet(int position) {
        T1FittingManage.item = fittingDatas.get(position);
        Intent intent = new Intent(this, FittingSetActivity.class);
        intent.setAction("lht201");
        startActivityForResult(intent, 0);
    }

    /**
     * Opens the hub settings under request code 1. A DELETE or 6 result then closes this screen.
     */
    public void goT1Set(View v) {
        if (device == null) {
            showWarningMessage(getString(R.string.t1_set_jump_fail));
        } else {
            Intent intent = new Intent(this, LHT201SetActivity.class);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK comes back from a scan or auto-match with the fitting barcode in "result". It
        // also turns off the scanner's add-fitting reminder for later sessions.
        if (resultCode == RESULT_OK) {
            MySampleDate.setSingleMark(activity,"addFittingRemind", false);
            String result = data.getStringExtra("result");
            boolean input = data.getBooleanExtra("input", false);
            addDev(result, input);
        } else if (resultCode == DELETE || resultCode == 6) {
            finish();
        } else if (resultCode == 1) {
            int tempAction = Integer.valueOf(data.getAction());
            if (scan != tempAction) {
                CaptureActivity.LAST_INPUT_STRING = null;
            }
            scan = tempAction;
            // Values below 1024 open the scanner, which juggDirectedScan then checks against the
            // kind; 1024 and above open auto-match. For example, 1023 >> 10 is 0, so the scanner
            // opens and accepts any kind, while 1024 >> 10 is 1.
            if (scan >> 10 == 0) {
                goToScan();
            } else {
                goToAutoMatch(scan);
            }
        } else if (requestCode == 77 && resultCode == RESULT_CANCELED) {
            goToDirectedScan();
        }
    }

    @Override
    public void onManageListener(int resultCond, int eventCode, Object obj) {
        // Any reply ends the progress dialog and the pull-to-refresh animation, whatever its
        // event.
        dismissProgressDialog();
        mT1FittingListFrame.refreshComplete();
        // Result -4 is handled as a network failure. Silence and broadcasts are released, the arm
        // wait is cut short, and goRefresh is turned off so the next device info leaves the mode
        // buttons as they are.
        if (resultCond == -4) {
            silenceClick = false;
            DENY_PUSH = false;
            Tt.show(LHT201Activity.this, getString(ComBase.NET_FAIL_REMIND_RES));
            unit.cutDown();
            goRefresh = false;
        } else {
            switch (eventCode) {
                // device info
                case 3:
                    // A nonzero result with an LHT201 payload is needed before the device is
                    // replaced.
                    if (resultCond != 0) {
                        if (obj instanceof LHT201) {
                            device = (LHT201) obj;
                            // With no arm wait pending, the reply is drawn directly. After a
                            // cut-down wait, the requested state is forced onto this one reply and
                            // armOperating becomes -1, so the override happens only once.
                            if (unit.isEnd()) {
                                if (!goRefresh && armOperating > 0) {
                                    device.setDefendState(armOperating);
                                    armOperating = -1;
                                }
                                refreshT1Info();
                                goRefresh = true;
                            } else if (unit.executeListener != null && unit.executeListener.jugg(obj)) {
                                unit.finish();
                            }
                        }
                    }
                    break;
                // fitting list
                case 4:
                    // The payload is cast unchecked to a fitting list and kept as the raw copy for
                    // the list, the panel and the joining checks.
                    fittingTempDatas = (ArrayList<T1Fitting>) obj;
                    refreshT1FittingInfo();
                    if (device != null && device.isOnline() && !device.isVirtual()) {
                        checkAddingFitting(fittingTempDatas);
                    }
                    break;
                case 10://专门用于设备的添加，延迟刷新
                    if (obj != null) {
                        // The payload is a string resource id. The plain success message is
                        // replaced by one that names the fitting type taken from fittingBarcode.
                        int remindRes = (int) obj;
                        String s = getString(remindRes);
                        if (remindRes == R.string.t1_add_fitting_success) {
                            s = getString(R.string.t1_add_fitting_success2, getFittingTypeName());
                        }
                        showWarningMessage(s);
                    }
                    // Whatever the outcome, device info is requested again after 1854 ms through a
                    // timer.
                    delayToRefreshInfo(1854);
                    break;
                // device deleted
                case 11:
                    // A true payload means the hub was removed, so the screen closes.
                    boolean result = (boolean) obj;
                    if (result) {
                        finish();
                    } else {
                        showWarningMessage(getString(R.string.t1_operation_failed));
                    }
                    break;
                // update info
                case 18:
                    // The badge shows only when the check succeeded and hasNewVersion finds a
                    // newer part. A failed check leaves the badge unchanged.
                    if ((boolean) obj) {
                        if (device != null && hasNewVersion()) {
                            findViewById(R.id.update).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.update).setVisibility(View.GONE);
                        }
                    }
                    break;
                // share permission
                case 21:
                    // Only shared devices get the permission warning. A false payload means the
                    // action was refused.
                    if (device.isVirtual() && !(boolean) obj) {
                        showWarningMessage(getString(R.string.t1_fail_competence));
                    }
                    break;
                // fitting deleted
                case 23:
                    if (!(boolean) obj) {
                        showWarningMessage(R.string.t1_fitting_delect_fail);
                    } else {
                        // On success, deleteUnit polls the deleted part. Its listener accepts any
                        // reply, so the first Boolean reply from the fitting manager ends the wait
                        // and reloads the device.
                        deleteUnit.exec(new Runnable() {
                            @Override
                            public void run() {
                                t1FittingManage.setmCallBack(t1FittingManageCallBack);
                                t1FittingManage.getFittingInfo(deletePartId);
                            }
                        }, deleteUnit.new OnExecuteListener() {
                            @Override
                            public boolean jugg(Object o) {
                                return true;
                            }
                        });
                    }
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshBroadcast(LHT201BroadcastEventBus broadcast) {
        // "refresh" is ignored while an arm command is awaited, so an intermediate state cannot
        // undo the pending highlight.
        if ("refresh".equals(broadcast.getAction()) && !DENY_PUSH) {
            refreshClumpRunUnit.run(new MyRun() {
                @Override
                public void run() {
                    goRefresh = true;
                    deviceManage.setmCallBack(LHT201Activity.this);
                    deviceManage.getT1Info(String.valueOf(mDeviceID));
                }
            });
        } else if ("close".equals(broadcast.getAction()) &&
                (device == null
                        || device.getDeviceId() == 0
                        || device.getDeviceId() == (int) broadcast.getData()[0])) {
            finish();
        }
    }

    /**
     * Acts on at most one fitting per list, and returns after the first one it handles.
     */
    private void checkAddingFitting(ArrayList<T1Fitting> fittingTempDatas) {
        if (fittingTempDatas == null || device == null || !device.isOnline()) {
            return;
        }
        for (T1Fitting fitting : fittingTempDatas) {
            // Fittings in data state 1 or 2 for at least 5 seconds are told to reconnect; getAddOn
            // is in seconds. For example, an addOn of 1000 with now at 1006 gives 6, which is 5 or
            // more.
            if ((fitting.getDataState() == 1 || fitting.getDataState() == 2)) {
                int now = (int) (System.currentTimeMillis() / 1000);
                if (now - fitting.getAddOn() >= 5) {
                    deviceManage.singleFittingReconnect(fitting.getDevicePartId());
                    return;
                }
            } else if (fitting.getDataState() == 3 && fitting.isOffNet()) {
                long newTime = System.currentTimeMillis();
                if (newTime - (fitting.getAddOn() * 1000) < 30000) {
                    showIntonetRemind(fitting);
                    return;
                }
            }
        }
    }

    private String getFittingTypeName() {
        // Reads the type from the same hex positions as juggDirectedScan: indexes 6 and 7 for
        // 16-character codes, 3 and 4 for 19-character ones. For example, "25" gives type 37.
        // Other lengths give an empty name.
        return fittingBarcode.length() == 16 ? T1Fitting.getProduceNameByType(this, Integer.parseInt(fittingBarcode.substring(6, 8), 16)) : fittingBarcode.length() == 19 ? T1Fitting.getProduceNameByType(this, Integer.parseInt(fittingBarcode.substring(3, 5), 16)) : "";
    }

    /**
     * Asks the hub to run its joining mode with the given time. The guide button passes 60 and the
     * finish button passes 1.
     */
    private void t1_3Intonet(int time) {
        deviceManage.setmCallBack(this);
        deviceManage.intonetZigbee(device.getDeviceId(), time);
    }

    private void showIntonetRemind(T1Fitting t1Fitting) {
        // A new reminder is built only when none is showing.
        if (remindDialog == null || !remindDialog.isShowing()) {
            RemindDialog.Builder builder =
                    new RemindDialog.Builder(LHT201Activity.this, new RemindDialog.OnSetViewListener() {

                        @Override
                        public View onSetView(LayoutInflater inflater, ViewGroup root, RemindDialog dialog) {
                            int textRes = 0;
                            int imageRes = 0;
                            // The dialog content is chosen by the type's high hex digit. For
                            // example, type 37 is 0x25, which gives digit 2: infrared text with
                            // the curtain image.
                            byte type = (byte) ((t1Fitting.getType() >> 4) & 0xf);

                            switch (type) {
                                case 2:
                                    textRes = R.string.t1_add_fitting_infrared;
                                    imageRes = R.mipmap.t1_fitting_connect_infrared;
                                    if (t1Fitting.getType() == 37) {
                                        imageRes = R.mipmap.t1_fitting_connect_curtain;
                                    }
                                    break;
                                case 3:
                                    textRes = R.string.t1_add_fitting_sensor;
                                    imageRes = R.mipmap.t1_fitting_connect_sensor;
                                    break;
                                case 5:
                                    textRes = R.string.t1_add_fitting_smoke;
                                    imageRes = R.mipmap.t1_fitting_connect_smoke;
                                    break;
                                case 4:
                                    textRes = R.string.t1_add_fitting_gas;
                                    imageRes = R.mipmap.t1_fitting_connect_gas;
                                    break;
                                case 6:
                                    textRes = R.string.t1_add_fitting_gas;
                                    imageRes = R.mipmap.t1_fitting_connect_gas;
                                    break;
                                case 7:
                                    textRes = R.string.t1_add_fitting_water;
                                    imageRes = R.mipmap.t1_fitting_connect_water;
                                    break;
                                case 8:
                                    textRes = R.string.t1_add_fitting_water;
                                    imageRes = R.mipmap.t1_fitting_connect_water;
                                    break;
                                case 9:
                                    // Digit 9 is split by exact type: 146 and 147 give the
                                    // emergency button, 149 gives the siren, and other values
                                    // leave nothing chosen.
                                    if (t1Fitting.getType() == 146) {
                                        textRes = R.string.t1_add_fitting_emergency;
                                        imageRes = R.mipmap.t1_fitting_connect_emergency;
                                    } else if (t1Fitting.getType() == 147) {
                                        textRes = R.string.t1_add_fitting_emergency;
                                        imageRes = R.mipmap.t1_fitting_connect_emergency;
                                    }else if (t1Fitting.getType() == 149) {
                                        textRes = R.string.t1_add_fitting_siren;
                                        imageRes = R.mipmap.t1_fitting_connect_siren;
                                    }
                                    break;
                                case 10:
                                    textRes = R.string.t1_add_fitting_heat;
                                    imageRes = R.mipmap.t1_fitting_connect_water;
                                    break;
                            }
                            View v = inflater.inflate(R.layout.item_fitting_zigbee_connect_remote_controller, root, false);
                            TextView guideBtn = (TextView) v.findViewById(R.id.guide_btn1);
                            Button finishBtn = (Button) v.findViewById(R.id.confirm);
                            TextView guideTextView = (TextView) v.findViewById(R.id.guide_text1);
                            TextView guideText2View = (TextView) v.findViewById(R.id.guide_text2);
                            ImageView deviceImageView = (ImageView) v.findViewById(R.id.device_img);
                            TextView textView = (TextView) v.findViewById(R.id.textView);
                            ImageView imageView = (ImageView) v.findViewById(R.id.image);

                            guideTextView.setText(R.string.lht201_add_fitting_remote_controller);
                            guideText2View.setText(R.string.lht201_add_fitting_remote_controller2);
                            guideBtn.setText(R.string.lht201_add_fitting_remote_controller3);
                            deviceImageView.setImageResource(R.mipmap.add_device_lht201_remind);
                            // When no case chose both resources, the layout's own text and image
                            // stay.
                            if (textRes != 0 && imageRes != 0) {
                                textView.setText(textRes);
                                imageView.setImageResource(imageRes);
                            }

                            View.OnClickListener listener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    int id = v.getId();
                                    // The underlined guide link keeps the dialog open while
                                    // joining runs. The confirm button sends the short time and
                                    // closes the dialog.
                                    if (id == R.id.guide_btn1) {
                                        Tt.show(LHT201Activity.this,
                                                getString(R.string.t1_add_fitting_intonet));
                                        t1_3Intonet(60);
                                    } else if (id == R.id.confirm) {
                                        t1_3Intonet(1);
                                        dialog.cancel();
                                    }
                                }
                            };

                            guideBtn.setOnClickListener(listener);
                            finishBtn.setOnClickListener(listener);
                            guideBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                            return v;
                        }

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            remindDialog = builder.create();
            remindDialog.show();
        }
    }

    /**
     * Only real devices can delete. The fitting is read at confirm time, and the request is sent
     * only while the hub is online; the reply arrives as event 23.
     */
    private void deleteFitting(int position) {
        if (!device.isVirtual()) {
            showConfirmMessage(
                    R.string.t1_fitting_delete_remind,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (device.isOnline()) {
                                deletePartId = fittingDatas.get(position).getDevicePartId();
                                deviceManage.setmCallBack(LHT201Activity.this);
                                deviceManage.deleteFitting(deletePartId);
                            }else{
                                showWarningMessage(getString(R.string.t1_operation_failed_offline));
                            }
                        }
                    });
        }
    }

    /**
     * Splits the current main version on "_", skips the part at index 1, and takes each other
     * part's first character as its mark. That part is compared with every latest part containing
     * the mark, and the method returns true as soon as UpdateVersions reports one as newer.
     */
    private boolean hasNewVersion() {
        boolean update = false;
        if (!TextUtils.isEmpty(device.getMainVersion())) {
            String[] versions = device.getMainVersion().split("_");
            // The latest versions are looked up by the same four-character product key sent in
            // checkUpdateInfo.
            String[] newVersions = T1Manage.allDeviceUpdateInfoHashMap.get(device.getBarcode().substring(3, 7)).getProductVersion().split("_");
            if (versions.length > 0) {
                for (int i = 0; i < versions.length; i++) {
                    if (i != 1) {
                        String mark = versions[i].substring(0, 1);
                        for (int i1 = 0; i1 < newVersions.length; i1++) {
                            if (newVersions[i1].contains(mark)) {
                                if (UpdateVersions.hasNewVersions(versions[i], newVersions[i1])) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return update;
    }

    /**
     * One-shot timer; the request is made from the timer thread and its reply still arrives
     * through onManageListener.
     */
    public void delayToRefreshInfo(int delay) {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                deviceManage.setmCallBack(LHT201Activity.this);
                deviceManage.getT1Info(String.valueOf(mDeviceID));
            }
        }, delay);
    }

    /**
     * Last kind picked before scanning. The default of 1023 makes juggDirectedScan accept any
     * fitting.
     */
    private int scan = 1023;

    private void goToScan() {
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.putExtra("isShowRemind", MySampleDate.getSingleMark(activity,"addFittingRemind", true));
        intent.putExtra("remindMark", "addFittingRemind");
        intent.putExtra("titleText", getString(R.string.add_device_title));
        intent.putExtra("inputRemindText", getString(R.string.input_id));
        // Request code 77 lets a cancel return to the kind picker.
        startActivityForResult(intent, 77);
    }

    private void goToAutoMatch(int scan) {
        // Opens only when the manager holds a device, which initDatas clears until device info is
        // loaded.
        if (LHT201Manage.lht201 != null) {
            Intent intent = new Intent(this, FittingAutoMatchActivity.class);
            // Any kind value other than 1024 is passed on as (scan - 1) & 0x3ff. For example, 1025
            // gives 0 and 1034 gives 9, while 1024 sends no "scan" extra.
            if (scan != 1024) {
                intent.putExtra("scan", (scan - 1) & 0x3ff);
            }
            intent.putExtra("C", Device.getInstance(device.getBarcode()).getC());
            intent.putExtra("deviceId", device.getDeviceId());
            intent.putExtra("XX", device.getType());
            startActivityForResult(intent, 77);
        }
    }

    /**
     * Opens the kind picker with action "2". Its result code 1 feeds the scan field in
     * onActivityResult.
     */
    private void goToDirectedScan() {
        Intent intent1 = new Intent(this, AddDeviceCommonActivity.class);
        intent1.setAction("2");
        startActivityForResult(intent1, 0);
    }

    // checks the scanned fitting against the kind chosen before scanning; 1023 accepts any
    private boolean juggDirectedScan(String result) {
        // The type is the same two hex digits used by getFittingTypeName, and species is its high
        // digit. For example, 0x31 (49) has species 3 and passes kind 1.
        int type = 0;
        if (result.length() == 19) {
            type = Integer.parseInt(result.substring(3, 5), 16);
        } else if (result.length() == 16) {
            type = Integer.parseInt(result.substring(6, 8), 16);
        }
        byte species = (byte) ((type >> 4) & 0xf);
        // Kinds 0 to 5 test species, kinds 6 to 9 test exact types, and 1023 accepts anything. Any
        // other kind, or a failed test, ends in the mismatch toast and false.
        switch (scan) {
            case 0:
                if (species == 1 || species == 2) {
                    return true;
                } else {
                    getString(R.string.t1_fitting_new_name_pir_detector);
                }
                break;
            case 1:
                if (species == 3) {
                    return true;
                } else {
                    getString(R.string.t1_fitting_new_name_sensor);
                }
                break;
            case 2:
                if (species == 4) {
                    return true;
                } else {
                    getString(R.string.t1_fitting_new_name_gas_detector);
                }
                break;
            case 3:
                if (species == 5) {
                    return true;
                } else {
                    getString(R.string.t1_fitting_name_smoke_detector);
                }
                break;
            case 4:
                if (species == 7) {
                    return true;
                } else {
                    getString(R.string.t1_fitting_name_water_sensor);
                }
                break;
            case 5:
                if (species == 10) {
                    return true;
                } else {
                    getString(R.string.t1_fitting_name_heat_detector);
                }
                break;
            case 6:
                if (type == 145) {
                    return true;
                } else {
                    getString(R.string.t1_fitting_name_remote_control);
                }
                break;
            case 7:
                if (type == 146) {
                    return true;
                } else {
                    getString(R.string.t1_fitting_name_emergency_button);
                }
                break;
            case 8:
                if (type == 149) {
                    return true;
                } else {
                    getString(R.string.t1_fitting_name_siren);
                }
                break;
            case 9:
                if (type == 37) {
                    return true;
                } else {
                    getString(R.string.t1_fitting_name_window_sensor);
                }
                break;
            case 1023:
                return true;
        }
        Tt.show(this, getString(R.string.jugg_device));
        return false;
    }

    /**
     * Opens the add-device screen in Wi-Fi reset mode, passing the barcode and type of the static
     * manager device rather than the field.
     */
    private void resetWiFi() {
        Intent intent = new Intent(this, AddDeviceActivity.class);
        intent.putExtra("input", false);
        intent.putExtra("resetWifi", true);
        intent.putExtra("result", LHT201Manage.lht201.getBarcode());
        intent.putExtra("type", LHT201Manage.lht201.getType());
        startActivityForResult(intent, 0);
    }

    /**
     * Opens live video for an online real device, or a shared one with preview permission inside
     * its time window. An offline device gets the diagnosis dialog instead.
     */
    public void onclick_play(View view) {
        if (device == null) {
            showWarningMessage(getString(R.string.t1_set_jump_fail));
        } else {
            if (device.isOnline()) {
                if (!device.isVirtual() || (device.isAuthIpcPreview() && shareEffective())) {
                    Intent intent = new Intent(this, LHT201VideoActivity.class);
                    startActivity(intent);
                } else {
                    showWarningMessage(getString(R.string.t1_fail_competence));
                }
            } else {
                showConfirmMessage(
                        R.string.device_offline,
                        R.string.diagnosis,
                        R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(LHT201Activity.this, DiagnosisActivity.class);
                                intent.putExtra("type", "LHT201");
                                startActivityForResult(intent, 0);
                            }
                        });
            }
        }
    }

    private void initIndexView(int index) {
        // On the first call the flipper and both pages are created once. Later calls compare the
        // current pages with the requested bits and rebuild only when they differ: for example,
        // showing heat only (1) when both are now wanted (3) removes and re-adds the pages.
        if (mFlipper == null) {
            mFlipper = (ViewFlipper) findViewById(R.id.indicators_layout);
            mFlipper.setVisibility(View.VISIBLE);
            heat = LayoutInflater.from(LHT201Activity.this).inflate(R.layout.item_fitting_index_heat, null);
            air = LayoutInflater.from(LHT201Activity.this).inflate(R.layout.item_fitting_index_air, null);
            mHumitityText = (TextView) heat.findViewById(R.id.text_0);
            mHeatText = (TextView) heat.findViewById(R.id.text_1);
            mPMText = (TextView) air.findViewById(R.id.text_0);
            mVOCText = (TextView) air.findViewById(R.id.text_1);
            mPMUnitText = (TextView) air.findViewById(R.id.unit_0);
            mVOCUnitText = (TextView) air.findViewById(R.id.unit_1);
        } else {
            int tempIndex = 0;
            for (int i = 0; i < mFlipper.getChildCount(); i++) {
                View v = mFlipper.getChildAt(i);
                if (v == heat) {
                    tempIndex |= 1;
                } else if (v == air) {
                    tempIndex |= 2;
                }
            }
            if (tempIndex == index) {
                return;
            } else {
                mFlipper.stopFlipping();
                mFlipper.removeAllViews();
            }
        }
        // Heat is added before air, so the flipper shows heat first when both are present.
        if ((index & 1) == 1) {
            mFlipper.addView(heat);
        }
        if ((index & 2) == 2) {
            mFlipper.addView(air);
        }
        mFlipper.startFlipping();
    }

    private void changeHeatAndAirValue() {
        // Fittings of type 163 supply the temperature and humidity shown on the heat page.
        for (T1Fitting fitting : fittingTempDatas) {
            if (fitting.getType() == 163) {
                mHeatText.setText(fitting.getTemperature() + "℃");
                mHumitityText.setText(fitting.getHumidness() + "%");
            } else if (fitting.getType() == 1) {
            }
        }
    }

}
