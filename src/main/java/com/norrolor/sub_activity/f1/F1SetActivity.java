/*
 * Shows and edits the settings of the single F1 device held in F1Manage.f1: its name, firmware
 * version, siren volume, alarm duration, sensitivity and home-device flag, plus delete, Wi-Fi
 * reset, timing, info and firmware upgrade. One layout holds four pages that layoutChange switches
 * between, and back navigation returns to page 0 before it closes the screen. Device edits go out
 * through f1Manage, whose replies land in f1CallBack; each edit runs through unit, which sends the
 * edit and then re-reads the device until the wanted value shows up. Update checks, upgrade start
 * and progress polls go through the T1Manage instance, with t1CallBack registered again before
 * each request. The polling timer, t1CallBack and update() share updateTimer, lastUpdate,
 * updateFail and updateFinish.
 */
package com.norrolor.sub_activity.f1;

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
import com.norrolor.R;
import com.norrolor.control.BlockRefreshUnit;
import com.norrolor.control.F1Manage;
import com.norrolor.control.T1Manage;
import com.norrolor.helper.TextHelper;
import com.norrolor.http.HttpUtil;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.myClass.SimpleChange;
import com.norrolor.sub_activity.AddDeviceActivity;
import com.norrolor.sub_activity.t1.NewTimingActivity;
import com.norrolor.sub_activity.t1.T1InfoActivity;
import com.norrolor.widget.MySampleDate;
import com.norrolor.widget.UpdateVersions;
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
 * F1设置页面
 */
public class F1SetActivity extends MyBaseActivity {

    /**
     * Built in onCreate around f1CallBack, so every edit, info and delete reply comes back there;
     * its listener is cleared in onDestroy.
     */
    private F1Manage f1Manage;
    /**
     * T1Manage.getInstance instance; setmCallBack(t1CallBack) is called right before each request
     * so that its reply reaches this screen.
     */
    private T1Manage t1Manage;
    /**
     * Created in initListView; it runs an edit, calls execCheck to re-read device info, and is
     * told to stop through finish() or cutDownWithoutFail() from f1CallBack.
     */
    private BlockRefreshUnit unit;

    /**
     * Page index matches layoutViews and titleStringResource in initView: 0 main, 1 rename, 2
     * version and upgrade, 3 volume.
     */
    private SimpleChange layoutChange;

    private TextView versionView;
    private TextView version2View;



    private EditText changeNameEditText;
    private NumberSelector numberSelector;

    private TextView deviceNameView;

    private TextView alarmDurationView;
    private ImageView updateProgress;
    /**
     * Update info looked up by barcode characters 3 to 6; it stays null until the map has an
     * entry, and the case 18 reply fills it in later.
     */
    private DeviceUpdateInfo f1UpdateInfo;
    private TextView titleTextView;
    private ScrollView scrollView;
    /**
     * Same object as F1Manage.f1; setters change it in place before each edit is sent, so the
     * screen shows the new value even before the device confirms.
     */
    private F1 f1;
    /**
     * Debounce timer for volume changes, replaced on every change by setSirenVolumeDelay.
     */
    private Timer timer;

    /**
     * Set only by refreshUpdateFrame when the remote version is newer, and cleared on upgrade
     * success; it gates opening page 2.
     */
    private boolean hasNewVersion = false;


