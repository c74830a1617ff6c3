/*
 * A settings screen for one T1 device and its fittings. It reads the device from T1Manage.t1 and
 * the fittings from T1Manage.t1Fittings, and shows them across seven panels; SimpleChange switches
 * which panel is visible. Every change to the device is sent through T1Manage or T1FittingManage
 * with this activity set as the callback, so replies come back to onManageListener tagged by an
 * event code. Switch and picker edits run inside BlockRefreshUnit.exec, whose listener compares
 * the device state reported back with the value that was requested; a match ends the operation
 * through unit.finish. A firmware update is tracked by a Timer that asks for progress every 3 s,
 * and the JSON it returns is parsed in update to move the progress bar and end the attempt.
 */
package com.dradavex.sub_activity.t1;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.dradavex.R;
import com.dradavex.activity.T1Activity;
import com.dradavex.adapter.T1SetFittingItemAdapter;
import com.dradavex.control.BlockRefreshUnit;
import com.dradavex.control.T1FittingManage;
import com.dradavex.control.T1Manage;
import com.dradavex.helper.TextHelper;
import com.dradavex.http.HttpUtil;
import com.dradavex.myClass.MyBaseActivity;
import com.dradavex.myClass.SimpleChange;
import com.dradavex.sub_activity.AddDeviceActivity;
import com.dradavex.sub_activity.f1.F1Activity;
import com.dradavex.widget.MySampleDate;
import com.dradavex.widget.UpdateVersions;
import com.ralsanix.ComBase;
import com.ralsanix.DeviceUpdateInfo;
import com.ralsanix.NumberSelector;
import com.ralsanix.SwitchView;
import com.ralsanix.T1;
import com.ralsanix.T1Fitting;
import com.ralsanix.Tt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Before each request the activity calls setmCallBack with itself, so the reply to that request is
 * delivered to onManageListener below.
 */
public class T1SetActivity extends MyBaseActivity implements HttpUtil.OnManageCallBack {

    /**
     * The device being edited. It is read from the static T1Manage.t1 in init and
     * onActivityResult, so after a refresh it is whatever object the manager holds at that moment.
     */
    private T1 t1;
    // 布局
    private SimpleChange layoutChange;
    // 其他
    private BlockRefreshUnit unit;
    /**
     * Firmware info for this device's type, taken from T1Manage.allDeviceUpdateInfoHashMap. It
     * stays null until that map has an entry, either at start or after event 18; while it is null,
     * hasNewVersion returns false.
     */
    private DeviceUpdateInfo updateInfo;
    private Timer timer;
    private T1Manage t1Manage;
    /**
     * Index into the seven panels built in initView, where 0 is the main panel. Back returns to 0
     * from any other panel and finishes the activity from 0; update also checks it for 6.
     */
    private int currentLayoutPosition = 0;
    /**
     * True until the first call of initValueBtn. That first call sets the delay switch directly
     * with setOpened, and later calls animate it with toggleSwitch.
     */
    private boolean init = true;
    /**
     * Copy of T1Manage.t1Fittings with the type-9 fittings removed. The same list instance is
     * passed to all three adapters, with modes 0, 1 and 2.
     */
    private ArrayList<T1Fitting> alarmStatusItems;
    private T1FittingManage t1FittingManage;
    /**
     * Set inside the runnable of a fitting arm change. While it is true, onManageListener judges
     * event 4 instead of event 3, and resetView refreshes and re-measures the three lists before
     * clearing it.
     */
    private boolean refreshList = false;
    //HH:mm
    private SimpleDateFormat format = new SimpleDateFormat("HH:mm");
    // 控件
    private TextView deviceNameView;
    private TextView versionView;
    private TextView version2View;
    private TextView sirenTimeView;
    private TextView awayTimeView;
    private TextView disalarmTimeView;
    private TextView titleTextView;
    private ScrollView scrollView;
    private NumberSelector sirenSelector;
    private SwitchView t1DelaySwitchView;
    private SwitchView timingSwitchView;
    private EditText changeNameEditText;
    private T1SetFittingItemAdapter awayFittingItemAdapter;
    private ListView awayListView;
    private T1SetFittingItemAdapter stayFittingItemAdapter;
    private ListView stayListView;
    private T1SetFittingItemAdapter disarmFittingItemAdapter;
    private ListView disarmListView;
    private TextView timingDayTextView;
    private boolean hasNewVersion = false;
    /**
     * Non-null while a progress poll is scheduled. onclick_update ignores taps in that state, and
     * the timer is cancelled on failure, on success and in onDestroy.
     */
    private Timer updateTimer;
    private ImageView updateProgress;
    private TextView mUpdateRemindText;
    //上次的进度
    private float lastUpdate = -1;
    /**
     * These two flags stop the polling task from sending more requests. updateFail also makes
     * startUpdateProgress return early when an older timer exists; both are reset in
     * onclick_update before a new attempt starts.
     */
    private boolean updateFail = false;
    private boolean updateFinish = false;

    /**
     * These are settings read by MyBaseActivity: the layout to inflate, and the flag that is set
     * before onCreate runs.
     */
    public T1SetActivity() {
        layoutResID = R.layout.activity_t1_set;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取数据
        init();
        // t1Manage is obtained before initActivity, because initView calls it when no update info
        // is cached yet.
        t1Manage = T1Manage.getInstance(this);
        t1FittingManage = T1FittingManage.getInstance(this);
        // Shared helper for every device edit. exec runs the request, execCheck fetches the device
        // again for judging, and fail restores the screen from manager state and shows the
        // network-failure toast.
        unit = new BlockRefreshUnit(this) {
            @Override
            protected void refreshUI() {
                // resetView rebuilds the screen from T1Manage, so switches that were flipped
                // optimistically fall back to the state the device reports.
                resetView();
            }

            @Override
            protected void fail() {
                T1SetActivity.this.run(new MyRun() {
                    @Override
                    public void run() {
                        resetView();
                    }
                });
                T1SetActivity.this.run(new MyRun() {
                    @Override
                    public void run() {
                        Tt.show(T1SetActivity.this, T1SetActivity.this.getString(ComBase.NET_FAIL_REMIND_RES));
                    }
                });
            }

            @Override
            protected void execCheck() {
                // Requests the full device info by id, so the outcome of the last edit can be
                // compared with what the device now holds.
                t1Manage.setmCallBack(T1SetActivity.this);
                t1Manage.getT1Info(String.valueOf(t1.getDeviceId()));
            }
        };
        super.initActivity();
        // 开始动画
        layoutChange.executeChange(0);
        // 显示数据
        initValue();
        initValueBtn();
    }

