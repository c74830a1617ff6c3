/*
 * Shows one alarm host, picked by the "id" intent extra. The page has arm mode buttons, a silence
 * button and a swipeable list of the host's fittings, and lets the user add fittings from a
 * scanned code or delete them. Queries and commands go through T1Manage or T1FittingManage,
 * usually right after this activity is set as the callback. Replies come back through
 * onManageListener, switched on the event code: 3 carries host info, 4 the fitting list, and 10
 * and 23 the add and delete results. Arm commands and deletes run through BlockRefreshUnit objects
 * that keep re-querying until the returned data matches the target. The static DENY_PUSH flag
 * blocks broadcast-driven refreshes while an arm command is pending.
 */
package com.dradavex.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.dradavex.R;
import com.dradavex.adapter.T1FittingItemAdapter;
import com.dradavex.control.BlockRefreshUnit;
import com.dradavex.control.PushInfoManage;
import com.dradavex.control.T1FittingManage;
import com.dradavex.control.T1Manage;
import com.dradavex.data.SingleDevice;
import com.dradavex.dialog.RemindDialog;
import com.dradavex.helper.PreDeviceHelper;
import com.dradavex.http.HttpUtil;
import com.dradavex.myClass.MyBaseActivity;
import com.dradavex.myClass.SimpleChange;
import com.dradavex.sub_activity.DiagnosisActivity;
import com.dradavex.sub_activity.t1.T1SetActivity;
import com.dradavex.widget.MySampleDate;
import com.dradavex.widget.UpdateVersions;
import com.ralsanix.ComBase;
import com.ralsanix.T1;
import com.ralsanix.T1Fitting;
import com.ralsanix.Tt;
import com.zxing.activity.CaptureActivity;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnManageCallBack so it can hand itself to T1Manage.setmCallBack before each request;
 * onDestroy clears both managers' callback slots again.
 */
public class T1Activity extends MyBaseActivity implements HttpUtil.OnManageCallBack {
    /*设备数据操作操作管理类*/
    private T1Manage t1Manage;
    /**
     * Fitting-level manager. It is used here only to poll a deleted fitting's info, and its
     * replies go to t1FittingManageCallBack rather than to the activity.
     */
    private T1FittingManage t1FittingManage;

    /**
     * Pull-to-refresh wrapper around the fitting list; it is disabled while a row is being swiped.
     */
    private PtrClassicFrameLayout mT1FittingListFrame;
    private SwipeMenuListView mT1FittingListView;
    private T1FittingItemAdapter fittingItemAdapter;
    /**
     * Mode buttons in the order away, stay, disarm. The SimpleChange positions 0, 1 and 2 index
     * into this list.
     */
    private List<TextView> textViewSet;

    private SimpleChange simpleChange;
    /**
     * Drives arm commands. exec sends the command, and onManageListener finishes the unit once a
     * fetched T1 passes the listener's jugg check.
     */
    private BlockRefreshUnit unit;
    /**
     * Drives the wait after a delete. It polls the deleted fitting through T1FittingManage, then
     * reloads the host.
     */
    private BlockRefreshUnit deleteUnit;

    /**
     * Debounce flag for the silence button. It is set on a click and cleared 3500 ms later by a
     * Timer thread, or earlier on a network failure, so repeated taps within that window send
     * nothing.
     */
    private boolean silenceClick = false;
    // 当前主机
    private T1 t1;
    /**
     * Host id from the "id" extra; 0 means no usable extra was given, and the activity finishes.
     */
    private int mT1ID;
    /**
     * Last code passed to addDev, kept as given even when addDev rebuilds it; getFittingTypeName
     * reads the fitting type from it.
     */
    private String fittingBarcode;
    private RefreshBroadcastReceiver receiver;
    /**
     * Static, so it is shared by every instance; it is reset to false in onCreate and onDestroy.
     */
    public static boolean DENY_PUSH = false;

    /**
     * Backing list handed to the adapter. It is cleared and refilled in place and never replaced,
     * so the adapter keeps seeing the current data.
     */
    private ArrayList<T1Fitting> fittingDatas;

    /**
     * Set to false after a failed or cut-down arm operation; while it is false, refreshT1Info
     * leaves the mode buttons unchanged.
     */
    private boolean goRefresh = true;
    private RemindDialog remindDialog;
    /**
     * Latest fitting list from event 4; refreshT1FittingInfo copies it into fittingDatas.
     */
    private ArrayList<T1Fitting> fittingTempDatas;
    /**
     * Makes refreshT1Info request update info only on the first host load.
     */
    private boolean init = true;
    /**
     * Whether the add-fitting guide overlay may appear; initButton reads it from MySampleDate.
     */
    private boolean showAddFittingGuide = true;

    /**
     * Target defend state of the pending arm command: 1 away, 2 stay, 3 disarm, and 0 before any
     * command. It becomes -1 once onManageListener has forced it onto a fetched host, and -1
     * matches no defend state.
     */
    private int armOperating = 0;
    private Timer timer;
    /**
     * Shared timer for delayToRefreshInfo; onDestroy cancels it.
     */
    private Timer refreshTimer;

    /**
     * Result code from a child page that makes onActivityResult close this page.
     */
    public static int DELETE = 2;

