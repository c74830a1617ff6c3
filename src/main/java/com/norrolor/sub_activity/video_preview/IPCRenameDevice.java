/*
 * Renames a device whose SingleDevice record arrives in the "SingleDevice" intent extra. A tap on
 * the rename button validates the trimmed name, then sends it as an HTTP PUT to devices/{deviceId}
 * with event code 722 and the stored token. On success it shows a toast and returns result code 11
 * with action "IPCRenameDevice" and the new name in "DeviceName"; errors are handed to
 * ErrorHelper. An executor-based path posts RenameState ordinals to RenameHandler, which maps them
 * to toasts.
 */
package com.norrolor.sub_activity.video_preview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.norrolor.R;
import com.norrolor.data.SingleDevice;
import com.norrolor.helper.ErrorHelper;
import com.norrolor.helper.EzDeviceHelper;
import com.norrolor.helper.Lg;
import com.norrolor.helper.TextHelper;
import com.norrolor.http.HttpUtil;
import com.norrolor.widget.MyExecutors;
import com.norrolor.widget.MySampleDate;
import com.ralsanix.ComBase;
import com.ralsanix.Tt;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class IPCRenameDevice extends Activity implements View.OnClickListener,
		HttpUtil.OnHttpCallback {
	private static String TAG = IPCRenameDevice.class.getSimpleName();
	private SingleDevice mEzDevice;
	private EditText etName;
	private RenameHandler handler = new RenameHandler(this);

	/**
	 * The ordinals Success = 0 and Fail = 1 are the msg.what values that RenameHandler switches
	 * on.
	 */
	private enum RenameState {Success, Fail};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ipc_rename_device);
		obtainIntent();
		init();
	}

	private void obtainIntent(){
		Intent intent = getIntent();
		if (intent != null) {
			// Stays null if the extra is missing; renameEvent dereferences it.
			mEzDevice = (SingleDevice) intent.getSerializableExtra("SingleDevice");
		}
	}

	private void init(){
		findViewById(R.id.renameDevice_button).setOnClickListener(this);
		findViewById(R.id.renameDevice_backBt).setOnClickListener(this);
		findViewById(R.id.renameDevice_Layout).setOnClickListener(this);
		etName = (EditText) findViewById(R.id.renameDevice_etName);
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden on every tap, including taps on the background layout, which has
		// no other action.
		ComBase.hideInputMethod(this);
		switch (v.getId()){
			case R.id.renameDevice_backBt:
				finish();
				break;
			case R.id.renameDevice_button:
				String rename = etName.getText().toString().trim();
				// Labelled block: each failed check breaks out of it, so renameEvent is skipped
				// and the screen stays open with the error shown.
				checkRename: {
					if (TextUtils.isEmpty(rename)) {
						etName.setError(getString(R.string.error_field_required));
						break checkRename;
					}

					if (!TextUtils.isEmpty(rename)) {
						// checkNameLegal returns a string resource id describing the problem, or 0
						// when the name is allowed.
						final int errorResid = TextHelper.checkNameLegal(rename);

						if (errorResid != 0) {
							Tt.show(this, getString(errorResid));
							break checkRename;
						}
					}
					renameEvent(rename);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 方法作废，已改用新接口
	 */
	private void handlerRenameEvent(){
		MyExecutors.getInstace().submit(new Runnable() {
			@Override
			public void run() {
				if(EzDeviceHelper.getI().onSetDeviceName(
						mEzDevice.getIpcDeviceSerial(),etName.getText().toString().trim())){
					sendMsg(RenameState.Success.ordinal(),handler);

				}else{
					sendMsg(RenameState.Fail.ordinal(), handler);
				}
			}
		});
	}
	
	private void renameEvent(String rename){
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", rename);
		HttpUtil post = HttpUtil.getI();
		// HttpUtil is shared, so the callback is pointed at this activity before each request; 722
		// is the event code that onSuccess matches.
		post.setEntireCallback(this);
		post.Put("devices/" + mEzDevice.getDeviceId(), map, 722, MySampleDate.get().getStringValue("ToKen"));
	}

	private void sendMsg(int msgWhat,Handler handler){
		Message msg = Message.obtain();
		msg.what = msgWhat;
		handler.sendMessage(msg);
	}

	@Override
	public void onSuccess(int successCode, String result, int eventCode) {
		Lg.i(TAG,"onSuccess  result :" + result);
		switch (eventCode) {
			// The name is read again from the field, which holds the text that was sent unless it
			// was edited meanwhile; IPCSetActivity opened this screen with request code 11 and
			// checks the action string.
			case 722:
				Tt.show(this,getString(R.string.RenameDeviceSuccess));
				Intent intent = new Intent();
				intent.setAction("IPCRenameDevice");
				intent.putExtra("DeviceName",etName.getText().toString().trim());
				setResult(11,intent);
				finish();
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onError(int errorCode, String result, int eventCode) {
		ErrorHelper.getE(IPCRenameDevice.this).showError(errorCode, result, eventCode);
	}



	private class RenameHandler extends Handler{
		WeakReference reference;
		IPCRenameDevice renameDevice;

		public RenameHandler(IPCRenameDevice device) {
			// Only a weak reference is kept, and messages that arrive after the activity is
			// collected are ignored.
			this.reference = new WeakReference(device);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			renameDevice = (IPCRenameDevice) reference.get();
			if(renameDevice != null){
				switch (msg.what){
					case 0:
						Tt.show(getBaseContext(),getString(R.string.renameSuccess));
						break;
					case 1:
						Tt.show(getBaseContext(),getString(R.string.renameFail));
						break;
					default:
						break;
				}
			}
		}
	}



}
