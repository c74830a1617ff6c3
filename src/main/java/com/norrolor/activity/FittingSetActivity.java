/*
 * Shows and edits one accessory record (a T1Fitting read from T1FittingManage.item) that belongs
 * to the device chosen by the intent action. It uses three in-activity pages (main settings, info,
 * rename), switched by a SimpleChange. The fitting's type code decides which controls appear:
 * window-direction switches, temperature and humidity threshold dials with pickers, siren volume,
 * duration, sound and light settings, and away/stay arm switches for some type groups. Each edit
 * changes the in-memory item, sets this activity as the T1FittingManage callback and sends a
 * request; results come back through onManageListener. Edits run through a BlockRefreshUnit end by
 * redrawing from item and taking a new tempFitting snapshot, or by restoring that snapshot.
 */
package com.norrolor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.norrolor.R;
import com.norrolor.control.BlockRefreshUnit;
import com.norrolor.control.LHT201Manage;
import com.norrolor.control.T1FittingManage;
import com.norrolor.control.T1Manage;
import com.norrolor.helper.TextHelper;
import com.norrolor.http.HttpUtil;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.myClass.SimpleChange;
import com.norrolor.peephole.brivaro.CircleArcView;
import com.norrolor.sub_activity.t1.T1FittingAlarmActivity;
import com.ralsanix.ComBase;
import com.ralsanix.NumberSelector;
import com.ralsanix.SwitchView;
import com.ralsanix.T1;
import com.ralsanix.T1Fitting;
import com.ralsanix.Tt;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 配件配置
 */
public class FittingSetActivity extends MyBaseActivity implements HttpUtil.OnManageCallBack {

    /**
     * Bound only when bits 4–7 of the fitting type equal 1, 2 or 3 (see initButton); otherwise
     * these stay null and their section is hidden.
     */
    private SwitchView awaySwitch, staySwitch;
    private SwitchView mSirenSwitch, mSirenLightSwitch;
    private TextView alarmDurationView;
    private SwitchView mWindowLeftToRight, mWindowRightToLeft;
    private TextView mFittingNameTextView, mFittingPositionTextView;
    private TextView mHeatText, mHumidityText, mHeatDialText, mHumidityDialText, mSirenTimeView;
    private TextView mPMText, mVOCText, mCO2Text, mPMText2, mVOCText2, mCO2Text2;
    private ImageView mPMIndex, mVOCIndex, mCO2Index;
    private CircleArcView mHeatDial, mHumidityDial;
    private OptionsPickerView heatPickerView, humidityPickerView;
    private OptionsPickerView pmPickerView, vocPickerView, co2PickerView;
    /**
     * Working copy of the fitting; edit handlers change it before sending it, and resetView
     * replaces it with a clone of tempFitting when a change fails.
     */
    private T1Fitting item;
    private T1 device;
    private SimpleChange change;
    private T1FittingManage t1FittingManage;
    private EditText mInputNameEditText;
    private ArrayAdapter<String> positionArrayAdapter;
    private ArrayList<String> positionSet;
    private NumberSelector numberSelector;
    private BlockRefreshUnit deleteUnit;
    /**
     * Index of the visible page (0 main, 1 info, 2 rename), kept by changeOther so that back
     * navigation returns to page 0 before finishing.
     */
    private int currentLayoutPosition = 0;
    private DecimalFormat df = new DecimalFormat("#.00");
    /**
     * Snapshot of the last confirmed fitting state; taken in initView and after each updateView,
     * and restored by resetView.
     */
    private T1Fitting tempFitting;
    /**
     * Runs settings edits (siren, window, thresholds) and checks the result; its refreshUI and
     * fail hooks are tied to updateView and resetView.
     */
    private BlockRefreshUnit unit;
    /**
     * Holds the pending delayed siren-volume send, so that a newer volume change can cancel it.
     */
    private Timer timer;
    private TextView titleTextView;

    /**
     * The layout id and onCreateFlag are set on base-class fields before onCreate runs, so the
     * base activity can read them there.
     */
    public FittingSetActivity() {
        layoutResID = R.layout.activity_set_fitting;
        onCreateFlag = true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "t1" takes the device from T1Manage and "lht201" from LHT201Manage; initView calls
        // methods on device, so one of these two branches has to assign it.
        String action = getIntent().getAction();
        if (action.equals("t1")) {
            device = T1Manage.t1;
        } else if (action.equals("lht201")) {
            device = LHT201Manage.lht201;
        }
        item = T1FittingManage.item;
        // device and item are assigned first because initView reads both, and change is created in
        // initView, so the executeChange(0) below must come after this call.
        super.initActivity();
        initData();
        //初始化页面坐标
        change.executeChange(0);
    }

    private void initData() {
        t1FittingManage = T1FittingManage.getInstance(this);
    }