    /**
     * Loads t1 and refills alarmStatusItems from the manager's static state, then drops filtered
     * fittings. It is called again on every resetView.
     */
    private void init() {
        t1 = T1Manage.t1;
        // The existing list is cleared and refilled rather than replaced, so the object handed to
        // the three adapters stays the same instance across refreshes.
        if (alarmStatusItems != null) {
            alarmStatusItems.clear();
            alarmStatusItems.addAll(T1Manage.t1Fittings);
        } else {
            alarmStatusItems = new ArrayList<T1Fitting>();
            // On the first call a null fitting list leaves the copy empty instead of failing.
            if (T1Manage.t1Fittings != null) {
                alarmStatusItems.addAll(T1Manage.t1Fittings);
            }
        }
       filterItems();
    }

    // 去掉类型为 9 的配件
    private void filterItems() {
        // Walks backwards so that removing index i does not shift fittings that have not been
        // checked yet. The type's upper nibble is tested: for type 0x93, (0x93 >> 4) & 0x0f is 9,
        // so that fitting is removed.
        for (int i = alarmStatusItems.size() - 1; i >= 0; i--){
            T1Fitting alarmStatusItem = alarmStatusItems.get(i);
            if ((byte)(alarmStatusItem.getType() >> 4 & 0x0f) == 9) {
                alarmStatusItems.remove(i);
            }
        }
    }

    /**
     * Re-reads the manager state and redraws the values and the switches. The list adapters are
     * refreshed only when a fitting change was pending.
     */
    private void resetView() {
        init();
        initValue();
        initValueBtn();
        if (refreshList) {
            awayFittingItemAdapter.notifyDataSetChanged();
            stayFittingItemAdapter.notifyDataSetChanged();
            disarmFittingItemAdapter.notifyDataSetChanged();
            // Each ListView is re-measured after notifyDataSetChanged, so its computed height
            // reflects the rows that just changed.
            com.prirodex.commbase.ComBase.setListViewHeight(awayListView);
            com.prirodex.commbase.ComBase.setListViewHeight(stayListView);
            com.prirodex.commbase.ComBase.setListViewHeight(disarmListView);
            refreshList = false;
        }
    }

    @Override
    public void initView() {
        // 获取控件
        deviceNameView = (TextView) findViewById(R.id.t1_name);
        versionView = (TextView) findViewById(R.id.version);
        version2View = (TextView) findViewById(R.id.t1_version_2);
        sirenTimeView = (TextView) findViewById(R.id.t1_siren_time_show);
        awayTimeView = (TextView) findViewById(R.id.t1_away_time_show);
        disalarmTimeView = (TextView) findViewById(R.id.t1_disalarm_time_show);
        titleTextView = (TextView) findViewById(R.id.title_string);
        scrollView = (ScrollView) findViewById(R.id.scroll);
        timingDayTextView = (TextView) findViewById(R.id.t1_set_timing_text);

        // The rename confirm button is styled and made clickable only while the name field holds
        // text. An empty field greys it out and makes it ignore taps.
        final Button btnPage2 = (Button) findViewById(R.id.btn_page_2);
        changeNameEditText = (EditText) findViewById(R.id.t1_name_edit);
        changeNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    btnPage2.setTextColor(Color.WHITE);
                    btnPage2.setBackgroundResource(R.drawable.register_btn);
                    btnPage2.setClickable(true);
                } else {
                    btnPage2.setTextColor(getResources().getColor(R.color.main_disable));
                    btnPage2.setBackgroundResource(R.mipmap.register_btn_disable);
                    btnPage2.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 初始化位置
        final List<View> layoutViews = new ArrayList<>();
        // The order here defines the panel positions used with executeChange: 0 main, 1 away, 2
        // stay, 3 rename, 4 version, 5 disarm, 6 update progress.
        layoutViews.add(findViewById(R.id.main));
        layoutViews.add(findViewById(R.id.away));
        layoutViews.add(findViewById(R.id.stay));
        layoutViews.add(findViewById(R.id.page_3));
        layoutViews.add(findViewById(R.id.page_4));
        layoutViews.add(findViewById(R.id.disalarm));
        layoutViews.add(findViewById(R.id.page_5));

        // Titles are indexed in parallel with layoutViews. Positions 4 and 6 share the device
        // version title.
        final List<Integer> titleStringResoure = new ArrayList<>();
        titleStringResoure.add(R.string.title_activity_t1_set);
        titleStringResoure.add(R.string.t1_set_away);
        titleStringResoure.add(R.string.t1_set_stay);
        titleStringResoure.add(R.string.t1_fitting_reset_name_title);
        titleStringResoure.add(R.string.t1_set_device_version);
        titleStringResoure.add(R.string.t1_set_disalarm);
        titleStringResoure.add(R.string.t1_set_device_version);

        // changeOther hides every panel except the requested one, sets the matching title and
        // records the position. Any index outside 0 to 6 would fail in the get calls.
        layoutChange = new SimpleChange(activity, null, 0, 0) {
            @Override
            public void changeOther(int position) {
                // The keyboard is hidden on every panel switch, so it does not stay open after
                // leaving the rename panel.
                ComBase.hideInputMethod(activity);
                for (int i = 0; i < layoutViews.size(); i++) {
                    if (i != position) {
                        layoutViews.get(i).setVisibility(View.GONE);
                    }
                }
                layoutViews.get(position).setVisibility(View.VISIBLE);
                titleTextView.setText(getString(titleStringResoure.get(position)));
                currentLayoutPosition = position;
            }
        };

        // Only t1_3 devices show the zigbee reset row. Their zigbee and wifi version rows appear
        // only when the device reports a non-empty version string.
        if (t1.getT1Type() == T1.Type.t1_3) {
            findViewById(R.id.t1_3_function_zigbee_reset).setVisibility(View.VISIBLE);
            String zigbeeVersionS = t1.getZigbeeVersion();
            String wifiVersionS = t1.getWifiVersion();
            if (!TextUtils.isEmpty(zigbeeVersionS)) {
                findViewById(R.id.t1_3_function_zigbee_version).setVisibility(View.VISIBLE);
                TextView zigbeeVersion = (TextView) findViewById(R.id.t1_3_zigbee_version_text);
                zigbeeVersion.setText(zigbeeVersionS);
            }
            if (!TextUtils.isEmpty(wifiVersionS)) {
                findViewById(R.id.t1_3_function_wifi_version).setVisibility(View.VISIBLE);
                TextView wifiVersion = (TextView) findViewById(R.id.t1_3_wifi_version_text);
                wifiVersion.setText(t1.getWifiVersion());
            }
        }

        TextView t1SetSirenString = (TextView) findViewById(R.id.t1_set_siren_string);
        // For t1_2 the siren value is a duration. For t1_3 it is a repeat count from 1 to 30 (see
        // changeVolumeRepeatTime), so the time unit label is hidden.
        if (t1.getT1Type() == T1.Type.t1_2) {
            t1SetSirenString.setText(R.string.t1_set_siren_time);
        } else if (t1.getT1Type() == T1.Type.t1_3) {
            t1SetSirenString.setText(R.string.t1_set_siren_repeat);
            findViewById(R.id.t1_siren_time_unit).setVisibility(View.GONE);
        }

        ((TextView)findViewById(R.id.name2)).setText("HT-Z03");

        // Uses the cached update info when there is one. Otherwise it asks the manager, and the
        // reply (event 18) fills updateInfo and calls refreshUpdateFrame.
        updateInfo = T1Manage.allDeviceUpdateInfoHashMap.get(t1.getType());
        if (updateInfo != null) {
            refreshUpdateFrame();
        } else {
            t1Manage.setmCallBack(this);
            t1Manage.checkUpdateInfo(t1.getType());
        }
    }

