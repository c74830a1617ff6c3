/*
 * Runs the settings screen for one T1 device, taking the device and its fitting list from
 * T1Manage's static fields and showing seven sub-pages, one at a time, inside this single
 * activity. Each edit sets this activity as the manager's callback, sends a request and registers
 * a check with a BlockRefreshUnit. onManageListener routes each reply by event code and calls
 * unit.finish() once that check accepts the new state; on failure it redraws everything from the
 * stored state. A firmware update is tracked by a Timer that polls for progress, and update()
 * parses each JSON reply and moves the progress bar and flags. Startup order matters: init() fills
 * t1 and the fitting list before the views are built, and layoutChange must exist before the first
 * page switch.
 */
package com.norrolor.sub_activity.t1;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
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
import com.norrolor.control.T1FittingManage;
import com.norrolor.control.T1Manage;
import com.norrolor.helper.TextHelper;
import com.norrolor.http.HttpUtil;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.myClass.SimpleChange;
import com.norrolor.sub_activity.AddDeviceActivity;
import com.norrolor.sub_activity.f1.F1Activity;
import com.norrolor.widget.MySampleDate;
import com.norrolor.widget.UpdateVersions;
import com.ralsanix.ComBase;
import com.ralsanix.Device;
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
 * Implements the manager callback, so every request below is preceded by setmCallBack(this), and
 * all replies, successful or failed, arrive in onManageListener.
 */
public class T1SetActivity extends MyBaseActivity implements HttpUtil.OnManageCallBack {
    /**
     * layout布局切换控制
     */
    private SimpleChange layoutChange;
    /**
     * 当前布局号
     */
    private int currentLayoutPosition = 0;

    /**
     * Wraps every device edit: exec receives the request and a listener whose jugg decides whether
     * the reply state matches the requested value; refreshUI and fail are overridden in onCreate
     * to redraw the screen.
     */
    private BlockRefreshUnit unit;
    /**
     * 控制管理类
     */
    private T1Manage t1Manage;
    private T1FittingManage t1FittingManage;

    /**
     * t1
     */
    private T1 t1;
    /**
     * 配件设备集合
     */
    private ArrayList<T1Fitting> alarmStatusItems;
    /**
     * 离家模式配件集合适配器
     */
    private T1SetFittingItemAdapter awayFittingItemAdapter;
    private T1SetFittingItemAdapter stayFittingItemAdapter;
    private T1SetFittingItemAdapter disarmFittingItemAdapter;

    /**
     * 布防（离家、在家）配件集合视图
     */
    private ListView awayListView, stayListView;
    /**
     * 撤防配件集合视图
     */
    private ListView disarmListView;
    /**
     * 设备名称
     */
    private TextView deviceNameView;
    /**
     * 软件版本
     */
    private TextView versionView;
    /**
     * 软件版本
     */
    private TextView version2View;
    /**
     * 警号时长
     */
    private TextView sirenTimeView;
    /**
     * 离家时间
     */
    private TextView awayTimeView;
    /**
     * 报警延时开启
     */
    private SwitchView t1DelaySwitchView;
    /**
     * 撤防延时时间
     */
    private TextView disalarmTimeView;
    /**
     * 定时撤放防开
     */
    private SwitchView timingSwitchView;
    /**
     * 更新相关
     */
    private ImageView updateProgress;
    private TextView mUpdateRemindText;

    /**
     * 刷新更新进度计时器
     */
    private Timer updateTimer;
    private Timer timer;
    private boolean hasNewVersion = false;
    /**
     * Fraction from 0 to 1 of the progress bar last drawn, or -1 when nothing has been drawn since
     * the version page was opened; update() uses -1 to pick the failure message and to reject an
     * early success report.
     */
    private float lastUpdate = -1F;
    /**
     * Set once a failure state is handled, or when a success report is rejected; it stops the
     * polling task from sending queries and stops startUpdateProgress from restarting after a
     * cancel.
     */
    private boolean updateFail = false;
    /**
     * Set by a real success report; the polling task and onManageListener case 20 both stop work
     * once it is true.
     */
    private boolean updateFinish = false;


    private TextView titleTextView;
    private ScrollView scrollView;
    /**
     * 调整名称编辑框
     */
    private EditText changeNameEditText;
    /**
     * 实时增量刷新标志
     */
    private boolean refreshList = false;
    /**
     * True only until the first initValueBtn call, which sets the delay switch directly with
     * setOpened; every later call goes through toggleSwitch.
     */
    private boolean init = true;
    /**
     * Hour and minute only, so a stored time that is local midnight formats as "00:00", which
     * setTimingText treats as unset.
     */
    private SimpleDateFormat format = new SimpleDateFormat("HH:mm");
    private TextView timingDayTextView;
    private NumberSelector sirenSelector;
    /**
     * 更新信息
     */
    private DeviceUpdateInfo updateInfo;