    @Override
    public void initView() {
        //配件名称
        mFittingNameTextView = (TextView) findViewById(R.id.t1_fitting_type);
        mFittingPositionTextView = (TextView) findViewById(R.id.t1_fitting_position_text);
        // Fills both the name and the position views, so both lookups above must come first.
        setFittingName();
        TextView factoryName = (TextView) findViewById(R.id.t1_fitting_factory_name);
        if (item.getManufacturerCode() == 1) {
            factoryName.setText(R.string.t1_info_factory_name);
        }

        TextView typeTextView2 = (TextView) findViewById(R.id.t1_fitting_type2);
        typeTextView2.setText(item.getProduceNameByType(this));
        //ID
        TextView idTextView = (TextView) findViewById(R.id.t1_fitting_id);
        // Shows the description when it is non-empty; for a null or empty description the bar code
        // is shown instead.
        idTextView.setText(TextUtils.isEmpty(item.getDescription()) ? item.getBarCode() : item.getDescription());
        mInputNameEditText = (EditText) findViewById(R.id.t1_fitting_input_name);

        final Button btnPage2 = (Button) findViewById(R.id.btn_page_2);
        // Enables the btn_page_2 button (white text, normal background, clickable) only while the
        // rename field has text; clearing the field greys it out and makes it unclickable.
        mInputNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    btnPage2.setTextColor(0xFFFFFFFF);
                    btnPage2.setBackgroundResource(R.drawable.register_btn);
                    btnPage2.setClickable(true);
                } else {
                    //变灰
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
        titleTextView = (TextView) findViewById(R.id.title_string);
        //页面切换
        final List<View> layoutViews = new ArrayList<>();
        layoutViews.add(findViewById(R.id.main));
        layoutViews.add(findViewById(R.id.main2));
        layoutViews.add(findViewById(R.id.page_3));
        final List<String> titleStrings = new ArrayList<>();
        titleStrings.add(item.getProduceNameByType(this));
        titleStrings.add(getString(R.string.t1_fitting_info));
        titleStrings.add(getString(R.string.t1_fitting_reset_name_title));
        // 页面切换
        change = new SimpleChange(activity, null, 0, 0) {
            @Override
            public void changeOther(int position) {
                //隐藏输入法
                ComBase.hideInputMethod(FittingSetActivity.this.activity);
                for (int n = 0; n < layoutViews.size(); n++) {
                    if (n != position) layoutViews.get(n).setVisibility(View.INVISIBLE);
                }
                layoutViews.get(position).setVisibility(View.VISIBLE);
                titleTextView.setText(titleStrings.get(position));
                currentLayoutPosition = position;
            }
        };
        if (device.getT1Type() == T1.Type.t1_3) {
        }
        // First snapshot, so that a failure before any successful refresh rolls back to the state
        // loaded from T1FittingManage.item.
        tempFitting = item.clone();
        // Shared by every settings edit: exec receives the request runnable and a jugg test for
        // the fetched T1Fitting; refreshUI redraws from item, and fail restores tempFitting and
        // shows the network-failure toast.
        unit = new BlockRefreshUnit(this) {
            @Override
            protected void refreshUI() {
                updateView();
            }

            @Override
            protected void fail() {
                // resetView is posted first so that the controls and item are rolled back; the
                // network-failure toast is posted after it.
                FittingSetActivity.this.run(new MyRun() {
                    @Override
                    public void run() {
                        resetView();
                    }
                });
                FittingSetActivity.this.run(new MyRun() {
                    @Override
                    public void run() {
                        Tt.show(FittingSetActivity.this, getString(ComBase.NET_FAIL_REMIND_RES));
                    }
                });
            }

            @Override
            protected void execCheck() {
                // Re-requests this fitting by its part id; the reply reaches onManageListener,
                // where case 3 passes it to the unit's executeListener.
                t1FittingManage.setmCallBack(FittingSetActivity.this);
                t1FittingManage.getFittingInfo(item.getDevicePartId());

            }
        };
        // Only types 37, 163 and 149 get extra controls; for any other type the switch does
        // nothing and updateView and resetView do nothing past it except take or restore the
        // snapshot.
        switch (item.getType()) {
            case 37:
                initWindow();
                break;
            case 163:
                initHeatAndHumidity();
                break;
            case 149://声光报警
                //音量设置
                findViewById(R.id.volume).setVisibility(View.VISIBLE);
                // On t1_2 devices the record row is hidden for this siren type.
                if (device.getT1Type() == T1.Type.t1_2) {
                    findViewById(R.id.record).setVisibility(View.GONE);
                }
                numberSelector = (NumberSelector) findViewById(R.id.volume_selector);
                // The volume selector is set up with the arguments 0, 3, 1 and starts at the
                // fitting's current siren volume.
                numberSelector.setValues(0, 3, 1);
                numberSelector.setCurrentValue(item.getSirenVolume());
                numberSelector.setNumberListener(new NumberSelector.OnNumberListener() {
                    @Override
                    public void onNumberChange(final int value) {
                        // Each volume change goes through setSirenVolumeDelay, so while the user
                        // keeps stepping, only the value that stays unchanged for 1000 ms is sent.
                        setSirenVolumeDelay(new TimerTask() {
                            @Override
                            public void run() {
                                unit.exec(new Runnable() {
                                    @Override
                                    public void run() {
                                        item.setSirenVolume(value);
                                        t1FittingManage.setmCallBack(FittingSetActivity.this);
                                        t1FittingManage.editSiren(item);
                                    }
                                }, unit.new OnExecuteListener<T1Fitting>() {
                                    @Override
                                    public boolean jugg(T1Fitting entry) {
                                        // The send counts as confirmed only when the fetched
                                        // fitting reports the same volume that was chosen.
                                        return value == entry.getSirenVolume();
                                    }
                                });

                            }
                        });
                    }
                });
                //警报时间
                alarmDurationView = (TextView) findViewById(R.id.t1_alarm_time_show);
                alarmDurationView.setText(String.valueOf(item.getSirenDuration()));
                mSirenSwitch = (SwitchView) findViewById(R.id.set_siren_open);
                mSirenSwitch.setOpened(item.isSirenSwitch());
                mSirenLightSwitch = (SwitchView) findViewById(R.id.set_siren_light);
                mSirenLightSwitch.setOpened(item.isLightSwitch());
                // One listener serves both siren switches; it tells them apart by comparing the
                // view with mSirenSwitch and mSirenLightSwitch.
                SwitchView.OnStateChangedListener onStateChangedListener = new SwitchView.OnStateChangedListener() {
                    @Override
                    public void toggleToOn(final SwitchView view) {
                        // item is changed before exec because editSiren sends the whole item,
                        // including the new flag.
                        if (view == mSirenSwitch) {
                            item.setSirenSwitch(true);
                        } else if (view == mSirenLightSwitch) {
                            item.setLightSwitch(true);
                        }
                        unit.exec(new Runnable() {
                            @Override
                            public void run() {
                                t1FittingManage.setmCallBack(FittingSetActivity.this);
                                t1FittingManage.editSiren(item);

                            }
                        }, unit.new OnExecuteListener<T1Fitting>() {
                            @Override
                            public boolean jugg(T1Fitting entry) {
                                // The fetched fitting confirms the change only if the flag for the
                                // toggled switch is now on; an unknown view returns false.
                                if (view == mSirenSwitch) {
                                    return entry.isSirenSwitch();
                                } else if (view == mSirenLightSwitch) {
                                    return entry.isLightSwitch();
                                }
                                return false;
                            }
                        });
                    }

                    @Override
                    public void toggleToOff(final SwitchView view) {
                        if (view == mSirenSwitch) {
                            item.setSirenSwitch(false);
                        } else if (view == mSirenLightSwitch) {
                            item.setLightSwitch(false);
                        }
                        unit.exec(new Runnable() {
                            @Override
                            public void run() {
                                t1FittingManage.setmCallBack(FittingSetActivity.this);
                                t1FittingManage.editSiren(item);
                            }
                        }, unit.new OnExecuteListener<T1Fitting>() {
                            @Override
                            public boolean jugg(T1Fitting entry) {
                                if (view == mSirenSwitch) {
                                    // Mirror of toggleToOn: confirmation needs the toggled flag to
                                    // be off in the fetched fitting.
                                    return !entry.isSirenSwitch();
                                } else if (view == mSirenLightSwitch) {
                                    return !entry.isLightSwitch();
                                }
                                return false;
                            }
                        });

                    }
                };
                mSirenSwitch.setOnStateChangedListener(onStateChangedListener);
                mSirenLightSwitch.setOnStateChangedListener(onStateChangedListener);
                break;
        }
        // Used after a successful delete: its refreshUI closes the activity and its fail shows the
        // delete-failure message; its execCheck re-requests the fitting the same way as unit.
        deleteUnit = new BlockRefreshUnit(this) {
            @Override
            protected void refreshUI() {
                FittingSetActivity.this.finish();
            }

            @Override
            protected void fail() {
                showWarningMessage(R.string.t1_fitting_delect_fail);
            }

            @Override
            protected void execCheck() {
                t1FittingManage.setmCallBack(FittingSetActivity.this);
                t1FittingManage.getFittingInfo(item.getDevicePartId());
            }
        };

        // The version row is shown only when the product version is non-empty; otherwise it is
        // removed from the layout with GONE.
        if (!TextUtils.isEmpty(item.getProductVersion())) {
            findViewById(R.id.t1_fitting_version_layout).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.t1_fitting_version)).setText(item.getProductVersion());
        } else {
            findViewById(R.id.t1_fitting_version_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void initButton() {
        // Back from page 1 or 2 returns to page 0; back from page 0 closes the activity.
        View.OnClickListener listener = (View v) -> {
            int id = v.getId();
            if (id == R.id.back) {
                if (currentLayoutPosition != 0) {
                    change.executeChange(0);
                } else {
                    finish();
                }
            } else if (id == R.id.t1_fitting_position_layout) {
                setPosition();
            }
        };
        findViewById(R.id.back).setOnClickListener(listener);
        findViewById(R.id.t1_fitting_position_layout).setOnClickListener(listener);
        // A long press on the id row copies the bar code (not the description shown) and returns
        // false, so the long click is not consumed.
        findViewById(R.id.t1_fitting_id_layout).setOnLongClickListener(v -> {
            ComBase.setSysClipboardText(item.getBarCode());
            return false;
        });
        // Bits 4–7 of the type select the group, for example 145 >> 4 = 9, 147 >> 4 = 9, 149 >> 4
        // = 9, and 37 >> 4 = 2.
        byte type = (byte) (item.getType() >> 4);
        //遥控器不允许设置位置
        if ((type & 0xF) == 9) {
            if (item.getType() == 145) {
                ((TextView) findViewById(R.id.t1_fitting_position_label)).setText(R.string.t1_fitting_info_user);
            }
            // In group 9, only 145 (relabelled as user) and 147 keep the position row; 149 and the
            // other members lose it.
            if (item.getType() != 147 && item.getType() != 145) {
                findViewById(R.id.t1_fitting_position_layout).setVisibility(View.GONE);
            }
        }
        // The away/stay arm section is shown only for groups 1, 2 and 3; for example type 37 falls
        // in group 2 and shows it, while 163 (group 10) hides it.
        if ((type & 0xF) != 1 && (type & 0xF) != 2 && (type & 0xF) != 3) {
            findViewById(R.id.t1_set_control).setVisibility(View.GONE);
        } else {
            awaySwitch = (SwitchView) findViewById(R.id.away_enable);
            staySwitch = (SwitchView) findViewById(R.id.stay_enable);
            awaySwitch.setOpened(item.isMasterAwayDefend());
            staySwitch.setOpened(item.isMasterHomeDefend());
            awaySwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
                @Override
                public void toggleToOn(SwitchView switchView) {
                    t1FittingManage.setmCallBack(FittingSetActivity.this);
                    // The second argument selects the mode, 0 for away and 1 for stay. Unlike the
                    // settings edits, these calls do not use unit, so a failure does not flip the
                    // switch back.
                    t1FittingManage.doArmOperating(item.getDevicePartId(), 0, true);
                }

                @Override
                public void toggleToOff(SwitchView switchView) {
                    t1FittingManage.setmCallBack(FittingSetActivity.this);
                    t1FittingManage.doArmOperating(item.getDevicePartId(), 0, false);
                }
            });
            staySwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
                @Override
                public void toggleToOn(SwitchView switchView) {
                    t1FittingManage.setmCallBack(FittingSetActivity.this);
                    t1FittingManage.doArmOperating(item.getDevicePartId(), 1, true);
                }

                @Override
                public void toggleToOff(SwitchView switchView) {
                    t1FittingManage.setmCallBack(FittingSetActivity.this);
                    t1FittingManage.doArmOperating(item.getDevicePartId(), 1, false);
                }
            });
        }
    }

    @Override
    public void initListView() {

    }


    /**
     * Called through unit.refreshUI: pushes item's current values into the type-specific controls,
     * then takes a new snapshot of item as the confirmed state.
     */
    private void updateView() {
        switch (item.getType()) {
            case 37:
                mWindowLeftToRight.toggleSwitch((item.getWarningDirection() & 1) == 1);
                mWindowRightToLeft.toggleSwitch((item.getWarningDirection() & 2) == 2);
                break;
            case 163:
                refreshHeatLayout(item);
                break;
            case 149:
                mSirenSwitch.toggleSwitch(item.isSirenSwitch());
                mSirenLightSwitch.toggleSwitch(item.isLightSwitch());
                numberSelector.setCurrentValue(item.getSirenVolume());
                alarmDurationView.setText(String.valueOf(item.getSirenDuration()));
                break;
        }
        tempFitting = item.clone();
    }

    /**
     * Called through unit.fail: draws the controls from tempFitting and then makes item a clone of
     * it, so that later edits start from the last confirmed state, not the rejected one.
     */
    private void resetView() {
        switch (item.getType()) {
            case 37:
                mWindowLeftToRight.toggleSwitch((tempFitting.getWarningDirection() & 1) == 1);
                mWindowRightToLeft.toggleSwitch((tempFitting.getWarningDirection() & 2) == 2);
                break;
            case 163:
                refreshHeatLayout(tempFitting);
                break;
            case 149:
                mSirenSwitch.toggleSwitch(tempFitting.isSirenSwitch());
                mSirenLightSwitch.toggleSwitch(tempFitting.isLightSwitch());
                numberSelector.setCurrentValue(tempFitting.getSirenVolume());
                alarmDurationView.setText(String.valueOf(tempFitting.getSirenDuration()));
                break;
        }
        item = tempFitting.clone();
    }

    public void onclick_delete(View v) {
        // Deleting is offered only while the device is online; otherwise only the offline warning
        // is shown and no request is sent.
        if (device.isOnline()) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The progress dialog stays until onManageListener dismisses it, which it does
                    // first for every callback.
                    showProgressDialog(getString(R.string.t1_operation_sending), false);
                    t1FittingManage.setmCallBack(FittingSetActivity.this);
                    t1FittingManage.delete(item.getDevicePartId());
                }
            };
            showConfirmMessage(R.string.t1_fitting_delete_remind, listener);
        } else {
            showWarningMessage(getString(R.string.t1_operation_failed_offline));
        }
    }


    //点击历史按钮
    public void onclick_history(View v) {
        Intent intent = new Intent(this, T1FittingAlarmActivity.class);
        // Passes the whole fitting as an Intent extra; T1FittingAlarmActivity reads it under the
        // key "item".
        intent.putExtra("item", item);
        startActivity(intent);
    }


    public void onclick_reset_name(View v) {
        // Fills the rename field with the name currently displayed before switching to page 2, so
        // the user edits it instead of starting empty.
        String name = mFittingNameTextView.getText().toString();
        mInputNameEditText.setText(name);
        change.executeChange(2);
    }

    public void onclick_go_fitting_info(View v) {
        change.executeChange(1);
    }

    public void onclick_reset_name_finish(View v) {
        String name = mInputNameEditText.getText().toString().trim();
        // checkNameLegal returns 0 for an acceptable name, or a string resource id that is shown
        // as a toast and stops the rename.
        int failRes = TextHelper.checkNameLegal(name);
        if (failRes != 0) {
            Tt.show(this, getString(failRes));
            return;
        } else {
            // Entering the default product name means no custom name: if none is stored, the page
            // just closes without a request; otherwise an empty name is sent so that the stored
            // custom name is cleared.
            if (name.equals(item.getProduceNameByType(this))) {
                if (TextUtils.isEmpty(item.getName())) {
                    change.executeChange(0);
                    return;
                } else {
                    name = "";
                }
            }
        }
        showProgressDialog(getString(R.string.t1_operation_sending), false);
        // editInfo takes 0 as its second argument for the name; setPosition passes 1 for the
        // position.
        item.setName(name);
        t1FittingManage.setmCallBack(this);
        t1FittingManage.editInfo(item.getDevicePartId(), 0, name);
    }

    public void onclick_go_fitting_reconnect(View v) {
        // Only a "sending" toast is shown here, not a progress dialog, so the screen stays usable
        // while resetZigbee runs.
        Tt.show(this, getString(R.string.t1_operation_sending));
        t1FittingManage.setmCallBack(this);
        t1FittingManage.resetZigbee(item.getDevicePartId());
    }

    //设置名称
    private void setFittingName() {
        // Uses the context-aware getters of the fitting for the displayed name and position, so
        // the text can differ from the raw stored name.
        String name = item.getName(this);
        mFittingNameTextView.setText(name);
        mFittingNameTextView.setSelected(true);
        String position = item.getPosition(this);
        mFittingPositionTextView.setText(position);
        mFittingPositionTextView.setSelected(true);
    }


    //设置位置
    private void setPosition() {
        // An empty input is ignored: the position stays unchanged and nothing is sent.
        OnInputConfirmListener inputConfirmListener = new OnInputConfirmListener() {
            @Override
            public void onInputConfirm(String input) {
                if (!TextUtils.isEmpty(input)) {
                    item.setPosition(input);
                    t1FittingManage.setmCallBack(FittingSetActivity.this);
                    t1FittingManage.editInfo(item.getDevicePartId(), 1, input);
                }
            }
        };
        // Type 145 gets a free-text dialog (max length 16) labelled as user; all other types get a
        // picker.
        if (item.getType() == 145) {
            showInputDialog(R.string.t1_fitting_info_user, inputConfirmListener, -1, 16, R.string.add_input_fitting_position);
        } else {
            // Index 0 of the list is the custom entry and the resource array follows it, so picker
            // index n maps to array entry n-1.
            final ArrayList<String> positionSet = new ArrayList<>();
            positionSet.add(getString(R.string.t1_set_time_custom));
            String[] positionDefaultSet = getResources().getStringArray(R.array.t1_fitting_position);
            Collections.addAll(positionSet, positionDefaultSet);
            OptionsPickerView.OnOptionsSelectListener confirmListener = new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    // Picking index 0 opens the same 16-character input dialog as type 145; any
                    // other index is stored and sent at once.
                    if (options1 != 0) {
                        item.setPosition(positionSet.get(options1));
                        t1FittingManage.setmCallBack(FittingSetActivity.this);
                        t1FittingManage.editInfo(item.getDevicePartId(), 1, item.getPosition(FittingSetActivity.this));
                    } else {
                        showInputDialog(R.string.t1_fitting_info_position, inputConfirmListener, -1, 16, R.string.add_input_fitting_position);
                    }
                }
            };
            showPickView(R.string.t1_fitting_info_position, positionSet, confirmListener);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean superCondition = true;
        // Back closes an open time picker first, then leaves page 1 or 2 for page 0, then
        // finishes. These three cases return true and consume the key; other keys go to the base
        // class.
        if (keyCode == KeyEvent.KEYCODE_BACK && timePickView != null && timePickView.isShowing()) {
            timePickView.dismiss();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentLayoutPosition != 0) {
                change.executeChange(0);
            } else {
                finish();
            }
        } else {
            superCondition = super.onKeyDown(keyCode, event);
        }
        return superCondition;
    }


    @Override
    public void onManageListener(int resultCond, int eventCode, Object obj) {
        // The progress dialog is dismissed first for every result, including ones ignored by the
        // switch below.
        dismissProgressDialog();
        // A resultCond of -4 or an eventCode of -1 is treated as failure: a toast is shown and
        // unit.cutDown is called, so none of the cases below run.
        if (resultCond == -4) {
            Tt.show(this, getString(ComBase.NET_FAIL_REMIND_RES));
            if (unit != null) unit.cutDown();
            return;
        } else if (eventCode == -1) {
            Tt.show(this, getString(R.string.t1_operation_failed));
            if (unit != null) unit.cutDown();
            return;
        }

        switch (eventCode) {
            // Case 5 always returns to page 0; a resultCond of 2007 shows the offline message, and
            // any other value redraws the name and position from item.
            case 5:
                change.executeChange(0);
                if (resultCond == 2007) {
                    showWarningMessage(getString(R.string.t1_operation_failed_offline));
                } else {
                    setFittingName();
                }
                break;
            case 6:
                // obj must be a Boolean here; when it is true, deleteUnit re-requests the fitting
                // with a jugg that accepts any reply.
                boolean ok = (boolean) obj;
                if (ok) {
                    deleteUnit.exec(new Runnable() {
                        @Override
                        public void run() {
                            t1FittingManage.setmCallBack(FittingSetActivity.this);
                            t1FittingManage.getFittingInfo(item.getDevicePartId());
                        }
                    }, deleteUnit.new OnExecuteListener() {
                        @Override
                        public boolean jugg(Object obj) {
                            return true;
                        }
                    });

                } else {
                    showWarningMessage(R.string.t1_fitting_delect_fail);
                }
                break;
            case 3:
                // A T1Fitting reply finishes unit only when its executeListener accepts the
                // fetched fitting; a Boolean reply finishes deleteUnit, whose refreshUI closes the
                // screen.
                if (obj instanceof T1Fitting) {
                    if (unit != null) {
                        if (unit.executeListener != null) {
                            if (unit.executeListener.juggToRefreshUI(obj))
                                unit.finish();
                        }
                    }
                } else if (obj instanceof Boolean) {
                    if (deleteUnit.executeListener != null) {
                        deleteUnit.finish();
                    }
                }

                break;
        }
    }

    /**
     * Debounce: cancelling the old Timer drops its unsent task, and a new Timer runs the given
     * task once after 1000 ms. The task then calls unit.exec from the timer's thread.
     */
    private void setSirenVolumeDelay(TimerTask timerTask) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(timerTask, 1000);
    }


    public void onclick_change_volume_time(View v) {
        // Duration changes need the device online; when it is offline, only the warning is shown.
        if (!device.isOnline()) {
            showWarningMessage(getString(R.string.f1_operation_failed_offline));
        } else {
            final ArrayList<String> timeSet = new ArrayList<>();
            timeSet.add(getString(R.string.t1_set_time_custom));
            //从0s选起，每个param为60
            for (int i = 0; i <= 1800; i += 60) {
                timeSet.add(i + "s");
            }
            final OnInputConfirmListener inputConfirmListener = new OnInputConfirmListener() {
                @Override
                public void onInputConfirm(String input) {
                    if (!TextUtils.isEmpty(input)) {
                        // Negative input is raised to 0, and values above 1800 only show the range
                        // reminder. The input dialog allows numbers of at most 4 characters.
                        int set = Integer.parseInt(input);
                        if (set < 0) set = 0;
                        if (set > 1800) {
                            showWarningMessage(getString(R.string.t1_set_siren_time_input_remind));
                        } else {
                            final int setVal = set;
                            unit.exec(new Runnable() {
                                @Override
                                public void run() {
                                    item.setSirenDuration(setVal);
                                    t1FittingManage.setmCallBack(FittingSetActivity.this);
                                    t1FittingManage.editSiren(item);

                                }
                            }, unit.new OnExecuteListener<T1Fitting>() {
                                @Override
                                public boolean jugg(T1Fitting entry) {
                                    return setVal == entry.getSirenDuration();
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
                        // Index k maps to (k-1)*60 seconds; for example, index 3 gives 120 s and
                        // index 1 gives 0 s.
                        final int setVal = (options1 - 1) * 60;
                        unit.exec(new Runnable() {
                            @Override
                            public void run() {
                                item.setSirenDuration(setVal);
                                t1FittingManage.setmCallBack(FittingSetActivity.this);
                                t1FittingManage.editSiren(item);

                            }
                        }, unit.new OnExecuteListener<T1Fitting>() {
                            @Override
                            public boolean jugg(T1Fitting entry) {
                                return setVal == entry.getSirenDuration();
                            }
                        });
                    } else {
                        showInputDialog(R.string.f1_set_volume_time, inputConfirmListener, InputType.TYPE_CLASS_NUMBER, 4, R.string.t1_set_siren_time_input_remind);
                    }
                }
            };
            showPickView(R.string.f1_set_volume_time, timeSet, confirmListener);
            // timePickView, a base-class field, is made cyclic right after showPickView; onKeyDown
            // also checks it to close the picker on back.
            timePickView.setCyclic(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the manager callback so that late replies no longer reach this finished activity,
        // and cancels any pending volume send.
        t1FittingManage.setmCallBack(null);
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Shows the temperature/humidity section, sets both dials to start at 135 degrees, draws them
     * from item, and builds the two threshold pickers.
     */
    private void initHeatAndHumidity() {
        findViewById(R.id.heat_and_humidity_layout).setVisibility(View.VISIBLE);
        mHeatText = (TextView) findViewById(R.id.heat);
        mHumidityText = (TextView) findViewById(R.id.humidity);
        mHeatDial = (CircleArcView) findViewById(R.id.heat_dial);
        mHeatDialText = (TextView) findViewById(R.id.heat_dial_text);
        mHeatDial.setMStartAngle(135);
        mHumidityDial = (CircleArcView) findViewById(R.id.humidity_dial);
        mHumidityDialText = (TextView) findViewById(R.id.humidity_dial_text);
        mHumidityDial.setMStartAngle(135);
        refreshHeatLayout(item);
        //heat picker
        final ArrayList<Integer> heat = new ArrayList<>();
        ArrayList<ArrayList<Integer>> heatDouble = new ArrayList<>();
        // Temperature choices run from -20 to 70 (91 values) and humidity from 0 to 100; each
        // picker has the same list in both columns, so the column index maps straight to a value.
        for (int i = -20; i <= 70; i++) {
            heat.add(i);
        }
        heatDouble.add(heat);
        //humidity picker
        final ArrayList<Integer> humidity = new ArrayList<>();
        ArrayList<ArrayList<Integer>> humidityDouble = new ArrayList<>();
        for (int i = 0; i <= 100; i++) {
            humidity.add(i);
        }
        humidityDouble.add(humidity);
        //heat picker
        heatPickerView = new OptionsPickerView(this);
        heatPickerView.setPicker(heat, heatDouble, false);
        heatPickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // options1 is the min and option2 the max column; for example, indices 30 and 50
                // give -20+30 = 10 and -20+50 = 30. When min is greater than max, only the warning
                // toast is shown.
                final int min = heat.get(options1);
                final int max = heat.get(option2);
                if (min > max) {
                    Tt.show(FittingSetActivity.this, getString(R.string.t1_fitting_min_max_waring));
                } else {
                    // jugg compares the fetched fitting against these same fields of item.
                    item.setMinTemperature(min);
                    item.setMaxTemperature(max);
                    unit.exec(new Runnable() {
                        @Override
                        public void run() {
                            t1FittingManage.setmCallBack(FittingSetActivity.this);
                            t1FittingManage.editHeatHumidness(item);
                        }
                    }, unit.new OnExecuteListener<T1Fitting>() {
                        @Override
                        public boolean jugg(T1Fitting entry) {
                            return item.getMinTemperature() == entry.getMinTemperature()
                                    && item.getMaxTemperature() == entry.getMaxTemperature();
                        }
                    });
                }
            }
        });
        heatPickerView.setCancelable(true);
        heatPickerView.setCyclic(false);
        heatPickerView.setLabels(getString(R.string.to));
        heatPickerView.setTitle(getString(R.string.t1_fitting_heat_threshold_title));
        humidityPickerView = new OptionsPickerView(this);
        humidityPickerView.setPicker(humidity, humidityDouble, false);
        humidityPickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                final int min = humidity.get(options1);
                final int max = humidity.get(option2);
                if (min > max) {
                    Tt.show(FittingSetActivity.this, getString(R.string.t1_fitting_min_max_waring));
                } else {
                    // Same flow as the temperature picker: item is updated first, then sent, and
                    // confirmation needs the fetched fitting to carry the same humidity min and
                    // max.
                    item.setMinHumidness(min);
                    item.setMaxHumidness(max);
                    unit.exec(new Runnable() {
                        @Override
                        public void run() {
                            t1FittingManage.setmCallBack(FittingSetActivity.this);
                            t1FittingManage.editHeatHumidness(item);
                        }
                    }, unit.new OnExecuteListener<T1Fitting>() {
                        @Override
                        public boolean jugg(T1Fitting entry) {
                            return item.getMinHumidness() == entry.getMinHumidness()
                                    && item.getMaxHumidness() == entry.getMaxHumidness();
                        }
                    });

                }
            }
        });
        humidityPickerView.setCancelable(true);
        humidityPickerView.setCyclic(false);
        humidityPickerView.setLabels(getString(R.string.to));
        humidityPickerView.setTitle(getString(R.string.t1_fitting_humidity_threshold_title));
    }

    //获得百分比
    private float getParent(int min, int max, float current) {
        // Maps current into 0–100 within [min, max]; for example, 25 in [-20, 70] gives
        // (25+20)/90*100 = 50.
        return (current - min) * 1.0f / (max - min) * 100f;
    }

    private void refreshHeatLayout(T1Fitting item) {
        mHeatText.setText(
                getString(R.string.t1_fitting_heat_threshold_value,
                        Float.valueOf(item.getMinTemperature()),
                        Float.valueOf(item.getMaxTemperature())));

        mHumidityText.setText(getString(R.string.t1_fitting_humidity_threshold_value,
                Float.valueOf(item.getMinHumidness()),
                Float.valueOf(item.getMaxHumidness())));
        mHeatDialText.setText(getString(R.string.t1_fitting_heat_unit, Float.valueOf(item.getTemperature())));
        mHumidityDialText.setText(getString(R.string.t1_fitting_humidity_unit, Float.valueOf(item.getHumidness())));
        // The percentage is scaled by 270/360 onto the 270-degree arc; for example, temperature 25
        // gives 50*0.75 = 37.5, and humidity 60 gives 45.
        dialMoveTo(mHeatDial, getParent(-20, 70, item.getTemperature()) * 270f / 360f);
        dialMoveTo(mHumidityDial, getParent(0, 100, item.getHumidness()) * 270f / 360f);
        // A reading at or beyond either threshold shows t1_heat_dial_alarm. A reading strictly between
        // min and max shows t1_heat_dial. The humidity dial below uses the same two images.
        if (item.getTemperature() >= item.getMaxTemperature() || item.getTemperature() <= item.getMinTemperature()) {
            mHeatDial.setImageResource(R.mipmap.t1_heat_dial_alarm);
        } else {
            mHeatDial.setImageResource(R.mipmap.t1_heat_dial);
        }
        if (item.getHumidness() >= item.getMaxHumidness() || item.getHumidness() <= item.getMinHumidness()) {
            mHumidityDial.setImageResource(R.mipmap.t1_heat_dial_alarm);
        } else {
            mHumidityDial.setImageResource(R.mipmap.t1_heat_dial);
        }
    }

    private void dialMoveTo(CircleArcView v, float percent) {
        v.setPercent(percent);
    }

    public void onclick_heat(View view) {
        heatPickerView.show();
    }

    public void onclick_humidity(View view) {
        humidityPickerView.show();
    }

    private void initAir() {
        findViewById(R.id.air_layout).setVisibility(View.VISIBLE);
        mPMIndex = (ImageView) findViewById(R.id.pm_index);
        indexMoveTo(mPMIndex, 1);
        mVOCIndex = (ImageView) findViewById(R.id.voc_index);
        mCO2Index = (ImageView) findViewById(R.id.co2_index);
        mPMText = (TextView) findViewById(R.id.pm);
        mVOCText = (TextView) findViewById(R.id.voc);
        mCO2Text = (TextView) findViewById(R.id.co2);
        // The three range texts start from fixed sample values; in this section the pickers change
        // only these texts and send no request.
        mPMText.setText("10-110");
        mVOCText.setText("20-220");
        mCO2Text.setText("30-330");
        mPMText2 = (TextView) findViewById(R.id.pm_2);
        mVOCText2 = (TextView) findViewById(R.id.voc_2);
        mCO2Text2 = (TextView) findViewById(R.id.co2_2);

        final ArrayList<Integer> pm = new ArrayList<>();
        ArrayList<ArrayList<Integer>> pmDouble = new ArrayList<>();
        // The PM list runs from 0 to 500; the VOC list runs from 0 to 100 and is used by both the
        // VOC and CO2 pickers below.
        for (int i = 0; i <= 500; i++) {
            pm.add(i);
        }
        pmDouble.add(pm);
        final ArrayList<Integer> voc = new ArrayList<>();
        ArrayList<ArrayList<Integer>> vocDouble = new ArrayList<>();
        for (int i = 0; i <= 100; i++) {
            voc.add(i);
        }
        vocDouble.add(voc);
        //PMPicker
        pmPickerView = new OptionsPickerView(this);
        pmPickerView.setPicker(pm, pmDouble, false);
        pmPickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                mPMText.setText(pm.get(options1) + "-" + pm.get(option2));
            }
        });
        pmPickerView.setCancelable(true);
        pmPickerView.setCyclic(false);
        pmPickerView.setLabels(getString(R.string.to));
        pmPickerView.setTitle(getString(R.string.t1_fitting_pm_threshold_title));
        //VOC
        vocPickerView = new OptionsPickerView(this);
        vocPickerView.setPicker(voc, vocDouble, false);
        vocPickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                mVOCText.setText(voc.get(options1) + "-" + voc.get(option2));
            }
        });
        vocPickerView.setCancelable(true);
        vocPickerView.setCyclic(false);
        vocPickerView.setLabels(getString(R.string.to));
        vocPickerView.setTitle(getString(R.string.t1_fitting_voc_threshold_title));
        //CO2
        co2PickerView = new OptionsPickerView(this);
        co2PickerView.setPicker(voc, vocDouble, false);
        co2PickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                mCO2Text.setText(voc.get(options1) + "-" + voc.get(option2));
            }
        });
        co2PickerView.setCancelable(true);
        co2PickerView.setCyclic(false);
        co2PickerView.setLabels(getString(R.string.to));
        co2PickerView.setTitle(getString(R.string.t1_fitting_co2_threshold_title));
    }

    public void onclick_pm(View view) {
        pmPickerView.show();
    }

    public void onclick_voc(View view) {
        vocPickerView.show();
    }

    public void onclick_co2(View view) {
        co2PickerView.show();
    }

    private void indexMoveTo(View v, float percent) {
        // Slides the view horizontally by 96*percent/100 of the parent's width; for example,
        // percent 1 moves it 0.0096 of that width. Fill-after keeps it at the end position.
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 96 * percent / 100,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        v.setAnimation(animation);
        animation.start();
    }

    private void initWindow() {
        findViewById(R.id.window_layout).setVisibility(View.VISIBLE);
        mWindowLeftToRight = (SwitchView) findViewById(R.id.t1_window_left_to_right);
        mWindowRightToLeft = (SwitchView) findViewById(R.id.t1_window_right_to_left);
        // Bit 0 of the warning direction drives the left-to-right switch and bit 1 drives the
        // right-to-left switch.
        mWindowLeftToRight.setOpened((item.getWarningDirection() & 1) == 1);
        mWindowRightToLeft.setOpened((item.getWarningDirection() & 2) == 2);
        SwitchView.OnStateChangedListener onStateChangedListener = new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(final SwitchView view) {
                if (view == mWindowLeftToRight) {
                    // Sets only the toggled bit, for example 2 | 1 = 3, leaving the other
                    // direction unchanged before the whole item is sent.
                    item.setWarningDirection(item.getWarningDirection() | 1);
                } else if (view == mWindowRightToLeft) {
                    item.setWarningDirection(item.getWarningDirection() | 2);
                }
                unit.exec(new Runnable() {
                    @Override
                    public void run() {
                        t1FittingManage.setmCallBack(FittingSetActivity.this);
                        t1FittingManage.editWindow(item);
                    }
                }, unit.new OnExecuteListener<T1Fitting>() {
                    @Override
                    public boolean jugg(T1Fitting entry) {
                        if (view == mWindowLeftToRight) {
                            return (entry.getWarningDirection() & 1) == 1;
                        } else if (view == mWindowRightToLeft) {
                            return (entry.getWarningDirection() & 2) == 2;
                        }
                        return false;
                    }
                });
            }

            @Override
            public void toggleToOff(final SwitchView view) {
                if (view == mWindowLeftToRight) {
                    // 0xe clears bit 0 and 0xd clears bit 1; for example, 3 & 0xe = 2 and 3 & 0xd
                    // = 1.
                    item.setWarningDirection(item.getWarningDirection() & 0xe);
                } else if (view == mWindowRightToLeft) {
                    item.setWarningDirection(item.getWarningDirection() & 0xd);
                }
                unit.exec(new Runnable() {
                    @Override
                    public void run() {
                        t1FittingManage.setmCallBack(FittingSetActivity.this);
                        t1FittingManage.editWindow(item);
                    }
                }, unit.new OnExecuteListener<T1Fitting>() {
                    @Override
                    public boolean jugg(T1Fitting entry) {
                        if (view == mWindowLeftToRight) {
                            // The change is confirmed only when the toggled bit is clear in the
                            // fetched fitting; an unknown view returns false.
                            return (entry.getWarningDirection() & 1) == 0;
                        } else if (view == mWindowRightToLeft) {
                            return (entry.getWarningDirection() & 2) == 0;
                        }
                        return false;
                    }
                });
            }
        };
        mWindowLeftToRight.setOnStateChangedListener(onStateChangedListener);
        mWindowRightToLeft.setOnStateChangedListener(onStateChangedListener);
    }


}
