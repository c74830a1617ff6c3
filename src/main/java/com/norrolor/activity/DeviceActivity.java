/*
 * Device-center screen with three arming buttons (home arm, away arm, disarm) and a device list. A
 * tap on any button first resets all three to the normal look, then gives the tapped one the
 * pressed look, so one at a time appears selected.
 */
package com.norrolor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norrolor.R;
import com.ralsanix.SubDevice;

import java.util.ArrayList;

/**
 * 设备中心页面 
 */

public class DeviceActivity extends Activity implements View.OnClickListener {

	private ArrayList<SubDevice> mSubDevices;
	private TextView tv_homeDefence; // 居家布防
	private TextView tv_awayDefence; // 外出布防
	private TextView tv_withdraw;    // 全部撤防
	private ListView lv_deviceList;  // 设备列表
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_activity);
		init();
	}

	private void init() {
		// Starts empty; no code here fills it or binds the list view.
		mSubDevices = new ArrayList<SubDevice>();
		tv_homeDefence = (TextView) findViewById(R.id.deviceActivity_tv_homeDefence);
		tv_awayDefence = (TextView) findViewById(R.id.deviceActivity_tv_awayDefence);
		tv_withdraw = (TextView) findViewById(R.id.deviceActivity_tv_withdraw);
		lv_deviceList = (ListView) findViewById(R.id.deviceActivity_listView);

		tv_homeDefence.setOnClickListener(this);
		tv_awayDefence.setOnClickListener(this);
		tv_withdraw.setOnClickListener(this);
	}

	// 三个按键的点击回调
	@Override
	public void onClick(View v) {
		// Order matters: resetting after highlighting would clear the tapped button too.
		reSetState();
		pressEvent(v);
	}

	// 当前状态
	private void pressEvent(View v) {
		// The cast holds because this listener is registered only on the three TextViews.
		TextView tv = (TextView) v;
		tv.setBackgroundResource(R.drawable.device_activity_button_press);
		tv.setTextColor(getResources().getColor(R.color.text_press));
	}

	// 默认的状态
	private void reSetState() {
		tv_homeDefence.setBackgroundResource(R.drawable.device_activity_button);
		tv_homeDefence.setTextColor(getResources().getColor(R.color.text_normal));
		tv_awayDefence.setBackgroundResource(R.drawable.device_activity_button);
		tv_awayDefence.setTextColor(getResources().getColor(R.color.text_normal));
		tv_withdraw.setBackgroundResource(R.drawable.device_activity_button);
		tv_withdraw.setTextColor(getResources().getColor(R.color.text_normal));
	}
}