    /**
     * Sets the base class layout and creation flag before onCreate runs.
     */
    public T1SetActivity() {
        layoutResID = R.layout.activity_t1_set;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initActivity: initView reads t1's type and barcode, and initListView
        // hands alarmStatusItems to the adapters.
        init();
        t1Manage = T1Manage.getInstance(this);
        t1FittingManage = T1FittingManage.getInstance(this);
        // refreshUI redraws from the manager's current state; fail redraws the same way, which
        // puts toggled switches back to their stored values, and then shows the network failure
        // toast.
        unit = new BlockRefreshUnit(this) {
            @Override
            protected void refreshUI() {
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
                        Tt.show(T1SetActivity.this, getString(ComBase.NET_FAIL_REMIND_RES));
                    }
                });
            }

            // Asks the manager for the device info again with this activity as callback, so the
            // reply is routed through onManageListener like any other.
            @Override
            protected void execCheck() {
                t1Manage.setmCallBack(T1SetActivity.this);
                t1Manage.getT1Info(String.valueOf(t1.getDeviceId()));
            }
        };
        super.initActivity();
        // Shows the main page and hides the others; layoutChange is created in initView, so this
        // call depends on initActivity having already built the views.
        layoutChange.executeChange(0);
        // Both need views assigned by initView and the two switches assigned by initButton.
        initValue();
        initValueBtn();
    }

    private void init() {
        // Re-read on every refresh, because the manager may have replaced its static T1 object
        // with one built from a reply.
        t1 = T1Manage.t1;
        // The first call creates the list and leaves it empty when the manager has no fittings;
        // later calls refill the existing list in place.
        if (alarmStatusItems != null) {
            alarmStatusItems.clear();
            alarmStatusItems.addAll(T1Manage.t1Fittings);
        } else {
            alarmStatusItems = new ArrayList<>();
            if (T1Manage.t1Fittings != null)
                alarmStatusItems.addAll(T1Manage.t1Fittings);
        }
        filterItems();
    }

    /**
     * 过滤掉类型为9的配件，不在列表中显示
     */
    private void filterItems() {
        // Walks backwards so a removal never shifts an item that has not been visited yet. The
        // type's upper four bits are compared: type 0x93 gives 9 and is removed, while 0x39 gives
        // 3 and stays.
        for (int i = alarmStatusItems.size() - 1; i >= 0; i--) {
            T1Fitting alarmStatusItem = alarmStatusItems.get(i);
            byte type = (byte) ((alarmStatusItem.getType() >> 4) & 0xf);
            if (type == 9) alarmStatusItems.remove(i);
        }
    }

    /**
     * Refills the data and redraws texts and switches. The adapters are only notified after a
     * fitting arm request, and each list height is measured again because the item count or
     * content may have changed. Clearing refreshList makes the next reply go back through case 3.
     */
    private void resetView() {
        init();
        initValue();
        initValueBtn();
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

        // Final so the text watcher can enable or disable it: the finish button is white and
        // clickable only while the name box holds text.
        final Button btnPage2 = (Button) findViewById(R.id.btn_page_2);
        changeNameEditText = (EditText) findViewById(R.id.t1_name_edit);
        changeNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // setText in onclick_change_name also runs this, so the button state matches the
                // prefilled name when the rename page opens.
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

        // The order here must match the title list below and the page numbers passed to
        // executeChange; both lists have seven entries, and pages 4 and 6 share the version title.
        final List<View> layoutViews = new ArrayList<>();
        layoutViews.add(findViewById(R.id.main));
        layoutViews.add(findViewById(R.id.away));
        layoutViews.add(findViewById(R.id.stay));
        layoutViews.add(findViewById(R.id.page_3));
        layoutViews.add(findViewById(R.id.page_4));
        layoutViews.add(findViewById(R.id.disalarm));
        layoutViews.add(findViewById(R.id.page_5));
        final List<Integer> titleStringResoure = new ArrayList<>();
        titleStringResoure.add(R.string.title_activity_t1_set);
        titleStringResoure.add(R.string.t1_set_away);
        titleStringResoure.add(R.string.t1_set_stay);
        titleStringResoure.add(R.string.t1_fitting_reset_name_title);
        titleStringResoure.add(R.string.t1_set_device_version);
        titleStringResoure.add(R.string.t1_set_disalarm);
        titleStringResoure.add(R.string.t1_set_device_version);
        // On every switch the keyboard is hidden, every page except the chosen one is set GONE,
        // the title is changed and the new index is stored for back handling.
        layoutChange = new SimpleChange(activity, null, 0, 0) {
            @Override
            public void changeOther(int position) {
                ComBase.hideInputMethod(T1SetActivity.this.activity);
                for (int i = 0; i < layoutViews.size(); i++) {
                    if (i != position) layoutViews.get(i).setVisibility(View.GONE);
                }
                layoutViews.get(position).setVisibility(View.VISIBLE);
                titleTextView.setText(getString(titleStringResoure.get(position)));
                currentLayoutPosition = position;
            }
        };
        /* 3.0中zigbee相关 */
        if (t1.getT1Type() == T1.Type.t1_3) {
            Device device = Device.getInstance(t1.getBarcode());
            if (device.getC() == 5) {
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
        }
        /* 警号时常还是次数 */
        TextView t1SetSirenString = (TextView) findViewById(R.id.t1_set_siren_string);
        // A t1_2 stores the siren value in seconds and a t1_3 stores a repeat count, so the label
        // changes and the seconds unit is hidden for t1_3. Other types keep the layout's default
        // label.
        if (t1.getT1Type() == T1.Type.t1_2) {
            t1SetSirenString.setText(R.string.t1_set_siren_time);
        } else if (t1.getT1Type() == T1.Type.t1_3) {
            t1SetSirenString.setText(R.string.t1_set_siren_repeat);
            findViewById(R.id.t1_siren_time_unit).setVisibility(View.GONE);
        }
        /* 设备更新相关 */
        ((TextView) findViewById(R.id.name2)).setText("T1");
        // The key is four characters of the barcode, indexes 3 to 6: for "ABCDEFGHI" it is "DEFG".
        // The barcode must be at least seven characters long, or substring throws.
        updateInfo = T1Manage.allDeviceUpdateInfoHashMap.get(t1.getBarcode().substring(3, 7));
        // Cached info is drawn at once; otherwise a check is requested, and reply case 18 reads
        // the map again with the same key and draws the frame.
        if (updateInfo != null) {
            refreshUpdateFrame();
        } else {
            t1Manage.setmCallBack(this);
            t1Manage.checkUpdateInfo(t1.getBarcode().substring(3, 7));
        }
    }

    /**
     * The product version is written into both version views, and the siren value is shown as a
     * plain number whether it is seconds or a repeat count.
     */
    private void initValue() {
        deviceNameView.setText(t1.getName());
        versionView.setText(t1.getProductVersion());
        version2View.setText(t1.getProductVersion());
        sirenTimeView.setText(String.valueOf(t1.getSirenDuration()));
        setTimingText();
    }

    /**
     * When delay is off, both delay times show "0" in the disabled color and their rows are
     * hidden; the stored delay values themselves are left unchanged.
     */
    private void initValueBtn() {
        /* 设置布防延时 */
        if (init) {
            init = false;
            t1DelaySwitchView.setOpened(t1.isDelayEnable());
        } else {
            t1DelaySwitchView.toggleSwitch(t1.isDelayEnable());
        }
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

        /* 是否显示延时设置 */
        showDelayTimeSetLayout(t1.isDelayEnable());
        /* 定时撤放防 */
        timingSwitchView.setOpened(t1.isRegularDefendEnable());
        showTimingSetLayout(t1.isRegularDefendEnable());
    }

    @Override
    public void initButton() {
        // Same behavior as the back key, but without the picker check.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ComBase.hideInputMethod(activity);
                if (currentLayoutPosition != 0) {
                    layoutChange.executeChange(0);
                } else finish();
            }
        };
        findViewById(R.id.back).setOnClickListener(clickListener);
        t1DelaySwitchView = (SwitchView) findViewById(R.id.t1_set_delay);
        t1DelaySwitchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                // The check accepts the reply only once the device reports delay enabled; a null
                // state is never accepted. When the reply also shows getDefendState() equal to 1,
                // an extra toast is shown.
                unit.exec(new Runnable() {
                    @Override
                    public void run() {
                        t1Manage.setmCallBack(T1SetActivity.this);
                        t1Manage.editDelayEnable(t1.getDeviceId(), true);
                    }
                }, unit.new OnExecuteListener<T1>() {
                    @Override
                    public boolean jugg(T1 obj) {
                        if (obj == null) return false;
                        if (obj.isDelayEnable() && obj.getDefendState() == 1)
                            Tt.show(activity, getString(R.string.t1_operation_set_delay_s));
                        return obj.isDelayEnable();
                    }
                });
            }

            @Override
            public void toggleToOff(SwitchView view) {
                // Accepted only once the device reports delay disabled.
                unit.exec(new Runnable() {
                    @Override
                    public void run() {
                        t1Manage.setmCallBack(T1SetActivity.this);
                        t1Manage.editDelayEnable(t1.getDeviceId(), false);
                    }
                }, unit.new OnExecuteListener<T1>() {
                    @Override
                    public boolean jugg(T1 obj) {
                        if (obj == null) return false;
                        return !obj.isDelayEnable();
                    }
                });

            }
        });
        /* 定时撤放防 */
        timingSwitchView = (SwitchView) findViewById(R.id.t1_set_timing);
        timingSwitchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                unit.exec(new Runnable() {
                    @Override
                    public void run() {
                        // The local flag holds the new value only while editTiming sends the whole
                        // T1, so a failure's redraw shows the stored value. The reply then
                        // confirms that the device holds the same value.
                        t1.setRegularDefendEnable(true);
                        t1Manage.setmCallBack(T1SetActivity.this);
                        t1Manage.editTiming(t1, false);
                        t1.setRegularDefendEnable(false);
                    }
                }, unit.new OnExecuteListener<T1>() {
                    @Override
                    public boolean jugg(T1 obj) {
                        if (obj == null) return false;
                        return true == obj.isRegularDefendEnable();
                    }
                });
            }

            @Override
            public void toggleToOff(SwitchView view) {
                // Mirror of the on case: the flag is false only while editTiming sends the object
                // and is then restored to true, and the check accepts only a reply with the flag
                // off.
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
                    public boolean jugg(T1 obj) {
                        if (obj == null) return false;
                        return !obj.isRegularDefendEnable();
                    }
                });
            }
        });

        // The chosen index device is kept locally under "index_device" in the "set" store as the
        // device id string. The switch starts on only when that string equals this id, ignoring
        // case.
        final MySampleDate mySampleDate = MySampleDate.getI(this, "set");
        final SwitchView t1IndexSwitchView = (SwitchView) findViewById(R.id.t1_set_index);
        if (mySampleDate.getStringValue("index_device").equalsIgnoreCase(String.valueOf(t1.getDeviceId())))
            t1IndexSwitchView.setOpened(true);
        t1IndexSwitchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            // No request is sent, so the switch is moved at once after the store is written or
            // cleared.
            @Override
            public void toggleToOn(SwitchView view) {
                mySampleDate.saveInfo("index_device", String.valueOf(t1.getDeviceId()));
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
     * The three adapters share one fitting list and differ only in mode 0, 1 or 2, which is passed
     * back through change() into doArmOperating. Each request sets refreshList first, so the reply
     * is handled as a list reply.
     */
    @Override
    public void initListView() {
        /* -------------------------------------------------------- 离家模式 */
        awayListView = (ListView) findViewById(R.id.t1_set_fitting_away_list);
        awayFittingItemAdapter = new T1SetFittingItemAdapter(activity, alarmStatusItems, 0, new T1SetFittingItemAdapter.OnChangeArmListener() {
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
                    public boolean jugg(Object obj) {
                        // Case 4 passes null, so only that path can succeed. The fitting is looked
                        // up by part id in the manager's full list, which still includes the
                        // filtered type 9 items. For example, open true succeeds only when that
                        // fitting's isMasterAwayDefend() is now true; a part that is not found
                        // never succeeds.
                        if (obj == null) {
                            T1Fitting t1Fitting = null;
                            for (T1Fitting t : T1Manage.t1Fittings) {
                                if (t.getDevicePartId().equals(devicePartId)) {
                                    t1Fitting = t;
                                    break;
                                }
                            }
                            if (t1Fitting != null && open == t1Fitting.isMasterAwayDefend()) return true;
                        }
                        return false;
                    }
                });
            }
        });
        awayListView.setAdapter(awayFittingItemAdapter);
        com.prirodex.commbase.ComBase.setListViewHeight(awayListView);
        /* -------------------------------------------------------- 在家模式 */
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
                    public boolean jugg(Object obj) {
                        // Same lookup as the away list, compared against isMasterHomeDefend().
                        if (obj == null) {
                            T1Fitting t1Fitting = null;
                            for (T1Fitting t : T1Manage.t1Fittings) {
                                if (t.getDevicePartId().equals(devicePartId)) {
                                    t1Fitting = t;
                                    break;
                                }
                            }
                            if (t1Fitting != null && open == t1Fitting.isMasterHomeDefend()) return true;
                        }
                        return false;
                    }
                });
            }
        });
        stayListView.setAdapter(stayFittingItemAdapter);
        com.prirodex.commbase.ComBase.setListViewHeight(stayListView);
        /* -------------------------------------------------------- 撤防模式 */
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
                    public boolean jugg(Object obj) {
                        // Same lookup, compared against isMasterUnDefend().
                        if (obj == null) {
                            T1Fitting t1Fitting = null;
                            for (T1Fitting t : T1Manage.t1Fittings) {
                                if (t.getDevicePartId().equals(devicePartId)) {
                                    t1Fitting = t;
                                    break;
                                }
                            }
                            if (t1Fitting != null && open == t1Fitting.isMasterUnDefend()) return true;
                        }
                        return false;
                    }
                });
            }
        });
        disarmListView.setAdapter(disarmFittingItemAdapter);
        com.prirodex.commbase.ComBase.setListViewHeight(disarmListView);
    }

    /**
     * Opens the rename page with the current name already in the box.
     */
    public void onclick_change_name(View v) {
        layoutChange.executeChange(3);
        changeNameEditText.setVisibility(View.VISIBLE);
        changeNameEditText.setText(t1.getName());
    }

    /**
     * The name is written into the local T1 before the request because editName takes the whole
     * object. Reply case 8 then copies the box text into the name view and returns to the main
     * page.
     */
    public void onclick_reset_name_finish(View v) {
        if (checkInfo(8)) {
            final String name = changeNameEditText.getText().toString();
            showCustomProgressDialog();
            t1.setName(name);
            t1Manage.setmCallBack(this);
            t1Manage.editName(t1);
        }
    }

    /**
     * Offline devices get a toast; otherwise the device type picks the seconds picker or the
     * repeat picker, and any other type opens nothing.
     */
    public void onclick_change_siren_time(View v) {
        if (!t1.isOnline()) {
            Tt.show(this, getString(R.string.t1_operation_failed_offline));
            return;
        }
        if (t1.getT1Type() == T1.Type.t1_2) {
            changeVolumeTime();
        } else if (t1.getT1Type() == T1.Type.t1_3) {
            changeVolumeRepeatTime();
        }
    }

    /**
     * Index 0 is the custom entry, followed by 0 s to 1800 s in 60 s steps: 31 values and 32
     * entries in all.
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
                // Negative input is clamped to 0, and values above 1800 only show the warning:
                // 2000 is rejected while 90 is sent as is. Non-numeric text makes parseInt throw.
                if (!TextUtils.isEmpty(input)) {
                    int set = Integer.parseInt(input);
                    set = set < 0 ? 0 : set;
                    if (set > 1800) {
                        showWarningMessage(getString(R.string.t1_set_siren_time_input_remind));
                    } else {
                        final int setVal = set;
                        unit.exec(new Runnable() {
                            @Override
                            public void run() {
                                t1Manage.setmCallBack(T1SetActivity.this);
                                t1Manage.editSiren(t1.getDeviceId(), "sirenDuration", setVal);
                            }
                        }, unit.new OnExecuteListener<T1>() {
                            @Override
                            public boolean jugg(T1 obj) {
                                // Accepted once the device reports exactly the value that was
                                // sent.
                                return setVal == obj.getSirenDuration();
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
                    // Index n stands for (n - 1) * 60 seconds: index 1 sends 0, index 4 sends 180
                    // and index 31 sends 1800.
                    final int setVal = (options1 - 1) * 60;
                    unit.exec(new Runnable() {
                        @Override
                        public void run() {
                            t1Manage.setmCallBack(T1SetActivity.this);
                            t1Manage.editSiren(t1.getDeviceId(), "sirenDuration", setVal);
                        }
                    }, unit.new OnExecuteListener<T1>() {
                        @Override
                        public boolean jugg(T1 obj) {
                            return setVal == obj.getSirenDuration();
                        }
                    });
                } else {
                    showInputDialog(R.string.t1_set_siren_time, inputConfirmListener, 2, 4, R.string.t1_set_siren_time_input_remind);
                }
            }
        };
        showPickView(R.string.t1_set_siren_time, timeSet, confirmListener);
    }

    /**
     * Offers repeat counts 1 to 30 with no custom entry; index n sends n + 1, so index 0 sends 1
     * and index 29 sends 30.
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
                        t1Manage.editSiren(t1.getDeviceId(), "sirenDuration", setVal);
                    }
                }, unit.new OnExecuteListener<T1>() {
                    @Override
                    public boolean jugg(T1 obj) {
                        return setVal == obj.getSirenDuration();
                    }
                });
            }
        };
        showPickView(R.string.t1_set_siren_repeat, timeSet, confirmListener);
        // These calls follow showPickView and act on timePickView: the list wraps around, and the
        // current count is preselected, so a stored count of 3 selects index 2.
        timePickView.setCyclic(true);
        timePickView.setSelectOptions(t1.getSirenDuration() - 1);
    }

    /**
     * Only works while delay is enabled. Entries are custom, 0 s, 5 s, then 10 s to 300 s in 10 s
     * steps, 33 in all.
     */
    public void onclick_change_away_time(View v) {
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
                        // Typed values must fall between 5 and 300, so 0 can only be chosen from
                        // the list.
                        if (set < 5 || set > 300) {
                            showWarningMessage(getString(R.string.t1_set_away_time_input_remind));
                        } else {
                            final int setVal = set;
                            unit.exec(new Runnable() {
                                @Override
                                public void run() {
                                    t1Manage.setmCallBack(T1SetActivity.this);
                                    t1Manage.editDelay(t1.getDeviceId(), "alarmDelay", setVal);
                                }
                            }, unit.new OnExecuteListener<T1>() {
                                @Override
                                public boolean jugg(T1 obj) {
                                    return setVal == obj.getAlarmDelay();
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
                        final int setVal;
                        // Index 1 sends 0 and index 2 sends 5; any higher index n sends (n - 2) *
                        // 10, so index 3 sends 10 and index 32 sends 300.
                        if (options1 == 1) setVal = 0;
                        else if (options1 == 2) setVal = 5;
                        else setVal = (options1 - 2) * 10;
                        unit.exec(new Runnable() {
                            @Override
                            public void run() {
                                t1Manage.setmCallBack(T1SetActivity.this);
                                t1Manage.editDelay(t1.getDeviceId(), "alarmDelay", setVal);
                            }
                        }, unit.new OnExecuteListener<T1>() {
                            @Override
                            public boolean jugg(T1 obj) {
                                return setVal == obj.getAlarmDelay();
                            }
                        });
                    } else {
                        showInputDialog(R.string.t1_set_away_time, inputConfirmListener, 2, 3, R.string.t1_set_away_time_input_remind);
                    }
                }
            };
            showPickView(R.string.t1_set_away_time, timeSet, confirmListener);
        }
    }

    /**
     * Same list, mapping and limits as the away delay, but writes and checks the "dependDelay"
     * field and reuses the away input warning.
     */
    public void onclick_change_disalarm_time(View v) {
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
                                    t1Manage.editDelay(t1.getDeviceId(), "dependDelay", setVal);
                                }
                            }, unit.new OnExecuteListener<T1>() {
                                @Override
                                public boolean jugg(T1 obj) {
                                    return setVal == obj.getDependDelay();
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
                        final int setVal;
                        if (options1 == 1) setVal = 0;
                        else if (options1 == 2) setVal = 5;
                        else setVal = (options1 - 2) * 10;
                        unit.exec(new Runnable() {
                            @Override
                            public void run() {
                                t1Manage.setmCallBack(T1SetActivity.this);
                                t1Manage.editDelay(t1.getDeviceId(), "dependDelay", setVal);
                            }
                        }, unit.new OnExecuteListener<T1>() {
                            @Override
                            public boolean jugg(T1 obj) {
                                return setVal == obj.getDependDelay();
                            }
                        });
                    } else {
                        showInputDialog(R.string.t1_set_disalarm_time, inputConfirmListener, 2, 3, R.string.t1_set_away_time_input_remind);
                    }
                }
            };
            showPickView(R.string.t1_set_disalarm_time, timeSet, confirmListener);
        }
    }

    /**
     * Hides the confirm view and shows the sending progress dialog; no request is sent here.
     */
    public void confirm(View v) {
        findViewById(R.id.confirm).setVisibility(View.GONE);
        showProgressDialog(getString(R.string.t1_operation_sending),false);
    }

    /**
     * Each fitting page opens only while the device is online; the away, stay and disarm pages are
     * indexes 1, 2 and 5.
     */
    public void onclick_go_set_away(View v) {
        if (!t1.isOnline()) {
            Tt.show(this, getString(R.string.t1_operation_failed_offline));
            return;
        }
        layoutChange.executeChange(1);
    }

    public void onclick_go_set_stay(View v) {
        if (!t1.isOnline()) {
            Tt.show(this, getString(R.string.t1_operation_failed_offline));
            return;
        }
        layoutChange.executeChange(2);
    }

    public void onclick_go_set_disarm(View v) {
        if (!t1.isOnline()) {
            Tt.show(this, getString(R.string.t1_operation_failed_offline));
            return;
        }
        layoutChange.executeChange(5);
    }

    /* ----------------------------- 删除设备相关 */

    public void onclick_deletc_device(View v) {
        showConfirmMessage(R.string.t1_delete_remind, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressDialog(getString(R.string.t1_operation_sending),true);
                t1Manage.setmCallBack(T1SetActivity.this);
                t1Manage.deleteT1(t1);
            }
        });
    }

    /* ----------------------------- 查看设备相关 */
    public void onclick_check_device_info(View v) {
        Intent intent = new Intent(this, T1InfoActivity.class);
        intent.putExtra("type", "t1");
        startActivity(intent);
    }

    /**
     * Requires a main version and an online device. With no newer version the plain page 4 opens;
     * otherwise page 6 opens, the last drawn progress is reset to -1 and one progress query is
     * sent, whose reply (case 20) starts the polling timer.
     */
    public void onclick_view_device_version(View v) {
        if (!TextUtils.isEmpty(t1.getMainVersion())) {
            if (t1.isOnline()) {
                if (!hasNewVersion(t1.getMainVersion())) {
                    layoutChange.executeChange(4);
                } else {
                    layoutChange.executeChange(6);
                    lastUpdate = -1F;
                    t1Manage.setmCallBack(this);
                    t1Manage.getUpdateProgress(t1.getDeviceId());
                }
            } else
                Tt.show(this, getString(R.string.t1_operation_failed_offline));
        } else {
            Tt.show(this, getString(R.string.t1_set_jump_fail));
        }
    }

    /* ----------------------------- 定时相关 */
    public void onclick_view_timing(View v) {
        // A RESULT_OK from the timing screen makes onActivityResult read the T1 again and redraw
        // the timing text.
        if (!t1.isOnline()) {
            Tt.show(this, getString(R.string.t1_operation_failed_offline));
            return;
        }
        Intent intent = new Intent(this, TimingActivity.class);
        startActivityForResult(intent, 0);
    }

    /* ----------------------------- 重置wi-fi */
    public void onclick_reset_wifi(View v) {
        showConfirmMessage(R.string.t1_set_wifi_reset_remind, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A t1_2 passes its MAC address as the result and other types pass the barcode. A
                // result code of 6 from that screen closes this one with the DELETE result.
                Intent intent = new Intent(T1SetActivity.this, AddDeviceActivity.class);
                intent.putExtra("input", false);
                intent.putExtra("resetWifi", true);
                intent.putExtra("result", t1.getT1Type() == T1.Type.t1_2 ? t1.getMacAddress() : t1.getBarcode());
                intent.putExtra("type", t1.getType());
                startActivityForResult(intent, 0);
            }
        });
    }

    /* ----------------------------- 重置zigbee */
    public void onclick_reset_zigbee(View v) {
        showConfirmMessage(R.string.t1_3_set_zigbee_reset_remind, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reply case 15 carries a Boolean: false shows the failure toast, and true returns
                // DELETE and closes the screen.
                t1Manage.setmCallBack(T1SetActivity.this);
                t1Manage.resetZigbee(t1.getDeviceId());
            }
        });
    }

    public void onclick_go_set_timing(View v) {
        // Started without a result request, so this screen's timing text is not refreshed when it
        // returns.
        Intent intent = new Intent(this, NewTimingActivity.class);
        intent.putExtra("deviceId", t1.getDeviceId());
        intent.putExtra("userId", t1.getUserId());
        intent.putExtra("type", t1.getType());
        startActivity(intent);
    }

    /**
     * 校验输入，8 为修改名称
     */
    private boolean checkInfo(int type) {
        boolean result = false;
        switch (type) {
            case 8:
                if (TextUtils.isEmpty(changeNameEditText.getText().toString())) {  // 判断内容是否为空
                    changeNameEditText.setError(getString(R.string.error_field_required));
                } else {
                    int failRes = TextHelper.checkNameLegal(changeNameEditText.getText().toString());
                    if (failRes != 0) {
                        Tt.show(this, getString(failRes));
                        break;
                    }
                    result = true;
                }
                break;
            default:
                result = true;
                break;
        }
        return result;
    }

    private void showDelayTimeSetLayout(boolean show) {
        findViewById(R.id.t1_disalarm_time_layout).setVisibility(show ? View.VISIBLE : View.GONE);
        findViewById(R.id.t1_away_time_layout).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showTimingSetLayout(boolean show) {
        findViewById(R.id.t1_set_timing_layout).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && (timePickView != null && timePickView.isShowing())) {
            timePickView.dismiss();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            ComBase.hideInputMethod(this);
            if (currentLayoutPosition != 0) {
                layoutChange.executeChange(0);
            } else finish();
        } else result = super.onKeyDown(keyCode, event);
        return result;
    }

    @Override
    public void onManageListener(final int resultCond, int eventCode, Object obj) {
        dismissProgressDialog();
        if (resultCond == 2007) {
            Tt.show(this, getString(R.string.t1_operation_failed_offline));
            unit.cutDownWithoutFail();
            resetView();
            return;
        } else if (resultCond == -4) {
            Tt.show(this, getString(ComBase.NET_FAIL_REMIND_RES));
            unit.cutDownWithoutFail();
            resetView();
            return;
        }
        if (eventCode == -1) {
            Tt.show(this, getString(R.string.t1_operation_failed));
            unit.cutDownWithoutFail();
            resetView();
            return;
        }
        switch (eventCode) {
            case 3:
                // Case 3 counts only when no fitting request is pending and the reply is a T1; the
                // check receives the manager's static T1, not obj. Case 4 needs a pending fitting
                // request and a list reply, and its check receives null.
                if (!refreshList && obj instanceof T1 && unit.executeListener != null && unit.executeListener.juggToRefreshUI(T1Manage.t1))
                    unit.finish();
                break;
            case 4:
                if (refreshList && obj instanceof ArrayList && unit.executeListener != null && unit.executeListener.juggToRefreshUI(null))
                    unit.finish();
                break;
            case 8:
                dismissCustomProgressDialog();
                deviceNameView.setText(changeNameEditText.getText().toString());
                layoutChange.executeChange(0);
                break;
            case 11:
                setResult(T1Activity.DELETE);
                String indexDevice = MySampleDate.get().getStringValue("index_device");
                if (indexDevice.equals(String.valueOf(t1.getDeviceId()))) {
                    MySampleDate.deleteInfo("index_device");
                }
                finish();
                break;
            case 15:
                // The reply object is cast without a check, so these cases expect a Boolean.
                if (!(Boolean) obj) {
                    Tt.show(this, getString(R.string.t1_operation_failed));
                } else {
                    setResult(T1Activity.DELETE);
                    finish();
                }
                break;
            case 18:
                if ((Boolean) obj) {
                    updateInfo = T1Manage.allDeviceUpdateInfoHashMap.get(t1.getBarcode().substring(3, 7));
                    refreshUpdateFrame();
                }
                break;
            case 19:
                if ((Boolean) obj) {
                    startUpdateProgress();
                }
                break;
            case 20:
                // Once the update has finished, the timer reference is only cleared. If no timer
                // runs and the update has not failed, polling starts; this turns the single query
                // from the version page into repeated queries. A finishing activity cancels its
                // timer, and the JSON is then parsed.
                if (obj != null) {
                    if (updateFinish) {
                        updateTimer = null;
                        break;
                    }
                    if (updateTimer == null && !isFinishing() && !updateFail) {
                        startUpdateProgress();
                    } else if (isFinishing() && updateTimer != null) updateTimer.cancel();
                    update((String) obj);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK re-reads the T1 and only redraws the timing text; result code 6 closes this
        // screen with the DELETE result.
        if (resultCode == Activity.RESULT_OK) {
            t1 = T1Manage.t1;
            setTimingText();
        } else if (resultCode == 6) {
            setResult(T1Activity.DELETE);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void setTimingText() {
        // For example, a defend time of 22:00 and an undefend time of 07:00 show "22:00--07:00".
        // When both format to "00:00" the view keeps its earlier text.
        String time1 = format.format(T1Manage.getLocalTime(t1.getRegularDefendTime()));
        String time2 = format.format(T1Manage.getLocalTime(t1.getRegularUnDefendTime()));
        if (!time1.equals("00:00") || !time2.equals("00:00")) {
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

    /*------------------------------- 更新相关 */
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

    /**
     * 更新控制第一步
     */
    public void onclick_update(View v) {
        // Runs only while no polling timer exists. After confirmation the target version is
        // requested, both flags are cleared so polling is allowed again, and polling starts; reply
        // case 19 with true calls startUpdateProgress again, which replaces the timer.
        if (updateTimer == null) {
            showConfirmMessage(R.string.update_remind, R.string.update_go, R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    t1Manage.setmCallBack(T1SetActivity.this);
                    t1Manage.deviceUpdate(t1.getDeviceId(), updateInfo.getProductVersion());
                    updateFail = false;
                    updateFinish = false;
                    startUpdateProgress();
                }
            });
        }
    }

    /**
     * 更新控制第二步
     */
    private void update(String json) {
        // Parses one progress reply; a state not listed changes nothing. A missing key raises
        // JSONException, which is only printed.
        try {
            JSONObject jsonObject = new JSONObject(json);
            int state = jsonObject.getInt("state");
            switch (state) {
                case 1: // 开始更新了，进度为0
                    updateProgress(0);
                    break;
                case 2: // 下载中
                case 4:
                case 102: // Downloading ZigBee image file ...
                case 104:
                case 202: // Downloading MCU bin file...
                case 204:
                case 302: // Downloading Wi-Fi image file ...
                case 304:
                    // downloadProgress is taken as a percent for the bar. The remind text changes
                    // only for 102, 202 and 302; the other download states keep whatever text is
                    // already there.
                    updateProgress(jsonObject.getInt("downloadProgress"));
                    switch (state) {
                        case 102: // Downloading ZigBee image file ...
                            mUpdateRemindText.setText(R.string.update_zigbee);
                            break;
                        case 202: // Downloading MCU bin file...
                            mUpdateRemindText.setText(R.string.update_mcu);
                            break;
                        case 302: // Downloading Wi-Fi image file ...
                            mUpdateRemindText.setText(R.string.update_wifi);
                            break;
                    }
                    break;
                case 3: // 更新失败
                case 6:
                case 103:
                case 106:
                case 203:
                case 206:
                case 303:
                case 306:
                    // Handled once per attempt. If no progress was drawn since the page opened
                    // (-1), the update_fail_last message is shown, otherwise update_fail. Polling
                    // stops, the button returns to its idle look, the progress area is hidden and
                    // the bar is reset to 0.
                    if (!updateFail) {
                        if (lastUpdate == -1F)
                            showWarningMessage(getString(R.string.update_fail_last));
                        else
                            showWarningMessage(getString(R.string.update_fail));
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
                case 5: // 更新成功
                    // A success report that comes before any progress was drawn, while the main
                    // version still compares older, is not taken as success: polling stops via
                    // updateFail and the update UI is reset with no message.
                    if (lastUpdate == -1F && hasNewVersion(t1.getMainVersion())) {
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
                        break;
                    }
                    // A real success stops polling, marks the update finished, stores
                    // newProductVersion as the product version, redraws the frame and fills the
                    // bar. On page 6 a dialog without cancel then closes the screen.
                    if (updateTimer != null) {
                        updateTimer.cancel();
                    }
                    hasNewVersion = false;
                    updateFinish = true;
                    t1.setProductVersion(jsonObject.getString("newProductVersion"));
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
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新控制第三步，进度未变时不重设进度条
     */
    private void updateProgress(int progress) {
        // The percent becomes a fraction of a 350 dp wide bar: 40 gives 0.4, so 140 dp converted
        // to pixels. Redrawing is skipped when the fraction equals the last one drawn.
        float progressF = progress / 100F;
        if (lastUpdate != progressF) {
            ViewGroup.LayoutParams params = updateProgress.getLayoutParams();
            params.width = ComBase.dip2px(this, (int) (350F * progressF));
            updateProgress.setLayoutParams(params);
            lastUpdate = progressF;
        }
    }

    private void startUpdateProgress() {
        // A running timer is always cancelled first. If the last attempt failed, no new one is
        // started; onclick_update clears updateFail before calling, so a user retry still polls.
        if (updateTimer != null) {
            updateTimer.cancel();
            if (updateFail) {       // 上一次更新失败，不再开启
                return;
            }
        }
        updateTimer = new Timer();
        // The first progress request goes out about 6 s after the start, then every 3 s. The
        // conditions are checked again on every cycle, and no request is sent once the update
        // has finished or failed or the activity is finishing.
        updateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!updateFinish && !updateFail && !isFinishing()) {
                    t1Manage.setmCallBack(T1SetActivity.this);
                    t1Manage.getUpdateProgress(t1.getDeviceId());
                }
            }
        }, 6000, 3000);
        // Marks the button as updating in the disabled color and shows the progress area.
        TextView update = (TextView) findViewById(R.id.update);
        update.setText(R.string.updating);
        update.setTextColor(getResources().getColor(R.color.main_disable));
        findViewById(R.id.update_layout).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops progress queries after the screen is gone; the fitting
        // manager's callback is also cleared.
        super.onDestroy();
        if (updateTimer != null) {
            updateTimer.cancel();
        }
        t1FittingManage.setmCallBack(null);
    }


    /**
     * Returns false when there is no update info, when the main version is empty, or when the
     * current version has fewer than three "_" parts. Every part except index 1 is matched by its
     * first character against each new part that contains that character anywhere, and the first
     * pair for which UpdateVersions.hasNewVersions is true returns true. For example, current
     * "A1_x_B2" and new "A2_x_B2" compare "A1" with "A2", then "B2" with "B2".
     */
    private boolean hasNewVersion(String oldVersionString) {
        boolean result = true;
        if (updateInfo != null && !TextUtils.isEmpty(t1.getMainVersion())) {
            String[] versions = oldVersionString.split("_");
            String[] newVersions = updateInfo.getProductVersion().split("_");
            if (versions.length > 2) {
                for (int i = 0; i < versions.length; i++) {
                    if (i == 1) continue;       // 跳过第二段
                    String mark = versions[i].substring(0, 1);
                    for (int i1 = 0; i1 < newVersions.length; i1++) {
                        if (newVersions[i1].contains(mark)) {  // 以版本段首字符作为标示匹配
                            if (UpdateVersions.hasNewVersions(versions[i], newVersions[i1])) return true;
                        }
                    }
                }
            }
            result = false;
        } else result = false;
        return result;
    }

}
