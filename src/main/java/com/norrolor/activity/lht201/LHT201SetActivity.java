/*
 * Shows and edits the settings of one LHT201 device across seven pages that share one layout,
 * swapped by a SimpleChange. The device and its fitting list are read from LHT201Manage's static
 * fields. Changes are sent through LHT201Manage or T1FittingManage, and every reply arrives in
 * onManageListener. Switch, picker and fitting changes go through a BlockRefreshUnit with a jugg
 * check, so the screen is confirmed only when the returned state shows the value asked for; errors
 * rebuild the screen from the shared data. Firmware updates are looked up in T1Manage's update
 * map, started on request, then polled by a Timer until a finished or failed state arrives.
 */
package com.norrolor.activity.lht201;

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
import com.norrolor.R;
import com.norrolor.activity.T1Activity;
import com.norrolor.adapter.T1SetFittingItemAdapter;
import com.norrolor.control.BlockRefreshUnit;
import com.norrolor.control.LHT201Manage;
import com.norrolor.control.T1FittingManage;
import com.norrolor.control.T1Manage;
import com.norrolor.helper.TextHelper;
import com.norrolor.http.HttpUtil;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.myClass.SimpleChange;
import com.norrolor.sub_activity.AddDeviceActivity;
import com.norrolor.sub_activity.f1.F1Activity;
import com.norrolor.sub_activity.t1.NewTimingActivity;
import com.norrolor.sub_activity.t1.T1InfoActivity;
import com.norrolor.sub_activity.t1.TimingActivity;
import com.norrolor.widget.MySampleDate;
import com.norrolor.widget.UpdateVersions;
import com.ralsanix.ComBase;
import com.ralsanix.Device;
import com.ralsanix.DeviceUpdateInfo;
import com.ralsanix.LHT201;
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
 * Implements OnManageCallBack so that every LHT201Manage request below, after setmCallBack(this),
 * reports its result to onManageListener with a result code, an event code and a payload.
 */
public class LHT201SetActivity extends MyBaseActivity implements HttpUtil.OnManageCallBack {

    /**
     * Points at the same object as LHT201Manage.lht201, which init assigns by reference, so
     * setters called here (name, regular-defend flag, product version) change that shared object
     * until something replaces it.
     */
    private LHT201 device;
    private LHT201Manage deviceManage;
    private T1FittingManage t1FittingManage;

    // 初始化列表需要
    private ArrayList<T1Fitting> alarmStatusItems;

    private TextView deviceNameView;
    private TextView sirenTimeView;
    private TextView awayTimeView, disalarmTimeView;
    private TextView titleTextView;
    private TextView timingDayTextView;
    private TextView versionView;
    private TextView version2View;

    private SwitchView t1DelaySwitchView;
    private SwitchView timingSwitchView;

    private EditText changeNameEditText;
    private ScrollView scrollView;

    private ListView awayListView, stayListView, disarmListView;
    private T1SetFittingItemAdapter awayFittingItemAdapter, stayFittingItemAdapter, disarmFittingItemAdapter;

    // 是否刷新配件列表
    private boolean refreshList = false;

    /**
     * Switches the visible page. Its position is an index into layoutViews and titleStringResoure
     * from initView: 0 main, 1 away, 2 stay, 3 rename, 4 version, 5 disarm, 6 update.
     */
    private SimpleChange layoutChange;
    /**
     * Kept in step with the page by changeOther. Back, from the back button or the back key,
     * returns to page 0 when this is not 0 and finishes the activity when it is 0.
     */
    private int currentLayoutPosition = 0;

    private NumberSelector sirenSelector;
    private Timer timer;
    /**
     * True only until the first initValueBtn call, which sets the delay switch with setOpened;
     * every later call goes through toggleSwitch instead.
     */
    private boolean init = true;

    /**
     * Renders the regular arm and disarm times in 24-hour form, for example 22:00, in
     * setTimingText.
     */
    private SimpleDateFormat format = new SimpleDateFormat("HH:mm");

    /**
     * Runs one change at a time: exec takes the request and a jugg check, onManageListener calls
     * finish when a reply passes the check, and cutDownWithoutFail when the request errors out.
     */
    private BlockRefreshUnit unit;

    private ImageView updateProgress;
    /**
     * Repeating progress poll started by startUpdateProgress. It is null while no poll is set up,
     * and onclick_update offers an update only in that case.
     */
    private Timer updateTimer;
    private TextView mUpdateRemindText;
    private DeviceUpdateInfo updateInfo;

    /**
     * Set by refreshUpdateFrame when the update map holds a newer version, and cleared once an
     * update reports success.
     */
    private boolean hasNewVersion = false;
    /**
     * Width fraction of the progress bar last drawn, from 0 to 1. The value -1 means nothing has
     * been drawn since the update page was opened; update() reads it to pick the failure message
     * and to judge a success report.
     */
    private float lastUpdate = -1;
    /**
     * Set when an update reports failure; the poll task then stops asking and startUpdateProgress
     * will not start a new poll until onclick_update clears it.
     */
    private boolean updateFail = false;
    /**
     * Set by a success report; the poll task stops asking and event 20 drops the timer reference.
     */
    private boolean updateFinish = false;
    /**
     * Name the device had before a rename request; resetView puts it back if the request fails,
     * and a successful rename (event 8) clears it.
     */
    private String nameBeforeEdit;

