/*
 * Shows a camera's settings: its name and icon from the "SingleDevice" extra, a rename entry and a
 * delete button. Rename opens IPCRenameDevice with request code 11 and puts the returned
 * "DeviceName" into the label. Delete asks for confirmation, then calls EzDeviceHelper.onDelDevice
 * with MyHandler, which receives an EnumEvent code. On success the account is synced with a POST
 * to ysyun/sync (event 721), and whether that succeeds or fails the user is sent back to
 * HnActivity. The isDeling flag is shared by the click handler, the dialog callbacks and
 * MyHandler.
 */
package com.norrolor.sub_activity.video_preview;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrolor.HnActivity;
import com.norrolor.R;
import com.norrolor.data.EnumEvent;
import com.norrolor.data.SingleDevice;
import com.norrolor.helper.ErrorHelper;
import com.norrolor.helper.EzDeviceHelper;
import com.norrolor.helper.Lg;
import com.norrolor.http.HttpUtil;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.widget.MySampleDate;
import com.ralsanix.Tt;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class IPCSetActivity extends MyBaseActivity implements View.OnClickListener,
		HttpUtil.OnHttpCallback, DialogInterface.OnClickListener {

	private static String TAG = IPCSetActivity.class.getSimpleName();
	private SingleDevice mEzDevice;
	private TextView tvDeviceName;
	private TextView tvDelBt;
	/**
	 * True from a confirmed delete until MyHandler reports the outcome, and while set, further
	 * delete taps do nothing; the negative dialog button also clears it.
	 */
	private boolean isDeling = false;
	private MyHandler handler = new MyHandler(this);


	public IPCSetActivity() {
		layoutResID = R.layout.ipc_set;
		onCreateFlag = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initActivity();
		Lg.i(TAG,"on create ");
		// init must run first, because obtainIntent writes into tvDeviceName, which init looks up.
		init();
		obtainIntent();
	}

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
		tvDeviceName = (TextView) findViewById(R.id.ipcSet_deviceName);
		tvDelBt = (TextView) findViewById(R.id.ipcSet_delBt);
		tvDelBt.setOnClickListener(this);
	}

	private void obtainIntent(){
		Intent intent = getIntent();
		if(intent != null){
			mEzDevice = (SingleDevice) intent.getSerializableExtra("SingleDevice");
			tvDeviceName.setText(mEzDevice.getName());
			Lg.i(TAG,"obtain intent !!");
			ImageView imageView = (ImageView) findViewById(R.id.ipc_ico);
			// Only device type 1001 gets the PTZ icon; other types keep the layout's default
			// image.
			if (mEzDevice.getType() == 1001){
				imageView.setImageResource(R.mipmap.ipc_ptz);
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
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Lg.i(TAG,"on Activity Result resultCode:" + resultCode);
		if(requestCode == 11){
			// Both the request code and the action set by IPCRenameDevice must match before the
			// label is updated.
			if(data != null && data.getAction().equals("IPCRenameDevice")){
				tvDeviceName.setText(data.getStringExtra("DeviceName"));
			}
		}
	}

	private void ogBack(){
		finish();
	}

	private void handlerDeviceDel(){

		if (!isDeling)
		{
			Lg.i(TAG, " Del device ");

			// The label changes to the deleting text at once; MyHandler restores it only on
			// failure.
			showConfirmMessage(R.string.t1_delete_remind, new DialogInterface.OnClickListener[]{new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					isDeling = true;
					if (mEzDevice != null)
					{
						Lg.i(TAG, "Device Serial:" + mEzDevice.getIpcDeviceSerial());
						EzDeviceHelper.getI().onDelDevice(mEzDevice.getIpcDeviceSerial(), handler);
					}
					tvDelBt.setText(getString(R.string.Deling));
				}
			}});
		}
	}

	private void ogRenameActivity(){
		Lg.i(TAG, "og Rename Activity ");
		Intent intent = new Intent(this, IPCRenameDevice.class);
		intent.putExtra("SingleDevice", mEzDevice);
		startActivityForResult(intent, 11);
	}

	/**
	 * Posts the login account as "tel" under event code 721; onSuccess and onError both route 721
	 * to ogMainActivity, so navigation happens whatever the sync result.
	 */
	private void syncAccount(){
		String LoginAccount = MySampleDate.get().getStringValue("LoginAccount");
		Map<String, String> map = new HashMap<String, String>();
		map.put("tel", LoginAccount);
		HttpUtil post = HttpUtil.getI();
		post.setEntireCallback(this);
		post.Post("ysyun/sync", map, 721, MySampleDate.get().getToKen());
	}

	private void ogMainActivity(){
		Intent intent = new Intent(this, HnActivity.class);
		// CLEAR_TOP returns to an existing HnActivity in the task and closes the screens above it,
		// and this one finishes too.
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
			default:
				break;
		}
	}

	@Override
	public void onError(int errorCode, String result, int eventCode) {
		switch (eventCode){
			case 721:
				Lg.e(TAG,"Sync Account fail errorCode:" + errorCode);
				ogMainActivity();
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{

		// Same outcome as the anonymous listener in handlerDeviceDel: positive starts deletion and
		// marks it in progress, while negative cancels and clears the flag.
		switch (which)
		{

			case DialogInterface.BUTTON_NEGATIVE:
				isDeling = false;
				dialog.dismiss();
				break;

			case DialogInterface.BUTTON_POSITIVE:
				isDeling = true;
				if (mEzDevice != null)
				{
					Lg.i(TAG, "Device Serial:" + mEzDevice.getIpcDeviceSerial());
					EzDeviceHelper.getI().onDelDevice(mEzDevice.getIpcDeviceSerial(), handler);
				}
				tvDelBt.setText(getString(R.string.Deling));
				dialog.dismiss();
				break;

			default:
				break;
		}
	}

	/**
	 * Static, with a weak reference, so the handler holds no strong link to the activity; messages
	 * that arrive after the activity is collected are dropped.
	 */
	private static class MyHandler extends Handler {

		WeakReference reference;

		public MyHandler(IPCSetActivity device)
		{
			this.reference = new WeakReference(device);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			IPCSetActivity activity = (IPCSetActivity) reference.get();
			
			if(activity == null)
			{
				return;
			}
			
			// msg.what is mapped to an EnumEvent; for DelDeviceFail, arg2 carries the error code
			// that is passed to ErrorHelper.
			EnumEvent event = EnumEvent.intMapValue(msg.what);
			int arg2 = msg.arg2;
			switch (event)
			{

				case DelDeviceSuccess:
					activity.isDeling = false;

					Tt.show(activity, activity.getString(R.string.DelSuccess));
					// Success keeps the deleting label and goes on to syncAccount, whose callbacks
					// leave this screen.
					activity.syncAccount();
					break;
				case DelDeviceFail:
					activity.isDeling = false;
					Lg.e(TAG, "删除IPC时，返回错误码：" + arg2);
					activity.tvDelBt.setText(activity.getString(R.string.DelDevice));
					ErrorHelper.getE(activity.getApplication()).showError(arg2, "", EnumEvent.DelDeviceFail.getEventCode());
					break;
				default:
					break;
			}
		}

	}

}
