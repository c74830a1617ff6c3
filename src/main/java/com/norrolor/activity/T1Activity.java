/*
 * Runs the control screen for one T1 alarm controller: its name and arm mode (away, stay or
 * disarm), its list of fittings, a flipper with heat and air readings, and the actions to arm,
 * silence, add or delete fittings. Requests go through the T1Manage and T1FittingManage
 * singletons, each preceded by setmCallBack, and replies return through onManageListener keyed by
 * eventCond: 3 carries a T1 that feeds refreshT1Info, 4 carries the fitting list that feeds
 * refreshT1FittingInfo, and other codes report add, delete, update-check and permission results.
 * The static DENY_PUSH and the field armOperating tie an arm request to the reply that confirms
 * it, while the field scan carries the fitting category picked in a child activity into the
 * barcode checks. initDatas must run in onCreate before onResume uses t1Manage, and EventBus
 * registration is held only between onResume and onPause.
 */
package com.norrolor.activity;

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
import com.norrolor.activity.lht201.LHT201BroadcastEventBus;
import com.norrolor.adapter.T1FittingItemAdapter;
import com.norrolor.control.BlockRefreshUnit;
import com.norrolor.control.ClumpRunUnit;
import com.norrolor.control.PushInfoManage;
import com.norrolor.control.T1FittingManage;
import com.norrolor.control.T1Manage;
import com.norrolor.data.SingleDevice;
import com.norrolor.dialog.RemindDialog;
import com.norrolor.helper.PreDeviceHelper;
import com.norrolor.http.HttpUtil;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.myClass.SimpleChange;
import com.norrolor.sub_activity.AddDeviceCommonActivity;
import com.norrolor.sub_activity.DiagnosisActivity;
import com.norrolor.sub_activity.t1.FittingAutoMatchActivity;
import com.norrolor.sub_activity.t1.T1SetActivity;
import com.norrolor.widget.MySampleDate;
import com.norrolor.widget.UpdateVersions;
import com.ralsanix.ComBase;
import com.ralsanix.Device;
import com.ralsanix.T1;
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

public class T1Activity extends MyBaseActivity implements HttpUtil.OnManageCallBack {

    /**
     * Swipe-left list of fittings backed by fittingDatas; a row click opens fitting settings, and
     * a long press or the swipe menu asks to delete.
     */
    private SwipeMenuListView mT1FittingListView;
    /**
     * Pull-to-refresh container around the list; it is disabled while a row is being swiped so the
     * two gestures do not both react.
     */
    private PtrClassicFrameLayout mT1FittingListFrame;
    /**
     * List object owned by the adapter; refreshT1FittingInfo clears and refills it in place, so
     * the adapter keeps the same reference.
     */
    private ArrayList<T1Fitting> fittingDatas;
    /**
     * Latest fitting list received with eventCond 4; it is the source that refreshT1FittingInfo
     * copies and that checkAddingFitting and changeHeatAndAirValue scan.
     */
    private ArrayList<T1Fitting> fittingTempDatas;
    private T1FittingItemAdapter fittingItemAdapter;
    private T1FittingManage t1FittingManage;
    /**
     * Device id taken from the intent extra "id"; 0 means none was passed, and onCreate then
     * finishes the activity.
     */
    private int mT1ID;

    /**
     * Last T1 received with eventCond 3 and a nonzero resultCond; it stays null until that first
     * reply, so click handlers test it before use.
     */
    private T1 t1;
    private T1Manage t1Manage;
    /**
     * Highlights one of the three mode TextViews; refreshT1Info picks index 0, 1 or 2 for defend
     * states 1, 2 and 3.
     */
    private SimpleChange simpleChange;
    private List<TextView> textViewSet;
    /**
     * True for 3.5 s after a silence press so repeated presses send nothing; a -4 timeout clears
     * it early.
     */
    private boolean silenceClick = false;//消音按键的点击激活
    /**
     * Cleared when a request fails or times out; while false, refreshT1Info skips the mode
     * highlight change, and the next T1 reply forces the pending target state into t1.
     */
    private boolean goRefresh = true;//用于网络失败
    /**
     * True until the first refreshT1Info, which uses it to run the firmware update check once per
     * screen.
     */
    private boolean init = true;//用于指示是否需要检查更新
    /**
     * Drives an arm operation: its runnable sends the request, and its listener accepts the first
     * T1 reply whose defend state equals armOperating.
     */
    private BlockRefreshUnit unit;
    private RemindDialog remindDialog;
    private boolean showAddFittingGuide = true;
    /**
     * Static flag shared across instances; while true, "refresh" broadcasts are ignored. It is set
     * when an arm request or sendUpdate starts and cleared on a matching reply, a -4 timeout, the
     * sendUpdate timer, onCreate and onDestroy.
     */
    public static boolean DENY_PUSH = false;//用于阻止大控推送引起的刷新
    /**
     * Target defend state of the pending arm request: 1 away, 2 stay, 3 disarm, the same numbering
     * getDefendState returns; it becomes -1 once it has been forced into t1 after a failure.
     */
    private int armOperating = 0;//值与大控一致
    /**
     * Runs after the server confirms a deletion (eventCond 23): it queries the fitting manager for
     * deletePartId, and its listener accepts any reply.
     */
    private BlockRefreshUnit deleteUnit;
    /**
     * Last barcode handed to addDev; getFittingTypeName reads its type field to name the fitting
     * in the success message.
     */
    private String fittingBarcode;//新添加配件的条码
    /**
     * Part id of the row confirmed for deletion; deleteUnit.refreshUI sets it to null once done.
     */
    private String deletePartId = "";
    /**
     * Result code that, like 6, makes onActivityResult finish this screen.
     */
    public static int DELETE = 2;
    /**
     * Created on first use by initIndexView; holds the heat view, the air view or both.
     */
    private ViewFlipper mFlipper;
    private View heat;
    private View air;
    private TextView mPMText;
    private TextView mPMUnitText;
    private TextView mVOCText;
    private TextView mVOCUnitText;
    private TextView mHumitityText;
    private TextView mHeatText;
    /**
     * Timer of sendUpdate; replaced on each call so only one 5.1 s end-of-wait task is pending.
     */
    private Timer timer;
    /**
     * Timer of delayToRefreshInfo; cancelling it before replacing it leaves only the newest
     * delayed refresh, and onDestroy cancels it.
     */
    private Timer delayTimer;
    /**
     * Callback used only for T1FittingManage replies; here eventCond 3 carries a Boolean, unlike
     * the T1 object that code 3 brings to onManageListener, and it finishes deleteUnit only when
     * that unit has a listener set.
     */
    private HttpUtil.OnManageCallBack t1FittingManageCallBack = new HttpUtil.OnManageCallBack() {
        @Override
        public void onManageListener(int resultCond, int eventCond, Object event) {
            // Dismissed for every reply, whatever its code, before any UI update.
            dismissProgressDialog();//还没有刷新UI 先移除遮罩
            switch (eventCond) {
                case 3:
                    if (event instanceof Boolean) {
                        if (deleteUnit.executeListener != null)
                            deleteUnit.finish();
                    }
                    break;
            }
        }
    };