    /**
     * Sets the layout resource and onCreateFlag on the MyBaseActivity fields before onCreate runs.
     */
    public LHT201SetActivity() {
        layoutResID = R.layout.activity_lht201_set;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs first because initView reads device.getBarcode() and initListView hands
        // alarmStatusItems to the adapters, so both need to be loaded before super.initActivity().
        init();

        deviceManage = LHT201Manage.getInstance(this);
        t1FittingManage = T1FittingManage.getInstance(this);

        // The three hooks all rebuild the screen from the shared data: refreshUI after a confirmed
        // change, fail after a failed one with a network toast, and execCheck by requesting fresh
        // device info, whose reply (event 3) is tested by the pending jugg check.
        unit = new BlockRefreshUnit(this) {

            @Override
            protected void refreshUI() {
                resetView();
            }

            @Override
            protected void fail() {
                // Posted through run in two separate steps, one that rebuilds the screen and one
                // that shows the network-failure toast.
                LHT201SetActivity.this.run(new MyRun() {

                    @Override
                    public void run() {
                        resetView();
                    }
                });
                LHT201SetActivity.this.run(new MyRun() {

                    @Override
                    public void run() {
                        Tt.show(LHT201SetActivity.this, getString(ComBase.NET_FAIL_REMIND_RES));
                    }
                });
            }

            // Sets the callback again before asking, because other requests may have changed the
            // manager's callback in between.
            @Override
            protected void execCheck() {
                deviceManage.setmCallBack(LHT201SetActivity.this);
                deviceManage.getT1Info(String.valueOf(device.getDeviceId()));
            }
        };

        // layoutChange and the switch views are assigned in initView and initButton, so the page
        // change and value setup below need those to have run first.
        super.initActivity();

        // Shows the main page on start; changeOther hides the other six pages and sets the title.
        layoutChange.executeChange(0);
        initValue();
        initValueBtn();
    }

    /**
     * 初始化参数
     */
    private void init() {
        // Takes the shared device and copies the shared fitting list. When the list already exists
        // it is refilled in place instead of replaced, so the list object given to the three
        // adapters in initListView is the one that gets the new items. A null shared list leaves
        // an empty list on the first call only.
        this.device = LHT201Manage.lht201;

        if (alarmStatusItems != null) {
            alarmStatusItems.clear();
            alarmStatusItems.addAll(LHT201Manage.t1Fittings);
        } else {
            alarmStatusItems = new ArrayList<T1Fitting>();
            if (LHT201Manage.t1Fittings != null)
                alarmStatusItems.addAll(LHT201Manage.t1Fittings);
        }

        filterItems();
    }

    /**
     * Walks from the end so that removing an item does not shift the indexes still to be visited.
     */
    private void filterItems() {
        for (int i = alarmStatusItems.size() - 1; i >= 0; i--) {
            T1Fitting alarmStatusItem = alarmStatusItems.get(i);
            // Drops fittings whose type has 9 in bits 4 to 7; for example type 0x93 shifts to 0x9,
            // masks to 9 and is removed, while 0x39 gives 3 and stays.
            if ((byte) (alarmStatusItem.getType() >> 4 & 0xF) == 9) {
                alarmStatusItems.remove(i);
            }
        }
    }

    /**
     * 刷新主界面
     */
    private void resetView() {
        // A rename that failed or was overtaken puts the old name back on the shared device before
        // the screen is redrawn.
        if (nameBeforeEdit != null) {
            device.setName(nameBeforeEdit);
            nameBeforeEdit = null;
        }
        // Reloads the device and fittings, then redraws the values and switches from them.
        init();
        initValue();
        initValueBtn();
        // Only after a fitting change (refreshList) do the lists need redrawing; their heights are
        // recomputed because the lists sit inside a ScrollView, and the flag is cleared so later
        // device-info replies go back to the event 3 check.
        if (refreshList) {
            awayFittingItemAdapter.notifyDataSetChanged();
            stayFittingItemAdapter.notifyDataSetChanged();
            disarmFittingItemAdapter.notifyDataSetChanged();
            com.prirodex.commbase.ComBase.setListViewHeight(awayListView);
            com.prirodex.commbase.ComBase.setListViewHeight(stayListView);
            com.prirodex.commbase.ComBase.setListViewHeight(disarmListView);
            refreshList = false;
        }
    }

    /**
     * 初始化view
     */
    @Override
    public void initView() {
        deviceNameView = (TextView) findViewById(R.id.t1_name);
        versionView = (TextView) findViewById(R.id.version);
        version2View = (TextView) findViewById(R.id.t1_version_2);
        sirenTimeView = (TextView) findViewById(R.id.t1_siren_time_show);

        awayTimeView = (TextView) findViewById(R.id.t1_away_time_show);
        disalarmTimeView = (TextView) findViewById(R.id.t1_disalarm_time_show);

        titleTextView = (TextView) findViewById(R.id.title_string);
        scrollView = (ScrollView) findViewById(R.id.scroll);

        timingDayTextView = (TextView) findViewById(R.id.t1_set_timing_text);

        final Button btnPage2 = (Button) findViewById(R.id.btn_page_2);
        changeNameEditText = (EditText) findViewById(R.id.t1_name_edit);
        // Enables the rename confirm button only while the field holds text, and greys it out and
        // makes it unclickable when the field is empty.
        changeNameEditText.addTextChangedListener(new TextWatcher() {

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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The order of these views and of the titles below must match; the index passed to
        // executeChange selects both the view to show and its title.
        final List<View> layoutViews = new ArrayList<View>();
        layoutViews.add(findViewById(R.id.main));
        layoutViews.add(findViewById(R.id.away));
        layoutViews.add(findViewById(R.id.stay));
        layoutViews.add(findViewById(R.id.page_3));
        layoutViews.add(findViewById(R.id.page_4));
        layoutViews.add(findViewById(R.id.disalarm));
        layoutViews.add(findViewById(R.id.page_5));

        final List<Integer> titleStringResoure = new ArrayList<Integer>();
        titleStringResoure.add(R.string.title_activity_t1_set);
        titleStringResoure.add(R.string.t1_set_away);
        titleStringResoure.add(R.string.t1_set_stay);
        titleStringResoure.add(R.string.t1_fitting_reset_name_title);
        titleStringResoure.add(R.string.t1_set_device_version);
        titleStringResoure.add(R.string.t1_set_disalarm);
        titleStringResoure.add(R.string.t1_set_device_version);

        // changeOther hides the keyboard, hides every page but the chosen one, sets that page's
        // title and records the position.
        layoutChange = new SimpleChange(activity, null, 0, 0) {

            @Override
            public void changeOther(int position) {
                ComBase.hideInputMethod(LHT201SetActivity.this.activity);
                for (int i = 0; i < layoutViews.size(); i++) {
                    if (i != position) {
                        layoutViews.get(i).setVisibility(View.GONE);
                    }
                }
                layoutViews.get(position).setVisibility(View.VISIBLE);
                titleTextView.setText(LHT201SetActivity.this.getString(titleStringResoure.get(position)));
                currentLayoutPosition = position;
            }
        };

        // Device info is looked up by barcode; when its getC() is 5 the zigbee reset row is shown,
        // and the zigbee and wifi version rows only when the device reports a non-empty version
        // string.
        Device deviceInfo = Device.getInstance(device.getBarcode());
        if (deviceInfo.getC() == 5) {
            findViewById(R.id.t1_3_function_zigbee_reset).setVisibility(View.VISIBLE);

            String zigbeeVersionS = device.getZigbeeVersion();
            String wifiVersionS = device.getWifiVersion();
            if (!TextUtils.isEmpty(zigbeeVersionS)) {
                findViewById(R.id.t1_3_function_zigbee_version).setVisibility(View.VISIBLE);
                TextView zigbeeVersion = (TextView) findViewById(R.id.t1_3_zigbee_version_text);
                zigbeeVersion.setText(zigbeeVersionS);
            }
            if (!TextUtils.isEmpty(wifiVersionS)) {
                findViewById(R.id.t1_3_function_wifi_version).setVisibility(View.VISIBLE);
                TextView wifiVersion = (TextView) findViewById(R.id.t1_3_wifi_version_text);
                wifiVersion.setText(device.getWifiVersion());
            }
        }

        ((TextView) findViewById(R.id.t1_set_siren_string)).setText(R.string.t1_set_siren_repeat);
        findViewById(R.id.t1_siren_time_unit).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.name2)).setText("LHT201");

        // The update map is keyed by the four barcode characters from index 3 to 6; for
        // "ABC1234XYZ" the key is "1234". If no entry exists yet, an update check is sent and
        // event 18 reloads the entry from the map.
        updateInfo = T1Manage.allDeviceUpdateInfoHashMap.get(device.getBarcode().substring(3, 7));

        if (updateInfo != null) {
            refreshUpdateFrame();
        } else {
            deviceManage.setmCallBack(this);
            deviceManage.checkUpdateInfo(device.getBarcode().substring(3, 7));
        }
    }

