/*
 * Settings screen that loads six switch preferences and a data-usage limit from the "set" store of
 * MySampleDate, shows them, and writes each change back both to that store and to the matching
 * static field on ComBase. The fields read by initView and initButton are filled by initData,
 * which onCreate runs ahead of initActivity. A single state-change listener serves all six
 * switches and tells them apart by reference. The push switch drives its two child switches and
 * the visibility of their rows, and the flow switch shows or hides the limit row.
 */
package com.dradavex.sub_activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.dradavex.R;
import com.dradavex.helper.UserManageHelper;
import com.dradavex.myClass.MyBaseActivity;
import com.dradavex.widget.MySampleDate;
import com.ralsanix.ComBase;
import com.ralsanix.SwitchView;

import java.util.ArrayList;

public class SetActivity extends MyBaseActivity {
	/**
	 * Values read once from the store in initData; toggling a switch updates ComBase and the store
	 * but leaves these fields as they were at load time.
	 */
	private boolean flowRemind=false;
	/**
	 * Zero means no limit has been chosen; initView shows the unset text in that case.
	 */
	private int flowRemindLimit=0;
	private boolean pushRemind=false;
	private boolean pushMessageRemind=false;
	private boolean pushWindowRemind=false;
	private boolean bootAutoAccept=false;
	private boolean saveDeviceInfo=false;
	
	
	private TextView mFlowText;
	private MySampleDate mySampleDate;
	private SwitchView mPushMessageRemindSwitchView;
	private SwitchView mPushWindowRemindSwitchView;

	/**
	 * Gives the base activity this screen's layout and its create flag before onCreate runs.
	 */
	public SetActivity() {
		layoutResID = R.layout.activity_set;
		onCreateFlag = true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		super.initActivity();
	}
	
	private void initData() {
		mySampleDate = MySampleDate.getI(this, "set");
		flowRemind = mySampleDate.getBooleanValue("flowRemind");
		flowRemindLimit=mySampleDate.getIntValue("flowRemindLimit");
		pushRemind=mySampleDate.getBooleanValue("pushRemind");
		pushMessageRemind=mySampleDate.getBooleanValue("pushMessageRemind");
		pushWindowRemind=mySampleDate.getBooleanValue("pushWindowRemind");
		bootAutoAccept=mySampleDate.getBooleanValue("bootAutoAccept");
		saveDeviceInfo=mySampleDate.getBooleanValue("saveDeviceInfo");
	}

	@Override
	public void initView() {
		mFlowText=(TextView)findViewById(R.id.set_flow);
		// A stored limit of 30 is shown as "30MB"; the default 0 falls through to the unset
		// string.
		if(flowRemindLimit!=0){
		    mFlowText.setText(flowRemindLimit+"MB");
		}else{
			mFlowText.setText(R.string.Sys_unset);
		}
	}

	@Override
	public void initListView() {
	}