    /**
     * Built with an interval of 750; the "refresh" broadcast handler submits its info requests
     * through it.
     */
    private ClumpRunUnit refreshClumpRunUnit;
    /**
     * Category chosen in the directed-scan picker, read from its result action; values below 0x400
     * open the barcode scanner and checked by juggDirectedScan, where the initial 0x3ff accepts
     * any fitting type, and values from 0x400 up open auto matching.
     */
    private int scan = 0x3ff;

    /**
     * Sets the layout id and the flag that MyBaseActivity reads; no views exist yet at this point.
     */
    public T1Activity() {
        layoutResID = R.layout.activity_t1;
        onCreateFlag = true;//使用initActivity
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        // Refresh unit for arm requests: refreshUI redraws with animations enabled, fail disables
        // them and posts a network-failure toast to the UI thread, and execCheck asks for the T1
        // info again.
        unit = new BlockRefreshUnit(this) {
            @Override
            protected void refreshUI() {
                goRefresh = true;
                refreshT1Info();
            }

            @Override
            protected void fail() {
                goRefresh = false;//网络失败或超时 动画变换将无效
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

        // Unit for the post-delete phase: its refreshUI re-requests T1 info so the screen reloads
        // and then clears the pending part id, and fail shows the delete-failed warning.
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

        refreshClumpRunUnit = new ClumpRunUnit(this, 750);

        super.initActivity();//初始化界面

        // DENY_PUSH is static, so a value left true by an earlier instance would otherwise block
        // pushes on this screen.
        DENY_PUSH = false;//每次onCreate都不阻止大控推送更新

        // Stays up until the first manager reply, since onManageListener dismisses it on every
        // callback.
        showProgressDialog(getString(R.string.t1_info_obtaining), true);
        // A missing id gives 0; initDatas runs only for a real id.
        mT1ID = getIntent().getIntExtra("id", 0);
        if (mT1ID != 0) {
            initDatas();
        } else {
            finish();
        }
        // Title comes from the locally saved device list so it shows before the server replies; it
        // stays empty when no entry matches, and refreshT1Info later replaces it with
        // t1.getName().
        String name = "";
        List<SingleDevice> deviceList = PreDeviceHelper.getI().getDeviceList();
        for (SingleDevice singleDevice : deviceList) {
            if (mT1ID == singleDevice.getDeviceId()) {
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
        // Every resume re-fetches the controller, so changes made in settings or add-fitting
        // activities appear on return.
        t1Manage.setmCallBack(this);
        t1Manage.getT1Info(String.valueOf(mT1ID));
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Balances the register in onResume, so broadcasts reach this screen only while it is in
        // the foreground.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cleared on exit so a pending arm request does not block refresh broadcasts on the next
        // screen.
        DENY_PUSH = false;//退出时不阻止大控推送
        // Cancelling stops a delayed getT1Info from firing after the activity is gone.
        if (delayTimer != null)
            delayTimer.cancel();
        if (t1FittingManage != null)
            t1FittingManage.setmCallBack(null);
        // Drops the last scanned or typed barcode so the next scan session starts empty.
        CaptureActivity.LAST_INPUT_STRING = null;
    }

    //初始化布局中的控件变量
    @Override
    public void initView() {
        // Order matters: index 0 is away, 1 stay and 2 disarm, matching both refreshT1Info and the
        // changePic images below.
        textViewSet = new ArrayList<TextView>();
        textViewSet.add((TextView) findViewById(R.id.t1_mode_away));
        textViewSet.add((TextView) findViewById(R.id.t1_mode_stay));
        textViewSet.add((TextView) findViewById(R.id.t1_mode_disalarm));
        int defaultColor = R.color.encode_view;
        int changeColor = R.color.main_color;
        List<Integer> changePic = new ArrayList<Integer>();
        changePic.add(R.mipmap.t1_btn_mid_check);
        changePic.add(R.mipmap.t1_btn_left_check);
        changePic.add(R.mipmap.t1_btn_right_check);
        // changeOther puts the checked image on the selected mode and clears the background of the
        // other two; an empty list returns early so get(i) never runs on it.
        simpleChange = new SimpleChange(this, textViewSet, defaultColor, changeColor, null, null, changePic) {
            @Override
            public void changeOther(int i) {
                if (textViewSet.size() == 0) {
                    return;
                }
                for (int j = 0; j < textViewSet.size(); j++) {
                    if (j != i) {
                        textViewSet.get(j).setBackgroundDrawable(null);
                    }
                }
                textViewSet.get(i).setBackgroundResource(changePic.get(i));
            }
        };

    }

    @Override
    public void initButton() {
        // One listener serves every button; apart from the guide's confirm button, nothing works
        // unless a T1 has been received and is online.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm hides the add-fitting guide overlay and saves the flag so
                // refreshT1FittingInfo does not show it again.
                if (v.getId() == R.id.confirm) {
                    findViewById(R.id.self_index).setVisibility(View.GONE);
                    findViewById(R.id.self_index).setClickable(false);
                    MySampleDate.setSingleMark(activity, "showAddFittingGuide", false);
                } else {
                    if (t1 == null || !t1.isOnline()) {
                        if (t1 == null) {
                            Tt.show(T1Activity.this, getString(ComBase.NET_FAIL_REMIND_RES));
                        } else {
                            Tt.show(T1Activity.this, getString(R.string.t1_operation_failed_offline));
                        }
                        return;//离线则不响应按钮操作
                    }
                    if (v.getId() == R.id.silence) {
                        //消音按钮点击后3.5秒内不再响应
                        if (silenceClick == false) {
                            silenceClick = true;
                            Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    silenceClick = false;
                                }
                            }, 3500);
                            // Records which device the silence request concerns before sending it.
                            PushInfoManage.ALARM_DEVICE_ID = t1.getDeviceId();
                            t1Manage.setmCallBack(T1Activity.this);
                            t1Manage.silence();
                        }
                        return;
                    }
                    // A controller holds at most 16 fittings; at 16 the add is refused with a
                    // warning.
                    if (v.getId() == R.id.t1_add_device) {
                        if (t1Manage.t1Fittings.size() >= 16) {
                            showWarningMessage(R.string.t1_add_fitting_full);
                            return;
                        }
                        // No return follows the picker launch, so the virtual-controller
                        // permission check below still runs for this button.
                        goToDirectedScan();
                    }
                    // A shared (virtual) controller may change modes only when defend control is
                    // granted and the current time falls inside the share window.
                    if (t1.isVirtual() && (!t1.isAuthDefendControl() || !shareEffective())) {
                        //授权关闭｜未被授权
                        showWarningMessage(getString(R.string.t1_fail_competence));
                        return;
                    }
                    if (v.getId() == R.id.t1_mode_stay || v.getId() == R.id.t1_mode_away || v.getId() == R.id.t1_mode_disalarm) {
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
        };
        findViewById(R.id.t1_add_device).setOnClickListener(listener);
        findViewById(R.id.t1_mode_stay).setOnClickListener(listener);
        findViewById(R.id.t1_mode_away).setOnClickListener(listener);
        findViewById(R.id.t1_mode_disalarm).setOnClickListener(listener);
        findViewById(R.id.silence).setOnClickListener(listener);
        findViewById(R.id.confirm).setOnClickListener(listener);

        // Read with a default of true, so the guide shows until the user confirms it once.
        showAddFittingGuide = MySampleDate.getSingleMark(activity, "showAddFittingGuide", true);
    }

    /**
     * 授权生效
     */
    private boolean shareEffective() {
        // Date.getDay gives 0 for Sunday and 1 to 6 for Monday to Saturday; Sunday is mapped to 7
        // so the week fits bits 0 to 6.
        Date nowDate = new Date();
        int week = nowDate.getDay();
        if (week == 0) week = 7;
        // Bit (week-1) of the repeat mask marks an allowed day: a mask of 0b0011111 (31) allows
        // Monday to Friday, and on Sunday week 7 tests bit 6, which is 0, so the method returns
        // false.
        if ((t1.getShareStartRepeat() >> (week - 1) & 1) == 0) {
            //本周并未被授权使用
            return false;
        } else {
            // Start and end are seconds of the day; 0 to 86400 covers the whole day, so no clock
            // comparison is needed.
            if (t1.getShareStart() == 0 && t1.getShareEnd() == 86400) {
                //一天24小时 都是共享时间段
                return true;
            }
            Date dateStart = T1Manage.getLocalTime(t1.getShareStart());
            Date dateEnd = T1Manage.getLocalTime(t1.getShareEnd());
            // Times are compared as minutes since midnight, after converting the stored start and
            // end to local time.
            int nowMinute = nowDate.getHours() * 60 + nowDate.getMinutes();
            int startMinute = dateStart.getHours() * 60 + dateStart.getMinutes();
            int endMinute = dateEnd.getHours() * 60 + dateEnd.getMinutes();
            // Bounds are exclusive; a window with end before start wraps past midnight, e.g. start
            // 22:00 (1320) and end 06:00 (360) accept 23:30 (1410) and 05:00 (300). Equal start
            // and end gives false.
            if ((endMinute > startMinute && nowMinute > startMinute && nowMinute < endMinute) ||
                    (endMinute < startMinute && (nowMinute > startMinute || nowMinute < endMinute))) {
                return true;//在共享时间段
            }
        }
        return false;
    }

    @Override
    public void initListView() {
        mT1FittingListView = (SwipeMenuListView) findViewById(R.id.t1_device_list);
        //不带滑动的onItemClick
        mT1FittingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Shared controllers open no settings; refreshT1Info also removes this listener
                // for them.
                if (!t1.isVirtual()) {
                    T1Fitting t1Fitting = fittingDatas.get(position);
                    // An online controller with a fitting that is off the network in data state 3
                    // shows the join-network reminder instead of the settings screen.
                    if (t1.isOnline() && t1Fitting.isOffNet() && t1Fitting.getDataState() == 3) {
                        showIntonetRemind(t1Fitting);
                        return;
                    }
                    goFittingSet(position);
                }
            }
        });

