/*
 * Settings screen that loads six boolean settings and a flow limit from the "set" store, then
 * shows them in six on/off switches and a flow-limit label. Each later change is written twice: to
 * a static flag on ComBase and back to the store under the same key. One shared state-change
 * listener picks its branch by which switch fired. The master push switch also drives its two
 * sub-switches and shows or hides their rows. A picker sets the flow limit in 10 MB steps, and the
 * cancel row finishes with result code 2 after a confirmation.
 */
package com.norrolor.sub_activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.norrolor.R;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.widget.MySampleDate;
import com.ralsanix.ComBase;
import com.ralsanix.SwitchView;

import java.util.ArrayList;

public class SetActivity extends MyBaseActivity {

	/**
	 * Cached copies of the stored settings, filled by initData and read only while building the
	 * views; later changes go to ComBase and the store, never back into these fields.
	 */
	private boolean  flowRemind  = false;
	private int      flowRemindLimit  = 0;
	private boolean  pushRemind = false;
	private boolean  pushMessageRemind = false;
	private boolean  pushWindowRemind = false;
	private boolean  bootAutoAccept = false;
	private boolean saveDeviceInfo = false;

	/**
	 * Views that listeners update after setup: the label is changed by the flow picker, and the
	 * two push sub-switches by the master push branch.
	 */
	private TextView       mFlowText;
	private MySampleDate   mySampleDate;
	private SwitchView     mPushMessageRemindSwitchView;
	private SwitchView     mPushWindowRemindSwitchView;
	
	/**
	 * Tells the base class which layout to use; these are set in the constructor so they are in
	 * place before onCreate runs.
	 */
	public SetActivity() {
		layoutResID  = R.layout.activity_set;
		onCreateFlag = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// initData comes before initActivity so the stored settings are already in the fields;
		// initView and initButton read them to fill the label and switches.
		super.onCreate(savedInstanceState);
		initData();
		super.initActivity();
	}
	
	private void initData() 
	{
		// Every key read here is the same key the listeners write back, so reopening the screen
		// shows the last saved state.
		mySampleDate        =    MySampleDate.getI(this, "set");
		flowRemind      =    mySampleDate.getBooleanValue( "flowRemind");
		flowRemindLimit =    mySampleDate.getIntValue("flowRemindLimit");
		
		pushRemind         =    mySampleDate.getBooleanValue( "pushRemind");
		pushMessageRemind  =    mySampleDate.getBooleanValue( "pushMessageRemind");
		pushWindowRemind   =    mySampleDate.getBooleanValue( "pushWindowRemind");
		
		bootAutoAccept     =    mySampleDate.getBooleanValue("bootAutoAccept");
		
		saveDeviceInfo     =    mySampleDate.getBooleanValue("saveDeviceInfo");
	}

	@Override
	public void initView() 
	{
		mFlowText        = (TextView)   findViewById(R.id.set_flow);
		// A limit of 0 means none was chosen, since the picker only saves 10 to 50; e.g. a stored
		// 30 shows "30MB", while 0 shows the unset string.
		if (flowRemindLimit != 0) 
		     mFlowText.setText(flowRemindLimit + "MB");
		else mFlowText.setText(R.string.Sys_unset);
	}

