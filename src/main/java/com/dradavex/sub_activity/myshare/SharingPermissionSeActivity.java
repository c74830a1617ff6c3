/*
 * Edits the permission flags for sharing a device and returns them to the caller. The flags arrive
 * as intent extras, are shown as checkboxes, and each toggle flips a field and then writes that
 * field back to its checkbox, so the fields, not the widgets, hold the state. The device type
 * picks which group of options is shown: one for types 1–3, another for 1001 and 1002, with rows
 * hidden per IPC type. Confirm sends all six flags back under the same keys they were read from,
 * with the permission event code; back closes without a result.
 */
package com.dradavex.sub_activity.myshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.dradavex.R;
import com.dradavex.data.EnumEvent;
import com.dradavex.helper.Lg;

/*
 *  设置权限
 */
public class SharingPermissionSeActivity extends Activity implements View.OnClickListener {


    private static String TAG = SharingPermissionSeActivity.class.getSimpleName();
    //  alarm push
    private boolean isSelectAlarmPush = true;
    //  布防
    private boolean isSelectDeploy = false;
    //  回放
    private boolean isIpcPlayback = false;
    //  云台
    private boolean isIpcPtz = false;
    //  语音对讲
    private boolean isIpcTalk = false;
    //  报警
    private boolean isIpcAlarm = false;