        mT1FittingListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                deleteFitting(position);
                return true;
            }
        });

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Builds the single red delete item, 100 dp wide with a white title, shown when a row
            // is swiped left.
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                openItem.setBackground(new ColorDrawable(getResources().getColor(
                        R.color.red)));
                // set item width
                openItem.setWidth(ComBase.dip2px(T1Activity.this, 100));
                // set item title
                openItem.setTitle(R.string.Sys_delete);
                // set item title fontsize
                openItem.setTitleSize(20);
                // set item title font color
                openItem.setTitleColor(getResources().getColor(
                        android.R.color.white));
                // add to menu
                menu.addMenuItem(openItem);
            }
        };
        // set creator
        mT1FittingListView.setMenuCreator(creator);
        mT1FittingListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        // step 2. listener item click event
        mT1FittingListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Swipe-menu delete goes through the same confirmation as a long press.
                deleteFitting(position);
                return false;
            }
        });

        // set SwipeListener
        mT1FittingListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
                System.out.println("onSwipeStart");
                // Pull-to-refresh is re-enabled in onSwipeEnd, so the two gestures never run
                // together.
                mT1FittingListFrame.setEnabled(false);
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
                System.out.println("onSwipeEnd");
                mT1FittingListFrame.setEnabled(true);
            }
        });

        fittingDatas = new ArrayList<T1Fitting>();
        // The adapter keeps this list object, which is why later updates change it in place.
        fittingItemAdapter = new T1FittingItemAdapter(this, fittingDatas, R.layout.item_t1_fitting);
        mT1FittingListView.setAdapter(fittingItemAdapter);

        mT1FittingListFrame = (PtrClassicFrameLayout) findViewById(R.id.t1_device_list_ptr_layout);
        mT1FittingListFrame.disableWhenHorizontalMove(true);
        mT1FittingListFrame.setLastUpdateTimeRelateObject(this);

        // With a T1 already in T1Manage the info is requested directly; otherwise a "refresh"
        // broadcast is posted, which refreshBroadcast of this same activity turns into a request
        // unless DENY_PUSH is set.
        mT1FittingListFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                showProgressDialog(getString(R.string.t1_info_obtaining), true);
                if (T1Manage.t1 != null) {
                    t1Manage.setmCallBack(T1Activity.this);
                    t1Manage.getT1Info(String.valueOf(mT1ID));
                } else {
                    EventBus.getDefault().post(new LHT201BroadcastEventBus().setAction("refresh"));
                }
            }
        });
    }

    private void initDatas() {
        // The shared T1Manage.t1 is cleared before the singletons are fetched; the pull-to-refresh
        // handler and goToAutoMatch test this static field.
        T1Manage.t1 = null;
        t1Manage = T1Manage.getInstance(this);
        t1FittingManage = T1FittingManage.getInstance(this);
        // Callbacks are reassigned before each request throughout the class, since both managers
        // are singletons that may serve other screens.
        t1FittingManage.setmCallBack(t1FittingManageCallBack);
    }

    private void refreshT1Info() {
        TextView title = (TextView) findViewById(R.id.title_string);
        title.setText(t1.getName());
        // Selected state keeps the marquee scrolling for long names.
        title.setSelected(true);//确保跑马灯效果
        if (goRefresh) {//网络失败时不执行动画变换
            // Defend states 1, 2 and 3 select highlights 0 (away), 1 (stay) and 2 (disarm); any
            // other value leaves the highlight unchanged.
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
        // An arm request is complete once the reported state equals its target: the flag is
        // cleared, a success toast matching the state is shown and the waiting dialog is closed.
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
        }//操作等待 UI即时消除

        // Shared controllers cannot add fittings or open settings, so those controls and the row
        // listeners are removed on every refresh, and the silence control is shown only when alarm
        // push is granted inside the share window.
        if (t1.isVirtual()) {
            //虚拟控制器不能添加配件、不能设置；但能更改状态(授权开&&在授权时间内)
            findViewById(R.id.t1_set).setVisibility(View.GONE);
            findViewById(R.id.t1_add_device).setVisibility(View.INVISIBLE);
            mT1FittingListView.setOnItemClickListener(null);
            mT1FittingListView.setOnItemLongClickListener(null);
            fittingItemAdapter.showArrow(false);
            if (t1.isAuthAlarmPush() && shareEffective()) {
                //授权打开&&在有效时间
                findViewById(R.id.silence_layout).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.silence_layout).setVisibility(View.GONE);
            }
        }
        // An offline controller gets a prompt whose positive button opens diagnosis with type
        // "T1".
        if (!t1.isOnline()) {//device is offline now
            showConfirmMessage(R.string.device_offline, R.string.diagnosis, R.string.cancel,
                    new DialogInterface.OnClickListener[]{new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(T1Activity.this, DiagnosisActivity.class);
                            intent.putExtra("type", "T1");
                            startActivityForResult(intent, 0);
                        }
                    }});
        } else {//onlineState
            // Online but with state 2, the user is offered a Wi-Fi reset through resetWiFi.
            if (t1.getState() == 2) {//key failed
                showConfirmMessage(R.string.t1_offline_key_wrong, R.string.t1_set_wifi_reset, -1,
                        new DialogInterface.OnClickListener[]{
                                (dialogInterface, i) -> resetWiFi()
                        });
            }
        }
        if (init) {//首次刷新时检查更新
            init = false;
            // Only real controllers of type t1_3 are checked; the four barcode characters at
            // indexes 3 to 6 form the key, and hasNewVersion reads the update info with the same
            // key.
            if (!t1.isVirtual() && t1.getT1Type() == T1.Type.t1_3) {
                t1Manage.setmCallBack(this);
                t1Manage.checkUpdateInfo(t1.getBarcode().substring(3, 7));
            }
        }
    }

    private void refreshT1FittingInfo() {
        fittingDatas.clear();
        // An empty list on a real controller shows the add-fitting guide, unless the user has
        // dismissed it before.
        if (fittingTempDatas == null || fittingTempDatas.size() == 0) {
            if (t1 != null && !t1.isVirtual() && showAddFittingGuide) {
                findViewById(R.id.self_index).setVisibility(View.VISIBLE);
                findViewById(R.id.self_index).setClickable(true);
            }
        } else {
            findViewById(R.id.self_index).setVisibility(View.GONE);
            findViewById(R.id.self_index).setClickable(false);
            fittingDatas.addAll(fittingTempDatas);
        }

        if(mFlipper != null) {
            mFlipper.setVisibility(View.GONE);
        }
        // Builds a bitmask for initIndexView: a fitting of type 0xA3 sets bit 0 (heat) and one of
        // type 0x01 sets bit 1 (air), so a list holding both gives 3 and both views take turns.
        int type = 0;
        for (T1Fitting fitting : fittingTempDatas) {
            if(fitting.getType() == 0xA3) {//163
                type |= 0x01;
            } else if (fitting.getType() == 0x01) {//1
                type |= 0x02;
            }
        }
        // With neither type present the flipper stays hidden by the step above.
        if (type != 0) {
            initIndexView(type);
            changeHeatAndAirValue();
            mFlipper.setVisibility(View.VISIBLE);
        }
        fittingItemAdapter.notifyDataSetChanged();
    }

    private void addDev(String result, boolean input) {
        fittingBarcode = result;
        // A barcode must pass the id check, have 16 or 19 characters and find the controller
        // online before any add request is sent.
        if (!com.prirodex.commbase.ComBase.isIDLegal(result)) {
            showWarningMessage(getString(R.string.t1_add_fitting_unknown));
            return;
        }
        if (result.length() == 16 || result.length() == 19) {

        } else {
            showWarningMessage(getString(R.string.t1_add_fitting_unknown));
            return;
        }
        if (t1 == null || !t1.isOnline()) {
            showWarningMessage(getString(R.string.t1_operation_failed_offline));
            return;
        }
        t1Manage.setmCallBack(this);
        if (result.length() == 19) {//19位新条码
            // For 19-character codes the character at index 2 must be "0" or "7".
            String M = result.substring(2, 3);
            if (!M.equals("0") && !M.equals("7")) {
                showWarningMessage(getString(R.string.t1_add_fitting_unknown));
                return;
            }
            CaptureActivity.LAST_INPUT_STRING = null;
            // The hex digit at index 5 is C; for example "1" parses to 1.
            int C = Integer.parseInt(result.substring(5, 6), 16);

            if (t1.getT1Type() == T1.Type.t1_2) {
                if (C == 0 || C == 1) {

                } else {
                    showWarningMessage(getString(R.string.t1_add_fitting_unmatch));
                    return;
                }
                // A t1_2 controller takes the 16-character form: "LH0101" (6) plus characters 3
                // and 4 (2) plus "0" (1) plus the last 7 gives 16, and that string's characters 6
                // and 7 equal the original's 3 and 4, so the type checks agree.
                String s = "LH0101" + result.substring(3, 5) + "0" + result.substring(result.length() - 7, result.length());
                if (juggDirectedScan(s))
                    t1Manage.addFitting(t1, s);
            } else {
                // CZ is the two hex digits at indexes 5 and 6, e.g. "11" parses to 0x11 (17),
                // which matches only a controller whose C is 3.
                int CZ = Integer.parseInt(result.substring(5, 7), 16);
                Device device = Device.getInstance(t1.getBarcode());
                // The pairs are C 1 with CZ 1, 2 with 2, 3 with 0x11, 4 with 0x12, 5 with digit C
                // equal to 2, while C 6 or 7 accept any code; if juggDirectedScan rejects the
                // type, its own toast is the only feedback.
                if (juggDirectedScan(result)) {
                    if (device.getC() == 1 && CZ == 1) {
                        t1Manage.addFittingNew(t1.getDeviceId(), result);
                    } else if (device.getC() == 2 && CZ == 2) {
                        t1Manage.addFittingNew(t1.getDeviceId(), result);
                    } else if (device.getC() == 3 && CZ == 0x11) {
                        t1Manage.addFittingNew(t1.getDeviceId(), result);
                    } else if (device.getC() == 4 && CZ == 0x12) {
                        t1Manage.addFittingNew(t1.getDeviceId(), result);
                    } else if (device.getC() == 5 && C == 2) {
                        t1Manage.addFittingNew(t1.getDeviceId(), result);
                    } else if (device.getC() == 6 || device.getC() == 7) {
                        t1Manage.addFittingNew(t1.getDeviceId(), result);
                    } else {
                        showWarningMessage(getString(R.string.t1_add_fitting_unmatch));
                        return;
                    }
                }
            }
        } else {
            // 16-character codes are accepted only by t1_2 controllers.
            if (t1.getT1Type() == T1.Type.t1_2) {
                CaptureActivity.LAST_INPUT_STRING = null;
                if (juggDirectedScan(result))
                    t1Manage.addFitting(t1, result);
            } else {
                showWarningMessage(getString(R.string.t1_add_fitting_unmatch));
            }
        }
    }

    /**
     * 切换到外出布防，等待大控反馈
     */
    private void doAway() {
        // Requests for the mode already in force send nothing.
        if (t1.getDefendState() == 1)
            return;
        // Away is stored as target state 1 but sent as command 2; stay sends 0 for state 2 and
        // disarm sends 1 for state 3, so the command and state numbers differ.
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
            public boolean jugg(T1 data) {
                // Compares with armOperating at reply time, so only a T1 reporting the target
                // state ends the wait.
                return armOperating == data.getDefendState();
            }
        });
    }

    private void doStay() {
        if (t1.getDefendState() == 2)
            return;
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
            public boolean jugg(T1 data) {
                return armOperating == data.getDefendState();
            }
        });
    }

    private void doDisalarm() {
        if (t1.getDefendState() == 3)
            return;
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
            public boolean jugg(T1 data) {
                return armOperating == data.getDefendState();
            }
        });
    }

    private void goFittingSet(int position) {
        // The selected fitting reaches FittingSetActivity through the static T1FittingManage.item,
        // not through the intent.
        T1FittingManage.item = fittingDatas.get(position);
        Intent intent = new Intent(this, FittingSetActivity.class);
        intent.setAction("t1");
        startActivityForResult(intent, 0);
    }

    public void goT1Set(View v) {
        // Settings open only after a T1 has been received.
        if (t1 == null) {
            showWarningMessage(getString(R.string.t1_set_jump_fail));
        } else {
            Intent intent = new Intent(this, T1SetActivity.class);
            startActivityForResult(intent, 1);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK carries a scanned or typed barcode in "result"; receiving one turns off the
        // scanner's add-fitting reminder before addDev runs.
        if (resultCode == RESULT_OK) {
            MySampleDate.setSingleMark(activity, "addFittingRemind", false);
            String result = data.getStringExtra("result");
            boolean input = data.getBooleanExtra("input", false);
            addDev(result, input);
        } else if (resultCode != DELETE && resultCode != 6) {
            // Result code 1 brings a category code in the intent action; a changed category
            // discards the last input, and values below 0x400 (scan >> 10 == 0) open the scanner
            // while larger ones open auto matching.
            if (resultCode == 1) {
                int tempAction = Integer.valueOf(data.getAction());
                if (scan != tempAction) {
                    CaptureActivity.LAST_INPUT_STRING = null;
                }
                scan = tempAction;

                if ((scan >> 10) == 0) {
                    goToScan();
                } else
                    goToAutoMatch(scan);
            } else if (requestCode == 77 && resultCode == RESULT_CANCELED) {
                goToDirectedScan();
            }
        } else {
            // Result codes DELETE (2) and 6 close this screen.
            finish();
        }
    }

    @Override
    public void onManageListener(int resultCond, int eventCond, Object event) {

        dismissProgressDialog();//还没有刷新UI 先移除遮罩 remove veil loading
        // Ends any pull-to-refresh animation whatever the reply is.
        mT1FittingListFrame.refreshComplete();

        // A -4 result ends every wait early: silence and push blocking are reset, the arm unit is
        // cut down, and animations stay off until the next success.
        if (resultCond == -4) {//服务端或网络处理超时 如果还在沉默期 则提前终止
            silenceClick = false;
            DENY_PUSH = false;
            Tt.show(T1Activity.this, getString(ComBase.NET_FAIL_REMIND_RES));
            unit.cutDown();
            goRefresh = false;
            return;
        }

        switch (eventCond) {
            case 3:
                // While an arm request is pending the T1 is stored, but the screen is redrawn only
                // if the listener accepts it and the unit finishes; otherwise refreshT1Info runs
                // at once.
                if (resultCond != 0 && event instanceof T1) {
                    t1 = (T1) event;
                    if (unit.isEnd()) {
                        // After a failure the reply may still hold the old state, so the target is
                        // written into t1 once and armOperating becomes -1 so later replies are
                        // not overwritten.
                        if (!goRefresh && armOperating > 0) {
                            t1.setDefendState(armOperating);//阻止动画无效反馈
                            armOperating = -1;
                        }
                        refreshT1Info();
                    } else {
                        if (unit.executeListener != null && unit.executeListener.jugg(event)) {
                            unit.finish();
                            break;
                        }
                    }
                }
                break;
            case 4:
                fittingTempDatas = (ArrayList<T1Fitting>) event;
                refreshT1FittingInfo();
                if (t1 != null && t1.isOnline() && !t1.isVirtual()) {
                    // Fittings stuck in an adding state are checked only while a real controller
                    // is online.
                    checkAddingFitting(fittingTempDatas);//正在添加的配件状态超过5秒后 需要刷新
                }
                break;
            case 10:
                if (event != null) {
                    // The event is a string resource id; the success message is rebuilt to include
                    // the fitting type read from fittingBarcode.
                    int remindRes = (int) event;
                    String s = getString(remindRes);
                    if (remindRes == R.string.t1_add_fitting_success) {
                        s = getString(R.string.t1_add_fitting_success2, getFittingTypeName());
                    }
                    showWarningMessage(s);
                }
                // Whatever the add result, the controller info is requested again 1854 ms later.
                delayToRefreshInfo(1854);
                break;
            case 11:
                // A true result finishes the activity; false only warns.
                boolean result = (boolean) event;
                if (result) {
                    finish();
                } else {
                    showWarningMessage(getString(R.string.t1_operation_failed));
                }
                break;
            case 18:
                if ((boolean) event) {
                    // The update button appears when the check succeeded and the installed
                    // firmware is older than the published one.
                    if (t1 != null && hasNewVersion()) {
                        findViewById(R.id.update).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.update).setVisibility(View.GONE);
                    }
                }
                break;
            case 21:
                // Only shared controllers get the permission warning for a false result.
                if (t1.isVirtual() && !(boolean) event) {
                    showWarningMessage(getString(R.string.t1_fail_competence));
                }
                break;
            case 23:
                if ((boolean) event) {
                    // A confirmed deletion starts deleteUnit; its listener returns true, so the
                    // first fitting-manager reply finishes it.
                    deleteUnit.exec(new Runnable() {
                        @Override
                        public void run() {
                            t1FittingManage.setmCallBack(t1FittingManageCallBack);
                            t1FittingManage.getFittingInfo(deletePartId);
                        }
                    }, deleteUnit.new OnExecuteListener() {
                        @Override
                        public boolean jugg(Object eventInfo) {
                            return true;
                        }
                    });
                } else {
                    showWarningMessage(R.string.t1_fitting_delect_fail);
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshBroadcast(LHT201BroadcastEventBus broadcast) {
        // Broadcast refreshes run on the main thread and are ignored while an arm request or
        // sendUpdate waits for confirmation.
        if ("refresh".equals(broadcast.getAction()) && !DENY_PUSH) {
            refreshClumpRunUnit.run(new MyRun() {
                @Override
                public void run() {
                    goRefresh = true;
                    t1Manage.setmCallBack(T1Activity.this);
                    t1Manage.getT1Info(String.valueOf(mT1ID));
                }
            });
        } else if ("close".equals(broadcast.getAction())) {
            // A "close" broadcast ends this screen when no T1 is loaded, its id is 0 or the first
            // data element equals its id.
            if (t1 == null || t1.getDeviceId() == 0
                    || t1.getDeviceId() == (int) broadcast.getData()[0]) {
                finish();
            }
        }
    }

    private void sendUpdate() {
        showCustomProgressDialog();
        // Blocking pushes keeps broadcasts from redrawing the screen while the loop below polls.
        DENY_PUSH = true;
        if (timer != null)//确保弹出框产生周期是唯一的
            timer.cancel();
        timer = new Timer();
        // After 5.1 s the Timer thread ends the wait whatever the controller reports.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                DENY_PUSH = false;
                dismissCustomProgressDialog();
            }
        }, 5100);
        //每秒刷新一次，最多5次
        ComBase.runInThead(new Runnable() {
            @Override
            public void run() {
                // Polls once a second up to five times; the loop stops as soon as DENY_PUSH is
                // cleared by a matching reply or the 5.1 s timer.
                for (int i = 5; i > 0; i--) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!DENY_PUSH)
                        return;
                    t1Manage.setmCallBack(T1Activity.this);
                    t1Manage.getT1Info(String.valueOf(mT1ID));
                }
                // Reached only when all five polls ran with pushes still blocked; the timeout
                // toast is posted to the UI thread.
                T1Activity.this.run(new MyRun() {
                    @Override
                    public void run() {
                        Tt.show(T1Activity.this, getString(R.string.fail_timeout));
                    }
                });
            }
        });
    }

    private void checkAddingFitting(ArrayList<T1Fitting> fittingTempDatas) {
        if (fittingTempDatas != null && t1 != null && t1.isOnline()) {
            // At most one fitting is handled per call, since each action returns.
            for (T1Fitting fitting : fittingTempDatas) {
                // getAddOn is in seconds here: a fitting added at now minus 3 is left alone, while
                // one at now minus 5 or earlier is asked to reconnect.
                if (fitting.getDataState() == 1
                        || fitting.getDataState() == 2) {
                    int nowUnix = (int) (System.currentTimeMillis() / 1000);
                    if ((nowUnix - fitting.getAddOn()) >= 5) {
                        //the Fitting in adding process for at least 5 seconds
                        t1Manage.singleFittingReconnect(fitting.getDevicePartId());
                        return;
                    }
                } else if (fitting.getDataState() == 3) {
                    // On t1_3 controllers a fitting in state 3 that is off the network gets the
                    // join reminder during its first 30 s; addOn is scaled by 1000 to compare in
                    // milliseconds.
                    if (t1.getT1Type() == T1.Type.t1_3 && fitting.isOffNet()) {
                        long newTime = System.currentTimeMillis();
                        if ((newTime - fitting.getAddOn() * 1000) < 30000) {
                            showIntonetRemind(fitting);
                            return;
                        }
                    }
                }
            }
        }
    }

    private String getFittingTypeName() {
        int type = 0;
        // The type byte sits in the hex characters at indexes 6 and 7 of 16-character codes and 3
        // and 4 of 19-character codes, the same places juggDirectedScan reads; other lengths give
        // "".
        if (fittingBarcode.length() == 16) {
            type = Integer.parseInt(fittingBarcode.substring(6, 8), 16);
            return T1Fitting.getProduceNameByType(T1Activity.this, type);
        } else if (fittingBarcode.length() == 19) {
            type = Integer.parseInt(fittingBarcode.substring(3, 5), 16);
            return T1Fitting.getProduceNameByType(T1Activity.this, type);
        }
        return "";
    }

    private void t1_3Intonet(int time) {
        t1Manage.setmCallBack(this);
        // The guide button passes 60 and the dialog's confirm button passes 1.
        t1Manage.intonetZigbee(t1.getDeviceId(), time);
    }

    private void showIntonetRemind(T1Fitting t1Fitting) {
        // Only one reminder dialog is shown at a time; a new one is built only when none exists or
        // the last one is closed.
        if (remindDialog == null || !remindDialog.isShowing()) {
            RemindDialog.Builder builder = new RemindDialog.Builder(this, new RemindDialog.OnSetViewListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }

                @Override
                public View onSetView(LayoutInflater inflater, ViewGroup root, final RemindDialog dialog) {
                    int textRes = 0;
                    int imageRes = 0;
                    // The high nibble of the type chooses text and picture, e.g. 0x25 gives 2, the
                    // infrared text, with the curtain picture in place of the infrared one.
                    byte type = (byte) ((t1Fitting.getType() >> 4) & 0xf);
                    switch (type) {
                        case 1:
                            break;
                        case 2:
                            textRes = R.string.t1_add_fitting_infrared;
                            imageRes = R.mipmap.t1_fitting_connect_infrared;
                            if (t1Fitting.getType() == 0x25) {
                                imageRes = R.mipmap.t1_fitting_connect_curtain;
                            }
                            break;
                        case 3:
                            textRes = R.string.t1_add_fitting_sensor;
                            imageRes = R.mipmap.t1_fitting_connect_sensor;
                            break;
                        case 4:
                            textRes = R.string.t1_add_fitting_gas;
                            imageRes = R.mipmap.t1_fitting_connect_gas;
                            break;
                        case 5:
                            textRes = R.string.t1_add_fitting_smoke;
                            imageRes = R.mipmap.t1_fitting_connect_smoke;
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
                            if (t1Fitting.getType() == 0x92) {
                                textRes = R.string.t1_add_fitting_emergency;
                                imageRes = R.mipmap.t1_fitting_connect_emergency;
                            } else if (t1Fitting.getType() == 0x93){
                                textRes = R.string.t1_add_fitting_emergency;
                                imageRes = R.mipmap.t1_fitting_connect_emergency;
                            } else if (t1Fitting.getType() == 0x95){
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
                    TextView textView = (TextView) v.findViewById(R.id.textView);
                    ImageView imageView = (ImageView) v.findViewById(R.id.image);
                    // Types whose nibble has no match (such as 1) leave both ids 0, so the
                    // layout's own text and image remain.
                    if (textRes != 0 && imageRes != 0) {
                        textView.setText(textRes);
                        imageView.setImageResource(imageRes);
                    }
                    View.OnClickListener listener = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            int id = v.getId();
                            // The guide button starts a 60 joining window and keeps the dialog
                            // open; confirm sends 1 and closes it.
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

    private void deleteFitting(final int position) {
        // Shared controllers cannot delete fittings.
        if (t1.isVirtual()) {
            return;
        }
        showConfirmMessage(R.string.t1_fitting_delete_remind, new DialogInterface.OnClickListener[]{
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Online state and the row are read when the user confirms, not when the
                        // dialog opened.
                        if (t1.isOnline()) {
                            deletePartId = fittingDatas.get(position).getDevicePartId();
                            t1Manage.setmCallBack(T1Activity.this);
                            t1Manage.deleteFitting(deletePartId);
                        } else {
                            showWarningMessage(getString(R.string.t1_operation_failed_offline));
                        }
                    }
                }});
    }

    private boolean hasNewVersion() {
        // Versions are "_"-separated segments; fewer than three segments means no update is
        // offered.
        if (TextUtils.isEmpty(t1.getMainVersion()))
            return false;
        String[] versions = t1.getMainVersion().split("_");
        // The key is the same four barcode characters used for checkUpdateInfo in refreshT1Info.
        String[] newVersions = T1Manage.allDeviceUpdateInfoHashMap.get(t1.getBarcode().substring(3, 7)).getProductVersion().split("_");
        if (versions.length <= 2)
            return false;
        for (int i = 0; i < versions.length; i++) {
            if (i == 1) {//第二段版本不参与比较
                continue;
            }
            // Each segment but the second is matched by its first character to a published segment
            // containing it, e.g. "A1.0" in "A1.0_X_B2.0" is compared with "A1.1" from
            // "A1.1_B2.0"; any newer pair returns true.
            String mark = versions[i].substring(0, 1);
            for (int j = 0; j < newVersions.length; j++) {
                if (newVersions[j].contains(mark)) {
                    if (UpdateVersions.hasNewVersions(versions[i], newVersions[j])) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 延时刷新t1
     *
     * @param delay 毫秒
     */
    public void delayToRefreshInfo(int delay) {
        if (delayTimer != null)
            delayTimer.cancel();
        delayTimer = new Timer();
        // The task runs on the Timer thread, not the UI thread, and only sends the request.
        delayTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                t1Manage.setmCallBack(T1Activity.this);
                t1Manage.getT1Info(String.valueOf(mT1ID));
            }
        }, delay);
    }

    private void goToScan() {
        Intent intent = new Intent(this, CaptureActivity.class);
        // The reminder flag is cleared in onActivityResult after the first successful scan;
        // request 77 routes a cancel back to the picker.
        intent.putExtra("isShowRemind", MySampleDate.getSingleMark(activity, "addFittingRemind", true));
        intent.putExtra("remindMark", "addFittingRemind");
        intent.putExtra("titleText", getString(R.string.add_device_title));
        intent.putExtra("inputRemindText", getString(R.string.input_id));
        startActivityForResult(intent, 77);
    }

    private void goToAutoMatch(int scan) {
        if (T1Manage.t1 != null) {
            Intent intent = new Intent(this, FittingAutoMatchActivity.class);
            // 0x400 means no specific category; otherwise the low 10 bits of scan minus 1 are
            // passed, e.g. 0x402 gives 0x401 & 0x3ff = 1.
            if (scan != 0x400) {
                intent.putExtra("scan", (scan - 1) & 0b001111111111);
            }
            intent.putExtra("C", Device.getInstance(t1.getBarcode()).getC());
            intent.putExtra("XX", t1.getType());
            intent.putExtra("deviceId", t1.getDeviceId());
            startActivityForResult(intent, 77);
        }
    }

    private void goToDirectedScan() {
        Intent intent = new Intent(this, com.norrolor.sub_activity.AddDeviceCommonActivity.class);
        // Action "1" opens the picker for fittings; controllers whose Device Z is 2 get action
        // "2". Request 0 is used, and onActivityResult handles the returned code 1 without
        // checking the request code.
        intent.setAction("1");//配件
        Device device = Device.getInstance(t1.getBarcode());
        if (device != null && device.getZ() == 2) {
            intent.setAction("2");
        }
        startActivityForResult(intent, 0);
    }

    private boolean juggDirectedScan(String result) {
        int type = 0;
        if (result.length() == 19) {//配件新条码
            type = Integer.parseInt(result.substring(3, 5), 16);
        } else if (result.length() == 16) {//旧条码
            type = Integer.parseInt(result.substring(6, 8), 16);
        }
        String name = "";
        // species is the high nibble of the type byte, e.g. 0x31 gives 3, which category 1
        // accepts.
        byte species = (byte) ((type >> 4) & 0xf);
        // Categories 0 to 5 accept fitting families by species, categories 6 to 9 need one exact
        // type, 0x3ff accepts any, and every other value, or a mismatch, ends in the toast and
        // false.
        switch (scan) {
            case 0:
                if (species == 1 || species == 2) {
                    return true;
                }
                name = getString(R.string.t1_fitting_new_name_pir_detector);
                break;
            case 1:
                if (species == 3) {
                    return true;
                }
                name = getString(R.string.t1_fitting_new_name_sensor);
                break;
            case 2:
                if (species == 4) {
                    return true;
                }
                name = getString(R.string.t1_fitting_new_name_gas_detector);
                break;
            case 3:
                if (species == 5) {
                    return true;
                }
                name = getString(R.string.t1_fitting_name_smoke_detector);
                break;
            case 4:
                if (species == 7) {
                    return true;
                }
                name = getString(R.string.t1_fitting_name_water_sensor);
                break;
            case 5:
                if (species == 10) {
                    return true;
                }
                name = getString(R.string.t1_fitting_name_heat_detector);
                break;
            case 6:
                if (type == 0x91) {
                    return true;
                }
                name = getString(R.string.t1_fitting_name_remote_control);
                break;
            case 7:
                if (type == 0x92) {
                    return true;
                }
                name = getString(R.string.t1_fitting_name_emergency_button);
                break;
            case 8:
                if (type == 0x95) {
                    return true;
                }
                name = getString(R.string.t1_fitting_name_siren);
                break;
            case 9:
                if (type == 0x25) {
                    return true;
                }
                name = getString(R.string.t1_fitting_name_window_sensor);
                break;
            case 0x3ff:
                return true;
        }
        Tt.show(this, getString(R.string.jugg_device));
        return false;
    }

    private void resetWiFi() {
        Intent intent = new Intent(this, com.norrolor.sub_activity.AddDeviceActivity.class);
        intent.putExtra("input", false);
        intent.putExtra("resetWifi", true);
        // Reads the shared T1Manage.t1, not the field t1, for the barcode and type handed to the
        // add-device screen in reset mode.
        intent.putExtra("result", T1Manage.t1.getBarcode());
        intent.putExtra("type", T1Manage.t1.getType());
        startActivityForResult(intent, 0);
    }

    /**
     *
     * @param type bit0 is heat, bit1 is air
     */
    private void initIndexView(int type) {
        // The flipper and both views are set up once; later calls reuse them.
        if (mFlipper == null) {
            mFlipper = (ViewFlipper) findViewById(R.id.indicators_layout);
            mFlipper.setVisibility(View.VISIBLE);

            heat = LayoutInflater.from(this).inflate(R.layout.item_fitting_index_heat, null);
            mHumitityText = (TextView) heat.findViewById(R.id.text_0);
            mHeatText = (TextView) heat.findViewById(R.id.text_1);

            air = LayoutInflater.from(this).inflate(R.layout.item_fitting_index_air, null);
            mPMText = (TextView) air.findViewById(R.id.text_0);
            mVOCText = (TextView) air.findViewById(R.id.text_1);
            mPMUnitText = (TextView) air.findViewById(R.id.unit_0);
            mVOCUnitText = (TextView) air.findViewById(R.id.unit_1);
        } else {
            // Rebuilds children only when the requested bitmask differs from the current one, e.g.
            // heat alone (1) becoming 3 adds air and starts flipping.
            int tempType = 0;
            for (int i = 0; i < mFlipper.getChildCount(); i++) {
                View v = mFlipper.getChildAt(i);
                if (v == heat) {
                    tempType |= 0x01;
                } else if (v == air) {
                    tempType |= 0x02;
                }
            }
            if (tempType == type)
                return;
            mFlipper.stopFlipping();
            mFlipper.removeAllViews();
        }
        if ((type & (0x01 << 0)) == (0x01 << 0)) {
            mFlipper.addView(heat);
        }
        if ((type & (0x01 << 1)) == (0x01 << 1)) {
            mFlipper.addView(air);
        }
        // Flipping runs only when both views are present; a single view stays still.
        if (type == ((0x01 << 0) | (0x01 << 1))) {
            mFlipper.startFlipping();
        } else
            mFlipper.stopFlipping();
    }

    private void changeHeatAndAirValue() {
        // Writes the temperature and humidity of each 0xA3 fitting, so with several the last one
        // shown wins; air fittings (0x01) set no values here.
        for (T1Fitting fitting : fittingTempDatas) {
            if(fitting.getType() == 0xA3) {//163
                mHeatText.setText(getString(R.string.t1_fitting_heat_unit, fitting.getTemperature()));
                mHumitityText.setText(getString(R.string.t1_fitting_humidity_unit, fitting.getHumidness()));
            } else if (fitting.getType() == 0x01) {//1
            }
        }
    }
}
