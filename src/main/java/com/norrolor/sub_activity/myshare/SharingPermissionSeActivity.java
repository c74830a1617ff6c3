/*
 * Lets the user pick which permissions to grant on a shared device and hands the choices back to
 * the calling activity as its result. initialIntent reads six permission flags and a device type
 * from the launch extras. initial then wires every row to onClick and uses the device type to show
 * one of three panels (T1, IPC, lht201), drawing a check box for each flag that is set. Each
 * toggle case in onClick flips one boolean field and redraws its check box in the same step.
 * Confirm packs the six flags under the keys initialIntent reads and finishes; back finishes
 * without setting a result.
 */
package com.norrolor.sub_activity.myshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norrolor.R;
import com.norrolor.data.EnumEvent;
import com.norrolor.helper.Lg;

/**
 * Single listener for every row and button on the screen; the boolean fields below are the only
 * state, shared by all three panels.
 */
public class SharingPermissionSeActivity extends Activity implements View.OnClickListener {

    private static String TAG = SharingPermissionSeActivity.class.getSimpleName();
    /**
     * These defaults match the ones initialIntent falls back to, and onCreate overwrites every
     * field before any view is drawn.
     */
    private boolean isSelectAlarmPush  = true;
    private boolean isSelectDeploy     = false;
    private boolean isIpcPlayback      = false;
    private boolean isIpcPtz           = false;
    private boolean isIpcTalk          = false;
    private boolean isIpcAlarm         = false;
    /**
     * Chooses the panel in initial; it is 0 when the extra is missing, which matches no case, so
     * the layout then keeps its XML visibility.
     */
    private int     mDeviceType        = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_sharing_permissionset);

        // Order matters: initial reads mDeviceType and the flags to choose and fill a panel, so
        // the intent has to be read first.
        initialIntent();
        initial();
    }

    private void initial() {

        // Rows of all panels get the listener, including those that end up hidden; onClick tells
        // them apart only by view id.
        findViewById(R.id.mySharePermissionSet_alarmPushLayout).setOnClickListener(this);
        findViewById(R.id.mySharePermissionSet_deployLayout).setOnClickListener(this);
        findViewById(R.id.mySharePermissionSet_confirmBt).setOnClickListener(this);
        findViewById(R.id.mySharePermissionSet_backBt).setOnClickListener(this);

        findViewById(R.id.mySharePermissionSet_playBack_Layout).setOnClickListener(this);
        findViewById(R.id.mySharePermissionSet_talk_Layout).setOnClickListener(this);
        findViewById(R.id.mySharePermissionSet_PTZ_Layout).setOnClickListener(this);
        findViewById(R.id.mySharePermissionSet_alarm_Layout).setOnClickListener(this);
        findViewById(R.id.mySharePermissionSet_alarmPushLayout_lht201).setOnClickListener(this);
        findViewById(R.id.mySharePermissionSet_deployLayout_lht201).setOnClickListener(this);
        findViewById(R.id.mySharePermissionSet_talk_Layout_lht201).setOnClickListener(this);
        findViewById(R.id.mySharePermissionSet_playBack_Layout_lht201).setOnClickListener(this);
        // Types 1 and 3 show the T1 panel, 4 the lht201 panel, and 2, 1001-1002 and 1101-1104 the
        // IPC panel with different rows removed; any other value skips all of them.
        switch (mDeviceType){          
        case 1:
        case 3: 
            {
                findViewById(R.id.mySharePermissionSet_T1SetLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.mySharePermissionSet_IpcSetLayout).setVisibility(View.INVISIBLE);
                findViewById(R.id.mySharePermissionSet_lht201SetLayout).setVisibility(View.INVISIBLE);

                // Alarm push is always granted for these types: it is drawn checked and returned
                // true. Its row click below only ever sets it true, so it cannot be turned off here.
                isSelectAlarmPush = true;
                findViewById(R.id.mySharePermissionSet_alarmPush_CBox).setVisibility(View.VISIBLE);                 
                // The deploy box mirrors the incoming flag; its row flips it later in onClick.
                findViewById(R.id.mySharePermissionSet_deploy_CBox).setVisibility( isSelectDeploy ? View.VISIBLE : View.INVISIBLE);                                       
            }
            break;
        case 2:
            {
                findViewById(R.id.mySharePermissionSet_T1SetLayout).setVisibility(View.INVISIBLE);
                findViewById(R.id.mySharePermissionSet_IpcSetLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.mySharePermissionSet_lht201SetLayout).setVisibility(View.INVISIBLE);

                // Preview has no flag of its own and is drawn checked. On type 2 only preview and
                // talk stay, since playback, PTZ and alarm rows are set GONE and take no space.
                findViewById(R.id.mySharePermissionSet_preview_CBox).setVisibility(View.VISIBLE);                              
                findViewById(R.id.mySharePermissionSet_playBack_Layout).setVisibility(View.GONE);
                // This is the IPC talk box, flipped by the mySharePermissionSet_talk_Layout row.
                findViewById(R.id.mySharePermissionSet_talk_CBox).setVisibility(isIpcTalk?View.VISIBLE:View.INVISIBLE);                
                findViewById(R.id.mySharePermissionSet_PTZ_Layout).setVisibility(View.GONE);
                findViewById(R.id.mySharePermissionSet_alarm_Layout).setVisibility(View.GONE);
            }
            break;
        case 4:
            {
                findViewById(R.id.mySharePermissionSet_T1SetLayout).setVisibility(View.INVISIBLE);
                findViewById(R.id.mySharePermissionSet_IpcSetLayout).setVisibility(View.INVISIBLE);
                findViewById(R.id.mySharePermissionSet_lht201SetLayout).setVisibility(View.VISIBLE);

                // The lht201 panel has its own check boxes (ids ending _lht201), toggled by its
                // own rows, but writes the same boolean fields as the other panels.
                findViewById(R.id.mySharePermissionSet_preview_CBox_lht201).setVisibility(View.VISIBLE);
                findViewById(R.id.mySharePermissionSet_deploy_CBox_lht201).setVisibility(
                        isSelectDeploy ? View.VISIBLE : View.INVISIBLE);
                findViewById(R.id.mySharePermissionSet_alarmPush_CBox_lht201).setVisibility(
                        isSelectAlarmPush ? View.VISIBLE : View.INVISIBLE);
                findViewById(R.id.mySharePermissionSet_playBack_CBox_lht201).setVisibility(
                        isIpcPlayback ? View.VISIBLE : View.INVISIBLE);
                findViewById(R.id.mySharePermissionSet_talk_CBox_lht201).setVisibility(isIpcTalk?View.VISIBLE:View.INVISIBLE);
            }
            break;
        case 1001:
        case 1103:
        case 1104:
            {
                // Full IPC set: playback, talk and PTZ each reflect their incoming flag, and only
                // the alarm row is removed.
                findViewById(R.id.mySharePermissionSet_T1SetLayout).setVisibility(View.INVISIBLE);
                findViewById(R.id.mySharePermissionSet_lht201SetLayout).setVisibility(View.INVISIBLE);
                findViewById(R.id.mySharePermissionSet_IpcSetLayout).setVisibility(View.VISIBLE);
                
                findViewById(R.id.mySharePermissionSet_preview_CBox).setVisibility(View.VISIBLE);
                findViewById (R.id.mySharePermissionSet_playBack_CBox).setVisibility(isIpcPlayback?View.VISIBLE:View.INVISIBLE);
                findViewById (R.id.mySharePermissionSet_talk_CBox).setVisibility(isIpcTalk?View.VISIBLE:View.INVISIBLE);
                findViewById (R.id.mySharePermissionSet_PTZ_CBox).setVisibility(isIpcPtz?View.VISIBLE:View.INVISIBLE);
                findViewById(R.id.mySharePermissionSet_alarm_Layout).setVisibility(View.GONE);
            }
            break;
        case 1002:
        case 1101:
        case 1102:
            {
                // Same as the group above except that the PTZ row is removed too, leaving preview,
                // playback and talk.
                findViewById(R.id.mySharePermissionSet_T1SetLayout).setVisibility(View.INVISIBLE);    
                findViewById(R.id.mySharePermissionSet_lht201SetLayout).setVisibility(View.INVISIBLE);
                findViewById(R.id.mySharePermissionSet_IpcSetLayout).setVisibility(View.VISIBLE);
                
                findViewById(R.id.mySharePermissionSet_preview_CBox).setVisibility(View.VISIBLE);
                findViewById (R.id.mySharePermissionSet_playBack_CBox).setVisibility(isIpcPlayback?View.VISIBLE:View.INVISIBLE);
                findViewById (R.id.mySharePermissionSet_talk_CBox).setVisibility(isIpcTalk?View.VISIBLE:View.INVISIBLE);
                findViewById(R.id.mySharePermissionSet_PTZ_Layout).setVisibility(View.GONE);
                findViewById(R.id.mySharePermissionSet_alarm_Layout).setVisibility(View.GONE);
            }
            break;
        }
    }

    /**
     * 初始化Activity intent数据 
     */
    private void initialIntent() {

        Intent intent = getIntent();
        // getExtras returns null when the intent carries no extras, and the getBoolean calls below
        // would then throw, so the launcher has to supply a bundle.
        Bundle bundle = intent.getExtras();

        // Keys are case-sensitive and mixed ("IsSelect..." vs "isIpc..."); they must match
        // confrimResult and whatever builds the launch intent. Missing keys give alarm push true
        // and every other flag false.
        isSelectAlarmPush   = bundle.getBoolean("IsSelectAlarmPush",true);
        isSelectDeploy      = bundle.getBoolean("IsSelectDeploy",false);
        isIpcPlayback       = bundle.getBoolean("isIpcPlayback",false);
        isIpcPtz            = bundle.getBoolean("isIpcPtz",false);
        isIpcTalk           = bundle.getBoolean("isIpcTalk",false);
        isIpcAlarm          = bundle.getBoolean("isIpcAlarm",false);
        // getInt with no default returns 0 for a missing key.
        mDeviceType         = bundle.getInt("DeviceType");

        Lg.i(TAG, "初始 activity");
    }

    @Override
    public void onClick(View v) {

        // Each toggle case below follows one pattern: x ? false : true negates the flag, then the
        // matching box is shown or hidden, so the returned flags match what is drawn.
        switch(v.getId()){

        case R.id.mySharePermissionSet_confirmBt: 
            confrimResult();
            break;
        case R.id.mySharePermissionSet_backBt:
            goBack();
            break;
        case R.id.mySharePermissionSet_alarmPushLayout:
            isSelectAlarmPush = true;
            findViewById(R.id.mySharePermissionSet_alarmPush_CBox).setVisibility(View.VISIBLE);
            break;
        case R.id.mySharePermissionSet_alarmPush_CBox:
            findViewById(R.id.mySharePermissionSet_alarmPush_CBox).setVisibility(View.VISIBLE);
            break;
        case R.id.mySharePermissionSet_preview_CBox:
            findViewById(R.id.mySharePermissionSet_preview_CBox).setVisibility(View.VISIBLE);
            break;
        case R.id.mySharePermissionSet_deployLayout:
            // Example: isSelectDeploy false becomes true and the deploy box turns VISIBLE; a
            // second tap hides it again.
            isSelectDeploy = isSelectDeploy?false:true;
            findViewById(R.id.mySharePermissionSet_deploy_CBox).setVisibility(isSelectDeploy?View.VISIBLE:View.INVISIBLE);
            break;          
        case R.id.mySharePermissionSet_playBack_Layout_lht201:
            isIpcPlayback = isIpcPlayback?false:true;
            findViewById(R.id.mySharePermissionSet_playBack_CBox_lht201).setVisibility(isIpcPlayback?View.VISIBLE:View.INVISIBLE);
            break; 
        case R.id.mySharePermissionSet_talk_Layout_lht201:
            isIpcTalk = isIpcTalk?false:true;
            findViewById(R.id.mySharePermissionSet_talk_CBox_lht201).setVisibility(isIpcTalk?View.VISIBLE:View.INVISIBLE);
            break; 
        case R.id.mySharePermissionSet_PTZ_Layout:
            isIpcPtz = isIpcPtz?false:true;
            findViewById(R.id.mySharePermissionSet_PTZ_CBox).setVisibility(isIpcPtz?View.VISIBLE:View.INVISIBLE);
            break; 
        case R.id.mySharePermissionSet_alarm_Layout:
            isIpcAlarm = isIpcAlarm?false:true;
            findViewById(R.id.mySharePermissionSet_alarm_CBox).setVisibility(isIpcAlarm?View.VISIBLE:View.INVISIBLE);
            break; 
        // Unlike the T1 alarm-push row, the lht201 row really toggles, so alarm push can be
        // cleared on that panel.
        case R.id.mySharePermissionSet_alarmPushLayout_lht201:
            isSelectAlarmPush = isSelectAlarmPush?false:true;
            findViewById(R.id.mySharePermissionSet_alarmPush_CBox_lht201).setVisibility(isSelectAlarmPush?View.VISIBLE:View.INVISIBLE);
            break;             
        case R.id.mySharePermissionSet_playBack_Layout:
            isIpcPlayback = isIpcPlayback?false:true;
            findViewById(R.id.mySharePermissionSet_playBack_CBox).setVisibility(isIpcPlayback?View.VISIBLE:View.INVISIBLE);
            break; 
        case R.id.mySharePermissionSet_talk_Layout:
            isIpcTalk = isIpcTalk?false:true;
            findViewById(R.id.mySharePermissionSet_talk_CBox).setVisibility(isIpcTalk?View.VISIBLE:View.INVISIBLE);
            break; 
        // Both deploy rows write one field; because initial shows only one panel, each panel's box
        // still tracks it.
        case R.id.mySharePermissionSet_deployLayout_lht201:
            isSelectDeploy = isSelectDeploy?false:true;
            findViewById(R.id.mySharePermissionSet_deploy_CBox_lht201).setVisibility(isSelectDeploy?View.VISIBLE:View.INVISIBLE);
            break;  
        }
    }

    /**
     * 返回上一层
     */
    private void goBack(){
        // finish without setResult hands the caller RESULT_CANCELED and no data, so the flags it
        // sent stay as they were.
        this.finish();                      
    }

    /**
     * 确认返回终端权限选择
     */
    private void confrimResult(){

        // The component named here is not started; setResult only returns this intent to the
        // activity that started this one for a result.
        Intent intent = new Intent(SharingPermissionSeActivity.this,SharingActivity.class);
        Bundle bundle = new Bundle();

        // Same six keys initialIntent reads, so this bundle could serve as launch extras again;
        // the device type is not returned.
        bundle.putBoolean("IsSelectAlarmPush", isSelectAlarmPush);
        bundle.putBoolean("IsSelectDeploy", isSelectDeploy);
        bundle.putBoolean("isIpcPlayback", isIpcPlayback);
        bundle.putBoolean("isIpcPtz", isIpcPtz);
        bundle.putBoolean("isIpcTalk", isIpcTalk);
        bundle.putBoolean("isIpcAlarm", isIpcAlarm);
        intent.putExtras(bundle);
        // The result code is the PermissionSetActivity event code rather than RESULT_OK, so the
        // caller has to compare against that code.
        setResult(EnumEvent.PermissionSetActivity.getEventCode(), intent);
        finish();  

    }
}