    /**
     * Read from the "DeviceType" extra; it defaults to 0, which matches no case in initial(), so
     * both option groups keep their layout-defined visibility.
     */
    private int mDeviceType = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_sharing_permissionset);

        // Must run before initial(), because initial() reads mDeviceType and the flag fields to
        // set the checkboxes.
        initialIntent();
        initial();
    }


    private void initial() {
        findViewById(R.id.mySharePermissionSet_alarmPushLayout).setOnClickListener(this);
        findViewById(R.id.mySharePermissionSet_deployLayout).setOnClickListener(this);
        findViewById(R.id.mySharePermissionSet_confirmBt).setOnClickListener(this);
        findViewById(R.id.mySharePermissionSet_backBt).setOnClickListener(this);
        findViewById(R.id.mySharePermissionSet_playBack_Layout).setOnClickListener(this);
        findViewById(R.id.mySharePermissionSet_talk_Layout).setOnClickListener(this);
        findViewById(R.id.mySharePermissionSet_PTZ_Layout).setOnClickListener(this);
        findViewById(R.id.mySharePermissionSet_alarm_Layout).setOnClickListener(this);

        // Checkboxes get their own listeners as well as their rows. A CheckBox flips itself on
        // click, so each handler then overwrites it with the field value to keep the widget and
        // the field in step.
        findViewById(R.id.mySharePermissionSet_alarmPush_CBox).setOnClickListener(this);
        findViewById(R.id.mySharePermissionSet_deploy_CBox).setOnClickListener(this);
        findViewById(R.id.mySharePermissionSet_preview_CBox).setOnClickListener(this);
        findViewById(R.id.mySharePermissionSet_playBack_CBox).setOnClickListener(this);
        findViewById(R.id.mySharePermissionSet_talk_CBox).setOnClickListener(this);
        findViewById(R.id.mySharePermissionSet_PTZ_CBox).setOnClickListener(this);
        findViewById(R.id.mySharePermissionSet_alarm_CBox).setOnClickListener(this);

        // Types 1, 2 and 3 get identical treatment: the alarm-push/deploy group is shown and the
        // IPC group is hidden but still takes up space (INVISIBLE).
        switch (mDeviceType) {
            case 1:
            case 2:
                findViewById(R.id.mySharePermissionSet_T1SetLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.mySharePermissionSet_IpcSetLayout).setVisibility(View.INVISIBLE);

                ((CheckBox) findViewById(R.id.mySharePermissionSet_alarmPush_CBox)).setChecked(true);
                ((CheckBox) findViewById(R.id.mySharePermissionSet_deploy_CBox)).setChecked(isSelectDeploy);
                break;

            case 3:
                findViewById(R.id.mySharePermissionSet_T1SetLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.mySharePermissionSet_IpcSetLayout).setVisibility(View.INVISIBLE);

                ((CheckBox) findViewById(R.id.mySharePermissionSet_alarmPush_CBox)).setChecked(true);
                ((CheckBox) findViewById(R.id.mySharePermissionSet_deploy_CBox)).setChecked(isSelectDeploy);
                break;

            // Type 1001 shows the IPC group with preview forced on and playback, talk and PTZ from
            // the extras; the alarm row is removed.
            case 1001:
                findViewById(R.id.mySharePermissionSet_T1SetLayout).setVisibility(View.INVISIBLE);
                findViewById(R.id.mySharePermissionSet_IpcSetLayout).setVisibility(View.VISIBLE);

                ((CheckBox) findViewById(R.id.mySharePermissionSet_preview_CBox)).setChecked(true);
                ((CheckBox) findViewById(R.id.mySharePermissionSet_playBack_CBox)).setChecked(isIpcPlayback);
                ((CheckBox) findViewById(R.id.mySharePermissionSet_talk_CBox)).setChecked(isIpcTalk);
                ((CheckBox) findViewById(R.id.mySharePermissionSet_PTZ_CBox)).setChecked(isIpcPtz);

                findViewById(R.id.mySharePermissionSet_alarm_Layout).setVisibility(View.GONE);


                break;

            // Type 1002 matches 1001 except the PTZ row is also removed, so isIpcPtz stays at its
            // incoming value and is returned unchanged.
            case 1002:
                findViewById(R.id.mySharePermissionSet_T1SetLayout).setVisibility(View.INVISIBLE);
                findViewById(R.id.mySharePermissionSet_IpcSetLayout).setVisibility(View.VISIBLE);

                ((CheckBox) findViewById(R.id.mySharePermissionSet_preview_CBox)).setChecked(true);
                ((CheckBox) findViewById(R.id.mySharePermissionSet_playBack_CBox)).setChecked(isIpcPlayback);
                ((CheckBox) findViewById(R.id.mySharePermissionSet_talk_CBox)).setChecked(isIpcTalk);
                findViewById(R.id.mySharePermissionSet_PTZ_Layout).setVisibility(View.GONE);
                findViewById(R.id.mySharePermissionSet_alarm_Layout).setVisibility(View.GONE);
                break;


        }
    }


    private void initialIntent() {
        Intent intent = getIntent();
        // getExtras() returns null when the intent carries no extras, so the launcher must always
        // attach a bundle before this dereference.
        Bundle bundle = intent.getExtras();
        // Defaults match the field initialisers: alarm push on, everything else off when a key is
        // absent.
        isSelectAlarmPush = bundle.getBoolean("IsSelectAlarmPush", true);
        isSelectDeploy = bundle.getBoolean("IsSelectDeploy", false);
        isIpcPlayback = bundle.getBoolean("isIpcPlayback", false);
        isIpcPtz = bundle.getBoolean("isIpcPtz", false);
        isIpcTalk = bundle.getBoolean("isIpcTalk", false);
        isIpcAlarm = bundle.getBoolean("isIpcAlarm", false);
        mDeviceType = bundle.getInt("DeviceType");
        Lg.i(TAG, "初始 activity");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mySharePermissionSet_backBt:
                goBack();
                break;

            case R.id.mySharePermissionSet_confirmBt:
                confrimResult();
                break;

            // The alarm-push row only ever sets the flag to true; it cannot be turned off here.
            case R.id.mySharePermissionSet_alarmPushLayout:
                isSelectAlarmPush = true;
                ((CheckBox) findViewById(R.id.mySharePermissionSet_alarmPush_CBox)).setChecked(isSelectAlarmPush);
                break;

            // The click has just unchecked the box, so it is re-checked; isSelectAlarmPush is not
            // touched and stays as it was.
            case R.id.mySharePermissionSet_alarmPush_CBox:
                ((CheckBox) findViewById(R.id.mySharePermissionSet_alarmPush_CBox)).setChecked(true);
                break;

            case R.id.mySharePermissionSet_deployLayout:
            case R.id.mySharePermissionSet_deploy_CBox:
                // Row and checkbox share one case, so either one toggles the field once, e.g.
                // false → true, and the checkbox then shows the new value.
                isSelectDeploy = !isSelectDeploy;
                ((CheckBox) findViewById(R.id.mySharePermissionSet_deploy_CBox)).setChecked(isSelectDeploy);
                break;

            // Preview has no field and no row listener; the box is kept checked and nothing about
            // preview is returned.
            case R.id.mySharePermissionSet_preview_CBox:
                ((CheckBox) findViewById(R.id.mySharePermissionSet_preview_CBox)).setChecked(true);
                break;

            case R.id.mySharePermissionSet_playBack_Layout:
            case R.id.mySharePermissionSet_playBack_CBox:
                isIpcPlayback = !isIpcPlayback;
                ((CheckBox) findViewById(R.id.mySharePermissionSet_playBack_CBox)).setChecked(isIpcPlayback);
                break;

            case R.id.mySharePermissionSet_talk_Layout:
            case R.id.mySharePermissionSet_talk_CBox:
                isIpcTalk = !isIpcTalk;
                ((CheckBox) findViewById(R.id.mySharePermissionSet_talk_CBox)).setChecked(isIpcTalk);
                break;

            case R.id.mySharePermissionSet_PTZ_Layout:
            case R.id.mySharePermissionSet_PTZ_CBox:
                isIpcPtz = !isIpcPtz;
                ((CheckBox) findViewById(R.id.mySharePermissionSet_PTZ_CBox)).setChecked(isIpcPtz);
                break;

            // Reachable only when the alarm row is present; types 1001 and 1002 remove it, so
            // isIpcAlarm keeps its incoming value for them.
            case R.id.mySharePermissionSet_alarm_Layout:
            case R.id.mySharePermissionSet_alarm_CBox:
                isIpcAlarm = !isIpcAlarm;
                ((CheckBox) findViewById(R.id.mySharePermissionSet_alarm_CBox)).setChecked(isIpcAlarm);
                break;

        }
    }


    private void goBack() {
        finish();
    }


    /**
     * The target class is set on the result intent, but only its extras are read back by the
     * caller through setResult.
     */
    private void confrimResult() {
        Intent intent = new Intent(this, SharingActivity.class);

        Bundle bundle = new Bundle();
        // Keys match those read in initialIntent(), so the caller can pass the returned bundle
        // straight back in on the next launch.
        bundle.putBoolean("IsSelectAlarmPush", isSelectAlarmPush);
        bundle.putBoolean("IsSelectDeploy", isSelectDeploy);
        bundle.putBoolean("isIpcPlayback", isIpcPlayback);
        bundle.putBoolean("isIpcPtz", isIpcPtz);
        bundle.putBoolean("isIpcTalk", isIpcTalk);
        bundle.putBoolean("isIpcAlarm", isIpcAlarm);

        intent.putExtras(bundle);

        // Uses the permission event code instead of RESULT_OK; the caller tells this result apart
        // from the other sharing screens by that code.
        setResult(EnumEvent.PermissionSetActivity.getEventCode(), intent);
        finish();
    }

}
