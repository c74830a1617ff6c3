/*
 * Shows and edits one fitting: its name, position and info page, its away/stay arming flags and,
 * for type 149 only, its siren switch, light, volume and duration. The fitting and its host device
 * come from static fields on T1FittingManage and T1Manage. Edits are written into that shared item
 * and then sent through T1FittingManage, with this activity registered as the callback before each
 * request. Replies arrive in onManageListener, which shows errors, redraws the name or passes
 * fitting data to one of two BlockRefreshUnit objects: unit confirms siren edits and restores
 * appliedItem on failure, and deleteUnit closes the screen once a delete is confirmed. Three pages
 * share one layout and are switched through a SimpleChange, and back returns to page 0 before the
 * activity is left.
 */
package com.dradavex.activity;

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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.dradavex.R;
import com.dradavex.control.BlockRefreshUnit;
import com.dradavex.control.T1FittingManage;
import com.dradavex.control.T1Manage;
import com.dradavex.helper.TextHelper;
import com.dradavex.http.HttpUtil;
import com.dradavex.myClass.MyBaseActivity;
import com.dradavex.myClass.SimpleChange;
import com.dradavex.sub_activity.t1.T1FittingAlarmActivity;
import com.ralsanix.ComBase;
import com.ralsanix.NumberSelector;
import com.ralsanix.SwitchView;
import com.ralsanix.T1;
import com.ralsanix.T1Fitting;
import com.ralsanix.Tt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class T1FittingSetActivity extends MyBaseActivity implements HttpUtil.OnManageCallBack
{
    /**
     * Host device read from T1Manage.t1 in onCreate; its type can hide the record row, and its
     * online state gates deleting and siren-duration edits.
     */
    private T1 t1;
    /**
     * The fitting being edited, the same object as T1FittingManage.item; setters here change it in
     * place before each request is sent, not after the reply.
     */
    private T1Fitting item;
    private TextView titleTextView;
    /**
     * Switches among the three pages; it is assigned in initView, so it is null until the views
     * are built.
     */
    private SimpleChange change;

    private TextView mFittingNameTextView;
    private TextView mFittingPositionTextView;
    private EditText mInputNameEditText;
    private SwitchView awaySwitch, staySwitch;
    private SwitchView mSirenSwitch;
    private SwitchView mSirenLightSwitch;
    private NumberSelector numberSelector; // 音量
    /**
     * Sends every request; this activity sets itself as its callback before each call and clears
     * that callback in onDestroy.
     */
    private T1FittingManage t1FittingManage;
    private ArrayList<String> positionSet;
    private ArrayAdapter<String> positionArrayAdapter;

    /**
     * Debounce timer for volume changes; it is replaced on every change and cancelled in
     * onDestroy.
     */
    private Timer timer;
    /**
     * 0 is the main page, 1 the info page and 2 the rename page, matching the order of layoutViews
     * and titleStrings.
     */
    private int currentLayoutPosition = 0; // 次布局编号 默认为0
    private TextView alarmDurationView;
    /**
     * Confirms a delete by re-reading the fitting; its refreshUI closes the activity.
     */
    private BlockRefreshUnit deleteUnit;
    /**
     * Confirms siren edits; it is created only when the fitting type is 149, so code that can run
     * for any type checks it for null.
     */
    private BlockRefreshUnit unit;
    private TextView mSirenTimeView;
    /**
     * Snapshot of the last siren state the device confirmed, taken when the controls are built and
     * after each confirmed edit; fail() copies its siren fields back into item.
     */
    private T1Fitting appliedItem;

    public T1FittingSetActivity() {
        layoutResID = R.layout.activity_set_fitting;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // t1 and item are read before initActivity because the view and button setup dereference
        // both straight away.
        t1 = T1Manage.t1;
        item = T1FittingManage.item;
        super.initActivity();
        // t1FittingManage is used only inside listeners and replies, which fire later, so it can
        // be fetched after the views are built.
        initData();
        // change is assigned in initView, so page 0 can only be shown once view setup has run;
        // this also sets the title.
        change.executeChange(0);
    }

    private void initData()
    {
        t1FittingManage = T1FittingManage.getInstance(this);
    }

    @Override
    public void initView()
    {
        //设置配件命名
        mFittingNameTextView = (TextView) findViewById(R.id.t1_fitting_type);
        mFittingPositionTextView = (TextView) findViewById(R.id.t1_fitting_position_text);
        setFittingName();

        TextView factoryNameView = (TextView) findViewById(R.id.t1_fitting_factory_name);
        // Only manufacturer code 1 gets the factory-name string; other codes keep the text the
        // layout defines.
        if (item.getManufacturerCode() == 1) {
            factoryNameView.setText(R.string.t1_info_factory_name);
        }

        TextView typeView2 = (TextView) findViewById(R.id.t1_fitting_type2);
        typeView2.setText(item.getProduceNameByType(this));

        TextView idView = (TextView) findViewById(R.id.t1_fitting_id);
        idView.setText(item.getBarCode());

        mInputNameEditText = (EditText) findViewById(R.id.t1_fitting_input_name);

        final Button btnPage2 = (Button) findViewById(R.id.btn_page_2);
        // The rename confirm button looks and acts enabled only while the field is non-empty;
        // spaces still count as text here, and the name is trimmed and validated on confirm.
        mInputNameEditText.addTextChangedListener(new TextWatcher() {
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

        //设置切换界面
        titleTextView = (TextView) findViewById(R.id.title_string);

        // The order of pages here and in titleStrings defines the indices passed to executeChange.
        final List<View> layoutViews = new ArrayList<>();
        layoutViews.add(findViewById(R.id.main));
        layoutViews.add(findViewById(R.id.main2));
        layoutViews.add(findViewById(R.id.page_3));

        final List<String> titleStrings = new ArrayList<>();
        titleStrings.add(item.getProduceNameByType(this));
        titleStrings.add(getString(R.string.t1_fitting_info));
        titleStrings.add(getString(R.string.t1_fitting_reset_name_title));

        change = new SimpleChange(activity, null, 0, 0)
        {
            // Hides the keyboard, shows only the page at index, sets its title and records the
            // index so back can return to page 0; an index outside 0 to 2 would make get throw.
            @Override
            public void changeOther(int index) {
                ComBase.hideInputMethod(T1FittingSetActivity.this.activity);
                for (int i = 0; i < layoutViews.size(); i++) {
                    if (i != index) {
                        layoutViews.get(i).setVisibility(View.INVISIBLE);
                    }
                }
                layoutViews.get(index).setVisibility(View.VISIBLE);
                titleTextView.setText(titleStrings.get(index));
                currentLayoutPosition = index;
            }
        };

        if (t1.getT1Type() == T1.Type.t1_3) {
        }

        // Only type 149 gets the siren section, unit and appliedItem; for other types these stay
        // null, and resetSirenView would fail on the null controls.
        if (item.getType() == 149) {
            unit = new BlockRefreshUnit(this) {
                @Override
                protected void refreshUI() {
                    // A confirmed edit makes the current item the new baseline for later
                    // rollbacks.
                    appliedItem = item.clone();
                    resetSirenView();
                }

                @Override
                protected void fail() {
                    // On failure the siren values on item go back to their last applied values,
                    // the controls are redrawn from item, and the network-failure text is shown,
                    // both posted through run.
                    item.setSirenSwitch(appliedItem.isSirenSwitch());
                    item.setLightSwitch(appliedItem.isLightSwitch());
                    item.setSirenVolume(appliedItem.getSirenVolume());
                    item.setSirenDuration(appliedItem.getSirenDuration());
                    T1FittingSetActivity.this.run(new MyRun() {
                        @Override
                        public void run() {
                            resetSirenView();
                        }
                    });
                    T1FittingSetActivity.this.run(new MyRun() {
                        @Override
                        public void run() {
                            Tt.show(T1FittingSetActivity.this, getString(ComBase.NET_FAIL_REMIND_RES));
                        }
                    });
                }

                @Override
                protected void execCheck() {
                    t1FittingManage.setmCallBack(T1FittingSetActivity.this);
                    t1FittingManage.getFittingInfo(item.getDevicePartId());
                }
            };
            // 声音
            findViewById(R.id.volume).setVisibility(View.VISIBLE);

            if (t1.getT1Type() == T1.Type.t1_2) {
                findViewById(R.id.record).setVisibility(View.GONE);
            }
            numberSelector = (NumberSelector) findViewById(R.id.volume_selector);
            numberSelector.setValues(0, 3, 1);
            numberSelector.setCurrentValue(item.getSirenVolume());
            // Each change is debounced by one second, so only the last value in a burst is sent.
            // For example, picks of 2 at 0 ms and 3 at 400 ms cancel the first task, and only 3 is
            // sent, about 1400 ms after the first pick.
            numberSelector.setNumberListener(new NumberSelector.OnNumberListener() {
                @Override
                public void onNumberChange(final int value) {
                    setSirenVolumeDelay(new TimerTask() {
                        @Override
                        public void run() {
                            unit.exec(new Runnable() {
                                @Override
                                public void run() {
                                    // item takes the new volume only when this runnable runs, so a
                                    // cancelled task leaves item unchanged. The check passes once
                                    // a fetched fitting reports the same volume.
                                    item.setSirenVolume(value);
                                    t1FittingManage.setmCallBack(T1FittingSetActivity.this);
                                    t1FittingManage.editSiren(item);
                                }
                            }, unit.new OnExecuteListener<T1Fitting>() {
                                @Override
                                public boolean jugg(T1Fitting object) {
                                    return value == object.getSirenVolume();
                                }
                            });
                        }
                    });
                }
            });

            alarmDurationView = (TextView) findViewById(R.id.t1_alarm_time_show);
            alarmDurationView.setText(String.valueOf(item.getSirenDuration()));

            mSirenSwitch = (SwitchView) findViewById(R.id.set_siren_open);
            mSirenSwitch.setOpened(item.isSirenSwitch());
            appliedItem = item.clone();

            mSirenLightSwitch = (SwitchView) findViewById(R.id.set_siren_light);
            mSirenLightSwitch.setOpened(item.isLightSwitch());
            // One listener serves both siren switches and tells them apart by identity; item
            // changes at once, then editSiren sends all the siren fields together.
            SwitchView.OnStateChangedListener onStateChangedListener = new SwitchView.OnStateChangedListener() {
                @Override
                public void toggleToOn(final SwitchView view) {
                    if (view == mSirenSwitch) {
                        item.setSirenSwitch(true);
                    } else if (view == mSirenLightSwitch) {
                        item.setLightSwitch(true);
                    }
                    unit.exec(new Runnable() {
                        @Override
                        public void run() {
                            t1FittingManage.setmCallBack(T1FittingSetActivity.this);
                            t1FittingManage.editSiren(item);
                        }
                    }, unit.new OnExecuteListener<T1Fitting>() {
                        @Override
                        public boolean jugg(T1Fitting object) {
                            // The check passes only when the fetched fitting shows the switch that
                            // was turned on as on; any other view fails it.
                            boolean flag = true;

                            if (view == mSirenSwitch) {
                                flag = true == object.isSirenSwitch();
                            } else if (view == mSirenLightSwitch) {
                                flag = true == object.isLightSwitch();
                            } else {
                                flag = false;
                            }
                            return flag;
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
                            t1FittingManage.setmCallBack(T1FittingSetActivity.this);
                            t1FittingManage.editSiren(item);
                        }
                    }, unit.new OnExecuteListener<T1Fitting>() {
                        @Override
                        public boolean jugg(T1Fitting object) {
                            // Mirror of toggleToOn: the check passes only when the fetched fitting
                            // shows that switch as off.
                            boolean flag = true;

                            if (view == mSirenSwitch) {
                                flag = false == object.isSirenSwitch();
                            } else if (view == mSirenLightSwitch) {
                                flag = false == object.isLightSwitch();
                            } else {
                                flag = false;
                            }
                            return flag;
                        }
                    });
                }
            };
            mSirenSwitch.setOnStateChangedListener(onStateChangedListener);
            mSirenLightSwitch.setOnStateChangedListener(onStateChangedListener);
        }

        // Built for every type; exec is called on it only after a delete reply carrying true, in
        // onManageListener result 6.
        deleteUnit = new BlockRefreshUnit(this) {
            @Override
            protected void refreshUI() {
                T1FittingSetActivity.this.finish();
            }

            @Override
            protected void fail() {
                showWarningMessage(R.string.t1_fitting_delect_fail, new DialogInterface.OnClickListener[0]);
            }

            @Override
            protected void execCheck() {
                t1FittingManage.setmCallBack(T1FittingSetActivity.this);
                t1FittingManage.getFittingInfo(item.getDevicePartId());
            }
        };

        // The version row is shown only for a non-empty version; TextUtils.isEmpty treats null as
        // empty too.
        if (!TextUtils.isEmpty(item.getProductVersion())) {
            findViewById(R.id.t1_fitting_version_layout).setVisibility(View.VISIBLE);
            TextView softwareVersion = (TextView) findViewById(R.id.t1_fitting_version);
            softwareVersion.setText(item.getProductVersion());
        } else {
            findViewById(R.id.t1_fitting_version_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void initButton() {
        // Back steps to page 0 from the info or rename page and leaves the activity only from page
        // 0; the hardware key does the same in onKeyDown.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.back:
                        if (currentLayoutPosition != 0) {
                            change.executeChange(0);
                        } else {
                            finish();
                        }
                        break;
                    case R.id.t1_fitting_position_layout:
                        setPosition();
                        break;
                }
            }
        };
        findViewById(R.id.back).setOnClickListener(clickListener);
        findViewById(R.id.t1_fitting_position_layout).setOnClickListener(clickListener);

        // the upper nibble of the type selects the fitting category
        byte firstByte = (byte) (item.getType() >> 4);
        // Worked example: 149 is 0x95, and shifting it right by 4 gives 9, so types 145 (0x91),
        // 147 (0x93) and 149 all take this branch. Of these, only 145 and 147 keep the position
        // row, and 145 also relabels it.
        if ((firstByte & 0x0F) == 9) {
            if (item.getType() == 145) {
                TextView label = (TextView) findViewById(R.id.t1_fitting_position_label);
                label.setText(R.string.t1_fitting_info_user);
            }
            if (item.getType() != 147 && item.getType() != 145) {
                findViewById(R.id.t1_fitting_position_layout).setVisibility(View.GONE);
            }
        }

        // The away/stay arming switches appear only when the upper nibble is 1, 2 or 3. For
        // example, type 0x21 (33) gives 2 and shows them, while type 149 gives 9 and hides them.
        if (((firstByte & 0x0F) != 1) && ((firstByte & 0x0F) != 2) && ((firstByte & 0x0F) != 3)) {
            findViewById(R.id.t1_set_control).setVisibility(View.GONE);
        } else {
            awaySwitch = (SwitchView) findViewById(R.id.away_enable);
            staySwitch = (SwitchView) findViewById(R.id.stay_enable);

            awaySwitch.setOpened(item.isMasterAwayDefend());
            staySwitch.setOpened(item.isMasterHomeDefend());

            // Arm changes go straight to doArmOperating with mode 0 for away and 1 for stay;
            // unlike siren edits, no BlockRefreshUnit checks them.
            awaySwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
                @Override
                public void toggleToOn(final SwitchView view) {
                    t1FittingManage.setmCallBack(T1FittingSetActivity.this);
                    t1FittingManage.doArmOperating(item.getDeviceId(), 0, true);
                }

                @Override
                public void toggleToOff(final SwitchView view) {
                    t1FittingManage.setmCallBack(T1FittingSetActivity.this);
                    t1FittingManage.doArmOperating(item.getDeviceId(), 0, false);
                }
            });

            staySwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
                @Override
                public void toggleToOn(final SwitchView view) {
                    t1FittingManage.setmCallBack(T1FittingSetActivity.this);
                    t1FittingManage.doArmOperating(item.getDeviceId(), 1, true);
                }

                @Override
                public void toggleToOff(final SwitchView view) {
                    t1FittingManage.setmCallBack(T1FittingSetActivity.this);
                    t1FittingManage.doArmOperating(item.getDeviceId(), 1, false);
                }
            });
        }
    }

    @Override
    public void initListView() {

    }

    /**
     * Redraws all four siren controls from item; it is called after a confirmed edit and after
     * fail() restores item, and it needs the type-149 views to exist.
     */
    public void resetSirenView() {
        mSirenSwitch.toggleSwitch(item.isSirenSwitch());
        mSirenLightSwitch.toggleSwitch(item.isLightSwitch());
        numberSelector.setCurrentValue(item.getSirenVolume());
        alarmDurationView.setText(String.valueOf(item.getSirenDuration()));
    }

    public void onclick_delete(View view) {
        // Deleting needs the host online. The confirm button opens a progress dialog that
        // onManageListener dismisses when any reply arrives.
        if (t1.isOnline()) {
            showConfirmMessage(R.string.t1_fitting_delete_remind, new DialogInterface.OnClickListener[]{
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showProgressDialog(getString(R.string.t1_operation_sending), false);
                            t1FittingManage.setmCallBack(T1FittingSetActivity.this);
                            t1FittingManage.delete(item.getDevicePartId());
                        }
                    }
            });
        } else {
            showWarningMessage(getString(R.string.t1_operation_failed_offline));
        }
    }

    public void onclick_history(View view) {
        Intent intent = new Intent(this, T1FittingAlarmActivity.class);
        // putExtra with a T1Fitting compiles only because the class is Serializable or Parcelable.
        intent.putExtra("item", item);
        startActivity(intent);
    }

    public void onclick_reset_name(View view) {
        // Prefills the rename field with the displayed name; this fires the TextWatcher, which
        // enables the confirm button when the name is non-empty.
        String string = mFittingNameTextView.getText().toString();
        mInputNameEditText.setText(string);
        change.executeChange(2);
    }

    public void onclick_go_fitting_info(View view) {
        change.executeChange(1);
    }

    public void onclick_reset_name_finish(View view) {
        // The name is trimmed before checking, so a name of only spaces reaches checkNameLegal as
        // empty; a non-zero result is a string resource id, shown as a toast.
        String newFittingName = mInputNameEditText.getText().toString().trim();

        int res = TextHelper.checkNameLegal(newFittingName);
        if (res != 0) {
            Tt.show(this, getString(res));
        } else {
            showProgressDialog(getString(R.string.t1_operation_sending), false);
            // item gets the new name before the device replies; the displayed name is redrawn from
            // item by setFittingName only when the reply arrives.
            item.setName(newFittingName);
            t1FittingManage.setmCallBack(this);
            t1FittingManage.editInfo(item.getDevicePartId(), 0, newFittingName);
        }
    }

    public void onclick_go_fitting_reconnect(View view) {
        Tt.show(this, getString(R.string.t1_operation_sending));

        t1FittingManage.setmCallBack(this);
        t1FittingManage.resetZigbee(item.getDevicePartId());
    }

    private void setFittingName() {
        // Called at view setup and again from onManageListener on result 5, unless slaveRes is
        // 2007.
        String fittingName = item.getName(this);

        mFittingNameTextView.setText(fittingName);
        mFittingNameTextView.setSelected(true);

        String position = item.getPosition(this);
        mFittingPositionTextView.setText(position);
        mFittingPositionTextView.setSelected(true);
    }

    private void setPosition() {
        // Used by both free-text dialog paths, and empty input is ignored. The second editInfo
        // argument is 1 for the position, while the rename path passes 0 for the name.
        MyBaseActivity.OnInputConfirmListener inputConfirmListener = new MyBaseActivity.OnInputConfirmListener() {
            @Override
            public void onInputConfirm(String input) {
                if (!TextUtils.isEmpty(input)) {
                    item.setPosition(input);
                    t1FittingManage.setmCallBack(T1FittingSetActivity.this);
                    t1FittingManage.editInfo(item.getDevicePartId(), 1, input);
                }
            }
        };

        // Type 145 always takes free text under the label that initButton set; other types get a
        // picker whose first entry opens the same free-text dialog.
        if (item.getType() == 145) {
            showInputDialog(R.string.t1_fitting_info_user, inputConfirmListener, -1, 16, R.string.add_input_fitting_position);
        } else {
            // Index 0 is the custom entry, so picker index n maps straight to positionSet.get(n);
            // for example, n = 2 is the second entry of the t1_fitting_position array. This local
            // shadows the field of the same name.
            final ArrayList<String> positionSet = new ArrayList<>();
            positionSet.add(getString(R.string.t1_set_time_custom));
            String[] positionDefaultSet = getResources().getStringArray(R.array.t1_fitting_position);
            Collections.addAll(positionSet, positionDefaultSet);

            OptionsPickerView.OnOptionsSelectListener confirmListener = new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int option1, int option2, int option3) {
                    if (option1 != 0) {
                        item.setPosition(positionSet.get(option1));
                        t1FittingManage.setmCallBack(T1FittingSetActivity.this);
                        // Sends the position read back through getPosition rather than the raw
                        // picker string.
                        t1FittingManage.editInfo(item.getDevicePartId(), 1, item.getPosition(T1FittingSetActivity.this));
                    } else {
                        showInputDialog(R.string.t1_fitting_info_position, inputConfirmListener, -1, 16, R.string.add_input_fitting_position);
                    }
                }
            };
            showPickView(R.string.t1_fitting_info_position, positionSet, confirmListener);
        }
    }

    /**
     * Returning true consumes the key. Back first closes an open time picker, then steps back to
     * page 0, and leaves only from page 0; other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && timePickView != null && timePickView.isShowing()) {
            timePickView.dismiss();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentLayoutPosition != 0) {
                change.executeChange(0);
            } else {
                finish();
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void onManageListener(int slaveRes, int result, Object object) {
        // Every reply closes any progress dialog first, whatever its outcome.
        dismissProgressDialog();

        // slaveRes -4 and result -1 both end a pending siren check through cutDown; unit is null
        // for types other than 149, which is why it is checked first.
        if (slaveRes == -4) {
            Tt.show(this, getString(ComBase.NET_FAIL_REMIND_RES));
            if (unit != null) {
                unit.cutDown();
            }
        } else if (result == -1) {
            Tt.show(this, getString(R.string.t1_operation_failed));
            if (unit != null) {
                unit.cutDown();
            }
        } else {
            switch (result) {
                case 5:
                    // Result 5 returns to page 0; slaveRes 2007 shows the offline warning instead
                    // of redrawing the name and position.
                    change.executeChange(0);

                    if (slaveRes != 2007) {
                        setFittingName();
                    } else {
                        showWarningMessage(getString(R.string.t1_operation_failed_offline));
                    }
                    break;
                case 3:
                    // A T1Fitting goes to the siren check, and unit finishes only when the check
                    // from its last exec accepts the fetched values, so a non-matching reply
                    // leaves it waiting. A Boolean finishes deleteUnit only once its
                    // executeListener is set.
                    if (object instanceof T1Fitting) {
                        if (unit != null && unit.executeListener != null) {
                            if (unit.executeListener.juggToRefreshUI(object)) {
                                unit.finish();
                            }
                        }
                    } else if (object instanceof Boolean) {
                        if (deleteUnit.executeListener != null) {
                            deleteUnit.finish();
                        }
                    }
                    break;
                case 6:
                    // Result 6 carries a Boolean. True starts deleteUnit, with a fitting fetch and
                    // a check that always passes; false shows the delete-failure warning.
                    boolean flag = (Boolean) object;
                    if (flag) {
                        deleteUnit.exec(new Runnable() {
                            @Override
                            public void run() {
                                t1FittingManage.setmCallBack(T1FittingSetActivity.this);
                                t1FittingManage.getFittingInfo(item.getDevicePartId());
                            }
                        }, deleteUnit.new OnExecuteListener() {
                            @Override
                            public boolean jugg(Object object) {
                                return true;
                            }
                        });
                    } else {
                        showWarningMessage(R.string.t1_fitting_delect_fail, new DialogInterface.OnClickListener[0]);
                    }
                    break;
            }
        }
    }

    private void setSirenVolumeDelay(TimerTask timerTask) {
        // Cancelling the old Timer drops its task that has not yet run, so a burst of changes
        // sends only the last one; a new Timer is needed because a cancelled Timer cannot schedule
        // again.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(timerTask, 1000);
    }

    public void onclick_change_volume_time(View view) {
        // Duration edits need the host online; the edits below go through unit, which is set only
        // for type 149.
        if (!t1.isOnline()) {
            showWarningMessage(getString(R.string.f1_operation_failed_offline));
        } else {
            ArrayList<String> timeSet = new ArrayList<>();
            timeSet.add(getString(R.string.t1_set_time_custom));
            // The list is the custom entry followed by 0 s to 1800 s in 60 s steps: 31 times plus
            // custom, 32 entries in all.
            for (int i = 0; i <= 30 * 60; i += 60) {
                timeSet.add(i + "s");
            }
            OnInputConfirmListener inputConfirmListener = new OnInputConfirmListener() {
                @Override
                public void onInputConfirm(String input) {
                    if (!TextUtils.isEmpty(input)) {
                        // For custom input, negatives become 0 and anything above 1800 s is
                        // refused with a warning; for example, 2000 warns, while -5 sends 0.
                        int setVal = Integer.parseInt(input);
                        if (setVal < 0) {
                            setVal = 0;
                        }
                        if (setVal > 30 * 60) {
                            showWarningMessage(getString(R.string.t1_set_siren_time_input_remind));
                        } else {
                            // Copied into a variable assigned only once so the inner classes can
                            // capture it, because setVal is reassigned above.
                            int finalSetVal = setVal;
                            unit.exec(new Runnable() {
                                @Override
                                public void run() {
                                    item.setSirenDuration(finalSetVal);
                                    t1FittingManage.setmCallBack(T1FittingSetActivity.this);
                                    t1FittingManage.editSiren(item);
                                }
                            }, unit.new OnExecuteListener<T1Fitting>() {
                                @Override
                                public boolean jugg(T1Fitting object) {
                                    return finalSetVal == object.getSirenDuration();
                                }
                            });
                        }
                    }
                }
            };

            OptionsPickerView.OnOptionsSelectListener confirmListener = new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int option1, int option2, int option3) {
                    if (option1 != 0) {
                        // Index 0 is custom, so index k means (k - 1) * 60 s: k = 1 gives 0 s, k =
                        // 4 gives 180 s and k = 31 gives 1800 s.
                        int setVal = (option1 - 1) * 60;
                        unit.exec(new Runnable() {
                            @Override
                            public void run() {
                                item.setSirenDuration(setVal);
                                t1FittingManage.setmCallBack(T1FittingSetActivity.this);
                                t1FittingManage.editSiren(item);
                            }
                        }, unit.new OnExecuteListener<T1Fitting>() {
                            @Override
                            public boolean jugg(T1Fitting object) {
                                return setVal == object.getSirenDuration();
                            }
                        });
                    } else {
                        showInputDialog(R.string.f1_set_volume_time, inputConfirmListener, InputType.TYPE_CLASS_NUMBER, 4, R.string.t1_set_siren_time_input_remind);
                    }
                }
            };
            showPickView(R.string.f1_set_volume_time, timeSet, confirmListener);
            timePickView.setCyclic(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the manager's callback so it no longer points at this activity, and drops any
        // pending volume send.
        t1FittingManage.setmCallBack(null);
        if (timer != null) {
            timer.cancel();
        }
    }
}
