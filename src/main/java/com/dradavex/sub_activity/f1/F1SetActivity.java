/*
 * Shows and edits the settings of one F1 device held in the static F1Manage.f1, switching one
 * screen between four panels: main list, rename, firmware version and siren volume. Setting
 * changes go through f1Manage and are wrapped in BlockRefreshUnit, whose listeners compare the
 * device object returned by a device-info reply with the requested value. Firmware updates go
 * through T1Manage. A confirmed update starts a timer that queries progress every 3 s, and each
 * reply is parsed in update(). The flags updateFail and updateFinish, together with the
 * updateTimer reference, decide when that polling stops. Replies from both managers arrive on the
 * two callbacks, and each callback first dismisses the progress dialog.
 */
package com.dradavex.sub_activity.f1;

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
import android.widget.ScrollView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.dradavex.R;
import com.dradavex.control.BlockRefreshUnit;
import com.dradavex.control.F1Manage;
import com.dradavex.control.T1Manage;
import com.dradavex.helper.TextHelper;
import com.dradavex.http.HttpUtil;
import com.dradavex.myClass.MyBaseActivity;
import com.dradavex.myClass.SimpleChange;
import com.dradavex.sub_activity.AddDeviceActivity;
import com.dradavex.sub_activity.t1.NewTimingActivity;
import com.dradavex.sub_activity.t1.T1InfoActivity;
import com.dradavex.widget.MySampleDate;
import com.dradavex.widget.UpdateVersions;
import com.ralsanix.ComBase;
import com.ralsanix.DeviceUpdateInfo;
import com.ralsanix.F1;
import com.ralsanix.NumberSelector;
import com.ralsanix.SwitchView;
import com.ralsanix.Tt;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Navigation state lives in currentLayoutPosition. Both the on-screen back button and the hardware
 * back key return to panel 0 from any other panel, and they close the activity only from panel 0.
 */
public class F1SetActivity extends MyBaseActivity {
    /**
     * Panel switcher built in initView; executeChange(i) shows only panel i, sets the matching
     * title and records i in currentLayoutPosition.
     */
    private SimpleChange layoutChange;
    private ScrollView scrollView;
    private T1Manage t1Manage;
    private TextView deviceNameView;
    private TextView versionView;
    private EditText changeNameEditText;
    private TextView titleTextView;
    private TextView version2View;
    private NumberSelector numberSelector;
    private TextView alarmDurationView;
    /**
     * Sends F1 commands; its replies are delivered to f1CallBack.
     */
    private F1Manage f1Manage;
    /**
     * Same object as F1Manage.f1 when onCreate runs. Local edits such as setName or setSirenVolume
     * are made on it before the matching request is sent.
     */
    private F1 f1;
    /**
     * Debounce timer for volume changes. It is replaced on every selector change, so only the last
     * value chosen within one second is sent.
     */
    private Timer timer;
    /**
     * Created in initListView; wraps each setting change and is cut down on any error reply from
     * f1CallBack.
     */
    private BlockRefreshUnit unit;
    private boolean hasNewVersion = false;//是否有新版本
    private DeviceUpdateInfo f1UpdateInfo;//升级相关
    /**
     * Bar whose width shows download progress; it is looked up only when refreshUpdateFrame finds
     * a newer version.
     */
    private ImageView updateProgress;
    private int currentLayoutPosition = 0;//当前是在哪个布局