    /**
     * Sets the layout resource used by MyBaseActivity.
     */
    public T1Activity() {
        layoutResID = R.layout.activity_t1;
        onCreateFlag = true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // refreshUI re-enables mode-button updates and redraws the host. fail stops those updates
        // and posts the network-failure toast through run. execCheck re-queries host info so that
        // onManageListener can test the new state against jugg.
        unit = new BlockRefreshUnit(this) {

            @Override
            protected void refreshUI() {
                goRefresh = true;
                refreshT1Info();
            }

            @Override
            protected void fail() {
                goRefresh = false;
                T1Activity.this.run(new MyRun() {
                    @Override
                    public void run() {
                        Tt.show(T1Activity.this, getString(ComBase.NET_FAIL_REMIND_RES));
                    }
                });
            }

            @Override
            protected void execCheck() {
                t1Manage.setmCallBack(T1Activity.this);
                t1Manage.getT1Info(mT1ID + "");
            }
        };
        // execCheck polls the info of the fitting being deleted, with replies going to
        // t1FittingManageCallBack. refreshUI reloads the host and clears deletePartId.
        deleteUnit = new BlockRefreshUnit(this) {

            @Override
            protected void refreshUI() {
                t1Manage.setmCallBack(T1Activity.this);
                t1Manage.getT1Info(mT1ID + "");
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
        super.initActivity();
        DENY_PUSH = false;
        showProgressDialog(getString(R.string.t1_info_obtaining), true);
        // Id 0 means there is nothing to show. finish() does not return from onCreate, so the
        // title lookup and receiver registration below still run, and onDestroy can unregister the
        // receiver.
        mT1ID = getIntent().getIntExtra("id", 0);
        if (mT1ID != 0) {
            initDatas();
        } else {
            finish();
        }
        String name = "";
        // The title first comes from the locally saved device list and stays empty if no saved
        // device matches. refreshT1Info replaces it with the host's own name once host info
        // arrives.
        List<SingleDevice> deviceList = PreDeviceHelper.getI().getDeviceList();
        for (SingleDevice singleDevice : deviceList) {
            if (mT1ID == singleDevice.getDeviceId()) {
                name = singleDevice.getName();
                break;
            }
        }
        TextView title = findViewById(R.id.title_string);
        title.setText(name);
        // Listens for the refresh and close actions; onDestroy unregisters it first.
        receiver = new RefreshBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(RefreshBroadcastReceiver.REFRESH_T1_PAGE);
        filter.addAction(RefreshBroadcastReceiver.CLOSE);
        registerReceiver(receiver, filter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads host info each time the page comes back to the front, including after the scan,
        // settings and diagnosis pages.
        t1Manage.setmCallBack(this);
        t1Manage.getT1Info(String.valueOf(mT1ID));
    }

    @Override
    protected void onDestroy() {
        // Clears the static DENY_PUSH so no other page is left blocked, stops delayed refreshes,
        // and detaches the activity from both managers' callback slots.
        unregisterReceiver(receiver);
        super.onDestroy();
        DENY_PUSH = false;
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        if (t1Manage != null) {
            t1Manage.setmCallBack(null);
        }
        if (t1FittingManage != null) {
            t1FittingManage.setmCallBack(null);
        }
    }

    @Override
    public void initView() {

        // The order of textViewSet must match changePic and the executeChange positions used in
        // refreshT1Info.
        textViewSet = new ArrayList<>();
        textViewSet.add((TextView) findViewById(R.id.t1_mode_away));
        textViewSet.add((TextView) findViewById(R.id.t1_mode_stay));
        textViewSet.add((TextView) findViewById(R.id.t1_mode_disalarm));

        int defaultColor = R.color.encode_view;

        int changeColor = R.color.main_color;
        List<Integer> changePic = new ArrayList<>();
        changePic.add(R.mipmap.t1_btn_mid_check);
        changePic.add(R.mipmap.t1_btn_left_check);
        changePic.add(R.mipmap.t1_btn_right_check);

        // changeOther clears the background of every other button and gives the chosen one its
        // picture. Position 0 (away) gets the middle image, 1 (stay) the left and 2 (disarm) the
        // right.
        simpleChange = new SimpleChange(this, textViewSet, defaultColor, changeColor, null, null, changePic) {

            @Override
            public void changeOther(int position) {
                if (textViewSet.size() != 0) {
                    for (int i = 0; i < textViewSet.size(); i++) {
                        if (i != position) {
                            textViewSet.get(i).setBackgroundDrawable(null);
                        }
                    }
                    textViewSet.get(position).setBackgroundResource(changePic.get(position));
                }
            }
        };
    }

    @Override
    public void initButton() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guide's confirm button works even offline. It hides the overlay and stores
                // false under "showAddFittingGuide", so initButton reads false on later visits.
                if (v.getId() == R.id.confirm) {
                    findViewById(R.id.self_index).setVisibility(View.GONE);
                    findViewById(R.id.self_index).setClickable(false);
                    MySampleDate.setSingleMark(activity, "showAddFittingGuide", false);
                } else if (t1 != null && t1.isOnline()) {
                    if (v.getId() == R.id.silence) {
                        if (!silenceClick) {
                            silenceClick = true;
                            // A new Timer is created for each accepted click, and the flag reset
                            // runs on that timer's thread.
                            new Timer().schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    silenceClick = false;
                                }
                            }, 3500);

                            // Records in the static PushInfoManage.ALARM_DEVICE_ID which host the
                            // silence command is for, before sending it.
                            PushInfoManage.ALARM_DEVICE_ID = t1.getDeviceId();

                            t1Manage.setmCallBack(T1Activity.this);
                            t1Manage.silence();
                        }
                    } else {
                        if (v.getId() == R.id.t1_add_device) {
                            // A host takes at most 16 fittings, counted from the static list in
                            // T1Manage.
                            if (T1Manage.t1Fittings.size() >= 16) {
                                showWarningMessage(R.string.t1_add_fitting_full);
                                return;
                            }

                            Intent intent = new Intent(T1Activity.this, CaptureActivity.class);
                            intent.putExtra("isShowRemind", MySampleDate.getSingleMark(activity, "addFittingRemind", true));
                            intent.putExtra("remindMark", "addFittingRemind");
                            intent.putExtra("titleText", getString(R.string.add_device_title));
                            // Uses request code 0; onActivityResult treats any RESULT_OK as a
                            // scanned code.
                            startActivityForResult(intent, 0);

                        }

                        // The add-device click also reaches this check, and since its id matches
                        // no mode, only the permission warning can follow. Virtual hosts need
                        // defend-control permission and a share window that covers now.
                        if (t1.isVirtual() && (!t1.isAuthDefendControl() || !shareEffective())) {
                            showWarningMessage(getString(R.string.t1_fail_competence));
                        } else {
                            int id = v.getId();
                            if (id == R.id.t1_mode_stay
                                    || id == R.id.t1_mode_away
                                    || id == R.id.t1_mode_disalarm) {

                                if (v.getId() == R.id.t1_mode_stay) {
                                    doStay();
                                } else if (v.getId() == R.id.t1_mode_away) {
                                    doAway();
                                } else if (v.getId() == R.id.t1_mode_disalarm) {
                                    doDisalarm();
                                }
                            }
                        }
                    }
                } else {
                    Tt.show(T1Activity.this, getString(R.string.t1_operation_failed_offline));
                }
            }
        };
        findViewById(R.id.t1_add_device).setOnClickListener(clickListener);
        findViewById(R.id.t1_mode_stay).setOnClickListener(clickListener);
        findViewById(R.id.t1_mode_away).setOnClickListener(clickListener);
        findViewById(R.id.t1_mode_disalarm).setOnClickListener(clickListener);
        findViewById(R.id.silence).setOnClickListener(clickListener);
        findViewById(R.id.confirm).setOnClickListener(clickListener);
        showAddFittingGuide = MySampleDate.getSingleMark(activity, "showAddFittingGuide", true);
    }

    /**
     * Decides whether a virtual host's share window covers now. Date.getDay gives 0 for Sunday,
     * which is remapped to 7, so bit week-1 of getShareStartRepeat covers the day: Monday is bit 0
     * and Sunday bit 6.
     */
    private boolean shareEffective() {
        boolean share = true;
        Date nowDate = new Date();
        int week = nowDate.getDay();
        if (week == 0) {
            week = 7;
        }
        if (((t1.getShareStartRepeat() >> (week - 1)) & 1) == 0) {
            share = false;
        } else {
            // Start 0 with end 86400 spans the whole day in seconds, so any time of day passes.
            if (t1.getShareStart() == 0 && t1.getShareEnd() == 86400) {

            } else {
                // Start and end are turned into local time and compared with now in minutes of the
                // day, using strict bounds; when end is before start, the window wraps past
                // midnight. For 22:00 to 06:00 (start 1320, end 360), 23:30 gives 1410 and passes,
                // 12:00 gives 720 and fails, and 22:00 exactly fails. Equal start and end never
                // pass.
                Date dateStart = T1Manage.getLocalTime(t1.getShareStart());
                Date dateEnd = T1Manage.getLocalTime(t1.getShareEnd());
                int nowMinute = nowDate.getHours() * 60 + nowDate.getMinutes();
                int startMinute = dateStart.getHours() * 60 + dateStart.getMinutes();
                int endMinute = dateEnd.getHours() * 60 + dateEnd.getMinutes();
                if ((endMinute > startMinute && nowMinute > startMinute && nowMinute < endMinute) ||
                        (endMinute < startMinute && (nowMinute < endMinute || nowMinute > startMinute))) {

                } else {
                    share = false;
                }
            }
        }
        return share;
    }

    @Override
    public void initListView() {
        // Clicks do nothing for virtual hosts, and refreshT1Info removes this listener for them.
        // On an online host, a fitting that is off the network in data state 3 opens the
        // network-join reminder instead of its settings.
        mT1FittingListView = (SwipeMenuListView) findViewById(R.id.t1_device_list);
        mT1FittingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!t1.isVirtual()) {
                    T1Fitting t1Fitting = fittingDatas.get(position);
                    if (t1.isOnline() && t1Fitting.isOffNet() && t1Fitting.getDataState() == 3) {
                        showIntonetRemind(t1Fitting);
                    } else {
                        goFittingSet(position);
                    }
                }

            }
        });

        // A long press and the swipe menu lead to the same delete confirmation.
        mT1FittingListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                deleteFitting(position);
                return true;
            }
        });
        // create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem item1 = new SwipeMenuItem(
                        getApplicationContext());
                item1.setBackground(new ColorDrawable(getResources().getColor(R.color.red)));
                item1.setWidth(ComBase.dip2px(T1Activity.this, 100));
                item1.setTitle(R.string.Sys_delete);
                item1.setTitleSize(20);
                item1.setTitleColor(getResources().getColor(android.R.color.white));
                menu.addMenuItem(item1);
            }
        };

        mT1FittingListView.setMenuCreator(creator);
        mT1FittingListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        mT1FittingListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                deleteFitting(position);
                return false;
            }
        });
        // Pull-to-refresh is disabled during a swipe so the gesture is not taken as a pull.
        // mT1FittingListFrame is assigned further down, and these callbacks run only after this
        // method returns.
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
        fittingDatas = new ArrayList<>();
        fittingItemAdapter = new T1FittingItemAdapter(this, fittingDatas, R.layout.item_t1_fitting);
        mT1FittingListView.setAdapter(fittingItemAdapter);

        mT1FittingListFrame = (PtrClassicFrameLayout) findViewById(R.id.t1_device_list_ptr_layout);
        mT1FittingListFrame.disableWhenHorizontalMove(true);
        mT1FittingListFrame.setLastUpdateTimeRelateObject(this);
        // When T1Manage already holds a host, the info is queried directly. Otherwise a refresh
        // broadcast is sent, and the receiver registered in onCreate queries unless DENY_PUSH is
        // set.
        mT1FittingListFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                showProgressDialog(getString(R.string.t1_info_obtaining), true);
                if (t1Manage.t1 != null) {
                    t1Manage.setmCallBack(T1Activity.this);
                    t1Manage.getT1Info(String.valueOf(mT1ID));
                } else {
                    sendBroadcast(new Intent(RefreshBroadcastReceiver.REFRESH_T1_PAGE));
                }
            }
        });
    }

    /**
     * Non-static inner class so it can reach the activity's fields and manager.
     */
    public class RefreshBroadcastReceiver extends BroadcastReceiver {
        public static final String REFRESH_T1_PAGE = "com.T1Activity.RefreshBroadcastReceiver.refresh";
        public static final String CLOSE = "com.T1Activity.RefreshBroadcastReceiver.close";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Refresh broadcasts are ignored while an arm command is pending.
            if (REFRESH_T1_PAGE.equals(action) && !DENY_PUSH) {
                goRefresh = true;
                t1Manage.setmCallBack(T1Activity.this);
                t1Manage.getT1Info(String.valueOf(mT1ID));
            } else if (CLOSE.equals(action) && (t1 == null || t1.getDeviceId() == 0 || t1.getDeviceId() == intent.getIntExtra("deviceId", 0))) {
                finish();
            }
        }
    }

    /**
     * Clears the static host in T1Manage so onRefreshBegin does not find one left by an earlier
     * page, then gets both manager instances.
     */
    private void initDatas() {
        // 清空原数据
        T1Manage.t1 = null;

        t1Manage = T1Manage.getInstance(this);

        t1FittingManage = T1FittingManage.getInstance(this);
        t1FittingManage.setmCallBack(t1FittingManageCallBack);
    }

    /**
     * Needs t1 to be set; it is called from event 3 in onManageListener and from unit's refreshUI.
     * Defend states 1, 2 and 3 select button positions 0, 1 and 2, and any other value leaves the
     * buttons as they are.
     */
    private void refreshT1Info() {
        TextView title = findViewById(R.id.title_string);
        title.setText(t1.getName());
        title.setSelected(true);
        if (goRefresh) {
            switch (t1.getDefendState()) {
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
        // Confirms a pending arm command. When the fetched state equals the target, DENY_PUSH is
        // released and a success toast for that state is shown once.
        if (DENY_PUSH && t1.getDefendState() == armOperating) {
            DENY_PUSH = false;
            switch (t1.getDefendState()) {
                case 1:
                    Tt.show(this, getString(R.string.t1_away_alarm_success));
                    break;
                case 2:
                    Tt.show(this, getString(R.string.t1_stay_alarm_success));
                    break;
                case 3:
                    Tt.show(this, getString(R.string.t1_disalarm_success));
                    break;
            }
            dismissCustomProgressDialog();
        }


        // Virtual hosts lose settings, adding, item clicks, long presses and the row arrow. They
        // see silence only with alarm-push permission inside the share window.
        if (t1.isVirtual()) {
            findViewById(R.id.t1_set).setVisibility(View.GONE);
            findViewById(R.id.t1_add_device).setVisibility(View.INVISIBLE);
            mT1FittingListView.setOnItemClickListener(null);
            mT1FittingListView.setOnItemLongClickListener(null);
            fittingItemAdapter.showArrow(false);
            if (t1.isAuthAlarmPush() && shareEffective()) {
                findViewById(R.id.silence_layout).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.silence_layout).setVisibility(View.GONE);
            }
        }

        // An offline host raises a prompt each time host info is shown, and the prompt offers the
        // diagnosis page.
        if (!t1.isOnline()) {
            showConfirmMessage(R.string.device_offline
                    , R.string.diagnosis, R.string.cancel
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(T1Activity.this, DiagnosisActivity.class);
                            intent.putExtra("type", "T1");
                            startActivityForResult(intent, 0);
                        }
                    });
        }
        // Only t1_3 hosts that are not virtual ask for update info, and only on the first load;
        // the reply arrives as event 18.
        if (init) {
            init = false;
            if (!t1.isVirtual() && t1.getT1Type() == T1.Type.t1_3) {
                t1Manage.setmCallBack(this);
                t1Manage.checkUpdateInfo(t1.getType());
            }
        }
    }


    /**
     * With no fittings on a non-virtual host, the guide overlay appears unless it was dismissed
     * before. With fittings, the overlay is hidden and the list is copied into the adapter's list.
     */
    private void refreshT1FittingInfo() {
        fittingDatas.clear();
        if (fittingTempDatas == null || fittingTempDatas.size() == 0) {
            if (t1 != null && !t1.isVirtual()) {
                if (showAddFittingGuide) {

                    findViewById(R.id.self_index).setVisibility(View.VISIBLE);
                    findViewById(R.id.self_index).setClickable(true);
                }
            }
        } else {
            findViewById(R.id.self_index).setVisibility(View.GONE);
            findViewById(R.id.self_index).setClickable(false);
            fittingDatas.addAll(fittingTempDatas);
        }
        fittingItemAdapter.notifyDataSetChanged();
    }

    /**
     * Validates a scanned or typed code and sends the matching add command, whose reply is event
     * 10. The code must pass isIDLegal, have 16 or 19 characters, and be sent to an online host.
     */
    private void addDev(String result, boolean input) {
        fittingBarcode = result;
        if (!com.prirodex.commbase.ComBase.isIDLegal(result))
            showWarningMessage(getString(R.string.t1_add_fitting_unknown));
        else {
            if (result.length() != 16 && result.length() != 19) {
                showWarningMessage(getString(R.string.t1_add_fitting_unknown));
            } else {
                if (t1 != null && t1.isOnline()) {
                    t1Manage.setmCallBack(this);
                    // A 19-character code needs '0' or '7' at index 2, and index 5 holds a hex
                    // type digit.
                    if (result.length() == 19) {
                        String model = result.substring(2, 3);
                        if (model.equals("0") || model.equals("7")) {
                            // LAST_INPUT_STRING is cleared only once a code is accepted for
                            // sending.
                            CaptureActivity.LAST_INPUT_STRING = null;
                            int typeCode = Integer.parseInt(result.substring(5, 6), 16);
                            // t1_2 hosts take the 16-character form, so the code is rebuilt from
                            // the fixed six-character prefix, characters 3 and 4, a '0' and the
                            // last seven characters: 6 + 2 + 1 + 7 = 16. A type digit of 2 is
                            // refused on these hosts.
                            if (t1.getT1Type() == T1.Type.t1_2) {
                                if (typeCode != 2) {
                                    result = "LH0101" + result.substring(3, 5) + "0"
                                            + result.substring(result.length() - 7, result.length());
                                    t1Manage.addFitting(t1, result);
                                } else
                                    showWarningMessage(getString(R.string.t1_add_fitting_unknown));
                            } else {
                                // Other host types receive the 19-character code unchanged.
                                t1Manage.addFittingNew(t1, result);
                            }

                        } else {
                            showWarningMessage(getString(R.string.t1_add_fitting_unknown));
                        }
                    } else {
                        // 16-character codes are accepted only by t1_2 hosts.
                        if (t1.getT1Type() == T1.Type.t1_2) {
                            CaptureActivity.LAST_INPUT_STRING = null;
                            t1Manage.addFitting(t1, result);
                        } else {
                            showWarningMessage(getString(R.string.t1_add_fitting_unknown));
                        }
                    }

                } else {
                    showWarningMessage(getString(R.string.t1_operation_failed_offline));
                }
            }
        }
    }

    /**
     * Passes the fitting through the static T1FittingManage.item rather than through intent
     * extras.
     */
    private void goFittingSet(int position) {
        T1FittingManage.item = fittingDatas.get(position);
        Intent intent = new Intent(this, T1FittingSetActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * Takes a View so it can act as a click handler. It refuses to open the host settings until a
     * host has been loaded, and uses request code 1.
     */
    public void goT1Set(View v) {
        if (t1 == null) {
            showWarningMessage(getString(R.string.t1_set_jump_fail));
        } else {
            Intent intent = new Intent(this, T1SetActivity.class);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Request codes are not checked: any RESULT_OK is read as a scan result carrying "result" and
     * "input", and it also turns off the capture page's add-fitting reminder. Result code DELETE
     * closes this page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            MySampleDate.setSingleMark(activity, "addFittingRemind", false);
            String result = data.getStringExtra("result");
            boolean input = data.getBooleanExtra("input", false);
            addDev(result, input);

        }else if(resultCode == DELETE){
            finish();
        }
    }

    /**
     * Every reply first dismisses the progress dialog and ends pull-to-refresh. Result -4 is the
     * network-failure path: it releases the silence debounce and DENY_PUSH, cuts the arm unit
     * short and stops mode-button updates.
     */
    @Override
    public void onManageListener(int resultCond, int eventCode, Object obj) {
        dismissProgressDialog();
        mT1FittingListFrame.refreshComplete();
        if (resultCond == -4) {
            silenceClick = false;
            DENY_PUSH = false;
            Tt.show(this, getString(ComBase.NET_FAIL_REMIND_RES));
            unit.cutDown();
            goRefresh = false;
        } else {
            switch (eventCode) {
                case 3:
                    // Event 3 carries a T1 with a nonzero result. When no arm unit is running, the
                    // host is shown, and if an arm command had failed (goRefresh false,
                    // armOperating above 0), the fetched state is overwritten with the target and
                    // armOperating becomes -1. While a unit runs, the reply is tested with its
                    // jugg and ends the unit on a match.
                    if (resultCond != 0 && obj instanceof T1) {
                        t1 = (T1) obj;
                        if (unit.isEnd()) {
                            if (!goRefresh && armOperating > 0) {
                                t1.setDefendState(armOperating);
                                armOperating = -1;
                            }
                            refreshT1Info();
                        } else if (unit.executeListener != null && unit.executeListener.jugg(obj)) {
                            unit.finish();
                        }
                    }
                    break;
                case 4:
                    // Event 4 carries the fitting list. On an online, non-virtual host, it may
                    // also start a reconnect or show a reminder.
                    fittingTempDatas = (ArrayList<T1Fitting>) obj;
                    refreshT1FittingInfo();
                    if (t1 != null && t1.isOnline() && !t1.isVirtual())
                        checkAddingFitting(fittingTempDatas);
                    break;
                case 10:
                    // Event 10 carries the add result, with obj as a string resource id; the
                    // success text names the fitting type taken from the scanned code. Host info
                    // is reloaded 1854 ms later in every case.
                    if (obj != null) {
                        int remindRes = (int) obj;
                        String s = getString(remindRes);
                        if (remindRes == R.string.t1_add_fitting_success) {
                            s = getString(R.string.t1_add_fitting_success2, getFittingTypeName());
                        }
                        showWarningMessage(s);
                    }
                    delayToRefreshInfo(1854);
                    break;
                case 11:
                    // Event 11: true closes the page, and false shows a failure warning.
                    boolean result = (boolean) obj;
                    if (result) {
                        finish();
                    } else {
                        showWarningMessage(getString(R.string.t1_operation_failed));
                    }
                    break;

                case 18:
                    // Event 18: update info has arrived. The update badge shows when hasNewVersion
                    // finds a newer segment.
                    if ((boolean) obj) {
                        if (t1 != null && hasNewVersion()) {
                            findViewById(R.id.update).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.update).setVisibility(View.GONE);
                        }
                    }
                    break;
                case 21:
                    // Event 21: a false result is reported as missing permission, but only for
                    // virtual hosts.
                    if (t1.isVirtual()) {
                        if (!(boolean) obj) {
                            showWarningMessage(getString(R.string.t1_fail_competence));
                        }
                    }
                    break;

                case 23:
                    // Event 23: once a delete is accepted, deleteUnit polls the deleted fitting's
                    // info. Its listener accepts any answer.
                    if (!(boolean) obj) {
                        showWarningMessage(R.string.t1_fitting_delect_fail);
                    } else {
                        deleteUnit.exec(new Runnable() {
                            @Override
                            public void run() {
                                t1FittingManage.setmCallBack(t1FittingManageCallBack);
                                t1FittingManage.getFittingInfo(deletePartId);
                            }
                        }, deleteUnit.new OnExecuteListener() {
                            @Override
                            public boolean jugg(Object obj) {
                                return true;
                            }
                        });
                    }
                    break;
            }
        }
    }

    /**
     * Separate callback for T1FittingManage. On event 3 with a Boolean, it ends a running
     * deleteUnit.
     */
    private HttpUtil.OnManageCallBack t1FittingManageCallBack = new HttpUtil.OnManageCallBack() {
        @Override
        public void onManageListener(int resultCond, int eventCode, Object obj) {
            dismissProgressDialog();
            switch (eventCode) {
                case 3:
                    if (obj instanceof Boolean) {
                        if (deleteUnit.executeListener != null) {
                            deleteUnit.finish();
                        }
                    }
                    break;
            }
        }
    };

    private void sendUpdate() {
        showCustomProgressDialog();
        DENY_PUSH = true;
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                DENY_PUSH = false;
                dismissCustomProgressDialog();
            }
        }, 5100);
        ComBase.runInThead(new Runnable() {
            @Override
            public void run() {
                for (int i = 5; i > 0; i--) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!DENY_PUSH) {
                        return;
                    }
                    t1Manage.setmCallBack(T1Activity.this);
                    t1Manage.getT1Info(String.valueOf(mT1ID));
                }
                T1Activity.this.run(new MyRun() {
                    @Override
                    public void run() {
                        Tt.show(T1Activity.this, getString(R.string.fail_timeout));
                    }
                });
            }
        });
    }

    /**
     * Each arm command follows the same pattern: skip it if the host is already in the target
     * state, record the target in armOperating, then let unit send the command with DENY_PUSH
     * raised. Command codes differ from state numbers: away is state 1 but is sent as code 2.
     */
    private void doAway() {
        if (t1.getDefendState() != 1) {
            armOperating = 1;
            unit.exec(new Runnable() {
                @Override
                public void run() {
                    DENY_PUSH = true;
                    t1Manage.setmCallBack(T1Activity.this);
                    t1Manage.doArmOperating(mT1ID, 2);
                }
            }, unit.new OnExecuteListener<T1>() {
                @Override
                public boolean jugg(T1 t1) {
                    // The unit counts as done once a fetched host reports the target state.
                    return armOperating == t1.getDefendState();
                }
            });
        }
    }

    /**
     * Stay is state 2 and is sent as code 0.
     */
    private void doStay() {
        if (t1.getDefendState() != 2) {
            armOperating = 2;
            unit.exec(new Runnable() {
                @Override
                public void run() {
                    DENY_PUSH = true;
                    t1Manage.setmCallBack(T1Activity.this);
                    t1Manage.doArmOperating(mT1ID, 0);
                }
            }, unit.new OnExecuteListener<T1>() {
                @Override
                public boolean jugg(T1 t1) {
                    return armOperating == t1.getDefendState();
                }
            });
        }
    }

    /**
     * Disarm is state 3 and is sent as code 1.
     */
    private void doDisalarm() {
        if (t1.getDefendState() != 3) {
            armOperating = 3;
            unit.exec(new Runnable() {
                @Override
                public void run() {
                    DENY_PUSH = true;
                    t1Manage.setmCallBack(T1Activity.this);
                    t1Manage.doArmOperating(mT1ID, 1);
                }
            }, unit.new OnExecuteListener<T1>() {
                @Override
                public boolean jugg(T1 t1) {
                    return armOperating == t1.getDefendState();
                }
            });
        }
    }

    /**
     * Acts on at most one fitting per call. A fitting in data state 1 or 2 added at least 5
     * seconds ago gets a reconnect request, with getAddOn compared in seconds. On t1_3 hosts, a
     * fitting in state 3 that is off the network and was added less than 30 seconds ago opens the
     * network-join reminder, with addOn scaled to milliseconds.
     */
    private void checkAddingFitting(ArrayList<T1Fitting> fittingTempDatas) {
        if (fittingTempDatas == null || t1 == null || !t1.isOnline()) {
        } else {
            for (T1Fitting f : fittingTempDatas) {
                if (f.getDataState() == 1 || f.getDataState() == 2) {
                    int nowUnix = (int) (System.currentTimeMillis() / 1000);
                    if (nowUnix - f.getAddOn() >= 5) {
                        t1Manage.singleFittingReconnect(f.getDevicePartId());
                        return;
                    }
                } else if (f.getDataState() == 3 && t1.getT1Type() == T1.Type.t1_3) {
                    if (f.isOffNet()) {
                        long newTime = System.currentTimeMillis();
                        if (newTime - f.getAddOn() * 1000 < 30000) {
                            showIntonetRemind(f);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the type byte as two hex characters: positions 6 and 7 of a 16-character code, or
     * positions 3 and 4 of a 19-character one. Rebuilding in addDev moves characters 3 and 4 to
     * positions 6 and 7. Any other length gives an empty name.
     */
    private String getFittingTypeName() {

        if (fittingBarcode.length() == 16) {
            return T1Fitting.getProduceNameByType(this, Integer.parseInt(fittingBarcode.substring(6, 8), 16));

        } else if (fittingBarcode.length() == 19) {
            return T1Fitting.getProduceNameByType(this, Integer.parseInt(fittingBarcode.substring(3, 5), 16));
        }
        return "";
    }

    /**
     * One Timer is created lazily and reused for every delay. Its tasks run on the timer thread,
     * and onDestroy cancels them along with the timer.
     */
    public void delayToRefreshInfo(int delay) {
        if (refreshTimer == null) {
            refreshTimer = new Timer();
        }
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                t1Manage.setmCallBack(T1Activity.this);
                t1Manage.getT1Info(String.valueOf(mT1ID));
            }
        }, delay);
    }

    /**
     * Forwards the value to intonetZigbee; the reminder dialog passes 60 from its guide link and 1
     * from its confirm button.
     */
    private void t1_3Intonet(int time) {
        t1Manage.setmCallBack(this);
        t1Manage.intonetZigbee(time);
    }

    /**
     * Shows at most one reminder at a time. The high nibble of the fitting type picks the text and
     * picture: for 0x52, (0x52 >> 4) & 0xf = 5 selects the smoke hint.
     */
    private void showIntonetRemind(final T1Fitting t1Fitting) {
        if (remindDialog == null || !remindDialog.isShowing()) {
            RemindDialog.Builder builder = new RemindDialog.Builder(this, new RemindDialog.OnSetViewListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }

                @Override
                public View onSetView(LayoutInflater inflater, ViewGroup root, final RemindDialog dialog) {
                    int textRes = 0;
                    int imageRes = 0;
                    byte type = (byte) ((t1Fitting.getType() >> 4) & 0xf);
                    // Nibble 1, and group 9 values other than 0x92, 0x93 and 0x95, leave both ids
                    // at 0, so the layout's own text and picture stay.
                    if (type == 1) {

                    } else if (type == 2) {
                        textRes = R.string.t1_add_fitting_infrared;
                        imageRes = R.mipmap.t1_fitting_connect_infrared;
                    } else if (type == 3) {
                        textRes = R.string.t1_add_fitting_sensor;
                        imageRes = R.mipmap.t1_fitting_connect_sensor;
                    } else if (type == 4) {
                        textRes = R.string.t1_add_fitting_gas;
                        imageRes = R.mipmap.t1_fitting_connect_gas;
                    } else if (type == 5) {
                        textRes = R.string.t1_add_fitting_smoke;
                        imageRes = R.mipmap.t1_fitting_connect_smoke;
                    } else if (type == 6) {
                        textRes = R.string.t1_add_fitting_gas;
                        imageRes = R.mipmap.t1_fitting_connect_gas;
                    }else if(type==7){
                        textRes=R.string.t1_add_fitting_water;
                        imageRes = R.mipmap.t1_fitting_connect_water;
                    }else if(type==8){
                        textRes=R.string.t1_add_fitting_water;
                        imageRes = R.mipmap.t1_fitting_connect_water;
                    }else if(type==9){

                        if(t1Fitting.getType()==0x92){
//                            紧急
                            textRes=R.string.t1_add_fitting_emergency;
                            imageRes = R.mipmap.t1_fitting_connect_emergency;
                        }else if (t1Fitting.getType()==0x93){
//                            紧急
                            textRes=R.string.t1_add_fitting_emergency;
                            imageRes = R.mipmap.t1_fitting_connect_emergency;
                        }else if(t1Fitting.getType()==0x95){
                            textRes=R.string.t1_add_fitting_siren;
                            imageRes = R.mipmap.t1_fitting_connect_siren;
                        }
                    }else if(type==0xa){
                        if(t1Fitting.getType()==0xa1){
//                    温度
                        }else if(t1Fitting.getType()==0xa2){
//                    湿度
                        }else if(t1Fitting.getType()==0xa3){
//                    热度
                        }
                        // Every type in the 0xa group gets the heat text with the water picture.
                        textRes=R.string.t1_add_fitting_heat;
                        imageRes = R.mipmap.t1_fitting_connect_water;
                    }

                    View v = inflater.inflate(R.layout.item_fitting_zigbee_connect_remote_controller, root, false);
                    TextView guideBtn = (TextView) v.findViewById(R.id.guide_btn1);
                    Button finishBtn = (Button) v.findViewById(R.id.confirm);
                    TextView textView = (TextView) v.findViewById(R.id.textView);
                    ImageView imageView =  v.findViewById(R.id.image);
                    if(textRes!=0&&imageRes!=0){
                        textView.setText(textRes);
                        imageView.setImageResource(imageRes);
                    }
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int id = v.getId();
                            // The underlined guide link sends 60 and keeps the dialog open;
                            // confirm sends 1 and closes it.
                            if (id == R.id.guide_btn1) {

                                Tt.show(T1Activity.this, getString(R.string.t1_add_fitting_intonet));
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
            });
            remindDialog = builder.create();
            remindDialog.show();
        }
    }

    /**
     * Only non-virtual hosts can delete. The confirm handler reads the row when tapped and stores
     * its part id in deletePartId for deleteUnit's polling; the delete result arrives as event 23.
     */
    private void deleteFitting(final int position) {
        if (!t1.isVirtual()) {
            showConfirmMessage(R.string.t1_fitting_delete_remind, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (t1.isOnline()) {
                        deletePartId = fittingDatas.get(position).getDevicePartId();
                        t1Manage.setmCallBack(T1Activity.this);
                        t1Manage.deleteFitting(deletePartId);
                    } else {
                        showWarningMessage(getString(R.string.t1_operation_failed_offline));
                    }
                }
            });
        }
    }

    /**
     * Part id of the fitting being deleted. The delete confirmation sets it, deleteUnit reads it,
     * and deleteUnit's refreshUI resets it to null.
     */
    private String deletePartId = "";

    /**
     * Compares the host's main version with the product version for its type in
     * T1Manage.allDeviceUpdateInfoHashMap, both split on '_'. Only versions with more than two
     * segments are checked, and the second segment is skipped. Each remaining segment's first
     * character is looked for in the new segments, and the first pair that UpdateVersions judges
     * newer returns true. For "A1_x_B2", the marks are "A" and "B".
     */
    private boolean hasNewVersion() {
        boolean hasNew = false;
        if (!TextUtils.isEmpty(t1.getMainVersion())) {
            String[] versions = t1.getMainVersion().split("_");
            String[] newVersions = T1Manage.allDeviceUpdateInfoHashMap.get(t1.getType()).getProductVersion().split("_");
            if (versions.length > 2) {
                for (int i = 0; i < versions.length; i++) {
                    if (i != 1) {
                        String mark = versions[i].substring(0, 1);
                        for (int j = 0; j < newVersions.length; j++) {
                            if (newVersions[j].contains(mark)) {
                                if (UpdateVersions.hasNewVersions(versions[i], newVersions[j])) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return hasNew;
    }
}