    /**
     * 初始化参数
     */
    private void initValue() {
        // Both version views show the product version; refreshUpdateFrame later sets versionView
        // again.
        deviceNameView.setText(device.getName());
        versionView.setText(device.getProductVersion());
        version2View.setText(device.getProductVersion());
        sirenTimeView.setText(String.valueOf(device.getSirenDuration()));

        // Redraws the regular arm/disarm time text from the current device.
        setTimingText();
    }

    /**
     * 初始化按钮
     */
    private void initValueBtn() {
        // The first call sets the switch state directly; later calls, made from resetView after a
        // change, go through toggleSwitch with the device's stored value.
        if (init) {
            init = false;
            t1DelaySwitchView.setOpened(device.isDelayEnable());
        } else {
            t1DelaySwitchView.toggleSwitch(device.isDelayEnable());
        }

        // With delay disabled the away and disarm times show "0" in the disabled colour instead of
        // the stored delays, and showDelayTimeSetLayout hides both rows.
        if (device.isDelayEnable()) {
            awayTimeView.setText(String.valueOf(device.getAlarmDelay()));
            disalarmTimeView.setText(String.valueOf(device.getDependDelay()));
            awayTimeView.setTextColor(this.getResources().getColor(R.color.main_color));
            disalarmTimeView.setTextColor(getResources().getColor(R.color.main_color));
        } else {
            awayTimeView.setText("0");
            disalarmTimeView.setText("0");
            awayTimeView.setTextColor(this.getResources().getColor(R.color.main_disable));
            disalarmTimeView.setTextColor(getResources().getColor(R.color.main_disable));
        }

        showDelayTimeSetLayout(device.isDelayEnable());
        timingSwitchView.setOpened(device.isRegularDefendEnable());
        showTimingSetLayout(device.isRegularDefendEnable());
    }