    /**
     * Handles F1Manage replies, checking error codes before the event is decoded. A resultCond of
     * 2007 shows the offline warning, -4 shows the network failure text, and an eventCode of -1
     * shows the generic failure. Each of these also calls unit.cutDown on the pending setting
     * change.
     */
    private HttpUtil.OnManageCallBack f1CallBack = new HttpUtil.OnManageCallBack() {
        @Override
        public void onManageListener(int resultCond, int eventCode, Object obj) {
            dismissProgressDialog();
            if (resultCond == 2007) {
                showWarningMessage(R.string.f1_operation_failed_offline);
                unit.cutDown();
            } else if (resultCond == -4) {
                Tt.show(F1SetActivity.this, getString(ComBase.NET_FAIL_REMIND_RES));
                unit.cutDown();
            } else if (eventCode == -1) {
                unit.cutDown();
                Tt.show(F1SetActivity.this, getString(R.string.t1_operation_failed));
            } else {
                // F1Manage.Action.getInstance maps the event code to an action; actions other than
                // the three handled here are ignored.
                switch (F1Manage.Action.getInstance(eventCode)) {
                    case GetDeviceInfo:
                        // A device-info reply completes the pending change only when obj is an F1
                        // and the active listener accepts the refreshed F1Manage.f1. The listeners
                        // created in this class compare the requested value with that device
                        // object.
                        if (obj instanceof F1 && unit.executeListener.juggToRefreshUI(F1Manage.f1)) {
                            unit.finish();
                        }
                        break;

                    case EditName:
                        dismissCustomProgressDialog();
                        // The new name is copied from the edit field, not from the reply, and then
                        // the view returns to panel 0.
                        deviceNameView.setText(changeNameEditText.getText().toString());
                        layoutChange.executeChange(0);
                        break;
                    case Delete:
                        // obj is cast to boolean. A false result leaves the screen open, with only
                        // the dialog dismissed.
                        boolean result = (boolean) obj;
                        if (result) {
                            setResult(F1Activity.DELETE);
                            // If the deleted device was the stored home device, the index_device
                            // preference is removed so it no longer names this device. The
                            // F1Activity.DELETE result is then reported to the caller.
                            String index_device = MySampleDate.get().getStringValue("index_device");
                            if (index_device.equals(String.valueOf(f1.getDeviceId()))) {
                                MySampleDate.deleteInfo("index_device");
                            }
                            finish();
                        }
                        break;
                }
            }
        }
    };

    /**
     * Handles T1Manage replies with the same three error checks as f1CallBack but without touching
     * unit, then dispatches on the raw event number.
     */
    private HttpUtil.OnManageCallBack t1CallBack = new HttpUtil.OnManageCallBack() {
        @Override
        public void onManageListener(int resultCond, int eventCode, Object obj) {
            dismissProgressDialog();
            if (resultCond == 2007) {
                showWarningMessage(R.string.f1_operation_failed_offline);
            } else if (resultCond == -4) {
                Tt.show(F1SetActivity.this, getString(ComBase.NET_FAIL_REMIND_RES));
            } else if (eventCode == -1) {
                Tt.show(F1SetActivity.this, getString(R.string.t1_operation_failed));
            } else {
                switch (eventCode) {
                    // On a true reply, the update info for this device type is reread from the
                    // shared map and the version panel is refreshed.
                    case 18:
                        if ((boolean) obj) {
                            f1UpdateInfo = T1Manage.allDeviceUpdateInfoHashMap.get(f1.getType());
                            refreshUpdateFrame();
                        }
                        break;
                    // A true reply starts or restarts progress polling.
                    case 19:
                        if ((boolean) obj) {
                            startUpdateProgress();
                        }
                        break;

                    // Progress reply. Once updateFinish is set, the timer reference is cleared and
                    // the reply ignored. Otherwise, a reply that arrives with no timer running
                    // starts polling, unless the update already failed or the activity is
                    // finishing. The single query sent when the version panel opens is one example
                    // of such a reply. When the activity is finishing, any running timer is
                    // cancelled. The JSON is parsed in every case that gets this far.
                    case 20:
                        if (obj != null) {
                            if (updateFinish) {
                                updateTimer = null;
                                return;
                            }
                            if (updateTimer == null && !isFinishing() && !updateFail) {
                                startUpdateProgress();
                            } else if (isFinishing()) {
                                if (updateTimer != null)
                                    updateTimer.cancel();
                            }
                            update((String) obj);
                        }
                        break;
                }
            }
        }
    };
    /**
     * Timer whose task polls update progress; null when no polling is active. The task compares
     * this field with its own timer to notice replacement.
     */
    private Timer updateTimer;
    /**
     * Last rendered progress as a fraction, e.g. 0.42 for 42 %. A value of -1 means nothing has
     * been rendered since the version panel was opened, and update() checks this when judging a
     * state-5 reply.
     */
    private float lastUpdate = -1;
    /**
     * Set by a failure state or a version mismatch. It stops the poll loop and makes
     * startUpdateProgress return instead of restarting a cancelled timer. It is reset when a new
     * update is confirmed.
     */
    private boolean updateFail = false;
    /**
     * Set when a state-5 reply is accepted; later progress replies are ignored and the poll loop
     * stops.
     */
    private boolean updateFinish = false;

