/*
 * Settings screen for the device passed as "SingleDevice": it shows the device's name and icon. It
 * opens `IPCRenameDevice` with request code 11 and updates the name when that screen returns.
 * Deleting asks for confirmation, then calls `EzDeviceHelper.onDelDevice`, whose outcome arrives
 * as an `EnumEvent` on `MyHandler`. After a successful delete the account is synced (`ysyun/sync`,
 * event 721), and either sync outcome returns to `HnActivity` with `CLEAR_TOP`. `isDeling` keeps
 * the confirm prompt from reopening while a deletion is pending.
 */
package com.dradavex.sub_activity.video_preview;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradavex.HnActivity;
import com.dradavex.R;
import com.dradavex.data.EnumEvent;
import com.dradavex.data.SingleDevice;
import com.dradavex.helper.ErrorHelper;
import com.dradavex.helper.EzDeviceHelper;
import com.dradavex.helper.Lg;
import com.dradavex.http.HttpUtil;
import com.dradavex.myClass.MyBaseActivity;
import com.dradavex.widget.MySampleDate;
import com.ralsanix.Tt;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class IPCSetActivity extends MyBaseActivity implements View.OnClickListener,HttpUtil.OnHttpCallback,DialogInterface.OnClickListener{
    private static String TAG = IPCSetActivity.class.getSimpleName();
    private SingleDevice mEzDevice;
    private TextView tvDeviceName,tvDelBt;
    /**
     * Set when deletion is confirmed and cleared by the negative button or by the handler's
     * success or fail message.
     */
    private boolean isDeling = false;
    private MyHandler handler = new MyHandler(this);
    public IPCSetActivity(){
        super();
        this.layoutResID = R.layout.ipc_set;
        this.onCreateFlag = true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // `init` must run before `obtainIntent`, which writes into `tvDeviceName` found by `init`.
        super.onCreate(savedInstanceState);
        super.initActivity();
        Lg.i(TAG,"on create ");
        init();
        obtainIntent();
    }

    /**
     * The views are bound in `init` instead, so these base-class hooks stay empty.
     */
    @Override
    public void initView() {

    }

    @Override
    public void initButton() {

    }

    @Override
    public void initListView() {

    }
    private void init(){
        findViewById(R.id.ipcSet_backBt).setOnClickListener(this);
        findViewById(R.id.ipcSet_reNameLayout).setOnClickListener(this);
        tvDeviceName = (TextView)findViewById(R.id.ipcSet_deviceName);
        tvDelBt = (TextView)findViewById(R.id.ipcSet_delBt);
        tvDelBt.setOnClickListener(this);
    }

    private void obtainIntent(){
        Intent intent = getIntent();
        if(intent!=null){
            mEzDevice = (SingleDevice)intent.getSerializableExtra("SingleDevice");
            // The extra is assumed to be present whenever an intent exists.
            tvDeviceName.setText(mEzDevice.getName());
            Lg.i(TAG,"obtain intent !!");
            ImageView ico = (ImageView) findViewById(R.id.ipc_ico);
            // Only type 1001 gets the `ipc_ptz` icon; other types keep the layout's default image.
            if(mEzDevice.getType()==1001){
                ico.setImageResource(R.mipmap.ipc_ptz);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ipcSet_backBt:
                ogBack();
                break;
            case R.id.ipcSet_reNameLayout:
                ogRenameActivity();
                break;
            case R.id.ipcSet_delBt:
                handlerDeviceDel();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Lg.i(TAG,"on Activity Result resultCode:"+resultCode);
        // Request 11 matches `ogRenameActivity`; the result code is not checked, and the action
        // test picks out the rename reply, while `data` is null when the user just backs out.
        if(requestCode==11 && data!=null && data.getAction().equals("IPCRenameDevice")){
            tvDeviceName.setText(data.getStringExtra("DeviceName"));
        }
    }

    private void ogBack(){
        finish();
    }

    private void handlerDeviceDel() {
        if (!isDeling) {
            Lg.i(TAG," Del device ");
            // The confirm listener marks deletion as pending, requests it when the device is
            // known, and relabels the button; it does the same as the positive branch of
            // `onClick(DialogInterface, int)`.
            showConfirmMessage(R.string.t1_delete_remind, new DialogInterface.OnClickListener[] { new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    isDeling = true;
                    if (null != mEzDevice) {
                        Lg.i(TAG, "Device Serial:" + mEzDevice.getIpcDeviceSerial());
                        EzDeviceHelper.getI().onDelDevice(mEzDevice.getIpcDeviceSerial(), handler);
                    }
                    tvDelBt.setText(getString(R.string.Deling));
                }
            } });
        }
    }

    private void ogRenameActivity(){
        Lg.i(TAG,"og Rename Activity ");
        Intent intent = new Intent(this,IPCRenameDevice.class);
        intent.putExtra("SingleDevice",mEzDevice);
        startActivityForResult(intent,11);
    }

    /**
     * The stored "LoginAccount" value is sent as "tel"; event code 721 links both callbacks to
     * this request.
     */
    private void syncAccount(){
        String account = MySampleDate.get().getStringValue("LoginAccount");
        HashMap<String,String> map = new HashMap<>();
        map.put("tel",account);
        HttpUtil u = HttpUtil.getI();
        u.setEntireCallback(this);
        u.Post("ysyun/sync",map,721,
                MySampleDate.get().getToKen());
    }
    private void ogMainActivity(){
        Intent intent = new Intent(this, HnActivity.class);
        // `CLEAR_TOP` removes activities above an existing `HnActivity` instead of stacking a new
        // copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onSuccess(int successCode, String result, int eventCode) {
        switch (eventCode){
            case 721:
                Lg.i(TAG,"Sync Account success! ");
                ogMainActivity();
                break;
        }
    }

    @Override
    public void onError(int errorCode, String result, int eventCode) {
        // A sync failure is only logged and still returns to the main screen, so a delete never
        // leaves the user here.
        switch (eventCode){
            case 721:
                Lg.e(TAG,"Sync Account fail errorCode:"+errorCode);
                ogMainActivity();
                break;
        }
    }

    /**
     * The activity's own dialog listener: negative clears the pending flag, positive starts
     * deletion as in `handlerDeviceDel`.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which){
            case DialogInterface.BUTTON_NEGATIVE:
                isDeling = false;
                dialog.dismiss();
                break;
            case DialogInterface.BUTTON_POSITIVE:
                isDeling = true;
                if (null != mEzDevice) {
                    Lg.i(TAG, "Device Serial:" + mEzDevice.getIpcDeviceSerial());
                    EzDeviceHelper.getI().onDelDevice(mEzDevice.getIpcDeviceSerial(), handler);
                }
                tvDelBt.setText(getString(R.string.Deling));
                dialog.dismiss();
                break;
        }
    }

    /**
     * Static with a weak reference, so a pending message does not keep a closed activity alive;
     * messages arriving after the activity is gone are dropped.
     */
    private static class MyHandler extends Handler{
        WeakReference reference;
        public MyHandler(IPCSetActivity device){
            reference = new WeakReference(device);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            IPCSetActivity activity = (IPCSetActivity) reference.get();
            if(activity!=null){
                // Only `DelDeviceSuccess` and `DelDeviceFail` are acted on; other events leave the
                // state unchanged.
                EnumEvent event = EnumEvent.intMapValue(msg.what);
                switch(event) {
                    case DelDeviceSuccess:
                        activity.isDeling = false;
                        Tt.show(activity, activity.getString(R.string.DelSuccess));
                        activity.syncAccount();
                        break;
                    case DelDeviceFail:
                        activity.isDeling =false;
                        // The device error code comes in `arg2`; the button label is restored so
                        // deletion can be tried again.
                        Lg.e(TAG, "删除IPC时，返回错误码：" + msg.arg2);
                        activity.tvDelBt.setText(activity.getString(R.string.DelDevice));
                        ErrorHelper.getE(activity.getApplication()).showError(msg.arg2, "", EnumEvent.DelDeviceFail.getEventCode());
                        break;
                }
            }
        }
    }
}
