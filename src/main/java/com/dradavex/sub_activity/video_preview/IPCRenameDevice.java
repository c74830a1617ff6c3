/*
 * Renames the device passed in the "SingleDevice" extra. A non-empty trimmed name is sent as an
 * HTTP PUT to `devices/<deviceId>` with event code 722 and the stored token. On success the
 * activity returns result code 11 with action "IPCRenameDevice" and a "DeviceName" extra, which
 * `IPCSetActivity` matches. Errors go to `ErrorHelper`. A second route, `handlerRenameEvent`,
 * calls `EzDeviceHelper` on an executor thread and posts the Success or Fail ordinal to
 * `RenameHandler`, which shows a toast on the main thread.
 */
package com.dradavex.sub_activity.video_preview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dradavex.R;
import com.dradavex.data.SingleDevice;
import com.dradavex.helper.ErrorHelper;
import com.dradavex.helper.EzDeviceHelper;
import com.dradavex.helper.Lg;
import com.dradavex.http.HttpUtil;
import com.dradavex.widget.MyExecutors;
import com.dradavex.widget.MySampleDate;
import com.ralsanix.ComBase;
import com.ralsanix.Tt;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class IPCRenameDevice extends Activity implements View.OnClickListener,HttpUtil.OnHttpCallback {
    private static String TAG = IPCRenameDevice.class.getSimpleName();
    private SingleDevice mEzDevice;
    private EditText etName;
    /**
     * `RenameHandler` switches on the literals 0 and 1, so these constants must keep this order.
     */
    private enum RenameState{
        Success,
        Fail
    }
    /**
     * Created during activity construction, so the handler binds to the main thread's looper.
     */
    private RenameHandler handler = new RenameHandler(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ipc_rename_device);
        obtainIntent();
        init();
    }

    /**
     * Later calls read `mEzDevice` without a check, so the caller must supply the "SingleDevice"
     * extra.
     */
    private void obtainIntent(){
        Intent intent = getIntent();
        if(intent!=null){
            mEzDevice = (SingleDevice)intent.getSerializableExtra("SingleDevice");
        }
    }
    private void init(){
        findViewById(R.id.renameDevice_button).setOnClickListener(this);
        findViewById(R.id.renameDevice_backBt).setOnClickListener(this);
        findViewById(R.id.renameDevice_Layout).setOnClickListener(this);
        etName = (EditText)findViewById(R.id.renameDevice_etName);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click; the background layout has no case, so clicking it
        // only hides the keyboard.
        ComBase.hideInputMethod(this);
        switch (v.getId()){
            case R.id.renameDevice_backBt:
                finish();
                break;
            case R.id.renameDevice_button:
                String rName = etName.getText().toString().trim();
                // Whitespace-only input trims to empty and gets a field error instead of a
                // request.
                if (!TextUtils.isEmpty(rName)) {
                    renameEvent(etName.getText().toString().trim());
                }else{
                    etName.setError(getString(R.string.error_field_required));
                }
                break;
        }
    }

    private void handlerRenameEvent(){
        // The device call runs off the UI thread, and its outcome reaches the UI only through the
        // handler message.
        MyExecutors.getInstace().submit(new Runnable() {
            @Override
            public void run() {
                // True posts `Success` (what = 0); false posts `Fail` (what = 1).
                if(EzDeviceHelper.getI().onSetDeviceName(mEzDevice.getIpcDeviceSerial(),etName.getText().toString().trim())){
                    sendMsg(RenameState.Success.ordinal(),handler);
                } else{
                    sendMsg(RenameState.Fail.ordinal(),handler);
                }
            }
        });
    }

    private void renameEvent(String deviceName){
        HashMap<String, String> map = new HashMap<>();
        map.put("name", deviceName);
        HttpUtil util = HttpUtil.getI();
        // `HttpUtil` is a shared instance, so this replaces any earlier callback; code 722
        // identifies this request in `onSuccess`.
        util.setEntireCallback(this);
        util.Put("devices/" + mEzDevice.getDeviceId(), map, 722,
                MySampleDate.get().getStringValue("ToKen"));
    }

    /**发送消息通道
     *
     * @param what
     * @param handler
     */
    private void sendMsg(int what,Handler handler){
        // `Message.obtain` reuses a pooled message rather than allocating a new one.
        Message msg = Message.obtain();
        msg.what = what;
        handler.sendMessage(msg);
    }

    @Override
    public void onSuccess(int successCode, String result, int eventCode) {
        Lg.i(TAG,"onSuccess  result :"+result);
        // Only event 722 is handled; other codes are logged and ignored.
        switch (eventCode){
            case 722:
                Tt.show(this, getString(R.string.RenameDeviceSuccess));
                Intent intent = new Intent();
                intent.setAction("IPCRenameDevice");
                // The returned name is read again from the field, trimmed the same way as the sent
                // value.
                intent.putExtra("DeviceName",etName.getText().toString().trim());
                setResult(11,intent);
                finish();
                break;
        }
    }

    @Override
    public void onError(int errorCode, String result, int eventCode) {
        ErrorHelper.getE(this).showError(errorCode,result,eventCode);
    }

    /**
     * Shows the success or fail toast only while the weakly referenced activity still exists.
     */
    private class RenameHandler extends Handler{
        WeakReference reference;
        IPCRenameDevice renameDevice;
        public RenameHandler(IPCRenameDevice device){
            reference = new WeakReference(device);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            renameDevice = (IPCRenameDevice) reference.get();
            if (renameDevice != null) {
                switch (msg.what) {
                    case 0:
                        Tt.show(IPCRenameDevice.this.getBaseContext(), IPCRenameDevice.this.getString(R.string.renameSuccess));
                        break;
                    case 1:
                        Tt.show(IPCRenameDevice.this.getBaseContext(), IPCRenameDevice.this.getString(R.string.renameFail));
                        break;
                }
            }
        }
    }

}