    /**
     * Writes the plain values from t1. The product version goes to both version fields, and the
     * timing text is refreshed without touching the switches.
     */
    private void initValue() {
        deviceNameView.setText(t1.getName());
        versionView.setText(t1.getProductVersion());
        version2View.setText(t1.getProductVersion());

        sirenTimeView.setText(String.valueOf(t1.getSirenDuration()));

        setTimingText();
    }

    /**
     * Syncs both switches and the dependent rows with t1. This needs the switch views that
     * initButton creates.
     */
    private void initValueBtn() {
        if (init) {
            init = false;
            t1DelaySwitchView.setOpened(t1.isDelayEnable());
        } else {
            t1DelaySwitchView.toggleSwitch(t1.isDelayEnable());
        }


        // With delay disabled, both delay fields show 0 in the disabled colour while t1 keeps its
        // stored delay values, and the rows that edit them are hidden.
        if (t1.isDelayEnable()) {
            awayTimeView.setText(String.valueOf(t1.getAlarmDelay()));
            disalarmTimeView.setText(String.valueOf(t1.getDependDelay()));
            awayTimeView.setTextColor(getResources().getColor(R.color.main_color));
            disalarmTimeView.setTextColor(getResources().getColor(R.color.main_color));
        } else {
            awayTimeView.setText("0");
            disalarmTimeView.setText("0");
            awayTimeView.setTextColor(getResources().getColor(R.color.main_disable));
            disalarmTimeView.setTextColor(getResources().getColor(R.color.main_disable));
        }
        showDelayTimeSetLayout(t1.isDelayEnable());

        // The timing row is shown only while regular defend is enabled on the device.
        timingSwitchView.setOpened(t1.isRegularDefendEnable());
        showTimingSetLayout(t1.isRegularDefendEnable());
    }