	@Override
	public void initButton() 
	{
		View.OnClickListener clickListener  = new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				int view_id = v.getId();
				// Only the cancel row uses this listener; the single listener passed to the
				// confirm dialog is the one that calls cancel.
				if (view_id == R.id.set_cancel) 
				{
					showConfirmMessage(R.string.Sys_logout_warning,
							           new DialogInterface.OnClickListener[] {
												    
						new DialogInterface.OnClickListener() 
						{ public void onClick(DialogInterface dialog,int which) 
							{ 
								cancel();
							} } 
							   
							});
				}
			}
		};

		findViewById(R.id.set_cancel).setOnClickListener(clickListener);
		
		// These locals shadow the boolean fields of the same name, so stored values are read
		// through this; they are final because the anonymous listener compares against them.
		final SwitchView flowRemind          = (SwitchView) findViewById(R.id.set_flow_remind);
		flowRemind.setOpened(this.flowRemind);
		// 流量监视
		int visibility = this.flowRemind ? View.VISIBLE : View.GONE;
		// The data-limit row is visible only while flow reminding is on; the listener shows or
		// hides it again on each toggle.
		findViewById(R.id.set_set_data_limit_layout).setVisibility(visibility);
		
		final SwitchView pushRemind          = (SwitchView) findViewById(R.id.set_push);
		pushRemind.setOpened(this.pushRemind);
        // 创建push子选择
        mPushMessageRemindSwitchView = (SwitchView) findViewById(R.id.set_push_message);
        mPushMessageRemindSwitchView.setOpened(pushMessageRemind);
        mPushWindowRemindSwitchView  = (SwitchView) findViewById(R.id.set_push_windows);
        mPushWindowRemindSwitchView.setOpened(pushWindowRemind);
		
		final SwitchView bootAutoAccept  = (SwitchView) findViewById(R.id.set_boot);
        bootAutoAccept.setOpened(this.bootAutoAccept);
    
        final SwitchView saveDeviceInfo  = (SwitchView) findViewById(R.id.set_save_device_info);
        saveDeviceInfo.setOpened(this.saveDeviceInfo);
        
		// One listener serves all six switches and branches on object identity; each branch sets
		// the ComBase flag, persists the key, and the switch itself is flipped only at the end.
		SwitchView.OnStateChangedListener onStateChangedListener = new SwitchView.OnStateChangedListener() 
		{
			@Override
			public void toggleToOn(SwitchView view) 
			{
				if (view == flowRemind) 
				{ 
					ComBase.flowRemind = true;
					mySampleDate.saveBooleanValue("flowRemind", true);
					findViewById(R.id.set_set_data_limit_layout).setVisibility(View.VISIBLE);
				}
				
				else if (view == pushRemind)
				{
					// Turning push on forces both sub-options on as well, in ComBase, in the store
					// and on their switches, then reveals their rows.
					ComBase.pushRemind        = true;
					ComBase.pushMessageRemind = true;
					ComBase.pushWindowRemind  = true;
					
					mySampleDate.saveBooleanValue("pushRemind",        true);
					mySampleDate.saveBooleanValue("pushMessageRemind", true);
					mySampleDate.saveBooleanValue("pushWindowRemind",  true);
					
					mPushMessageRemindSwitchView.toggleSwitch(true);
					mPushWindowRemindSwitchView.toggleSwitch(true);
					
					showPushSet(true);
				}

				else if (view == mPushMessageRemindSwitchView)
				{
					ComBase.pushMessageRemind = true;
					
					mySampleDate.saveBooleanValue("pushMessageRemind", true);
				}
				
				else if (view == mPushWindowRemindSwitchView)
				{
					ComBase.pushWindowRemind = true;
					
					mySampleDate.saveBooleanValue("pushWindowRemind", true);
				}
				
				else if (view == bootAutoAccept) 
				{
					ComBase.bootAutoAccept = true;
					
					mySampleDate.saveBooleanValue("bootAutoAccept", true);
					
					// Only switching boot auto-accept on shows this warning; the off branch stays
					// silent.
					showWarningMessage(getString(R.string.set_boot_remind));
				}
				
				else if (view == saveDeviceInfo)
				{
					ComBase.saveDeviceInfo = true;
					
					mySampleDate.saveBooleanValue("saveDeviceInfo", true);
				}
					
				// Runs after whichever branch matched, so the switch that fired ends in the on
				// position.
				view.toggleSwitch(true);
			}

			@Override
			public void toggleToOff(SwitchView view) 
			{
				if (view == flowRemind) 
				{
					ComBase.flowRemind = false;
					
					mySampleDate.saveBooleanValue("flowRemind", false);
					
					findViewById(R.id.set_set_data_limit_layout).setVisibility(View.GONE);
				}
				
				else if (view == pushRemind)
				{
					// Turning push off clears both sub-options together with the master and hides
					// their rows.
					ComBase.pushRemind        = false;
					ComBase.pushMessageRemind = false;
					ComBase.pushWindowRemind  = false;
					
					mySampleDate.saveBooleanValue("pushRemind",        false);
					mySampleDate.saveBooleanValue("pushMessageRemind", false);
					mySampleDate.saveBooleanValue("pushWindowRemind",  false);
					
					mPushMessageRemindSwitchView.toggleSwitch(false);
					mPushWindowRemindSwitchView.toggleSwitch(false);
					
					showPushSet(false);
				}

				else if (view == mPushMessageRemindSwitchView)
				{
					ComBase.pushMessageRemind = false;
					
					mySampleDate.saveBooleanValue("pushMessageRemind", false);
				}
				
				else if (view == mPushWindowRemindSwitchView)
				{
					ComBase.pushWindowRemind = false;
					
					mySampleDate.saveBooleanValue("pushWindowRemind", false);
				}
	
				else if (view == bootAutoAccept) 
				{
					ComBase.bootAutoAccept = false;
					
					mySampleDate.saveBooleanValue("bootAutoAccept", false);
				}
				
				else if (view == saveDeviceInfo)
				{
					ComBase.saveDeviceInfo = false;
					
					mySampleDate.saveBooleanValue("saveDeviceInfo", false);
				}
				
				view.toggleSwitch(false);
			}
		};

		flowRemind.setOnStateChangedListener(onStateChangedListener);
		pushRemind.setOnStateChangedListener(onStateChangedListener);
		mPushMessageRemindSwitchView.setOnStateChangedListener(onStateChangedListener);
		mPushWindowRemindSwitchView.setOnStateChangedListener(onStateChangedListener);
		bootAutoAccept.setOnStateChangedListener(onStateChangedListener);
		saveDeviceInfo.setOnStateChangedListener(onStateChangedListener);
		
		// Initial visibility of the sub-option rows follows the stored push flag, matching what
		// the listener does on later toggles.
		showPushSet(this.pushRemind);
	}

	@Override
	public void initListView() {
	}  
	/**
	 * 显示push的子选项
	 * @param show
	 */
	private void showPushSet(boolean show)
	{
		// push的子选项
		int visibility = show ? View.VISIBLE : View.GONE;
		findViewById(R.id.set_set_message_push_layout).setVisibility(visibility);
		
		visibility = show ? View.VISIBLE : View.GONE; 
		findViewById(R.id.set_set_window_push_layout).setVisibility(visibility);
	}
	
	private void cancel() 
	{
		// Result code 2 is what the calling activity receives for this confirmed cancel, set
		// before the activity closes.
		setResult(2);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void onclick_change_flow_remind(View v) 
	{
		// Builds five labels, 10MB through 50MB; their order must match the index formula in the
		// select listener.
		ArrayList<String> flowSet      = new ArrayList<String>();
		for(int i = 10; i <= 50; i+= 10)
		   flowSet.add(i + "MB");

		OptionsPickerView.OnOptionsSelectListener confirmListener  = new OptionsPickerView.OnOptionsSelectListener()
		{  
			@Override 
			public void onOptionsSelect(int options1, int option2, int options3)
			{  
				// Maps the first-column index back to megabytes: index 0 gives 10, index 4 gives
				// 50.
				int flow = (options1 + 1) * 10;
				// The new limit reaches ComBase, the store and the label, but not the
				// flowRemindLimit field, which is only read during setup.
				ComBase.flowRemindLimit = flow;
				
				mySampleDate.saveIntValue("flowRemindLimit", flow);
				mFlowText.setText(flow + "MB");
			}  
		};
		
		showPickView(R.string.set_set_flow, flowSet, confirmListener);  
	}

}