	@Override
	public void initButton() {
		// 按钮的点击事件
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.set_cancel) {
					// On confirm, part of the stored login info is cleared first, then cancel
					// closes the screen with result code 2.
					showConfirmMessage(R.string.Sys_logout_warning, new DialogInterface.OnClickListener[]{new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							UserManageHelper.getI().clearPartLoginInfo();
							cancel();
						}
					}});
				}
			}
		};

		findViewById(R.id.set_cancel).setOnClickListener(clickListener);
		
		final SwitchView flowRemind=(SwitchView)findViewById(R.id.set_flow_remind);
		flowRemind.setOpened(this.flowRemind);
		// The limit row is visible only while flow reminding is on, matching what the listener
		// does on toggle.
		findViewById(R.id.set_set_data_limit_layout).setVisibility(!this.flowRemind?View.GONE:View.VISIBLE);
		// 推送开关
		final SwitchView pushRemind=(SwitchView)findViewById(R.id.set_push);
		pushRemind.setOpened(this.pushRemind);
		
		mPushMessageRemindSwitchView=(SwitchView)findViewById(R.id.set_push_message);
		mPushMessageRemindSwitchView.setOpened(pushMessageRemind);
		
		mPushWindowRemindSwitchView=(SwitchView)findViewById(R.id.set_push_windows);
		mPushWindowRemindSwitchView.setOpened(pushWindowRemind);
		
		
		// 开机自动接收
		final SwitchView bootAutoAccept=(SwitchView)findViewById(R.id.set_boot);
		bootAutoAccept.setOpened(this.bootAutoAccept);
		
		final SwitchView saveDeviceInfo=(SwitchView)findViewById(R.id.set_save_device_info);
		saveDeviceInfo.setOpened(this.saveDeviceInfo);

		// 各开关的监听
		SwitchView.OnStateChangedListener onStateChangedListener=new SwitchView.OnStateChangedListener() {
			@Override
			public void toggleToOn(SwitchView v) {
				if (v==flowRemind) {
					ComBase.flowRemind = true;
					mySampleDate.saveBooleanValue("flowRemind", true);
					findViewById(R.id.set_set_data_limit_layout).setVisibility(View.VISIBLE);
				} // 推送开关
				else if (v==pushRemind) {
					ComBase.pushRemind = true;
					ComBase.pushMessageRemind = true;
					ComBase.pushWindowRemind = true;
					mySampleDate.saveBooleanValue("pushRemind", true);
					mySampleDate.saveBooleanValue("pushMessageRemind", true);
					mySampleDate.saveBooleanValue("pushWindowRemind", true);
					
					mPushMessageRemindSwitchView.toggleSwitch(true);
					mPushWindowRemindSwitchView.toggleSwitch(true);
					
					showPushSet(true);
				} else if (v==mPushMessageRemindSwitchView) {
					ComBase.pushMessageRemind = true;
					mySampleDate.saveBooleanValue("pushMessageRemind", true);
				} else if (v==mPushWindowRemindSwitchView) {
					ComBase.pushWindowRemind = true;
					mySampleDate.saveBooleanValue("pushWindowRemind", true);
				} else if (v==bootAutoAccept) {
					ComBase.bootAutoAccept = true;
					mySampleDate.saveBooleanValue("bootAutoAccept", true);
					// The boot reminder appears only when auto-accept is switched on, never when
					// it is switched off.
					showWarningMessage(SetActivity.this.getString(R.string.set_boot_remind));
				}
				else if (v==saveDeviceInfo) {
					ComBase.saveDeviceInfo = true;
					mySampleDate.saveBooleanValue("saveDeviceInfo", true);
				}
				v.toggleSwitch(true);
			}
			
			@Override
			public void toggleToOff(SwitchView v) {
				if (v==flowRemind) {
					ComBase.flowRemind = false;
					mySampleDate.saveBooleanValue("flowRemind", false);
					findViewById(R.id.set_set_data_limit_layout).setVisibility(View.GONE);
				} // 推送开关
				else if (v==pushRemind) {
					ComBase.pushRemind = false;
					ComBase.pushMessageRemind = false;
					ComBase.pushWindowRemind = false;
					mySampleDate.saveBooleanValue("pushRemind", false);
					mySampleDate.saveBooleanValue("pushMessageRemind", false);
					mySampleDate.saveBooleanValue("pushWindowRemind", false);
					mPushMessageRemindSwitchView.toggleSwitch(false);
					mPushWindowRemindSwitchView.toggleSwitch(false);
					
					showPushSet(false);
				} else if (v==mPushMessageRemindSwitchView) {
					ComBase.pushMessageRemind = false;
					mySampleDate.saveBooleanValue("pushMessageRemind", false);
				} else if (v==mPushWindowRemindSwitchView) {
					ComBase.pushWindowRemind = false;
					mySampleDate.saveBooleanValue("pushWindowRemind", false);
				} else if (v==bootAutoAccept) {
					ComBase.bootAutoAccept = false;
					mySampleDate.saveBooleanValue("bootAutoAccept", false);
				}
				else if (v==saveDeviceInfo) {
					ComBase.saveDeviceInfo = false;
					mySampleDate.saveBooleanValue("saveDeviceInfo", false);
				}
				v.toggleSwitch(false);
			}
		};
		
		flowRemind.setOnStateChangedListener(onStateChangedListener);
		pushRemind.setOnStateChangedListener(onStateChangedListener);
		mPushMessageRemindSwitchView.setOnStateChangedListener(onStateChangedListener);
		mPushWindowRemindSwitchView.setOnStateChangedListener(onStateChangedListener);
		bootAutoAccept.setOnStateChangedListener(onStateChangedListener);
		saveDeviceInfo.setOnStateChangedListener(onStateChangedListener);

		// Sets the child push rows to match the stored push state when the screen opens.
		showPushSet(this.pushRemind);
	}
	
	/**
	 * When have is false, both child push rows are hidden; when true, both are shown.
	 */
	private void showPushSet(boolean have){
		findViewById(R.id.set_set_message_push_layout).setVisibility(!have?View.GONE:View.VISIBLE);
		findViewById(R.id.set_set_window_push_layout).setVisibility(!have?View.GONE:View.VISIBLE);
	}

	private void cancel() {
		// Returns result code 2 to the launching activity before closing.
		setResult(2);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 设置提醒流量的大小
	 */
	public void onclick_change_flow_remind(View v) {
		// Builds five picker labels: "10MB", "20MB", "30MB", "40MB", "50MB".
		ArrayList<String> flowSet = new ArrayList<String>();
		for (int i = 10; i <= 50; i += 10) {
			flowSet.add(i + "MB");
		}
		
		OptionsPickerView.OnOptionsSelectListener confirmListener=new OptionsPickerView.OnOptionsSelectListener() {
			
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				// Maps the picker index back to megabytes: index 2 gives (2+1)*10 = 30, matching
				// the third label "30MB". Only the first option column is used.
				int flow = (options1 + 1) * 10;
				// The new limit goes to ComBase, the store and the label, while the
				// flowRemindLimit field keeps its loaded value.
				ComBase.flowRemindLimit = flow;
				mySampleDate.saveIntValue("flowRemindLimit", flow);
				mFlowText.setText(flow + "MB");
			}
		};
		showPickView(R.string.set_set_flow, flowSet, confirmListener);
	}
}