    @Override
    public void initButton() {
        // 回退按钮
        View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                ComBase.hideInputMethod(activity);
                // Back first returns to the main panel from any sub-panel, and finishes only when
                // already on it.
                if (currentLayoutPosition != 0) {
                    layoutChange.executeChange(0);
                } else {
                    finish();
                }
            }
        };
        findViewById(R.id.back).setOnClickListener(backListener);
        t1DelaySwitchView = (SwitchView) findViewById(R.id.t1_set_delay);
        t1DelaySwitchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                // The switch does not change t1 locally. The request runs in unit.exec, and the
                // switch state is taken from the device data in resetView once the reply is judged
                // or the operation fails.
                unit.exec(new Runnable() {
                    @Override
                    public void run() {
                        t1Manage.setmCallBack(T1SetActivity.this);
                        t1Manage.editDelayEnable(true);
                    }
                }, unit.new OnExecuteListener<T1>() {
                    @Override
                    public boolean jugg(T1 object) {
                        // A null report never counts as success. Otherwise success means the
                        // device now reports delay enabled.
                        return object != null ? true == object.isDelayEnable() : false;
                    }
                });
            }

            @Override
            public void toggleToOff(SwitchView view) {
                unit.exec(new Runnable() {
                    @Override
                    public void run() {
                        t1Manage.setmCallBack(T1SetActivity.this);
                        t1Manage.editDelayEnable(false);
                    }
                }, unit.new OnExecuteListener<T1>() {
                    @Override
                    public boolean jugg(T1 object) {
                        // The mirror of the check above: success only when the device reports
                        // delay disabled.
                        return object != null ? false == object.isDelayEnable() : false;
                    }
                });
            }
        });

        timingSwitchView = (SwitchView) findViewById(R.id.t1_set_timing);
        timingSwitchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                unit.exec(new Runnable() {
                    @Override
                    public void run() {
                        // The local t1 holds the new flag only while editTiming sends the whole
                        // object, so a failure's redraw shows the stored value. The check below
                        // still waits for the device to report the flag.
                        t1.setRegularDefendEnable(true);
                        t1Manage.setmCallBack(T1SetActivity.this);
                        t1Manage.editTiming(t1, false);
                        t1.setRegularDefendEnable(false);
                    }
                }, unit.new OnExecuteListener<T1>() {
                    @Override
                    public boolean jugg(T1 object) {
                        return object != null ? true == object.isRegularDefendEnable() : false;
                    }
                });
            }

            @Override
            public void toggleToOff(SwitchView view) {
                // Same temporary flip as toggleToOn with the values swapped: false while
                // editTiming sends t1, then true again.
                unit.exec(new Runnable() {
                    @Override
                    public void run() {
                        t1.setRegularDefendEnable(false);
                        t1Manage.setmCallBack(T1SetActivity.this);
                        t1Manage.editTiming(t1, false);
                        t1.setRegularDefendEnable(true);
                    }
                }, unit.new OnExecuteListener<T1>() {
                    @Override
                    public boolean jugg(T1 object) {
                        return object != null ? false == object.isRegularDefendEnable() : false;
                    }
                });
            }
        });

        // Marks this device as the "index_device" entry in the "set" store. The switch starts
        // opened only when the stored id matches this device's id, ignoring case.
        final MySampleDate mySampleDate = MySampleDate.getI(this, "set");
        final SwitchView t1IndexSwitchView = (SwitchView) findViewById(R.id.t1_set_index);
        if (mySampleDate.getStringValue("index_device").equalsIgnoreCase(String.valueOf(t1.getDeviceId()))) {
            t1IndexSwitchView.setOpened(true);
        }
        t1IndexSwitchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                mySampleDate.saveInfo("index_device", String.valueOf(t1.getDeviceId()));
                // Unlike the delay and timing switches, which are redrawn by initValueBtn after
                // the device replies, this one is purely local, so the listener flips the view
                // itself.
                view.toggleSwitch(true);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                // Clearing uses the static deleteInfo rather than the mySampleDate instance that
                // saved the value.
                MySampleDate.deleteInfo("index_device");
                view.toggleSwitch(false);
            }
        });
    }

    @Override
    public void initListView() {
        // Three lists share alarmStatusItems and differ only in the mode passed to each adapter: 0
        // is judged with isMasterAwayDefend, 1 with isMasterHomeDefend and 2 with
        // isMasterUnDefend.
        awayListView = (ListView) findViewById(R.id.t1_set_fitting_away_list);
        awayFittingItemAdapter = new T1SetFittingItemAdapter(activity, alarmStatusItems, 0, new T1SetFittingItemAdapter.OnChangeArmListener() {
            @Override
            public void change(final String devicePartId, final int mode, final boolean open) {
                unit.exec(new Runnable() {
                    @Override
                    public void run() {
                        // refreshList is set before the request goes out, so the reply is routed
                        // to the event-4 branch in onManageListener and the lists are refreshed
                        // afterwards.
                        refreshList = true;
                        t1FittingManage.doArmOperating(devicePartId, mode, open);
                    }
                }, unit.new OnExecuteListener() {
                    @Override
                    public boolean jugg(Object object) {
                        // This check succeeds only when called with null, which is what
                        // onManageListener passes for event 4. The fitting is then looked up by
                        // devicePartId in the unfiltered static list, and success means its away
                        // flag matches the requested value.
                        if (object != null) {
                            return false;
                        }
                        T1Fitting t1Fitting = null;
                        for (T1Fitting fitting : T1Manage.t1Fittings) {
                            if (fitting.getDevicePartId().equals(devicePartId)) {
                                t1Fitting = fitting;
                                break;
                            }
                        }
                        // If the fitting is no longer in the manager's list, the change is not
                        // confirmed.
                        if (t1Fitting == null) {
                            return false;
                        }
                        return open == t1Fitting.isMasterAwayDefend();
                    }
                });
            }
        });

        // Each ListView is measured right after its adapter is set so that it shows every row.
        awayListView.setAdapter(awayFittingItemAdapter);
        com.prirodex.commbase.ComBase.setListViewHeight(awayListView);

        stayListView = (ListView) findViewById(R.id.t1_set_fitting_stay_list);
        stayFittingItemAdapter = new T1SetFittingItemAdapter(activity, alarmStatusItems, 1, new T1SetFittingItemAdapter.OnChangeArmListener() {
            @Override
            public void change(final String devicePartId, final int mode, final boolean open) {
                unit.exec(new Runnable() {
                    @Override
                    public void run() {
                        refreshList = true;
                        t1FittingManage.doArmOperating(devicePartId, mode, open);
                    }
                }, unit.new OnExecuteListener() {
                    @Override
                    public boolean jugg(Object object) {
                        if (object != null) {
                            return false;
                        }
                        T1Fitting t1Fitting = null;
                        for (T1Fitting fitting : T1Manage.t1Fittings) {
                            if (fitting.getDevicePartId().equals(devicePartId)) {
                                t1Fitting = fitting;
                                break;
                            }
                        }
                        if (t1Fitting == null) {
                            return false;
                        }
                        // Same lookup as the away list, compared against the stay (home) flag.
                        return open == t1Fitting.isMasterHomeDefend();
                    }
                });
            }
        });

        stayListView.setAdapter(stayFittingItemAdapter);
        com.prirodex.commbase.ComBase.setListViewHeight(stayListView);

        disarmListView = (ListView) findViewById(R.id.t1_set_fitting_disalarm_list);
        disarmFittingItemAdapter = new T1SetFittingItemAdapter(activity, alarmStatusItems, 2, new T1SetFittingItemAdapter.OnChangeArmListener() {
            @Override
            public void change(final String devicePartId, final int mode, final boolean open) {
                unit.exec(new Runnable() {
                    @Override
                    public void run() {
                        refreshList = true;
                        t1FittingManage.doArmOperating(devicePartId, mode, open);
                    }
                }, unit.new OnExecuteListener() {
                    @Override
                    public boolean jugg(Object object) {
                        if (object != null) {
                            return false;
                        }
                        T1Fitting t1Fitting = null;
                        for (T1Fitting fitting : T1Manage.t1Fittings) {
                            if (fitting.getDevicePartId().equals(devicePartId)) {
                                t1Fitting = fitting;
                                break;
                            }
                        }
                        if (t1Fitting == null) {
                            return false;
                        }
                        // Same lookup again, compared against the disarm flag.
                        return open == t1Fitting.isMasterUnDefend();
                    }
                });
            }
        });
        disarmListView.setAdapter(disarmFittingItemAdapter);
        com.prirodex.commbase.ComBase.setListViewHeight(disarmListView);
    }

    // 修改名称
    public void onclick_change_name(View view) {
        // Opens the rename panel (position 3) and pre-fills the field with the current name, which
        // also enables the confirm button through the TextWatcher.
        layoutChange.executeChange(3);
        changeNameEditText.setVisibility(View.VISIBLE);
        changeNameEditText.setText(t1.getName());
    }

    // 修改名称
    public void onclick_reset_name_finish(View view) {
        // checkInfo(8) rejects an empty name or one that TextHelper refuses. Only a valid name is
        // set on t1 and sent, and event 8 later closes the panel.
        if (checkInfo(8)) {
            final String name = changeNameEditText.getText().toString();
            showCustomProgressDialog();
            // The name is stored on t1 before editName sends the whole object. The visible name is
            // updated only when event 8 arrives.
            t1.setName(name);
            t1Manage.setmCallBack(this);
            t1Manage.editName(t1);
        }
    }

    // 声音时长
    public void onclick_change_siren_time(View view) {
        // Offline devices only get a toast. For online ones the picker depends on the type, and
        // types other than t1_2 and t1_3 do nothing.
        if (!t1.isOnline()) {
            Tt.show(this, getString(R.string.t1_operation_failed_offline));
        } else {
            if (t1.getT1Type() == T1.Type.t1_2) {
                changeVolumeTime();
            } else if (t1.getT1Type() == T1.Type.t1_3) {
                changeVolumeRepeatTime();
            }
        }
    }

    /**
     * Builds a picker whose entry 0 opens a custom-input dialog. Entries 1 to 31 are 0s to 1800s
     * in steps of 60s, so the picker index maps to (index - 1) * 60.
     */
    private void changeVolumeTime() {
        ArrayList<String> timeSet = new ArrayList<>();
        timeSet.add(getString(R.string.t1_set_time_custom));
        for (int i = 0; i <= 1800; i += 60) {
            timeSet.add(i + "s");
        }

        OnInputConfirmListener inputConfirmListener = new OnInputConfirmListener() {
            @Override
            public void onInputConfirm(String input) {
                // An empty input is ignored. A negative input is clamped to 0, and anything above
                // 1800 only shows a warning without sending.
                if (!TextUtils.isEmpty(input)) {
                    int set = Integer.parseInt(input);
                    if (set < 0) {
                        set = 0;
                    }
                    if (set > 1800) {
                        showWarningMessage(getString(R.string.t1_set_siren_time_input_remind));
                    } else {
                        final int setVal = set;
                        unit.exec(new Runnable() {
                            @Override
                            public void run() {
                                t1Manage.setmCallBack(T1SetActivity.this);
                                t1Manage.editSiren("sirenDuration", setVal);
                            }
                        }, unit.new OnExecuteListener<T1>() {
                            @Override
                            public boolean jugg(T1 object) {
                                // Confirmed when the siren duration reported back equals the value
                                // that was sent.
                                return setVal == object.getSirenDuration();
                            }
                        });
                    }
                }
            }
        };

        OptionsPickerView.OnOptionsSelectListener confirmListener = new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                if (options1 != 0) {
                    // Index 0 is the custom entry, so the list is shifted by one: picking entry 3
                    // ("120s") gives (3 - 1) * 60 = 120.
                    final int setVal = (options1 - 1) * 60;
                    unit.exec(new Runnable() {
                        @Override
                        public void run() {
                            t1Manage.setmCallBack(T1SetActivity.this);
                            t1Manage.editSiren("sirenDuration", setVal);
                        }
                    }, unit.new OnExecuteListener<T1>() {
                        @Override
                        public boolean jugg(T1 object) {
                            return setVal == object.getSirenDuration();
                        }
                    });
                } else {
                    showInputDialog(R.string.t1_set_siren_time, inputConfirmListener, InputType.TYPE_CLASS_NUMBER, 4, R.string.t1_set_siren_time_input_remind);
                }
            }
        };

        showPickView(R.string.t1_set_siren_time, timeSet, confirmListener);
    }

    /**
     * Offers repeat counts "1" to "30". Picker index i sends i + 1, and the wheel is cyclic and
     * starts at the device's current count, index sirenDuration - 1.
     */
    private void changeVolumeRepeatTime() {
        ArrayList<String> timeSet = new ArrayList<>();
        for (int i = 1; i <= 30; i++) {
            timeSet.add("" + i);
        }

        OptionsPickerView.OnOptionsSelectListener confirmListener = new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                final int setVal = options1 + 1;
                unit.exec(new Runnable() {
                    @Override
                    public void run() {
                        t1Manage.setmCallBack(T1SetActivity.this);
                        t1Manage.editSiren("sirenDuration", setVal);
                    }
                }, unit.new OnExecuteListener<T1>() {
                    @Override
                    public boolean jugg(T1 object) {
                        return setVal == object.getSirenDuration();
                    }
                });
            }
        };

        showPickView(R.string.t1_set_siren_repeat, timeSet, confirmListener);
        timePickView.setCyclic(true);
        timePickView.setSelectOptions(t1.getSirenDuration() - 1);
    }

    // 设防时长
    public void onclick_change_away_time(View view) {
        // Does nothing while delay is disabled, matching the hidden rows. The list is: index 0
        // custom, 1 is 0s, 2 is 5s, and 3 to 32 are 10s to 300s in steps of 10s.
        if (t1.isDelayEnable()) {
            ArrayList<String> timeSet = new ArrayList<>();
            timeSet.add(getString(R.string.t1_set_time_custom));
            timeSet.add("0s");
            timeSet.add("5s");
            for (int i = 10; i <= 300; i += 10) {
                timeSet.add(i + "s");
            }

            OnInputConfirmListener inputConfirmListener = new OnInputConfirmListener() {
                @Override
                public void onInputConfirm(String input) {
                    if (!TextUtils.isEmpty(input)) {
                        int set = Integer.parseInt(input);
                        // Custom input accepts only 5 to 300, so 0 can be chosen from the picker
                        // but not typed.
                        if (set < 5 || set > 300) {
                            showWarningMessage(getString(R.string.t1_set_away_time_input_remind));
                        } else {
                            final int setVal = set;
                            unit.exec(new Runnable() {
                                @Override
                                public void run() {
                                    t1Manage.setmCallBack(T1SetActivity.this);
                                    t1Manage.editDelay("alarmDelay", setVal);
                                }
                            }, unit.new OnExecuteListener<T1>() {
                                @Override
                                public boolean jugg(T1 object) {
                                    return setVal == object.getAlarmDelay();
                                }
                            });
                        }
                    }
                }
            };

            OptionsPickerView.OnOptionsSelectListener confirmListener = new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    if (options1 != 0) {
                        final int delayValue;
                        // Entries 1 and 2 are the fixed 0s and 5s. From entry 3 onward the value
                        // is (index - 2) * 10, so entry 3 gives 10 and entry 32 gives 300.
                        if (options1 == 1) {
                            delayValue = 0;
                        } else if (options1 == 2) {
                            delayValue = 5;
                        } else {
                            delayValue = (options1 - 2) * 10;
                        }
                        unit.exec(new Runnable() {
                            @Override
                            public void run() {
                                t1Manage.setmCallBack(T1SetActivity.this);
                                t1Manage.editDelay("alarmDelay", delayValue);
                            }
                        }, unit.new OnExecuteListener<T1>() {
                            @Override
                            public boolean jugg(T1 object) {
                                return delayValue == object.getAlarmDelay();
                            }
                        });
                    } else {
                        // Entry 0 opens the numeric custom-input dialog in place of sending a
                        // value.
                        showInputDialog(R.string.t1_set_away_time, inputConfirmListener, InputType.TYPE_CLASS_NUMBER, 3, R.string.t1_set_away_time_input_remind);
                    }
                }
            };

            showPickView(R.string.t1_set_away_time, timeSet, confirmListener);
        }
    }

    // 撤防时长
    public void onclick_change_disalarm_time(View view) {
        // Same picker and ranges as the away delay, but it writes the "dependDelay" field and is
        // judged with getDependDelay. The custom-input warning reuses the away-time message.
        if (t1.isDelayEnable()) {
            ArrayList<String> timeSet = new ArrayList<>();
            timeSet.add(getString(R.string.t1_set_time_custom));
            timeSet.add("0s");
            timeSet.add("5s");
            for (int i = 10; i <= 300; i += 10) {
                timeSet.add(i + "s");
            }

            OnInputConfirmListener inputConfirmListener = new OnInputConfirmListener() {
                @Override
                public void onInputConfirm(String input) {
                    if (!TextUtils.isEmpty(input)) {
                        int set = Integer.parseInt(input);
                        if (set < 5 || set > 300) {
                            showWarningMessage(getString(R.string.t1_set_away_time_input_remind));
                        } else {
                            final int setVal = set;
                            unit.exec(new Runnable() {
                                @Override
                                public void run() {
                                    t1Manage.setmCallBack(T1SetActivity.this);
                                    t1Manage.editDelay("dependDelay", setVal);
                                }
                            }, unit.new OnExecuteListener<T1>() {
                                @Override
                                public boolean jugg(T1 object) {
                                    return setVal == object.getDependDelay();
                                }
                            });
                        }
                    }
                }
            };

            OptionsPickerView.OnOptionsSelectListener confirmListener = new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    if (options1 != 0) {
                        final int delayValue;
                        if (options1 == 1) {
                            delayValue = 0;
                        } else if (options1 == 2) {
                            delayValue = 5;
                        } else {
                            delayValue = (options1 - 2) * 10;
                        }
                        unit.exec(new Runnable() {
                            @Override
                            public void run() {
                                t1Manage.setmCallBack(T1SetActivity.this);
                                t1Manage.editDelay("dependDelay", delayValue);
                            }
                        }, unit.new OnExecuteListener<T1>() {
                            @Override
                            public boolean jugg(T1 object) {
                                return delayValue == object.getDependDelay();
                            }
                        });
                    } else {
                        showInputDialog(R.string.t1_set_disalarm_time, inputConfirmListener, InputType.TYPE_CLASS_NUMBER, 3, R.string.t1_set_away_time_input_remind);
                    }
                }
            };

            showPickView(R.string.t1_set_disalarm_time, timeSet, confirmListener);
        }
    }

    public void confirm(View view) {
        // Hides the confirm control and shows a progress dialog with the sending text. The dialog
        // is closed by dismissProgressDialog on the next manager reply.
        findViewById(R.id.confirm).setVisibility(View.GONE);
        showProgressDialog(getString(R.string.t1_operation_sending), false);
    }

    public void onclick_go_set_away(View view) {
        // The away, stay and disarm panels (positions 1, 2 and 5) open only while the device is
        // online; otherwise a toast is shown.
        if (!t1.isOnline()) {
            Tt.show(this, getString(R.string.t1_operation_failed_offline));
        } else {
            layoutChange.executeChange(1);
        }
    }

    public void onclick_go_set_stay(View view) {
        if (!t1.isOnline()) {
            Tt.show(this, getString(R.string.t1_operation_failed_offline));
        } else {
            layoutChange.executeChange(2);
        }
    }

    public void onclick_go_set_disarm(View view) {
        if (!t1.isOnline()) {
            Tt.show(this, getString(R.string.t1_operation_failed_offline));
        } else {
            layoutChange.executeChange(5);
        }
    }

    // 删除设备
    public void onclick_deletc_device(View view) {
        // Deletion runs only after the confirm dialog. The reply is handled as event 11, which
        // sets the DELETE result and finishes.
        showConfirmMessage(R.string.t1_delete_remind, new DialogInterface.OnClickListener[]{
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog(getString(R.string.t1_operation_sending), true);
                        t1Manage.setmCallBack(T1SetActivity.this);
                        t1Manage.deleteT1(t1);
                    }
                }
        });
    }

    public void onclick_check_device_info(View view) {
        Intent intent = new Intent(this, T1InfoActivity.class);
        intent.putExtra("type", "t1");
        startActivity(intent);
    }

    public void onclick_view_device_version(View view) {
        // Needs a non-empty main version and an online device. Without a newer version it shows
        // the version panel (4). With one it shows the update panel (6), resets lastUpdate and
        // asks for progress once; the reply (event 20) starts the polling timer.
        if (!TextUtils.isEmpty(t1.getMainVersion())) {
            if (t1.isOnline()) {
                if (!hasNewVersion(t1.getMainVersion())) {
                    layoutChange.executeChange(4);
                } else {
                    layoutChange.executeChange(6);
                    lastUpdate = -1;
                    t1Manage.setmCallBack(this);
                    t1Manage.getUpdateProgress(t1.getDeviceId());
                }
            } else {
                Tt.show(this, getString(R.string.t1_operation_failed_offline));
            }
        } else {
            Tt.show(this, getString(R.string.t1_set_jump_fail));
        }
    }

    public void onclick_view_timing(View view) {
        if (!t1.isOnline()) {
            Tt.show(this, getString(R.string.t1_operation_failed_offline));
        } else {
            // Opened for a result, so that onActivityResult re-reads t1 and refreshes the timing
            // text when it returns RESULT_OK.
            Intent intent = new Intent(this, TimingActivity.class);
            startActivityForResult(intent, 0);
        }
    }

    // 重置wifi
    public void onclick_reset_wifi(View view) {
        showConfirmMessage(R.string.t1_set_wifi_reset_remind, new DialogInterface.OnClickListener[]{
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(T1SetActivity.this, AddDeviceActivity.class);
                        intent.putExtra("input", false);
                        intent.putExtra("resetWifi", true);
                        // t1_2 devices are identified to the add-device screen by MAC address and
                        // other types by barcode. A result code of 6 from that screen closes this
                        // one with DELETE.
                        intent.putExtra("result", t1.getT1Type() == T1.Type.t1_2 ? t1.getMacAddress() : t1.getBarcode());
                        intent.putExtra("type", t1.getType());
                        startActivityForResult(intent, 0);
                    }
                }
        });
    }

    // 重置zigbee
    public void onclick_reset_zigbee(View view) {
        showConfirmMessage(R.string.t1_3_set_zigbee_reset_remind, new DialogInterface.OnClickListener[]{
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The reply is handled as event 15: true closes this screen with DELETE,
                        // and false shows the generic failure toast.
                        t1Manage.setmCallBack(T1SetActivity.this);
                        t1Manage.resetZigbee();
                    }
                }
        });
    }

    public void onclick_go_set_timing (View v) {
        // Started without waiting for a result, so this screen's timing text is not refreshed from
        // it.
        Intent intent = new Intent(this, NewTimingActivity.class);
        intent.putExtra("deviceId", t1.getDeviceId());
        intent.putExtra("userId", t1.getUserId());
        intent.putExtra("type", t1.getType());
        startActivity(intent);
    }

    /**
     * Returns true only when the checks for the given type pass. Case 8 falls through to the
     * default after both name checks succeed, and any other checkType always passes.
     */
    private boolean checkInfo(int checkType) {
        boolean stopFlag = false;
        switch (checkType) {
            case 8:
                // An empty name marks the field with an error and leaves stopFlag false.
                if (TextUtils.isEmpty(changeNameEditText.getText().toString())) {
                    changeNameEditText.setError(getString(R.string.error_field_required));
                    break;
                } else {
                    // A non-zero result is used as a string resource id for the toast, and the
                    // break leaves stopFlag false.
                    int failRes = TextHelper.checkNameLegal(changeNameEditText.getText().toString());
                    if (failRes != 0) {
                        Tt.show(this, getString(failRes));
                        break;
                    }
                }
                // no break
            default:
                stopFlag = true;
                break;
        }
        return stopFlag;
    }

    // 显示延时时间设置布局
    private void showDelayTimeSetLayout(boolean show) {
        findViewById(R.id.t1_disalarm_time_layout).setVisibility(show ? View.VISIBLE : View.GONE);
        findViewById(R.id.t1_away_time_layout).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // 显示定时设置布局
    private void showTimingSetLayout(boolean show) {
        findViewById(R.id.t1_set_timing_layout).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Back closes an open picker first, then returns from a sub-panel, and only then finishes.
     * Back always reports itself handled; other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && timePickView != null && timePickView.isShowing()) {
            timePickView.dismiss();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            ComBase.hideInputMethod(this);
            if (currentLayoutPosition != 0) {
                layoutChange.executeChange(0);
            } else {
                finish();
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Every reply closes the progress dialog. resultCond is checked before eventCode: 2007 shows
     * the offline toast, -4 the network toast and eventCode -1 the generic failure toast, and each
     * of these calls unit.cutDown to end the pending edit.
     */
    @Override
    public void onManageListener(int resultCond, int eventCode, Object object) {
        dismissProgressDialog();
        if (resultCond == 2007) {
            Tt.show(this, getString(R.string.t1_operation_failed_offline));
            unit.cutDown();
        } else if (resultCond == -4) {
            Tt.show(this, getString(ComBase.NET_FAIL_REMIND_RES));
            unit.cutDown();
        } else if (eventCode == -1) {
            Tt.show(this, getString(R.string.t1_operation_failed));
            unit.cutDown();
        } else {
            switch (eventCode) {
                case 3:
                    // Device-info replies finish a pending edit only when it is not a fitting
                    // change and a listener is waiting. The check runs against T1Manage.t1, not
                    // against the object passed in.
                    if (!refreshList && object instanceof T1 && unit.executeListener != null) {
                        if (unit.executeListener.juggToRefreshUI(T1Manage.t1)) {
                            unit.finish();
                        }
                    }
                    break;
                case 4:
                    // Fitting-list replies are judged only while refreshList is set. null is
                    // passed so the fitting listeners look the state up in T1Manage.t1Fittings
                    // themselves.
                    if (refreshList && object instanceof ArrayList && unit.executeListener != null) {
                        if (unit.executeListener.juggToRefreshUI(null)) {
                            unit.finish();
                        }
                    }
                    break;
                case 8:
                    dismissCustomProgressDialog();
                    // The name shown is taken from the edit field, the same text that was stored
                    // on t1 before sending.
                    deviceNameView.setText(changeNameEditText.getText().toString());
                    layoutChange.executeChange(0);
                    break;
                // After a delete, the stored index device is cleared when it was this device, so
                // no entry is left pointing at a removed id.
                case 11:
                    setResult(T1Activity.DELETE);
                    MySampleDate mySampleDate = MySampleDate.get();
                    String index_device = mySampleDate.getStringValue("index_device");
                    if (index_device.equals(String.valueOf(t1.getDeviceId()))) {
                        MySampleDate.deleteInfo("index_device");
                    }
                    finish();
                    break;
                case 15:
                    // object is cast straight to Boolean for events 15, 18 and 19.
                    if ((Boolean) object) {
                        setResult(T1Activity.DELETE);
                        finish();
                    } else {
                        Tt.show(this, getString(R.string.t1_operation_failed));
                    }
                    break;
                case 18:
                    if ((Boolean) object) {
                        updateInfo = T1Manage.allDeviceUpdateInfoHashMap.get(t1.getType());
                        refreshUpdateFrame();
                    }
                    break;
                case 19:
                    if ((Boolean) object) {
                        startUpdateProgress();
                    }
                    break;
                case 20:
                    // Progress replies keep polling alive. Once updateFinish is set, the timer
                    // reference is only dropped. Otherwise a missing timer is recreated unless the
                    // update failed or the activity is finishing, and the JSON is parsed.
                    if (object != null) {
                        if (updateFinish) {
                            updateTimer = null;
                        } else {
                            if (updateTimer == null && !isFinishing() && !updateFail) {
                                startUpdateProgress();
                            } else {
                                if (isFinishing() && updateTimer != null) {
                                    updateTimer.cancel();
                                }
                            }
                            update((String) object);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK reloads t1 and refreshes only the timing text. Result code 6 passes DELETE
        // back and closes this screen; anything else goes to the superclass.
        if (resultCode == RESULT_OK) {
            t1 = T1Manage.t1;
            setTimingText();
        } else if (resultCode == 6) {
            setResult(T1Activity.DELETE);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Formats both regular times as HH:mm after getLocalTime. When both come out as "00:00", the
     * text view is left as it was; otherwise it reads like "08:00--18:30".
     */
    private void setTimingText() {
        String time1 = format.format(T1Manage.getLocalTime(t1.getRegularDefendTime()));
        String time2 = format.format(T1Manage.getLocalTime(t1.getRegularUnDefendTime()));
        if (!time1.equals("00:00") || !time2.equals("00:00")) {
            String timing = time1 + "--" + time2;
            timingDayTextView.setText(timing);
        }
    }

    /**
     * Cancels any earlier timer before scheduling, so only the latest task runs, 1000 ms after
     * this call.
     */
    private void setSirenVolumeDelay(TimerTask timerTask) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(timerTask, 1000);
    }

    // 更新信息
    private void refreshUpdateFrame() {
        if (hasNewVersion(t1.getMainVersion())) {
            findViewById(R.id.new_version_ico).setVisibility(View.VISIBLE);
            hasNewVersion = true;
            ((TextView) findViewById(R.id.version_3)).setText(getString(R.string.new_version, updateInfo.getProductVersion()));
            ((TextView) findViewById(R.id.update_content)).setText(updateInfo.getText());
            updateProgress = (ImageView) findViewById(R.id.update_progress);
            mUpdateRemindText = (TextView) findViewById(R.id.update_remind);
        } else {
            versionView.setVisibility(View.VISIBLE);
            findViewById(R.id.new_version_ico).setVisibility(View.GONE);
        }
        versionView.setText(t1.getProductVersion());
        ((TextView) findViewById(R.id.version_2)).setText(getString(R.string.now_version, t1.getMainVersion()));
    }

    public void onclick_update(View view) {
        // Taps are ignored while a poll timer exists. The flags are reset before
        // startUpdateProgress so that its failure guard does not stop the new attempt.
        if (updateTimer == null) {
            showConfirmMessage(R.string.update_remind, R.string.update_go, R.string.cancel, new DialogInterface.OnClickListener[]{
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            t1Manage.setmCallBack(T1SetActivity.this);
                            t1Manage.deviceUpdate(t1.getDeviceId(), updateInfo.getProductVersion());
                            updateFail = false;
                            updateFinish = false;
                            startUpdateProgress();
                        }
                    }
            });
        }
    }

    /**
     * Parses one progress report and acts on its "state" code. A JSONException is only printed, so
     * a malformed reply leaves the screen unchanged.
     */
    private void update(String json) {
        try {
            JSONObject j = new JSONObject(json);
            int state = j.getInt("state");
            switch (state) {
                case 1:
                    // State 1 resets the bar to empty.
                    updateProgress(0);
                    break;
                case 2:
                case 102:
                case 202:
                case 302:
                case 4:
                case 104:
                case 204:
                case 304:
                    // These states carry "downloadProgress", read as a percent. Only 102, 202 and
                    // 302 change the label, to the zigbee, MCU and wifi update texts; 2, 4 and the
                    // rest keep the current label.
                    int downloadProgress = j.getInt("downloadProgress");
                    updateProgress(downloadProgress);
                    switch (state) {
                        case 102:
                            mUpdateRemindText.setText(R.string.update_zigbee);
                            break;
                        case 202:
                            mUpdateRemindText.setText(R.string.update_mcu);
                            break;
                        case 302:
                            mUpdateRemindText.setText(R.string.update_wifi);
                            break;
                        default:
                            break;
                    }
                    break;
                case 3:
                case 103:
                case 203:
                case 303:
                case 6:
                case 106:
                case 206:
                case 306:
                    // Handled once per attempt through updateFail. lastUpdate still at -1 picks
                    // the update_fail_last message, otherwise update_fail. The timer is stopped
                    // and the button and bar go back to their idle look.
                    if (!updateFail) {
                        if (lastUpdate == -1) {
                            showWarningMessage(getString(R.string.update_fail_last));
                        } else {
                            showWarningMessage(getString(R.string.update_fail));
                        }
                        if (updateTimer != null) {
                            updateTimer.cancel();
                        }
                        updateTimer = null;
                        updateFail = true;
                        TextView update = (TextView) findViewById(R.id.update);
                        update.setText(R.string.update);
                        update.setTextColor(getResources().getColor(android.R.color.black));
                        findViewById(R.id.update_layout).setVisibility(View.INVISIBLE);
                        updateProgress(0);
                    }
                    break;
                case 5:
                    // If nothing has been drawn in this visit and hasNewVersion still sees a newer
                    // firmware, state 5 resets the update UI like a failure, without a message.
                    if (lastUpdate == -1 && hasNewVersion(t1.getMainVersion())) {
                        updateFail = true;
                        if (updateTimer != null) {
                            updateTimer.cancel();
                        }
                        updateTimer = null;
                        TextView update = (TextView) findViewById(R.id.update);
                        update.setText(R.string.update);
                        update.setTextColor(getResources().getColor(android.R.color.black));
                        findViewById(R.id.update_layout).setVisibility(View.INVISIBLE);
                        updateProgress(0);
                    } else {
                        if (updateTimer != null) {
                            updateTimer.cancel();
                        }
                        hasNewVersion = false;
                        updateFinish = true;
                        // On success the new product version from the JSON is stored on t1. The
                        // frame is redrawn, the bar is filled, and when the update panel is
                        // visible a dialog is shown whose button closes the screen.
                        t1.setProductVersion(j.getString("newProductVersion"));
                        refreshUpdateFrame();
                        updateProgress(100);
                        if (currentLayoutPosition == 6) {
                            showWarningMessageWithoutCancel(R.string.update_success, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setResult(F1Activity.DELETE);
                                    finish();
                                }
                            });
                        }
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts a percent to a bar width of up to 350 dp. For example, 40 gives 0.4 and then
     * dip2px(140). An unchanged fraction skips the layout pass.
     */
    private void updateProgress(int progress) {
        float progressF = progress / 100f;
        if (lastUpdate != progressF) {
            ViewGroup.LayoutParams layoutParams = updateProgress.getLayoutParams();
            layoutParams.width = ComBase.dip2px(this, (int) (350 * progressF));
            updateProgress.setLayoutParams(layoutParams);
            lastUpdate = progressF;
        }
    }

    /**
     * Any existing timer is cancelled first, so no more than one polling task runs; if the last
     * attempt failed, the method stops there without creating a new one.
     */
    private void startUpdateProgress() {
        if (updateTimer != null) {
            updateTimer.cancel();
            if (updateFail) {
                return;
            }
        }
        updateTimer = new Timer();
        // The first poll runs after 3 s. After that the task repeats every 3 s. It only
        // sends a request while the update is neither finished nor failed and the activity is not
        // finishing.
        updateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 每 3 秒查询一次升级进度
                if (!updateFinish && !updateFail && !isFinishing()) {
                    t1Manage.setmCallBack(T1SetActivity.this);
                    t1Manage.getUpdateProgress(t1.getDeviceId());
                }
            }
        }, 3000, 3000);
        // The update button shows the updating text in the disabled colour, and the progress row
        // becomes visible.
        TextView update = (TextView) findViewById(R.id.update);
        update.setText(R.string.updating);
        update.setTextColor(getResources().getColor(R.color.main_disable));
        findViewById(R.id.update_layout).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The poll timer is stopped here; the task also checks isFinishing before each request.
        // The fitting manager's callback is cleared on destroy.
        if (updateTimer != null) {
            updateTimer.cancel();
        }
        t1FittingManage.setmCallBack(null);
    }

    /**
     * Returns false without update info or a main version. Both versions are split on "_", and
     * only a current version with more than two parts is compared.
     */
    private boolean hasNewVersion(String oldVersionString) {
        if (updateInfo != null && !TextUtils.isEmpty(t1.getMainVersion())) {
            String[] versions = oldVersionString.split("_");
            String[] newVersions = updateInfo.getProductVersion().split("_");
            if (versions.length > 2) {
                // Part 1 is skipped. Every other part's first character is used as a mark, and the
                // part is compared with each new part that contains that mark. For a current value
                // like "a1_x_b2" against "a1_b3", the part "b2" is compared with "b3", and true is
                // returned on the first part UpdateVersions reports as newer.
                for (int i = 0; i < versions.length; i++) {
                    if (i != 1) {
                        String mark = versions[i].substring(0, 1);
                        for (int k = 0; k < newVersions.length; k++) {
                            if (newVersions[k].contains(mark)) {
                                if (UpdateVersions.hasNewVersions(versions[i], newVersions[k])) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            return false;
        }
        return false;
    }

}