    /**
     * Error checks run in this order: result 2007 (offline), result -4 (local error), then com -1;
     * only when none match is com mapped to an action.
     */
    private HttpUtil.OnManageCallBack f1CallBack = new HttpUtil.OnManageCallBack() {
        @Override
        public void onManageListener(int result, int com, Object obj) {
            dismissProgressDialog();
            if (result == 2007) {//设备不在线
                showWarningMessage(R.string.f1_operation_failed_offline);
                // Each error path stops the pending refresh through unit.cutDownWithoutFail(), so
                // a failed edit doesn't keep re-reading device info.
                unit.cutDownWithoutFail();
            }
            else if (result == -4) {//本地报错
                Tt.show(F1SetActivity.this, getString(ComBase.NET_FAIL_REMIND_RES));
                unit.cutDownWithoutFail();
            }
            else if (com == -1) {
                Tt.show(F1SetActivity.this, getString(R.string.t1_operation_failed));
                unit.cutDownWithoutFail();
            }
            else {
                F1Manage.Action action = F1Manage.Action.getInstance(com);
                switch (action) {
                    case GetDeviceInfo:
                        if (obj instanceof F1) {
                            // GetDeviceInfo replies come from unit's execCheck; the current
                            // listener tests the refreshed F1Manage.f1, for example whether its
                            // volume now equals the one requested, and only then is the unit
                            // finished.
                            if (unit.executeListener.juggToRefreshUI(F1Manage.f1))//判断是否刷新完毕
                                unit.finish();
                        }
                        break;
                    case EditName:
                        // Closes the dialog opened by onclick_reset_name_finish, shows the typed
                        // name and returns to the main page.
                        dismissCustomProgressDialog();
                        deviceNameView.setText(changeNameEditText.getText().toString());
                        layoutChange.executeChange(0);
                        break;
                    case Delete:
                        // obj is a Boolean success flag; after a delete, a saved index_device that
                        // still names this device is removed so no stored setting points at a gone
                        // device.
                        if ((boolean) obj) {
                            setResult(F1Activity.DELETE);
                            MySampleDate data = MySampleDate.get();
                            String index_device = data.getStringValue("index_device");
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
     * Handles replies to update requests; case 18 re-reads the update map and redraws the version
     * frame, case 19 starts polling, and case 20 carries the progress JSON that update() parses.
     */
    private HttpUtil.OnManageCallBack t1CallBack = new HttpUtil.OnManageCallBack() {
        @Override
        public void onManageListener(int result, int com, Object obj) {
            dismissProgressDialog();
            if (result == 2007) {//设备不在线
                showWarningMessage(R.string.f1_operation_failed_offline);
            }
            else if (result == -4) {//本地报错
                Tt.show(F1SetActivity.this, getString(ComBase.NET_FAIL_REMIND_RES));
            }
            else if (com == -1) {
                Tt.show(F1SetActivity.this, getString(R.string.t1_operation_failed));
            }
            else {
                switch (com) {
                    case 18:
                        if ((Boolean) obj) {
                            f1UpdateInfo = T1Manage.allDeviceUpdateInfoHashMap.get(f1.getBarcode().substring(3, 7));
                            refreshUpdateFrame();
                        }
                        break;
                    case 19:
                        if ((Boolean) obj) {
                            startUpdateProgress();
                        }
                        break;
                    case 20:
                        //更新升级
                        if (obj != null) {
                            // Once success has been seen, later progress replies are dropped and
                            // the timer reference is cleared.
                            if (updateFinish) {//如果已经成功，不做处理
                                updateTimer = null;
                                break;
                            }
                            else if (updateTimer == null && !isFinishing() && !updateFail) {//如果定时器为空，且页面未结束，启动升级进度获取定时器
                                startUpdateProgress();
                            }
                            else if (isFinishing() && updateTimer != null)//如果页面已经结束，关闭定时器
                                updateTimer.cancel();
                            // Every non-null progress reply that isn't dropped above is parsed,
                            // including the one that just started the timer.
                            update((String) obj);
                        }
                        break;
                }
            }
        }
    };
    /**
     * Non-null while progress polling is set up; onclick_update offers the upgrade only while this
     * is null.
     */
    private Timer updateTimer;
    /**
     * Fraction of the bar last drawn, or -1 when nothing has been drawn since the version page was
     * opened; update() uses it to tell a live upgrade from an old state.
     */
    private float lastUpdate = -1;
    /**
     * Set when a failure or rejected success is handled; it stops the timer task from polling and
     * stops failure messages from repeating.
     */
    private boolean updateFail = false;
    /**
     * Set on an accepted success; from then on the timer task sends nothing and case 20 replies
     * are dropped.
     */
    private boolean updateFinish = false;


    /**
     * Updated by changeOther; back handling and the success dialog read it to know which page is
     * showing.
     */
    private int currentLayoutPosition = 0;



    /**
     * Gives the base class the layout to inflate and the onCreateFlag it uses.
     */
    public F1SetActivity() {
        layoutResID = R.layout.activity_f1_set;
        onCreateFlag=true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // f1 and both managers are set before initActivity because the view and button setup read
        // f1, f1Manage and t1Manage.
        f1 = F1Manage.f1;
        f1Manage = new F1Manage(f1CallBack);
        t1Manage=T1Manage.getInstance(this);
        t1Manage.setmCallBack(t1CallBack);
        super.initActivity();
        layoutChange.executeChange(0);
        initValueText();

    }

    @Override
    public void initView() {
        deviceNameView=(TextView)findViewById(R.id.t1_name);
        versionView=(TextView)findViewById(R.id.version);
        version2View=(TextView)findViewById(R.id.version_2);
        titleTextView=(TextView)findViewById(R.id.title_string);
        scrollView=(ScrollView)findViewById(R.id.scroll);
        Button btnPage2=(Button)findViewById(R.id.btn_page_2);
        changeNameEditText=(EditText)findViewById(R.id.name_edit);
        // The rename confirm button is clickable and styled as enabled only while the field holds
        // at least one character.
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
                }
                else {
                    btnPage2.setTextColor(getResources().getColor(R.color.main_disable));
                    btnPage2.setBackgroundResource(R.mipmap.register_btn_disable);
                    btnPage2.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        final List<View> layoutViews=new ArrayList<>();
        layoutViews.add(findViewById(R.id.main));
        layoutViews.add(findViewById(R.id.page_3));
        layoutViews.add(findViewById(R.id.page_4));
        layoutViews.add(findViewById(R.id.volume));
        final List<Integer> titleStringResource=new ArrayList<>();
        titleStringResource.add(R.string.title_activity_f1_set);
        titleStringResource.add(R.string.t1_fitting_reset_name_title);
        titleStringResource.add(R.string.t1_set_device_version);
        titleStringResource.add(R.string.f1_set_volume);

        // changeOther hides the keyboard and every page but the chosen one, sets the matching
        // title and records the position.
        layoutChange=new SimpleChange(activity,null,0,0) {
            @Override
            public void changeOther(int position) {
                ComBase.hideInputMethod(activity);
                for (int i=0;i<layoutViews.size();i++){
                    if (i!=position){
                        layoutViews.get(i).setVisibility(View.GONE);
                    }
                }
                layoutViews.get(position).setVisibility(View.VISIBLE);
                titleTextView.setText(getString(titleStringResource.get(position)));
                currentLayoutPosition=position;
            }
        };
        numberSelector=(NumberSelector)findViewById(R.id.volume_selector);
        numberSelector.setValues(0,5,1);
        numberSelector.setNumberListener(new NumberSelector.OnNumberListener() {
            @Override
            public void onNumberChange(final int value) {
                // Each change cancels the previous delay, so tapping 2, 3, 4 within one second
                // sends only 4, one second after the last tap.
                setSirenVolumeDelay(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer thread; unit sends the new volume and then waits for a
                        // device read whose volume matches.
                        unit.exec(new Runnable() {
                            @Override
                            public void run() {
                                f1.setSirenVolume(value);
                                f1Manage.editSirenVolume(f1);
                            }
                        }, unit.new OnExecuteListener<F1>() {
                            @Override
                            public boolean jugg(F1 obj) {
                                return (value==obj.getSirenVolume());
                            }
                        });
                    }
                });
            }
        });
        alarmDurationView=(TextView)findViewById(R.id.t1_alarm_time_show);
        ((TextView)findViewById(R.id.name2)).setText("F1");
        // substring(3, 7) takes indices 3 to 6, so a barcode "ABCDEFGHIJ" yields the key "DEFG";
        // the barcode needs at least 7 characters.
        f1UpdateInfo = T1Manage.allDeviceUpdateInfoHashMap.get(f1.getBarcode().substring(3, 7));
        if (f1UpdateInfo != null) {
            refreshUpdateFrame();
        }
        else {
            t1Manage.setmCallBack(t1CallBack);
            t1Manage.checkUpdateInfo(f1.getBarcode().substring(3, 7));
        }
    }

    @Override
    public void initButton() {
        // The toolbar back button acts like the hardware back key: it returns to page 0 from a
        // sub-page and closes the screen from page 0.
        View.OnClickListener clickListener=new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ComBase.hideInputMethod(activity);
                if (currentLayoutPosition!=0){
                    layoutChange.executeChange(0);
                }
                else{
                    finish();
                }
            }
        };
        findViewById(R.id.back).setOnClickListener(clickListener);

        // The switch starts on only when the stored index_device matches this device id, ignoring
        // case.
        final MySampleDate mySampleDate=MySampleDate.getI(this,"set");
        SwitchView t1IndexSwitchView=(SwitchView)findViewById(R.id.t1_set_index);
        if (mySampleDate.getStringValue("index_device").equalsIgnoreCase(String.valueOf(f1.getDeviceId()))) {
            t1IndexSwitchView.setOpened(true);
        }
        t1IndexSwitchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                // Turning the switch on saves this device id as index_device, replacing any other
                // device saved there; turning it off deletes the entry.
                mySampleDate.saveInfo("index_device",String.valueOf(f1.getDeviceId()));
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
        // refreshUI redraws all values from f1, execCheck asks for fresh device info, and fail
        // shows the network toast through the activity's run helper.
        unit=new BlockRefreshUnit(this) {
            @Override
            protected void refreshUI() {
                initValueText();
            }

            @Override
            protected void execCheck() {
                f1Manage.getDeviceInfo(String.valueOf(f1.getDeviceId()));
            }

            @Override
            protected void fail() {
                F1SetActivity.this.run(new MyRun() {
                    @Override
                    public void run() {
                        Tt.show(F1SetActivity.this, getString(ComBase.NET_FAIL_REMIND_RES));
                    }
                });
            }
        };
    }


    /**
     * An empty or null product version is shown as "V0.1", both in the version row and in the
     * current-version text.
     */
    public void initValueText() {
        deviceNameView.setText(f1.getName());
        String version=f1.getProductVersion();
        if (TextUtils.isEmpty(version)){
            version="V0.1";
        }
        versionView.setText(version);
        version2View.setText(getString(R.string.now_version, version));
        numberSelector.setCurrentValue(f1.getSirenVolume());
        alarmDurationView.setText(String.valueOf(f1.getSirenDuration()));
    }


    /**
     * Opens the rename page filled with the current name, which also runs the watcher and enables
     * the confirm button.
     */
    public void onclick_change_name(View v){
        layoutChange.executeChange(1);
        changeNameEditText.setVisibility(View.VISIBLE);
        changeNameEditText.setText(f1.getName());
    }

    /**
     * An empty name gets a field error; otherwise TextHelper.checkNameLegal returns 0 for a legal
     * name or a string resource to show, and only a legal name is stored in f1 and sent.
     */
    @SuppressWarnings("unused")
    public void onclick_reset_name_finish(View v){
        String name=changeNameEditText.getText().toString();
        if (TextUtils.isEmpty(name)){
            changeNameEditText.setError(getString(R.string.error_field_required));
        }
        else{
            int failRes=TextHelper.checkNameLegal(name);
            if (failRes!=0){
                Tt.show(this,getString(failRes));
            }
            else{
                showCustomProgressDialog();
                f1.setName(name);
                f1Manage.editName(f1);
            }
        }
    }

    @SuppressWarnings("unused")
    public void onclick_go_set_volume(View v) {
        // The volume page opens only while the device is online; the same online check guards the
        // duration, sensitivity and version actions.
        if (!f1.isOnline()) {
            Tt.show(this, getString(R.string.device_offline));
        }
        else {
            layoutChange.executeChange(3);
        }
    }

    @SuppressWarnings("unused")
    public void onclick_change_volume_time(View v){
        if (!f1.isOnline()) {
            Tt.show(this, getString(R.string.device_offline));
        }
        else {
            // The picker lists durations 1 to 30, and options1 is a zero-based index, so picking
            // the fifth row (index 4) sends 5.
            final ArrayList<String> timeSet = new ArrayList<>();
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
                    }, unit.new  OnExecuteListener<F1>() {
                        @Override
                        public boolean jugg(F1 obj) {
                            return setValue == obj.getSirenDuration();
                        }
                    });
                }
            };
            showPickView(R.string.t1_set_siren_repeat, timeSet, confirmListener);
            // timePickView is the picker built by showPickView, so it is set to cyclic only after
            // that call.
            timePickView.setCyclic(true);
        }
    }

    @SuppressWarnings("unused")
    public void onclick_go_set_sensitivity(View v){
        if (!f1.isOnline()) {
            Tt.show(this, getString(R.string.device_offline));
        }
        else {
            final ArrayList<String> timeSet = new ArrayList<>();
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
                        public boolean jugg(F1 obj) {
                            return setValue == obj.getSensibility();
                        }
                    });
                }
            };
            showPickView(R.string.f1_set_sensitivity, timeSet, confirmListener);
            timePickView.setCyclic(false);
            timePickView.setSelectOptions(3 - f1.getSensibility());
        }
    }

    public void confirm(View v){
        findViewById(R.id.confirm).setVisibility(View.GONE);
        showProgressDialog(getString(R.string.t1_operation_sending), false);
    }

    @SuppressWarnings("unused")
    public void onclick_deletc_device(View v){
        // After the user confirms, the delete request is sent with a progress dialog; the Delete
        // case in f1CallBack closes the screen once it succeeds.
        showConfirmMessage(R.string.t1_delete_remind, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressDialog(getString(R.string.t1_operation_sending), false);
                f1Manage.deleteT1(f1);
            }
        });
    }

    @SuppressWarnings("unused")
    public void onclick_check_device_info(View v){
        Intent intent = new Intent(this, T1InfoActivity.class);
        intent.putExtra("type", "f1");
        startActivity(intent);
    }

    @SuppressWarnings("unused")
    public void onclick_view_device_version(View v){
        if (!f1.isOnline()) {
          Tt.show(this, getString(R.string.device_offline));
        }
        else {
            // Without a newer version nothing happens; with one, the version page opens,
            // lastUpdate is reset to -1 and one progress query is sent to find any upgrade already
            // running.
            if (hasNewVersion) {
                layoutChange.executeChange(2);
                lastUpdate = -1;
                t1Manage.setmCallBack(t1CallBack);
                t1Manage.getUpdateProgress(f1.getDeviceId());
            }
        }
    }

    @SuppressWarnings("unused")
    public void onclick_view_timing(View v){

    }

    @SuppressWarnings("unused")
    public void onclick_reset_wifi(View v){
        // After confirmation, AddDeviceActivity is opened in Wi-Fi reset mode with this barcode as
        // its "result" extra; its result code is handled in onActivityResult.
        showConfirmMessage(R.string.f1_set_wifi_reset_remind, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(F1SetActivity.this, AddDeviceActivity.class);
                intent.putExtra("input", false);
                intent.putExtra("resetWifi", true);
                intent.putExtra("result", F1SetActivity.this.f1.getBarcode());
                startActivityForResult(intent, 0);
            }
        });
    }

    @SuppressWarnings("unused")
    public void onclick_go_set_timing(View v){
        Intent intent=new Intent(this, NewTimingActivity.class);
        intent.putExtra("deviceId",f1.getDeviceId());
        intent.putExtra("userId",f1.getUserId());
        intent.putExtra("type",f1.getType());
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open picker, then returns a sub-page to page 0, then closes the
        // screen; these cases report the key as handled, and other keys go to the base class.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && timePickView != null && timePickView.isShowing()) {
            timePickView.dismiss();
        }
        else if ((keyCode ==KeyEvent.KEYCODE_BACK)){
            ComBase.hideInputMethod(this);
            if (currentLayoutPosition!=0){
                layoutChange.executeChange(0);
            }
            else{
                finish();
            }
        }
        else{
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 6 from a child screen is passed on as F1Activity.DELETE and this screen
        // closes; other codes are ignored.
        switch (resultCode) {
            case 6:
                setResult(F1Activity.DELETE);
                finish();
                break;
        }
    }

    /**
     * Cancelling the old Timer drops its pending task, so only the newest task runs, one second
     * after it is scheduled.
     */
    private void setSirenVolumeDelay(TimerTask timerTask) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(timerTask, 1000);
    }



    /**
     * When UpdateVersions reports the remote version as newer, the new-version icon, version text,
     * update notes and progress bar view are set up; otherwise the icon is hidden. In both cases
     * the current version text is redrawn.
     */
    private void refreshUpdateFrame() {
        if (UpdateVersions.hasNewVersions(f1.getProductVersion(), f1UpdateInfo.getProductVersion())) {
            findViewById(R.id.new_version_ico).setVisibility(View.VISIBLE);
            hasNewVersion = true;
            ((TextView) findViewById(R.id.version_3)).setText(getString(R.string.new_version, f1UpdateInfo.getProductVersion()));
            ((TextView) findViewById(R.id.update_content)).setText(f1UpdateInfo.getText());
            updateProgress=(ImageView)findViewById(R.id.update_progress);
        }
        else {
            versionView.setVisibility(View.VISIBLE);
            findViewById(R.id.new_version_ico).setVisibility(View.GONE);
        }
        versionView.setText(f1.getProductVersion());
        ((TextView) findViewById(R.id.version_2)).setText(getString(R.string.now_version, f1.getProductVersion()));
    }

    /**
     * The confirm dialog shows only when no polling timer is set; on confirm, the upgrade is
     * requested for the target version, both flags are cleared and polling starts.
     */
    public void onclick_update(View v) {
        if (updateTimer == null) {
            showConfirmMessage(R.string.update_remind, R.string.update_go, R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    t1Manage.setmCallBack(t1CallBack);
                    t1Manage.deviceUpdate(f1.getDeviceId(), f1UpdateInfo.getProductVersion());
                    updateFail = false;
                    updateFinish = false;
                    startUpdateProgress();
                }
            });
        }
    }

    /**
     * State 1 draws an empty bar; states 2, 4 and their 100, 200, 300 offsets draw
     * downloadProgress as a percent; 5 is success; 3, 6 and their offsets are failure. Other
     * states and bad JSON change nothing.
     */
    private void update(String json) {
        try {
            JSONObject j = new JSONObject(json);
            int state = j.getInt("state");
            switch (state) {
                case 1:
                    updateProgress(0);
                    break;
                case 2:
                case 4:
                case 102:
                case 104:
                case 202:
                case 204:
                case 302:
                case 304:
                    updateProgress( j.getInt("downloadProgress"));
                    break;
                case 5://升级成功
                    // Success counts only when progress was drawn in this session or the reported
                    // newProductVersion equals the target; otherwise it is taken as an old state
                    // and the screen returns to idle with updateFail set and no message.
                    if (lastUpdate != -1 || f1UpdateInfo.getProductVersion().equals(j.getString("newProductVersion"))) {
                        if (updateTimer != null)
                            updateTimer.cancel();
                        hasNewVersion = false;
                        updateFinish = true;
                        f1.setProductVersion(j.getString("newProductVersion"));
                        refreshUpdateFrame();
                        // 120 gives a fraction of 1.2, so the bar is drawn 270 × 1.2 = 324 dp
                        // wide.
                        updateProgress(120);
                        // The success dialog shows only while the version page is visible;
                        // confirming it closes the screen with the F1Activity.DELETE result.
                        if (currentLayoutPosition==2){
                            showWarningMessageWithoutCancel(R.string.update_success, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    setResult(F1Activity.DELETE);
                                    finish();
                                }
                            });
                        }

                    }
                    else {
                        updateFail = true;
                        if (updateTimer != null)
                            updateTimer.cancel();
                        updateTimer = null;
                        TextView update = ((TextView) findViewById(R.id.update));
                        update.setText(R.string.update);
                        update.setTextColor(getResources().getColor(android.R.color.black));
                        findViewById(R.id.update_layout).setVisibility(View.INVISIBLE);
                        updateProgress(0);
                    }
                    break;
                case 3://升级失败
                case 6:
                case 103:
                case 106:
                case 203:
                case 206:
                case 303:
                case 306:
                    // A failure is handled once; the message differs by whether any progress was
                    // drawn since the page was opened (lastUpdate still -1 or not).
                    if (!updateFail) {
                        if (lastUpdate == -1) {
                            showWarningMessage(getString(R.string.update_fail_last));
                        }
                        else {
                            showWarningMessage(getString(R.string.update_fail));
                        }
                        if (updateTimer != null)
                            updateTimer.cancel();
                        updateTimer = null;
                        updateFail = true;
                        TextView update = ((TextView) findViewById(R.id.update));
                        update.setText(R.string.update);
                        update.setTextColor(getResources().getColor(android.R.color.black));
                        findViewById(R.id.update_layout).setVisibility(View.INVISIBLE);
                        updateProgress(0);
                    }
                    break;
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a percent to bar width: 45 gives 0.45, 270 × 0.45 = 121.5, cut to 121 dp and then
     * turned into pixels. An unchanged fraction skips the layout update, and any drawing, even of
     * 0, moves lastUpdate off -1.
     */
    private void updateProgress(int i) {
        float progress=i/100F;
        if (lastUpdate!=progress) {
            ViewGroup.LayoutParams layoutParams=updateProgress.getLayoutParams();
            layoutParams.width=ComBase.dip2px(this,(int)(270F*progress));
            updateProgress.setLayoutParams(layoutParams);
            lastUpdate=progress;
        }
    }

    private void startUpdateProgress() {
        // When a timer exists and a failure is already recorded, the old timer is only cancelled
        // and no new polling starts.
        if (updateTimer != null) {
            updateTimer.cancel();
            if (updateFail) return;
        }
        updateTimer = new Timer();
        // The first poll is sent about 6 s after starting, then every 3 s, as a repeating task
        // that cancel stops; no request is sent after success, failure or finishing.
        updateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread and checks the flags on each tick, so polling stops
                // sending as soon as success, failure or closing is seen.
                if (!updateFinish && !updateFail && !isFinishing()) {
                    t1Manage.setmCallBack(t1CallBack);
                    t1Manage.getUpdateProgress(f1.getDeviceId());
                }
            }
        }, 6000, 3000);
        // Switches the update button to its disabled updating look and shows the progress area.
        TextView update = ((TextView) findViewById(R.id.update));
        update.setText(R.string.updating);
        update.setTextColor(getResources().getColor(R.color.main_disable));
        findViewById(R.id.update_layout).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops progress polling and clears f1Manage's listener so no reply reaches this screen
        // after it is destroyed.
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }
        f1Manage.clearListener();
    }
}