    /**
     * The layout resource and creation flag are set on MyBaseActivity fields before any lifecycle
     * method runs.
     */
    public F1SetActivity() {
        layoutResID = R.layout.activity_f1_set;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // f1 and both managers are set up first because initView, initButton and initListView read
        // f1, f1Manage and t1Manage. T1Manage is a shared instance, and its callback is set to
        // t1CallBack again before each request sent from here.
        f1 = F1Manage.f1;
        f1Manage = new F1Manage(f1CallBack);
        t1Manage = T1Manage.getInstance(this);
        t1Manage.setmCallBack(t1CallBack);
        super.initActivity();
        // layoutChange and the views written by initValueText are created in initView, so these
        // calls depend on the view setup having run.
        layoutChange.executeChange(0);
        initValueText();
    }

    @Override
    public void initView() {
        deviceNameView = findViewById(R.id.t1_name);
        versionView = findViewById(R.id.version);
        version2View = findViewById(R.id.version_2);
        titleTextView = findViewById(R.id.title_string);
        scrollView = findViewById(R.id.scroll);
        Button btnPage2 = findViewById(R.id.btn_page_2);
        changeNameEditText = findViewById(R.id.name_edit);
        // The save button on the rename panel is white and clickable only while the field holds
        // text; an empty field greys it out and disables it.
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


        // The order of this list fixes the indices used with executeChange: 0 main, 1 rename, 2
        // version, 3 volume. titleStringResoure must keep the same order.
        final List<View> layoutViews = new ArrayList<>();
        layoutViews.add(findViewById(R.id.main));
        layoutViews.add(findViewById(R.id.page_3));
        layoutViews.add(findViewById(R.id.page_4));
        layoutViews.add(findViewById(R.id.volume));

        final List<Integer> titleStringResoure = new ArrayList<>();
        titleStringResoure.add(R.string.title_activity_f1_set);//默认
        titleStringResoure.add(R.string.t1_fitting_reset_name_title);//修改名字
        titleStringResoure.add(R.string.t1_set_device_version);//查看版本
        titleStringResoure.add(R.string.f1_set_volume);//设置音量

        // changeOther hides the keyboard and every panel except position before showing that one.
        // An index outside 0..3 would throw from the list lookups.
        layoutChange = new SimpleChange(activity, null, 0, 0) {
            @Override
            public void changeOther(int position) {
                ComBase.hideInputMethod(activity);
                for (int i = 0; i < layoutViews.size(); i++) {
                    if (i != position)
                        layoutViews.get(i).setVisibility(View.GONE);
                }
                layoutViews.get(position).setVisibility(View.VISIBLE);
                titleTextView.setText(getString(titleStringResoure.get(position)));
                currentLayoutPosition = position;
            }
        };

        numberSelector = findViewById(R.id.volume_selector);
        numberSelector.setValues(0, 5, 1);
        // Each change reschedules the send for one second later, so dragging from 2 to 3 to 4
        // within that second sends only 4. The send runs on the timer thread inside unit.exec. Its
        // jugg returns true once the returned sirenVolume equals the chosen value.
        numberSelector.setNumberListener(new NumberSelector.OnNumberListener() {
            @Override
            public void onNumberChange(final int value) {
                setSirenVolumeDelay(new TimerTask() {
                    @Override
                    public void run() {
                        unit.exec(new Runnable() {
                            @Override
                            public void run() {
                                f1.setSirenVolume(value);
                                f1Manage.editSirenVolume(f1);
                            }
                        }, unit.new OnExecuteListener<F1>() {
                            @Override
                            public boolean jugg(F1 f1) {
                                return value == f1.getSirenVolume();
                            }
                        });
                    }
                });
            }
        });
        alarmDurationView = findViewById(R.id.t1_alarm_time_show);
        TextView name = findViewById(R.id.name2);
        // The barcode is appended in parentheses to the name label.
        name.setText(getString(R.string.f1_name) + "(" + f1.getBarcode() + ")");

        // Cached update info for this device type is used directly. Otherwise a check is requested
        // through T1Manage, and its reply arrives on t1CallBack.
        f1UpdateInfo = T1Manage.allDeviceUpdateInfoHashMap.get(f1.getType());
        if (f1UpdateInfo != null) {
            refreshUpdateFrame();
        } else {
            t1Manage.setmCallBack(t1CallBack);
            t1Manage.checkUpdateInfo(f1.getType());
        }
    }

