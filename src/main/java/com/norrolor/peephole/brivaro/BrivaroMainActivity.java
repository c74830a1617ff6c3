/*
 * Shows one peephole device's status and a paged, day-filtered list of its visitor records, and
 * gates navigation to settings, live view and event details. Queries go to BrivaroManager with a
 * day Calendar and a page number. Results come back as EventBus events on the main thread; these
 * fill mRecordData, which feeds the adapter. page, hasNextPage and isLoadingVisitorRecord are
 * shared by pull-to-refresh, the adapter's next-page callback, push and device-state events and a
 * delayed timer. doQueryNext sends a query only when a next page exists and no load is pending.
 * The subscriber is registered only between onResume and onPause, and destroying the screen logs
 * the user out.
 */
package com.norrolor.peephole.brivaro;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.norrolor.R;
import com.norrolor.control.NetControl;
import com.norrolor.control.T1Manage;
import com.norrolor.data.SingleDevice;
import com.norrolor.helper.Lg;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.peephole.brivaro.event.PushRefreshEvent;
import com.norrolor.peephole.brivaro.event.garrotia.VisitorRecordEvent;
import com.norrolor.peephole.brivaro.event.garrotia.push.DeviceStateChangeEvent;
import com.norrolor.peephole.brivaro.setting.BrivaroSettingActivity;
import com.norrolor.peephole.brivaro.setting.BrivaroVisitorRecordAdapter;
import com.norrolor.peephole.brivaro.video.BrivaroRealPlayActivity;
import com.norrolor.sub_activity.t1.EventDetailedActivity;
import com.ralsanix.OnClickNoDoubleListener;
import com.ralsanix.T1Event;
import com.ralsanix.Tt;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also serves as the OnLoadNextPageListener handed to the visitor adapter, so the adapter can ask
 * for the next page.
 */
public class BrivaroMainActivity extends MyBaseActivity implements AdapterView.OnItemClickListener, OnLoadNextPageListener {

    // 主页
    private static final String TAG = "BrivaroMainActivity";

    private TextView mDeviceBatteryValue;
    private ImageView mDeviceBatteryLogo;
    private CircleArcView mBatteryProgressView;

    private TextView mTopTitle;

    private TextView mNoVisitorRecordsTV;

    private TimePickerView timePicker;
    private TextView mVisitorRecordFilterTimeTv;
    private BrivaroVisitorRecordAdapter mVisitorAdapter;
    /**
     * Format of the filter label; it has no year, so the year used in queries comes from
     * mCurrentTime, and the label text is parsed back as month-day before each query.
     */
    private SimpleDateFormat format = new SimpleDateFormat("MM-dd");
    /**
     * Day whose records are listed; its year is kept when the label's month and day are written
     * into it.
     */
    private Calendar mCurrentTime;

    /**
     * Records shown in the list in arrival order; cleared when page 1 arrives or a new day is
     * picked.
     */
    private ArrayList<T1Event> mRecordData = null;
    /**
     * Next page number to request, starting at 1; raised only when a full page of 10 or more
     * records arrives.
     */
    private int page = 1;
    private PtrClassicFrameLayout ptrFrameLayout;
    /**
     * hasNextPage turns false once a short or empty page arrives; isLoadingVisitorRecord is true
     * from a request until its result event and blocks doQueryNext meanwhile.
     */
    private boolean hasNextPage = true, isLoadingVisitorRecord = false;

    /**
     * The single pending delayed re-query scheduled after a push; replaced on each push and
     * cancelled in onPause.
     */
    private Timer updateDoorbellImageTimer;

    /**
     * Sets the layout resource and creation flag inherited from MyBaseActivity before onCreate
     * runs.
     */
    public BrivaroMainActivity() {
        layoutResID = R.layout.activity_brivaro_main;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initActivity();
        initViews();
    }