    /**
     * 初始化布局/控件监听等
     */
    @Override
    public void initButton() {
        // Shared by the on-screen back button: from a sub-page it returns to the main page, from
        // the main page it closes the activity.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ComBase.hideInputMethod(activity);
                if (currentLayoutPosition != 0) {
                    layoutChange.executeChange(0);
                } else {
                    finish();
                }
            }
        };
        findViewById(R.id.back).setOnClickListener(clickListener);

        t1DelaySwitchView = (SwitchView) findViewById(R.id.t1_set_delay);
        t1DelaySwitchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                // The switch change is sent only through the unit; whether the switch stays on is
                // decided by the reply, and a failed change rebuilds the screen with the stored
                // value.
                unit.exec(new Runnable() {
                    @Override
                    public void run() {
                        deviceManage.setmCallBack(LHT201SetActivity.this);
                        deviceManage.editDelayEnable(device.getDeviceId(), true);
                    }
                }, unit.new OnExecuteListener<T1>() {
                    @Override
                    public boolean jugg(T1 t1) {
                        // Accepts the reply only when it shows delay enabled; when the device is
                        // also in defend state 1, a toast is shown with the reply.
                        if (t1 == null) return false;
                        else {
                            if (t1.isDelayEnable() && t1.getDefendState() == 1)
                                Tt.show(activity, getString(R.string.t1_operation_set_delay_s));
                            return t1.isDelayEnable();
                        }
                    }
                });
            }

            @Override
            public void toggleToOff(SwitchView view) {
                unit.exec(new Runnable() {
                    @Override
                    public void run() {
                        deviceManage.setmCallBack(LHT201SetActivity.this);
                        deviceManage.editDelayEnable(device.getDeviceId(), false);
                    }
                }, unit.new OnExecuteListener<T1>() {
                    @Override
                    public boolean jugg(T1 t1) {
                        // A null reply never confirms; the change is confirmed only when the
                        // returned device shows delay disabled.
                        return t1 != null && !t1.isDelayEnable();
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
                        // The flag is set on the shared device only while editTiming reads it, so
                        // a failure's rebuild shows the stored value. The reply is accepted only
                        // when the returned device shows the same flag.
                        device.setRegularDefendEnable(true);
                        deviceManage.setmCallBack(LHT201SetActivity.this);
                        deviceManage.editTiming(device, false);
                        device.setRegularDefendEnable(false);
                    }
                }, unit.new OnExecuteListener<T1>() {
                    @Override
                    public boolean jugg(T1 t1) {
                        // The reply confirms only when it shows regular defend enabled; a null
                        // reply is rejected.
                        return t1 != null ? true == t1.isRegularDefendEnable() : false;
                    }
                });
            }

            @Override
            public void toggleToOff(SwitchView view) {
                unit.exec(new Runnable() {
                    @Override
                    public void run() {
                        // Mirror of the switch-on case: the flag is set to false only for
                        // editTiming to read and put back to true straight after, so a failed
                        // request still shows the stored state.
                        device.setRegularDefendEnable(false);
                        deviceManage.setmCallBack(LHT201SetActivity.this);
                        deviceManage.editTiming(device, false);
                        device.setRegularDefendEnable(true);
                    }
                }, unit.new OnExecuteListener<T1>() {
                    @Override
                    public boolean jugg(T1 t1) {
                        return t1 != null && !t1.isRegularDefendEnable();
                    }
                });
            }
        });

        // The "index_device" preference holds at most one device id; the switch shows on when it
        // equals this device's id. Turning it on overwrites any other device's id, and turning it
        // off deletes the entry.
        final MySampleDate mySampleDate = MySampleDate.getI(this, "set");
        SwitchView t1IndexSwitchView = (SwitchView) findViewById(R.id.t1_set_index);

        if (mySampleDate.getStringValue("index_device").equalsIgnoreCase(String.valueOf(device.getDeviceId()))) {
            t1IndexSwitchView.setOpened(true);
        }

        t1IndexSwitchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                mySampleDate.saveInfo("index_device", String.valueOf(device.getDeviceId()));
                view.toggleSwitch(true);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                MySampleDate.deleteInfo("index_device");
                view.toggleSwitch(false);
            }
        });
    }

    /**
     * 初始化列表等
     */
    @Override
    public void initListView() {
        awayListView = (ListView) findViewById(R.id.t1_set_fitting_away_list);
        // The away, stay and disarm lists share alarmStatusItems and differ only in the mode
        // passed (0, 1, 2) and in which fitting flag their checks read.
        awayFittingItemAdapter = new T1SetFittingItemAdapter(activity, alarmStatusItems,
                0, new T1SetFittingItemAdapter.OnChangeArmListener() {
            @Override
            public void change(final String devicePartId, final int mode, final boolean open) {
                unit.exec(new Runnable() {
                    @Override
                    public void run() {
                        // Set before the request so that the next reply is handled by the
                        // fitting-list branch (event 4), not the device-info branch.
                        refreshList = true;
                        t1FittingManage.doArmOperating(devicePartId, mode, open);
                    }
                }, unit.new OnExecuteListener() {
                    @Override
                    public boolean jugg(Object o) {
                        // The fitting-list branch passes null here, so a null argument means look
                        // up the fitting by part id in the shared list; it is confirmed when its
                        // away flag equals the requested value. A fitting that is no longer
                        // listed, or any non-null argument, gives false.
                        if (o == null) {
                            T1Fitting t1Fitting = null;
                            for (T1Fitting t : LHT201Manage.t1Fittings) {
                                if (t.getDevicePartId().equals(devicePartId)) {
                                    t1Fitting = t;
                                    break;
                                }
                            }
                            return t1Fitting != null && open == t1Fitting.isMasterAwayDefend() ? true : false;
                        }
                        return false;
                    }
                });
            }
        });
        awayListView.setAdapter(awayFittingItemAdapter);
        com.prirodex.commbase.ComBase.setListViewHeight(awayListView);

        stayListView = (ListView) findViewById(R.id.t1_set_fitting_stay_list);
        stayFittingItemAdapter = new T1SetFittingItemAdapter(activity, alarmStatusItems,
                1, new T1SetFittingItemAdapter.OnChangeArmListener() {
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
                    public boolean jugg(Object o) {
                        // Same lookup as the away list, but the request is confirmed by the stay
                        // (home defend) flag.
                        if (o == null) {
                            T1Fitting fitting = null;
                            for (T1Fitting t : LHT201Manage.t1Fittings) {
                                if (t.getDevicePartId().equals(devicePartId)) {
                                    fitting = t;
                                    break;
                                }
                            }
                            return fitting != null && open == fitting.isMasterHomeDefend() ? true : false;
                        }
                        return false;
                    }
                });
            }
        });
        stayListView.setAdapter(stayFittingItemAdapter);
        com.prirodex.commbase.ComBase.setListViewHeight(stayListView);

        disarmListView = (ListView) findViewById(R.id.t1_set_fitting_disalarm_list);
        disarmFittingItemAdapter = new T1SetFittingItemAdapter(
                activity, alarmStatusItems, 2,
                new T1SetFittingItemAdapter.OnChangeArmListener() {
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
                            public boolean jugg(Object o) {
                                // Same lookup again, this time confirmed by the undefend flag.
                                if (o == null) {
                                    T1Fitting t1Fitting = null;
                                    for (T1Fitting t : LHT201Manage.t1Fittings) {
                                        if (t.getDevicePartId().equals(devicePartId)) {
                                            t1Fitting = t;
                                            break;
                                        }
                                    }
                                    return t1Fitting != null && open == t1Fitting.isMasterUnDefend() ? true : false;
                                }
                                return false;
                            }
                        });
                    }
                });
        disarmListView.setAdapter(disarmFittingItemAdapter);
        com.prirodex.commbase.ComBase.setListViewHeight(disarmListView);
    }

    /********响应按键*********/
    public void onclick_change_name(View v) {
        // Opens the rename page with the field prefilled with the current name.
        layoutChange.executeChange(3);
        changeNameEditText.setVisibility(View.VISIBLE);
        changeNameEditText.setText(device.getName());
    }

    public void onclick_reset_name_finish(View v) {
        // On a valid name, the old name is kept in nameBeforeEdit and the new one set on the
        // shared device, because editName sends the device object; event 8 keeps it and the
        // failure paths restore the old one through resetView.
        if (checkInfo(8)) {
            String name = changeNameEditText.getText().toString();
            showCustomProgressDialog();
            nameBeforeEdit = this.device.getName();
            this.device.setName(name);
            deviceManage.setmCallBack(this);

            deviceManage.editName(this.device);
        }
    }

    public void onclick_change_siren_time(View v) {
        if (!device.isOnline()) {
            Tt.show(this, getString(R.string.t1_operation_failed_offline));
        } else {
            changeVolumeRepeatTime();
        }
    }

    /**
     * Offers repeat counts 1 to 30; list index 0 is count 1, so the chosen index plus 1 is sent
     * and the picker opens at the current count minus 1, for example count 5 opens at index 4.
     */
    private void changeVolumeRepeatTime() {
        ArrayList<String> timeSet = new ArrayList<String>();
        for (int i = 1; i <= 30; i++) {
            timeSet.add(i + "");
        }
        OptionsPickerView.OnOptionsSelectListener confirmListener = new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                final int setVal = options1 + 1;
                unit.exec(new Runnable() {
                    @Override
                    public void run() {
                        deviceManage.setmCallBack(LHT201SetActivity.this);
                        deviceManage.editSiren(device.getDeviceId(), "sirenDuration", setVal);
                    }
                }, unit.new OnExecuteListener<T1>() {
                    @Override
                    public boolean jugg(T1 t1) {
                        // Confirmed only when the returned siren duration equals the sent count.
                        return setVal == t1.getSirenDuration();
                    }
                });
            }
        };
        showPickView(R.string.t1_set_siren_repeat, timeSet, confirmListener);
        timePickView.setCyclic(true);
        timePickView.setSelectOptions(device.getSirenDuration() - 1);
    }

    /**
     * Only reachable while delay is enabled. The picker list is: index 0 custom, 1 for 0 s, 2 for
     * 5 s, then 3 to 32 for 10 s to 300 s in steps of 10.
     */
    public void onclick_change_away_time(View v) {
        if (device.isDelayEnable()) {
            ArrayList<String> timeSet = new ArrayList<String>();
            timeSet.add(getString(R.string.t1_set_time_custom));
            timeSet.add("0s");
            timeSet.add("5s");
            for (int i = 10; i <= 300; i += 10) {
                timeSet.add(i + "s");
            }

            final OnInputConfirmListener inputConfirmListener = new OnInputConfirmListener() {
                @Override
                public void onInputConfirm(String input) {
                    // An empty custom entry does nothing. Typed values must be 5 to 300 seconds,
                    // so 0, which the list offers, is refused here; out-of-range values show the
                    // reminder and send nothing.
                    if (!TextUtils.isEmpty(input)) {
                        int set = Integer.parseInt(input);
                        if (set < 5 || set > 300)
                            showWarningMessage(getString(R.string.t1_set_away_time_input_remind));
                        else {
                            final int setVal = set;
                            unit.exec(new Runnable() {
                                @Override
                                public void run() {
                                    deviceManage.setmCallBack(LHT201SetActivity.this);
                                    deviceManage.editDelay(device.getDeviceId(), "alarmDelay", setVal);
                                }
                            }, unit.new OnExecuteListener<T1>() {
                                @Override
                                public boolean jugg(T1 t1) {
                                    return setVal == t1.getAlarmDelay();
                                }
                            });
                        }
                    }
                }
            };

            OptionsPickerView.OnOptionsSelectListener confirmListener = new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    // Maps the picked index to seconds: index 1 gives 0, index 2 gives 5, and from
                    // index 3 on (index - 2) * 10, so index 3 gives 10 and index 32 gives 300.
                    if (options1 != 0) { // 表示不是自定义,是选择选项
                        int setVal = 0;
                        if (options1 == 1)
                            setVal = 0;
                        else if (options1 == 2)
                            setVal = 5;
                        else
                            setVal = (options1 - 2) * 10;

                        final int selectedValue = setVal;
                        unit.exec(new Runnable() {
                            @Override
                            public void run() {
                                deviceManage.setmCallBack(LHT201SetActivity.this);
                                deviceManage.editDelay(device.getDeviceId(), "alarmDelay", selectedValue);
                            }
                        }, unit.new OnExecuteListener<T1>() {
                            @Override
                            public boolean jugg(T1 t1) {
                                return selectedValue == t1.getAlarmDelay();
                            }
                        });
                    } else { // 自定义
                        showInputDialog(R.string.t1_set_away_time, inputConfirmListener, InputType.TYPE_CLASS_NUMBER, 3,
                                R.string.t1_set_away_time_input_remind);
                    }
                }
            };
            showPickView(R.string.t1_set_away_time, timeSet, confirmListener);
        }
    }

    /**
     * Same picker and ranges as the away time, but the value is sent as "dependDelay" and
     * confirmed against getDependDelay.
     */
    public void onclick_change_disalarm_time(View v) {
        if (device.isDelayEnable()) {
            ArrayList<String> timeSet = new ArrayList<String>();
            timeSet.add(getString(R.string.t1_set_time_custom));
            timeSet.add("0s");
            timeSet.add("5s");
            for (int i = 10; i <= 300; i += 10) {
                timeSet.add(i + "s");
            }

            final OnInputConfirmListener inputConfirmListener = new OnInputConfirmListener() {
                @Override
                public void onInputConfirm(String input) {
                    if (!TextUtils.isEmpty(input)) {
                        int set = Integer.parseInt(input);
                        if (set < 5 || set > 300)
                            showWarningMessage(getString(R.string.t1_set_away_time_input_remind));
                        else {
                            final int setVal = set;
                            unit.exec(new Runnable() {
                                @Override
                                public void run() {
                                    deviceManage.setmCallBack(LHT201SetActivity.this);
                                    deviceManage.editDelay(device.getDeviceId(), "dependDelay", setVal);
                                }
                            }, unit.new OnExecuteListener<T1>() {
                                @Override
                                public boolean jugg(T1 t1) {
                                    return setVal == t1.getDependDelay();
                                }
                            });
                        }
                    }
                }
            };

            OptionsPickerView.OnOptionsSelectListener confirmListener = new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    // Same index-to-seconds mapping as the away time: index 4 gives (4 - 2) * 10 =
                    // 20 s.
                    if (options1 != 0) { // 表示不是自定义,是选择选项
                        int setVal;
                        if (options1 == 1)
                            setVal = 0;
                        else if (options1 == 2)
                            setVal = 5;
                        else
                            setVal = (options1 - 2) * 10;
                        final int selectedValue = setVal;
                        unit.exec(new Runnable() {
                            @Override
                            public void run() {
                                deviceManage.setmCallBack(LHT201SetActivity.this);
                                deviceManage.editDelay(device.getDeviceId(), "dependDelay", selectedValue);
                            }
                        }, unit.new OnExecuteListener<T1>() {
                            @Override
                            public boolean jugg(T1 t1) {
                                return selectedValue == t1.getDependDelay();
                            }
                        });
                    } else { // 自定义
                        showInputDialog(R.string.t1_set_disalarm_time, inputConfirmListener,
                                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_NORMAL,
                                3, R.string.t1_set_away_time_input_remind);
                    }
                }
            };
            showPickView(R.string.t1_set_disalarm_time, timeSet, confirmListener);
        }
    }

    public void confirm(View v) {
        findViewById(R.id.confirm).setVisibility(View.GONE);
        showProgressDialog(getString(R.string.t1_operation_sending), false);
    }

    /**
     * Each fitting page opens only while the device is online; otherwise an offline toast is shown
     * and the page stays.
     */
    public void onclick_go_set_away(View v) {
        if (!device.isOnline()) {
            Tt.show(this, getString(R.string.t1_operation_failed_offline));
        } else {
            layoutChange.executeChange(1);
        }
    }

    public void onclick_go_set_stay(View v) {
        if (!device.isOnline()) {
            Tt.show(this, getString(R.string.t1_operation_failed_offline));
        } else {
            layoutChange.executeChange(2);
        }
    }

    public void onclick_go_set_disarm(View v) {
        if (!device.isOnline()) {
            Tt.show(this, getString(R.string.t1_operation_failed_offline));
        } else {
            layoutChange.executeChange(5);
        }
    }

    public void onclick_deletc_device(View v) {
        // After confirmation the delete request is sent; event 11 then sets the DELETE result and
        // closes.
        showConfirmMessage(R.string.t1_delete_remind,
                new DialogInterface.OnClickListener[]{new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog(getString(R.string.t1_operation_sending), true);
                        deviceManage.setmCallBack(LHT201SetActivity.this);
                        deviceManage.deleteT1(LHT201SetActivity.this.device);
                    }
                }});
    }

    public void onclick_check_device_info(View v) {
        Intent intent = new Intent(this, T1InfoActivity.class);
        intent.putExtra("type", "lht201");
        startActivity(intent);
    }

    public void onclick_view_device_version(View v) {
        // Needs a main version to compare. Online with no newer version opens the plain version
        // page (4); with a newer one it opens the update page (6), resets lastUpdate to -1 and
        // asks for the progress of any running update, answered as event 20.
        if (!TextUtils.isEmpty(device.getMainVersion())) {
            if (device.isOnline()) {
                if (!hasNewVersion(device.getMainVersion())) {
                    layoutChange.executeChange(4);
                } else {
                    layoutChange.executeChange(6);
                    lastUpdate = -1;
                    deviceManage.setmCallBack(LHT201SetActivity.this);
                    deviceManage.getUpdateProgress(device.getDeviceId());
                }
            } else {
                Tt.show(this, getString(R.string.t1_operation_failed_offline));
            }
        } else {
            Tt.show(this, getString(R.string.t1_set_jump_fail));
        }
    }

    public void onclick_view_timing(View v) {
        if (!device.isOnline()) {
            Tt.show(this, getString(R.string.t1_operation_failed_offline));
        } else {
            Intent intent = new Intent(this, TimingActivity.class);
            // Started for a result so that onActivityResult can reload the device and redraw the
            // timing text when RESULT_OK comes back.
            startActivityForResult(intent, 0);
        }
    }

    public void onclick_reset_wifi(View v) {
        // After confirmation opens AddDeviceActivity in wifi-reset mode with this device's barcode
        // and type; a result code of 6 from it closes this screen with DELETE.
        showConfirmMessage(R.string.t1_set_wifi_reset_remind, new DialogInterface.OnClickListener[]{new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(LHT201SetActivity.this, AddDeviceActivity.class);
                intent.putExtra("input", false);
                intent.putExtra("resetWifi", true);
                intent.putExtra("result", LHT201SetActivity.this.device.getBarcode());
                intent.putExtra("type", LHT201SetActivity.this.device.getType());
                startActivityForResult(intent, 0);
            }
        }});
    }

    public void onclick_reset_zigbee(View v) {
        showConfirmMessage(R.string.t1_3_set_zigbee_reset_remind,
                new DialogInterface.OnClickListener[]{new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The reply arrives as event 15; a true payload closes the screen with the
                        // DELETE result.
                        deviceManage.setmCallBack(LHT201SetActivity.this);
                        deviceManage.resetZigbee(device.getDeviceId());
                    }
                }});
    }

    public void onclick_go_set_timing(View v) {
        Intent intent = new Intent(this, NewTimingActivity.class);
        intent.putExtra("deviceId", device.getDeviceId());
        intent.putExtra("userId", device.getUserId());
        intent.putExtra("type", device.getType());
        startActivity(intent);
    }

    /********其他**********/
    private boolean checkInfo(int T1Manage_edit) {
        // Only code 8 is checked: an empty name sets a field error and a name refused by
        // TextHelper shows its message, both leaving valid false; a legal name passes, and any
        // other code is always valid.
        boolean valid = false;
        switch (T1Manage_edit) {
            case 8: { // 修改名称
                if (TextUtils.isEmpty(changeNameEditText.getText().toString())) {
                    changeNameEditText.setError(getString(R.string.error_field_required));
                    break;
                } else {
                    int failRes = TextHelper.checkNameLegal(changeNameEditText.getText().toString());
                    if (failRes != 0) {
                        Tt.show(this, getString(failRes));
                        break;
                    } else
                        valid = true;
                }
            }
            default:
                valid = true;
        }
        return valid;
    }

    private void showDelayTimeSetLayout(boolean show) {
        findViewById(R.id.t1_disalarm_time_layout).setVisibility(show ? View.VISIBLE : View.GONE);
        findViewById(R.id.t1_away_time_layout).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showTimingSetLayout(boolean show) {
        findViewById(R.id.t1_set_timing_layout).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /****返回键事件****/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下的如果是BACK
        boolean flag = true;
        // Back first closes an open picker; otherwise it goes back to the main page or finishes.
        // Back is always reported as handled, and other keys go to the base class.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (timePickView != null) && timePickView.isShowing()) {
            timePickView.dismiss();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            ComBase.hideInputMethod(this);
            if (currentLayoutPosition != 0) {
                layoutChange.executeChange(0);
            } else {
                this.finish();
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void onManageListener(int resultCond, int eventCode, Object obj) {
        // The three error cases (offline result 2007, network failure -4, event code -1) each show
        // a toast, end the pending change without the unit's fail path and rebuild the screen from
        // the shared data.
        dismissProgressDialog();
        if (resultCond == 2007) { // 设备离线
            Tt.show(this, getString(R.string.t1_operation_failed_offline));
            unit.cutDownWithoutFail();
            resetView();
        } else if (resultCond == -4) {
            Tt.show(this, getString(ComBase.NET_FAIL_REMIND_RES));
            unit.cutDownWithoutFail(); // 网络请求失败立即刷新界面
            resetView();
        } else if (eventCode == -1) {
            Tt.show(this, getString(R.string.t1_operation_failed));
            unit.cutDownWithoutFail();
            resetView();
        } else
            switch (eventCode) {
                case 3: { // 设备信息
                    // Device-info replies are checked only while no fitting change is pending; the
                    // check is given the shared device, not obj, and a pass ends the pending
                    // change.
                    if (!refreshList && (obj instanceof T1) && unit.executeListener != null) {
                        if (unit.executeListener.juggToRefreshUI(LHT201Manage.lht201))
                            unit.finish();
                    }
                    break;
                }
                case 4: { // 配件列表
                    // Fitting-list replies are checked only while a fitting change is pending; the
                    // check gets null, which the fitting checks treat as look up the fitting in
                    // the shared list.
                    if (refreshList && (obj instanceof ArrayList<?>) && unit.executeListener != null) {
                        if (unit.executeListener.juggToRefreshUI(null))
                            unit.finish();
                    }
                    break;
                }
                case 8: { // 修改名称
                    // The rename stands, so the saved old name is dropped and the main page shows
                    // the new name from the field.
                    dismissCustomProgressDialog();
                    nameBeforeEdit = null;
                    deviceNameView.setText(changeNameEditText.getText().toString());
                    layoutChange.executeChange(0);
                    break;
                }
                case 11: { // 删除设备
                    setResult(T1Activity.DELETE);
                    // Clears the index-device preference only when it names the deleted device.
                    String index_device = MySampleDate.get().getStringValue("index_device");
                    if (index_device.equals(String.valueOf(device.getDeviceId()))) {
                        MySampleDate.deleteInfo("index_device");
                    }
                    finish();
                    break;
                }
                case 15: { // 重置zigbee
                    if ((boolean) obj) {
                        setResult(T1Activity.DELETE);
                        finish();
                    } else
                        Tt.show(this, getString(R.string.t1_operation_failed));
                    break;
                }
                case 18: { // 检查更新
                    if (((boolean) obj)) {
                        // A successful update check has filled the map, so the entry is read again
                        // by the same barcode key and the version views are redrawn.
                        updateInfo = T1Manage.allDeviceUpdateInfoHashMap.get(device.getBarcode().substring(3, 7));
                        refreshUpdateFrame();
                    }
                    break;
                }
                case 19: { // 执行升级
                    if (((boolean) obj)) {
                        startUpdateProgress();
                    }
                    break;
                }
                case 20: { // 升级进度
                    if (obj != null) {
                        // Once finished, the timer reference is dropped. Otherwise a missing timer
                        // is started again unless the activity is finishing or the update failed,
                        // a finishing activity cancels its timer, and the payload is parsed as a
                        // progress report.
                        if (updateFinish)
                            updateTimer = null;
                        else {
                            if (updateTimer == null && !isFinishing() && !updateFail)
                                startUpdateProgress();
                            else if (isFinishing() && updateTimer != null)
                                updateTimer.cancel();

                            update((String) obj);
                        }
                    }
                    break;
                }
            }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case RESULT_OK: {
                // RESULT_OK reloads the shared device, which the timing screen may have replaced,
                // and redraws only the timing text.
                device = LHT201Manage.lht201;
                setTimingText();
                break;
            }
            case 6: {
                setResult(T1Activity.DELETE);
                finish();
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * 显示定时布防/撤防时间
     */
    private void setTimingText() {
        // When both times format to 00:00 the text is left as it was; for example 22:00 and 07:00
        // show "22:00--07:00".
        String time1 = format.format(T1Manage.getLocalTime(device.getRegularDefendTime()));
        String time2 = format.format(T1Manage.getLocalTime(device.getRegularUnDefendTime()));
        if (!(time1.equals("00:00") && time2.equals("00:00"))) {
            String timing = time1 + "--" + time2;
            timingDayTextView.setText(timing);
        }
    }

    private void setSirenVolumeDelay(TimerTask timerTask) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(timerTask, 1000);
    }

    private void refreshUpdateFrame() {
        // With a newer version, the icon, new version text and notes are shown, and the progress
        // views are looked up for update(); otherwise the icon is hidden. Both cases set the
        // current product and main version texts.
        if (hasNewVersion(device.getMainVersion())) {
            findViewById(R.id.new_version_ico).setVisibility(View.VISIBLE);
            hasNewVersion = true;
            ((TextView) findViewById(R.id.version_3)).setText(getString(R.string.new_version, updateInfo.getProductVersion()));
            ((TextView) findViewById(R.id.update_content)).setText(updateInfo.getText());
            updateProgress = ((ImageView) findViewById(R.id.update_progress));
            mUpdateRemindText = (TextView) findViewById(R.id.update_remind);
        } else {
            versionView.setVisibility(View.VISIBLE);
            findViewById(R.id.new_version_ico).setVisibility(View.GONE);
        }
        versionView.setText(device.getProductVersion());
        ((TextView) findViewById(R.id.version_2)).setText(getString(R.string.now_version, device.getMainVersion()));
    }

    public void onclick_update(View v) {
        // Offered only while no poll timer is set, so a running update cannot be started twice.
        // Confirming sends the update, clears both end flags and starts polling at once.
        if (updateTimer == null) {
            showConfirmMessage(R.string.update_remind, R.string.update_go, R.string.cancel, new DialogInterface.OnClickListener[]{new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    deviceManage.setmCallBack(LHT201SetActivity.this);
                    deviceManage.deviceUpdate(device.getDeviceId(), updateInfo.getProductVersion());
                    updateFail = false;
                    updateFinish = false;
                    startUpdateProgress();
                }
            }});
        }
    }

    /**
     * Parses one progress report by its "state" number. The progress states draw downloadProgress
     * and, for 102, 202 and 302, set which part is updating; the failure states stop polling once
     * and reset the button; state 5 is handled as described below. Unlisted states are ignored,
     * and a malformed report is only logged.
     */
    private void update(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int state = jsonObject.getInt("state");

            switch (state) {
                case 1: {
                    updateProgress(0);
                    break;
                }
                case 2:
                case 4:
                case 102:
                case 104:
                case 202:
                case 204:
                case 302:
                case 304: {
                    updateProgress(jsonObject.getInt("downloadProgress"));
                    switch (state) {
                        case 102: {
                            mUpdateRemindText.setText(R.string.update_zigbee);
                            break;
                        }
                        case 202: {
                            mUpdateRemindText.setText(R.string.update_mcu);
                            break;
                        }
                        case 302: {
                            mUpdateRemindText.setText(R.string.update_wifi);
                            break;
                        }
                    }
                    break;
                }
                case 3: // 升级失败
                case 6:
                case 103:
                case 106:
                case 203:
                case 206:
                case 303:
                case 306: { // 某项升级失败
                    if (!updateFail) {
                        // With no progress drawn since the page opened, the update_fail_last
                        // message is shown; once progress has been drawn, update_fail is shown.
                        if (lastUpdate == -1)
                            showWarningMessage(getString(R.string.update_fail_last));
                        else
                            showWarningMessage(getString(R.string.update_fail));
                        if (updateTimer != null)
                            updateTimer.cancel();
                        updateTimer = null;
                        updateFail = true;
                        TextView update = (TextView) findViewById(R.id.update);
                        update.setText(R.string.update);
                        update.setTextColor(getResources().getColor(android.R.color.black));
                        findViewById(R.id.update_layout).setVisibility(View.INVISIBLE);
                        updateProgress(0);
                    }
                    break;
                }
                case 5: { // 升级成功
                    // A success report arriving before any progress was drawn, while the device
                    // still reports an older version, is not taken as this run's success: polling
                    // stops through updateFail and the button is reset.
                    if (lastUpdate == -1 && hasNewVersion(device.getMainVersion())) {
                        updateFail = true;
                        if (updateTimer != null)
                            updateTimer.cancel();
                        updateTimer = null;
                        TextView update = (TextView) findViewById(R.id.update);
                        update.setText(R.string.update);
                        update.setTextColor(getResources().getColor(android.R.color.black));
                        findViewById(R.id.update_layout).setVisibility(View.INVISIBLE);
                        updateProgress(0);
                    } else {
                        if (updateTimer != null)
                            updateTimer.cancel();
                        hasNewVersion = false;
                        updateFinish = true;
                        // The new version string comes from the report's "newProductVersion"; on
                        // the update page a confirm dialog then closes the screen with the DELETE
                        // result.
                        device.setProductVersion(jsonObject.getString("newProductVersion"));
                        refreshUpdateFrame();
                        updateProgress(100);
                        if (currentLayoutPosition == 6) {
                            showWarningMessageWithoutCancel(R.string.update_success, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    setResult(F1Activity.DELETE);
                                    finish();
                                }
                            });
                        }
                    }
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateProgress(int progress) {
        // Scales the bar to 350 dp times the fraction; 40 gives 0.4 and 140 dp. Equal fractions
        // are skipped, and the first call after opening always draws because -1 never matches.
        float progressF = progress / 100F;
        if (lastUpdate != progressF) {
            ViewGroup.LayoutParams layoutParams = updateProgress.getLayoutParams();
            layoutParams.width = ComBase.dip2px(this, (int) (350 * progressF));
            updateProgress.setLayoutParams(layoutParams);
            lastUpdate = progressF;
        }
    }


    private void startUpdateProgress() {
        // Cancels any earlier poll so only one runs; if the update has failed it returns without
        // starting a new one.
        if (updateTimer != null) {
            updateTimer.cancel();
            if (updateFail)
                return;
        }
        updateTimer = new Timer();
        // The first poll comes about 6 s after start and later polls about every 3 s.
        updateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Each run polls only while the update is neither finished nor failed and the
                // activity is not finishing. Cancelling the Timer stops further runs.
                if (!updateFinish && !updateFail && !isFinishing()) {
                    deviceManage.setmCallBack(LHT201SetActivity.this);
                    deviceManage.getUpdateProgress(device.getDeviceId());
                }
            }
        }, 6 * 1000, 3 * 1000);
        TextView update = (TextView) findViewById(R.id.update);
        update.setText(R.string.updating);
        update.setTextColor(getResources().getColor(R.color.main_disable));
        findViewById(R.id.update_layout).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops polling and clears the callback on both managers so neither calls back into this
        // activity after it is destroyed.
        if (updateTimer != null)
            updateTimer.cancel();
        //清除引用
        deviceManage.setmCallBack(null);
        t1FittingManage.setmCallBack(null);
    }

    private boolean hasNewVersion(String oldVersionString) {
        // True only when update info and a main version exist and some part of the given version
        // is older than a matching part of the new version.
        boolean result = true;
        if (updateInfo == null || TextUtils.isEmpty(device.getMainVersion()))
            result = false;
        else {
            // Both strings are split on "_". Every part except index 1 is checked; its first
            // character is the mark, and each new-version part containing that mark is compared
            // with UpdateVersions.hasNewVersions. The first positive comparison returns true, and
            // if none is found the result is false.
            final String[] versions = oldVersionString.split("_"),
                    newVersions = updateInfo.getProductVersion().split("_");
            if (versions.length > 0) {
                for (int i = 0; i < versions.length; i++) {
                    if (i != 1) {
                        String mark = versions[i].substring(0, 1);
                        for (String newVersion : newVersions) {
                            if (newVersion.contains(mark)) {
                                if (UpdateVersions.hasNewVersions(versions[i], newVersion))
                                    return result;
                            }
                        }
                    }
                }
            }
            result = false;
        }
        return result;
    }
}