    @Override
    public void initButton() {
        // Used by the on-screen back button; it matches the hardware back handling in onKeyDown,
        // except that it does not dismiss a picker.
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

        // The home device is stored as a device ID string under index_device in the "set"
        // preferences. The switch starts on only when that value equals this device ID, compared
        // ignoring case.
        final MySampleDate mySampleDate = MySampleDate.getI(this, "set");
        SwitchView t1IndexSwitchView = findViewById(R.id.t1_set_index);

        if (mySampleDate.getStringValue("index_device").equalsIgnoreCase(String.valueOf(f1.getDeviceId()))) {
            t1IndexSwitchView.setOpened(true);
        }
        // Turning the switch on overwrites whichever device was stored before; turning it off
        // removes the key outright.
        t1IndexSwitchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                mySampleDate.saveInfo("index_device", String.valueOf(f1.getDeviceId()));
                view.toggleSwitch(true);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                MySampleDate.deleteInfo("index_device");
                view.toggleSwitch(false);
            }
        });
    }

    @Override
    public void initListView() {
        // refreshUI redraws the value texts, and fail shows the network failure toast. execCheck
        // asks for fresh device info, whose reply reaches the GetDeviceInfo case of f1CallBack.
        unit = new BlockRefreshUnit(this) {
            @Override
            protected void refreshUI() {
                initValueText();
            }

            @Override
            protected void fail() {
                run(new MyRun() {
                    @Override
                    public void run() {
                        Tt.show(F1SetActivity.this, F1SetActivity.this.getString(ComBase.NET_FAIL_REMIND_RES));
                    }
                });
            }

            @Override
            protected void execCheck() {
                f1Manage.getDeviceInfo(String.valueOf(f1.getDeviceId()));
            }
        };
    }

    /**
     * Fills the main and volume panels from f1; it is called on create and as the unit's
     * refreshUI.
     */
    public void initValueText() {
        deviceNameView.setText(f1.getName());
        String version = f1.getProductVersion();
        // A missing product version is displayed as V0.1 in both version fields.
        if (TextUtils.isEmpty(version))
            version = "V0.1";
        versionView.setText(version);
        version2View.setText(getString(R.string.now_version, version));
        numberSelector.setCurrentValue(f1.getSirenVolume());
        alarmDurationView.setText(String.valueOf(f1.getSirenDuration()));
    }

    /**
     * Opens the rename panel prefilled with the current name, which also enables the save button
     * through the text watcher.
     */
    public void onclick_change_name(View v) {
        layoutChange.executeChange(1);
        changeNameEditText.setVisibility(View.VISIBLE);
        changeNameEditText.setText(f1.getName());
    }

    /**
     * Empty input marks the field with an error. Otherwise TextHelper.checkNameLegal returns 0 for
     * an accepted name, or a string resource to show. Only an accepted name is written to f1 and
     * sent, and the custom progress dialog stays up until the EditName reply.
     */
    public void onclick_reset_name_finish(View v) {
        String name = changeNameEditText.getText().toString();
        if (TextUtils.isEmpty(name)) {
            changeNameEditText.setError(getString(R.string.error_field_required));
        } else {
            int failRes = TextHelper.checkNameLegal(name);
            if (failRes != 0) {
                Tt.show(this, getString(failRes));
            } else {
                showCustomProgressDialog();
                f1.setName(name);
                f1Manage.editName(f1);
            }
        }
    }

    /**
     * An offline device gets a toast and the screen stays on the main panel. The same check guards
     * the duration, sensitivity and version actions.
     */
    public void onclick_go_set_volume(View v) {
        if (!f1.isOnline()) {
            Tt.show(this, getString(R.string.device_offline));
        } else {
            layoutChange.executeChange(3);
        }
    }

    /**
     * Offers 1 to 30 in a cyclic picker. Option index i maps to duration i+1, so the first entry
     * sends 1 and the last sends 30.
     */
    public void onclick_change_volume_time(View v) {
        if (!f1.isOnline()) {
            Tt.show(this,getString(R.string.device_offline));
        } else {
            ArrayList<String> timeSet = new ArrayList<>();
            for (int i = 1; i <= 30; i++) {
                timeSet.add("" + i);
            }

            OptionsPickerView.OnOptionsSelectListener confirmListener = new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    final int setValue = options1 + 1;
                    unit.exec(new Runnable() {
                        @Override
                        public void run() {
                            f1.setSirenDuration(setValue);
                            f1Manage.editSirenDuration(f1);
                        }
                    }, unit.new OnExecuteListener<F1>() {
                        @Override
                        public boolean jugg(F1 f1) {
                            return setValue == f1.getSirenDuration();
                        }
                    });
                }
            };
            showPickView(R.string.t1_set_siren_repeat, timeSet, confirmListener);
            timePickView.setCyclic(true);
        }
    }

    /**
     * The three labels are listed high, normal, low, while the stored value runs the other way.
     * setValue = 3 - index, so high sends 3, normal 2 and low 1.
     */
    public void onclick_go_set_sensitivity(View v) {
        if (!f1.isOnline()) {
            Tt.show(this,getString(R.string.device_offline));
        } else {
            ArrayList<String> timeSet = new ArrayList<>();
            timeSet.add(getString(R.string.f1_set_sensitivity_high));
            timeSet.add(getString(R.string.f1_set_sensitivity_normal));
            timeSet.add(getString(R.string.f1_set_sensitivity_low));

            OptionsPickerView.OnOptionsSelectListener confirmListener = new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    final int setValue = 3 - options1;
                    unit.exec(new Runnable() {
                        @Override
                        public void run() {
                            f1.setSensibility(setValue);
                            f1Manage.editSensibility(f1);
                        }
                    }, unit.new OnExecuteListener<F1>() {
                        @Override
                        public boolean jugg(F1 f1) {
                            return setValue == f1.getSensibility();
                        }
                    });
                }
            };
            showPickView(R.string.f1_set_sensitivity, timeSet, confirmListener);
            timePickView.setCyclic(false);
            // The same formula, applied in reverse, preselects the current entry: a stored
            // sensibility of 2 selects index 1, normal.
            timePickView.setSelectOptions(3 - f1.getSensibility());
        }
    }

    /**
     * Only hides the confirm view and shows the sending dialog; no request is sent here.
     */
    public void confirm(View v) {
        findViewById(R.id.confirm).setVisibility(View.GONE);
        showProgressDialog(getString(R.string.t1_operation_sending), false);
    }

    /**
     * Asks for confirmation, then sends the delete through f1Manage. The outcome is handled in the
     * Delete case of f1CallBack.
     */
    public void onclick_deletc_device(View v) {
        showConfirmMessage(R.string.t1_delete_remind, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressDialog(getString(R.string.t1_operation_sending), false);
                f1Manage.deleteT1(f1);
            }
        });
    }

    /**
     * The info screen is given the type f1; the device itself is not passed in the intent.
     */
    public void onclick_check_device_info(View v) {
        Intent intent = new Intent(this, T1InfoActivity.class);
        intent.putExtra("type", "f1");
        startActivity(intent);
    }

    /**
     * Acts only for an online device with a newer version known. lastUpdate is reset to -1 before
     * a single progress query. Until progress is rendered, a state-5 reply then counts as success
     * only if its version equals the offered one.
     */
    public void onclick_view_device_version(View v) {
        if (!f1.isOnline()) {
            Tt.show(this,getString(R.string.device_offline));
        } else if (hasNewVersion) {
            layoutChange.executeChange(2);
            lastUpdate = -1;
            t1Manage.setmCallBack(t1CallBack);
            t1Manage.getUpdateProgress(f1.getDeviceId());
        }
    }

    public void onclick_view_timing(View v) {
    }


    /**
     * After confirmation, the add-device flow opens in Wi-Fi reset mode with the barcode as its
     * result extra. Its result code 6 is handled in onActivityResult.
     */
    public void onclick_reset_wifi(View view) {
        showConfirmMessage(R.string.f1_set_wifi_reset_remind, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(F1SetActivity.this, AddDeviceActivity.class);
                intent.putExtra("input", false);
                intent.putExtra("resetWifi", true);
                intent.putExtra("result", f1.getBarcode());
                startActivityForResult(intent, 0);
            }
        });
    }

    /**
     * The timing screen receives the device ID, user ID and type as extras.
     */
    public void onclick_go_set_timing(View v) {
        Intent intent = new Intent(this, NewTimingActivity.class);
        intent.putExtra("deviceId", f1.getDeviceId());
        intent.putExtra("userId", f1.getUserId());
        intent.putExtra("type", f1.getType());
        startActivity(intent);
    }

    /**
     * Back first closes an open picker, then returns from a sub-panel to panel 0, and closes the
     * activity only from panel 0. Back is always reported as handled, while other keys fall to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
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
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * A result code of 6 from any request closes this screen with F1Activity.DELETE; requestCode
     * is not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 6) {
            setResult(F1Activity.DELETE);
            finish();
        }
    }

    /**
     * Cancelling the previous Timer drops its pending task, so each new task replaces the last
     * one. Every Timer runs on its own thread.
     */
    private void setSirenVolumeDelay(TimerTask timerTask) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(timerTask, 1000);
    }

    /**
     * UpdateVersions.hasNewVersions decides whether to show the new-version icon, target version
     * and release notes, or to hide the icon. hasNewVersion is set to true only here and is
     * cleared by an accepted update.
     */
    private void refreshUpdateFrame() {
        if (UpdateVersions.hasNewVersions(f1.getProductVersion(), f1UpdateInfo.getProductVersion())) {
            findViewById(R.id.new_version_ico).setVisibility(View.VISIBLE);
            hasNewVersion = true;
            ((TextView) findViewById(R.id.version_3)).setText(getString(R.string.new_version, f1UpdateInfo.getProductVersion()));
            ((TextView) findViewById(R.id.update_content)).setText(f1UpdateInfo.getText());
            updateProgress = findViewById(R.id.update_progress);
        } else {
            versionView.setVisibility(View.VISIBLE);
            findViewById(R.id.new_version_ico).setVisibility(View.GONE);
        }
        // Both version labels are rewritten from f1 in either branch, so they also pick up a
        // version stored by update().
        versionView.setText(f1.getProductVersion());
        ((TextView) findViewById(R.id.version_2)).setText(getString(R.string.now_version, f1.getProductVersion()));
    }

    /**
     * Does nothing while a poll timer exists, so no second update request is sent while polling
     * runs.
     */
    public void onclick_update(View v) {
        if (updateTimer == null)
            showConfirmMessage(R.string.update_remind, R.string.update_go, R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    t1Manage.setmCallBack(t1CallBack);
                    t1Manage.deviceUpdate(f1.getDeviceId(), f1UpdateInfo.getProductVersion());
                    updateFail = false;
                    // Both flags are reset so that an earlier failure or finish does not stop the
                    // new polling loop.
                    updateFinish = false;
                    startUpdateProgress();
                }
            });
    }

    //解析升级json
    private void update(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int state = jsonObject.getInt("state");
            switch (state) {
                // State 5 is accepted when progress has already been rendered or the reported new
                // version equals the offered one. Acceptance stops polling, stores the new version
                // on f1 and sets the bar to 120, which is 1.2 times 270 dp, or 324 dp. If the
                // version panel is open, it also shows a success dialog that closes the screen
                // with F1Activity.DELETE.
                case 5:
                    if (lastUpdate != -1 || f1UpdateInfo.getProductVersion().equals(jsonObject.getString("newProductVersion"))) {
                        if (updateTimer != null) {
                            updateTimer.cancel();
                        }
                        hasNewVersion = false;
                        updateFinish = true;
                        f1.setProductVersion(jsonObject.getString("newProductVersion"));
                        refreshUpdateFrame();
                        updateProgress(120);
                        if (currentLayoutPosition == 2) {
                            showWarningMessageWithoutCancel(R.string.update_success, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    setResult(F1Activity.DELETE);
                                    finish();
                                }
                            });
                        }
                    } else {
                        // A state-5 reply with a different version and no rendered progress counts
                        // as a failure. Polling stops and the update button and bar are reset
                        // without a message.
                        updateFail = true;
                        if (updateTimer != null)
                            updateTimer.cancel();
                        updateTimer = null;
                        TextView update = findViewById(R.id.update);
                        update.setText(R.string.update);
                        update.setTextColor(getResources().getColor(android.R.color.black));
                        findViewById(R.id.update_layout).setVisibility(View.INVISIBLE);
                        updateProgress(0);
                    }
                    break;
                // States 3 and 6 are failures. The message depends on whether any progress was
                // rendered, and updateFail keeps a repeated reply from showing it twice.
                case 3:
                case 6:
                    if (!updateFail) {
                        if (lastUpdate == -1)
                            showWarningMessage(getString(R.string.update_fail_last));
                        else
                            showWarningMessage(getString(R.string.update_fail));
                        if (updateTimer != null)
                            updateTimer.cancel();
                        updateTimer = null;
                        updateFail = true;
                        TextView update = findViewById(R.id.update);
                        update.setText(R.string.update);
                        update.setTextColor(getResources().getColor(android.R.color.black));
                        findViewById(R.id.update_layout).setVisibility(View.INVISIBLE);
                        updateProgress(0);
                    }
                    break;
                // State 1 shows an empty bar, while states 2 and 4 scale it by downloadProgress.
                case 1:
                    updateProgress(0);
                    break;
                case 2:
                case 4:
                    updateProgress(jsonObject.getInt("downloadProgress"));
                    break;
            }

        } catch (JSONException e) {
            // A malformed reply is only logged, and polling continues.
            e.printStackTrace();
        }
    }

    /**
     * Layout work is skipped when the fraction is unchanged. The width is 270 dp times the
     * fraction, truncated to an int before conversion: 42 gives 113 dp and 100 gives 270 dp.
     */
    private void updateProgress(int progress) {
        float progressF = (float) progress / 100;
        if (lastUpdate != progressF) {

            ViewGroup.LayoutParams layoutParams = updateProgress.getLayoutParams();
            layoutParams.width = ComBase.dip2px(this, (int) (270 * progressF));
            updateProgress.setLayoutParams(layoutParams);
            lastUpdate = progressF;
        }
    }

    /**
     * Any existing timer is cancelled. After a failure the method then returns without starting a
     * new one; otherwise the timer is replaced.
     */
    private void startUpdateProgress() {
        if (updateTimer != null) {
            updateTimer.cancel();
            if (updateFail)
                return;
        }
        updateTimer = new Timer();
        // The task keeps this local reference so it can detect when updateTimer has been swapped
        // or cleared.
        final Timer timer = updateTimer;
        // The first run starts after 3 s, then loops on the timer thread and queries progress
        // every 3 s. Each reply arrives through t1CallBack as event 20. The loop ends when
        // updateFinish or updateFail is set, the activity is finishing, or updateTimer no longer
        // holds this timer (replaced, or cleared on destroy), since cancel cannot stop it.
        updateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (updateFinish || updateFail || isFinishing() || updateTimer != timer) {
                        return;
                    }
                    t1Manage.setmCallBack(t1CallBack);
                    t1Manage.getUpdateProgress(f1.getDeviceId());
                }
            }
        }, 3000);

        // The update button is greyed out and relabelled, and the progress layout becomes visible.
        TextView update = findViewById(R.id.update);
        update.setText(R.string.updating);
        update.setTextColor(getResources().getColor(R.color.main_disable));
        findViewById(R.id.update_layout).setVisibility(View.VISIBLE);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The poll timer is cancelled and cleared on destroy, so its loop stops querying for a
        // closed screen.
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }
        f1Manage.clearListener();
    }
}