    private void initViews() {

        // Logs in only when BrivaroManager is not already logged in; otherwise it only writes a
        // log line.
        if (!BrivaroManager.isLogin) {
            Lg.e(TAG, "userLogin***************");
            BrivaroManager.getInstance().userLogin();
        } else {
            Lg.e(TAG, "userLogin erroooooooooooor.");
        }

        OnClickNoDoubleListener onClickNoDoubleListener = new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View view) {
                /** 判断用户网络是否断开 */
                if (!NetControl.isNetworkAvailable(BrivaroMainActivity.this)) {
                    // Without phone network, only the back and settings buttons still work; any
                    // other click shows a network error toast and stops here.
                    if (view.getId() != R.id.brivaro_MainTop_upBack &&
                            view.getId() != R.id.brivaro_MainTopSettingIv) {
                        Tt.show(BrivaroMainActivity.this, getResources().getString(R.string.netException));
                        return;
                    }
                } else {
                    // With network but the device offline, live play and the date search are
                    // refused, while back and settings still run.
                    if (!BrivaroManager.getInstance().getBrivaroDevice().getIsOnline()) {
                        if (view.getId() == R.id.brivaro_Main_PlayIv ||
                                view.getId() == R.id.brivaroVisitorRecordsSearch) {
                            Tt.show(BrivaroMainActivity.this, getResources().getString(R.string.t1_operation_failed_offline));
                            return;
                        }
                    }
                }

                switch (view.getId()) {
                    case R.id.brivaro_MainTop_upBack:
                        finish();
                        break;
                    case R.id.brivaro_MainTopSettingIv:
                        goSettingUI();
                        break;
                    case R.id.brivaro_Main_PlayIv:
                        // Live view needs juggPlayShare's permission, which restricts only virtual
                        // devices.
                        if(!juggPlayShare()){
                            Tt.show(BrivaroMainActivity.this,getString(R.string.t1_fail_competence));
                        } else {
                            goBrivaroRealPlayUI();
                        }
                        break;
                    case R.id.brivaroVisitorRecordsSearch:
                        showTimePickerView();
                        break;
                    default:
                        break;
                }
            }
        };
        findViewById(R.id.brivaro_MainTop_upBack).setOnClickListener(onClickNoDoubleListener);
        mTopTitle = (TextView) findViewById(R.id.brivaro_MainTop_title);
        // Falls back to the default peephole title when the device has no name.
        if (BrivaroManager.getInstance().getBrivaroDevice().getName() == null) {
            mTopTitle.setText(getResources().getString(R.string.brivaro_peephole));
        } else {
            mTopTitle.setText(BrivaroManager.getInstance().getBrivaroDevice().getName());
        }

        findViewById(R.id.brivaro_MainTopSettingIv).setOnClickListener(onClickNoDoubleListener);

        findViewById(R.id.brivaro_Main_PlayIv).setOnClickListener(onClickNoDoubleListener);

        int batterValue = BrivaroManager.getInstance().getBrivaroDevice().getBatteryLevel();
        Lg.e(TAG, "batteryLevel = " + batterValue);

        mBatteryProgressView = (CircleArcView) findViewById(R.id.brivaroRemainingCapacityBattery);
        // The ring shows the battery level as an arc, and its image shows whether the device alarm
        // is enabled (getAlarmEnable() == 1).
        mBatteryProgressView.setImageResource(BrivaroManager.getInstance().getBrivaroDevice().getAlarmEnable() == 1 ?
                R.mipmap.brivaro_pir_open : R.mipmap.brivaro_pir_close);
        // setPercent throws for values above 100.
        mBatteryProgressView.setPercent(batterValue);

        mDeviceBatteryLogo = (ImageView) findViewById(R.id.brivaro_MainBatteryLogoIv);
        mDeviceBatteryLogo.setImageResource(calcBatteryIcon(batterValue));
        mDeviceBatteryValue = (TextView) findViewById(R.id.brivaro_MainBatteryValueTv);
        mDeviceBatteryValue.setText(batterValue + "%");


        findViewById(R.id.brivaroVisitorRecordsSearch).setOnClickListener(onClickNoDoubleListener);
        timePicker = new TimePickerView(BrivaroMainActivity.this, TimePickerView.Type.YEAR_MONTH_DAY);
        mVisitorRecordFilterTimeTv = (TextView) findViewById(R.id.brivaro_Main_VistorRecordFilterTimer);
        mCurrentTime = Calendar.getInstance();
        // The label starts at today's date, and mCurrentTime carries today's year.
        String currentTime = format.format(mCurrentTime.getTime());
        mVisitorRecordFilterTimeTv.setText(currentTime);

        ListView mVisitorRecordListView = (ListView) findViewById(R.id.brivaro_Main_VisitorRecordListView);
        mVisitorRecordListView.setOnItemClickListener(this);
        mRecordData = new ArrayList<T1Event>();
        // The adapter gets the same list object, and updateData is called after each change to it.
        mVisitorAdapter = new BrivaroVisitorRecordAdapter(this, mRecordData, this);
        mVisitorRecordListView.setAdapter(mVisitorAdapter);

        mNoVisitorRecordsTV = (TextView) findViewById(R.id.noAlarmRecords);




        ptrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.all_message_ptr_frame);
        ptrFrameLayout.setLastUpdateTimeRelateObject(this);
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                /** 判断用户网络是否断开 */
                if (!NetControl.isNetworkAvailable(BrivaroMainActivity.this)) {
                    Tt.show(BrivaroMainActivity.this, getResources().getString(R.string.netException));
                    // refreshComplete is needed on each early return, or the pull header would
                    // stay in its refreshing state.
                    ptrFrameLayout.refreshComplete();
                    return;
                } else {
                    /** 判断设备网络是否断开 */
                    if (!BrivaroManager.getInstance().getBrivaroDevice().getIsOnline()) {
                        Tt.show(BrivaroMainActivity.this, getResources().getString(R.string.t1_operation_failed_offline));
                        ptrFrameLayout.refreshComplete();
                        return;
                    }
                }
                Lg.e(TAG, "onRefreshBegin");
                // A pull restarts paging from page 1, unless a load is running; that load then
                // completes the refresh.
                if (!isLoadingVisitorRecord) {
                    page = 1;
                    hasNextPage = true;
                }
                doQueryNext();
            }
        });

        // Settings are hidden for virtual devices.
        if (BrivaroManager.getInstance().getBrivaroDevice().getIsVirtual()) {
            findViewById(R.id.brivaro_MainTopSettingIv).setVisibility(View.GONE);
        } else {
            findViewById(R.id.brivaro_MainTopSettingIv).setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Events are received only while the screen is in front; onPause unregisters.
        EventBus.getDefault().register(this);
        // Offline devices get a warning; online real devices are synced, virtual ones are not.
        if (!BrivaroManager.getInstance().getBrivaroDevice().getIsOnline()) {
            /** 离线状态 */
            showWarningMessage(R.string.device_offline);
        }
        else if (!BrivaroManager.getInstance().getBrivaroDevice().getIsVirtual()) {
            sync();
        }
        // With network, the battery UI is redrawn and the current page for the filter day is
        // requested directly, without doQueryNext's guard; the flag is set so other queries wait
        // for this result.
        if (NetControl.isNetworkAvailable(BrivaroMainActivity.this)) {
            setBatteryUI();
            isLoadingVisitorRecord = true;
            String timer = mVisitorRecordFilterTimeTv.getText().toString().trim();
            String[] temp = timer.split("-");
            // Calendar months are 0-based. "03-15" gives MONTH 2, DAY_OF_MONTH 15, time 00:00:00
            // in the filter day's year, this year until a day is picked.
            mCurrentTime.set(Calendar.MONTH, Integer.parseInt(temp[0]) - 1);
            mCurrentTime.set(Calendar.DAY_OF_MONTH, Integer.parseInt(temp[1]));
            mCurrentTime.set(Calendar.HOUR_OF_DAY, 0);
            mCurrentTime.set(Calendar.MINUTE, 0);
            mCurrentTime.set(Calendar.SECOND, 0);
            BrivaroManager.getInstance().getVisitorRecords(mCurrentTime, page);
        }
    }

    @Override
    protected void onPause() {
        // Unregistering and cancelling the timer here means no result, push or delayed query is
        // handled while the screen is paused.
        EventBus.getDefault().unregister(this);
        closeUpdateDoorbellImageTimer();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Leaving this screen clears dynamicUid and logs the user out of BrivaroManager.
        BrivaroManager.dynamicUid = null;
        BrivaroManager.getInstance().userLogout();
        super.onDestroy();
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first closes an open date picker instead of leaving the screen.
                if (timePicker.isShowing()) {
                    timePicker.dismiss();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the offline toast when the device is offline; otherwise does nothing.
     */
    private void deviceOfflineWarning() {
        if (!BrivaroManager.getInstance().getBrivaroDevice().getIsOnline()) {
            Tt.show(BrivaroMainActivity.this, getResources().getString(R.string.t1_operation_failed_offline));
            return;
        }
    }

    // BrivaroSettingActivity
    private void goSettingUI() {
        Intent intent = new Intent(BrivaroMainActivity.this, BrivaroSettingActivity.class);
        startActivity(intent);
    }

    // BrivaroRealPlayActivity
    private void goBrivaroRealPlayUI() {
        Intent intent = new Intent(BrivaroMainActivity.this, BrivaroRealPlayActivity.class);
        startActivity(intent);
    }

    private void showTimePickerView() {
        timePicker.setTitle(getString(R.string.Brivaro_Main_VisitorRecord_findTime));
        timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // Picking a day restarts paging: page 1, list emptied and redrawn, then page 1 of
                // the new day requested with a fresh Calendar from the picked date. mCurrentTime
                // takes the same date so later label parsing keeps its year.
                String currentTime = format.format(date);
                Lg.e(TAG, "currentTime = " + currentTime);
                mVisitorRecordFilterTimeTv.setText(currentTime);
                page = 1;
                hasNextPage = true;
                mRecordData.clear();
                mVisitorAdapter.updateData(mRecordData);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                mCurrentTime.setTime(date);
                isLoadingVisitorRecord = true;
                BrivaroManager.getInstance().getVisitorRecords(calendar, page);
            }
        });
        timePicker.show();
    }

    /**
     * Requests the current page for the day in the filter label, unless the last page has arrived
     * or a request is already out; the result event clears the loading flag again.
     */
    public void doQueryNext() {
        if (!hasNextPage || isLoadingVisitorRecord)
            return;

        Lg.e(TAG, "doQueryNext().");
        isLoadingVisitorRecord = true;
        String timer = mVisitorRecordFilterTimeTv.getText().toString().trim();
        String[] temp = timer.split("-");
        // The label's 1-based month minus 1 and its day go into mCurrentTime with the time at
        // 00:00:00, so a label of 12-31 gives MONTH 11; milliseconds are left as they were.
        mCurrentTime.set(Calendar.MONTH, Integer.parseInt(temp[0]) - 1);
        mCurrentTime.set(Calendar.DAY_OF_MONTH, Integer.parseInt(temp[1]));
        mCurrentTime.set(Calendar.HOUR_OF_DAY, 0);
        mCurrentTime.set(Calendar.MINUTE, 0);
        mCurrentTime.set(Calendar.SECOND, 0);
        BrivaroManager.getInstance().getVisitorRecords(mCurrentTime, page);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Only records with an image open the detail screen, and opening one marks it read.
        if (mRecordData.get(position).isHasImage()) {
            BrivaroManager.getInstance().uptadeVisitRecordRead(mRecordData.get(position).getEventRecordId(), true);
            goVisitorEventDetailUI(position);
        }
    }

    private void goVisitorEventDetailUI(int position) {
        Intent intent = new Intent(BrivaroMainActivity.this, EventDetailedActivity.class);
        intent.putExtra("event", mRecordData.get(position));
        startActivity(intent);
    }

    /**
     * Redraws title, battery text, battery icon, ring percent and alarm image from the device
     * BrivaroManager currently holds.
     */
    private void setBatteryUI() {

        mTopTitle = (TextView) findViewById(R.id.brivaro_MainTop_title);
        if (BrivaroManager.getInstance().getBrivaroDevice().getName() == null) {
            mTopTitle.setText(getResources().getString(R.string.brivaro_peephole));
        } else {
            mTopTitle.setText(BrivaroManager.getInstance().getBrivaroDevice().getName());
        }

        int batterValue = BrivaroManager.getInstance().getBrivaroDevice().getBatteryLevel();
        mDeviceBatteryValue.setText(batterValue + "%");
        mDeviceBatteryLogo.setImageResource(calcBatteryIcon(batterValue));
        mBatteryProgressView.setPercent(batterValue);
        mBatteryProgressView.setImageResource(BrivaroManager.getInstance().getBrivaroDevice().getAlarmEnable() == 1
                ? R.mipmap.brivaro_pir_open : R.mipmap.brivaro_pir_close);
    }

    /**
     * Picks the icon of the next step of 5 at or above the level: 42 gives battery45, 5 or below
     * (negatives too) gives battery05, 96 to 99 give battery99, and 100 or more keeps battery100.
     */
    private int calcBatteryIcon(int batteryValue) {
        int resID = R.mipmap.brivaro_main_battery100;
        if (batteryValue <= 5) {
            resID = R.mipmap.brivaro_main_battery05;
        } else if (batteryValue <= 10) {
            resID = R.mipmap.brivaro_main_battery10;
        } else if (batteryValue <= 15) {
            resID = R.mipmap.brivaro_main_battery15;
        } else if (batteryValue <= 20) {
            resID = R.mipmap.brivaro_main_battery20;
        } else if (batteryValue <= 25) {
            resID = R.mipmap.brivaro_main_battery25;
        } else if (batteryValue <= 30) {
            resID = R.mipmap.brivaro_main_battery30;
        } else if (batteryValue <= 35) {
            resID = R.mipmap.brivaro_main_battery35;
        } else if (batteryValue <= 40) {
            resID = R.mipmap.brivaro_main_battery40;
        } else if (batteryValue <= 45) {
            resID = R.mipmap.brivaro_main_battery45;
        } else if (batteryValue <= 50) {
            resID = R.mipmap.brivaro_main_battery50;
        } else if (batteryValue <= 55) {
            resID = R.mipmap.brivaro_main_battery55;
        } else if (batteryValue <= 60) {
            resID = R.mipmap.brivaro_main_battery60;
        } else if (batteryValue <= 65) {
            resID = R.mipmap.brivaro_main_battery65;
        } else if (batteryValue <= 70) {
            resID = R.mipmap.brivaro_main_battery70;
        } else if (batteryValue <= 75) {
            resID = R.mipmap.brivaro_main_battery75;
        } else if (batteryValue <= 80) {
            resID = R.mipmap.brivaro_main_battery80;
        } else if (batteryValue <= 85) {
            resID = R.mipmap.brivaro_main_battery85;
        } else if (batteryValue <= 90) {
            resID = R.mipmap.brivaro_main_battery90;
        } else if (batteryValue <= 95) {
            resID = R.mipmap.brivaro_main_battery95;
        } else if (batteryValue < 100) {
            resID = R.mipmap.brivaro_main_battery99;
        }
        return resID;
    }

    /**
     * Handles a page of visitor records. Whatever the event holds, it ends by clearing the loading
     * flag and ending any pull refresh, so a null event or null list only unblocks further
     * queries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onObtainVisitorRecordsEvent(VisitorRecordEvent visitorRecordEvent) {
        if (null != visitorRecordEvent) {
            if (visitorRecordEvent.getRecords() != null) {
                if (visitorRecordEvent.getRecords().size() > 0) {
                    String timer = mVisitorRecordFilterTimeTv.getText().toString().trim();
                    String[] temp = timer.split("-");
                    // A clone is adjusted so the shared mCurrentTime stays unchanged; the records
                    // are stored under the filter day at 00:00:00.
                    Calendar calendar = (Calendar) mCurrentTime.clone();
                    calendar.set(Calendar.MONTH, Integer.parseInt(temp[0]) - 1);
                    calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(temp[1]));
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    BrivaroManager.getInstance().insertVisitRecords(visitorRecordEvent.getRecords(), calendar);
                    mNoVisitorRecordsTV.setVisibility(View.GONE);
                    // Page 1 replaces the list; later pages append to it.
                    if (page == 1) {
                        mRecordData.clear();
                    }

                    // A page of 10 or more counts as full, so the next page number is prepared and
                    // more may follow: 10 records on page 1 set page to 2, while 7 records end
                    // paging.
                    if (visitorRecordEvent.getRecords().size() >= 10) {
                        hasNextPage = true;
                        page++;
                    } else {
                        hasNextPage = false;
                    }


                    for (T1Event record : visitorRecordEvent.getRecords()) {
                        // Records already in the list, as judged by contains, are skipped, so an
                        // overlapping page adds no duplicates.
                        if (!mRecordData.contains(record)) {
                            mRecordData.add(record);
                        }
                    }
                    mVisitorAdapter.updateData(mRecordData);
                } else {
                    // An empty page ends paging; the empty-list text appears only when nothing is
                    // shown yet.
                    hasNextPage = false;
                    if (mRecordData.size() <= 0) {
                        mNoVisitorRecordsTV.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        isLoadingVisitorRecord = false;
        ptrFrameLayout.refreshComplete();
    }

    /**
     * A push restarts paging from page 1 now (skipped if a load is running) and schedules one more
     * page-1 query 5 seconds later.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshVisitorRecordsEvent(PushRefreshEvent refreshEvent) {

        page = 1;
        hasNextPage = true;
        doQueryNext();

        updateDoorbellImage();
    }

    /**
     * For state changes of the current device only, restarts paging and asks for fresh device
     * details.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceStateChangeEvent(DeviceStateChangeEvent stateChangeEvent) {
        if (null != stateChangeEvent) {
            if (stateChangeEvent.getDevId() == BrivaroManager.getInstance().getBrivaroDevice().getDeviceId()) {
                page = 1;
                hasNextPage = true;
                doQueryNext();
                BrivaroManager.getInstance().obtainDeviceDetailInfo();
                Log.e(TAG, "DeviceStateChangeEvent");
            }

        }
    }

    /**
     * Adopts device details whose id matches the current device and redraws the status area;
     * details for other ids are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onObtainDeviceInfoEvent(SingleDevice brivaro) {
        if (null != brivaro) {
            if (brivaro.getDeviceId() == BrivaroManager.getInstance().getBrivaroDevice().getDeviceId()) {
                BrivaroManager.getInstance().setBrivaroDevice(brivaro);
                setBatteryUI();
            }
        }
    }

    /**
     * Called by the adapter; setting hasNextPage lets it ask again after a short page, but a
     * running load still blocks the query.
     */
    @Override
    public void onLoadNextPage() {
        hasNextPage = true;
        doQueryNext();
    }

    private void updateDoorbellImage() {
        Log.e(TAG, "updateDoorbellImage()");
        // Replacing any pending timer means a burst of pushes leaves a single re-query, 5 seconds
        // after the last one.
        closeUpdateDoorbellImageTimer();
        updateDoorbellImageTimer = new Timer();
        updateDoorbellImageTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                page = 1;
                hasNextPage = true;
                doQueryNext();
            }
        }, 5000);
    }

    private void closeUpdateDoorbellImageTimer() {
        // cancel stops the timer, purge drops its cancelled tasks, and nulling lets the next push
        // create a new one.
        if (updateDoorbellImageTimer != null) {
            updateDoorbellImageTimer.cancel();
            updateDoorbellImageTimer.purge();
            updateDoorbellImageTimer = null;
        }
    }

    private void sync() {
        BrivaroManager.getInstance().sync();
    }

    /**
     * A missing or non-virtual device may always start live view; a virtual device needs preview
     * permission and a current share window.
     */
    private boolean juggPlayShare() {
        SingleDevice brivaroDevice = BrivaroManager.getInstance().getBrivaroDevice();
        if (brivaroDevice == null)
            return true;
        if (!brivaroDevice.getIsVirtual())
            return true;
        if (!brivaroDevice.isAuthIpcPreview())
            return false;
        return shareEffective(brivaroDevice);
    }

    private boolean shareEffective(SingleDevice device) {
        boolean shareEnable = true;
        Date nowDate = new Date();
        // Date.getDay gives 0 for Sunday; mapping it to 7 makes Monday bit 0 through Sunday bit 6
        // of getShareStartRepeat, so on Wednesday (3) bit 2 is tested.
        int weekNow = nowDate.getDay();
        if (weekNow == 0) weekNow = 7;
        if (((device.getShareStartRepeat() >> (weekNow - 1)) & 1) == 0) {
            shareEnable = false;
        } else if (device.getShareStart() == 0 && device.getShareEnd() == 24 * 60 * 60) {
            shareEnable = true;
        } else {
            // Start and end become local times and are compared in minutes of the day, seconds
            // ignored.
            Date dateStart = T1Manage.getLocalTime(device.getShareStart());
            Date dateEnd = T1Manage.getLocalTime(device.getShareEnd());
            int nowTime = nowDate.getHours() * 60 + nowDate.getMinutes();
            int startTime = dateStart.getHours() * 60 + dateStart.getMinutes();
            int endTime = dateEnd.getHours() * 60 + dateEnd.getMinutes();
            //同一天之间
            if (endTime > startTime && nowTime > startTime && nowTime < endTime) {
                shareEnable = true;
            }
            //跨天
            else if (endTime < startTime && (nowTime > startTime || nowTime < endTime)) {
                shareEnable = true;
            } else {
                shareEnable = false;
            }
        }
        return shareEnable;
    }

}
