/*
 * Shows a troubleshooting guide for one device kind, chosen by the intent's type extra of T1, F1
 * or LHT201, with three underlined links. One link restarts Wi-Fi setup through AddDeviceActivity
 * for the current device of that kind, one opens the help screen at position 6, and one calls the
 * number in a string resource. When setup returns result 6, the guide returns the matching device
 * screen's DELETE result and closes.
 */
package com.norrolor.sub_activity;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.activity.T1Activity;
import com.norrolor.activity.lht201.LHT201Activity;
import com.norrolor.control.F1Manage;
import com.norrolor.control.LHT201Manage;
import com.norrolor.control.T1Manage;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.sub_activity.f1.F1Activity;
import com.ralsanix.OnClickNoDoubleListener;

public class DiagnosisActivity extends MyBaseActivity {
	private String type = "T1";
	
	/**
	 * Layout and flag are set here so they already hold when onCreate calls initActivity.
	 */
	public DiagnosisActivity() {
		super();
		this.layoutResID = R.layout.activity_diagnosis;
		this.onCreateFlag = true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initActivity();
	}
	
	@Override
	public void initView() {
		// Replaces the T1 default with the extra, which later also picks the device in resetWiFi
		// and the result in onActivityResult.
		type = getIntent().getStringExtra("type");
		int id = 0;
		if ("T1".equals(type)) {
			id = R.layout.item_diagnosis_t1;
		} else if ("F1".equals(type)) {
			id = R.layout.item_diagnosis_f1;
		} else if ("LHT201".equals(type)) {
			id = R.layout.item_diagnosis_lht201;
		}
		// Appends the chosen guide layout inside the ScrollView with id main.
		View v = getLayoutInflater().inflate(id, null);
		((ScrollView) findViewById(R.id.main)).addView(v);
	}
	
	@Override
	public void initButton() {
		OnClickNoDoubleListener oc = new OnClickNoDoubleListener() {
			@Override
			public void onNoDoubleClick(View v) {
				switch (v.getId()) {
				case R.id.guide_btn1:
					resetWiFi();
					break;
				case R.id.guide_btn2:
					Intent intent = new Intent(DiagnosisActivity.this, HelpCommonProblemActivity.class);
					intent.putExtra("position", 6);
					startActivity(intent);
					break;
				case R.id.guide_btn3:
					// ACTION_CALL places the call directly rather than opening the dialer.
					intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ getString(R.string.diagnosis_t1_5)));
					startActivity(intent);
					break;
				}
			}
		};
		findViewById(R.id.guide_btn1).setOnClickListener(oc);
		findViewById(R.id.guide_btn2).setOnClickListener(oc);
		findViewById(R.id.guide_btn3).setOnClickListener(oc);
		((TextView) findViewById(R.id.guide_btn1)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		((TextView) findViewById(R.id.guide_btn2)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		((TextView) findViewById(R.id.guide_btn3)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
	}
	
	@Override
	public void initListView() {}

	/**
	 * Sends the current device's barcode and type from its manager's static instance, with input
	 * false and resetWifi true, and waits for a result under request code 0.
	 */
	private void resetWiFi(){
		Intent intent = new Intent(this, AddDeviceActivity.class);
		intent.putExtra("input", false);
		intent.putExtra("resetWifi", true);
		if ("T1".equals(type)) {
			intent.putExtra("result", T1Manage.t1.getBarcode());
			intent.putExtra("type", T1Manage.t1.getType());
		} else if ("F1".equals(type)) {
			intent.putExtra("result", F1Manage.f1.getBarcode());
			intent.putExtra("type", F1Manage.f1.getType());
		} else if ("LHT201".equals(type)) {
			intent.putExtra("result", LHT201Manage.lht201.getBarcode());
			intent.putExtra("type", LHT201Manage.lht201.getType());
		}
		startActivityForResult(intent, 0); //等待AddDevice返回结果
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 6 is handled the same whatever the request code; other results go to the
		// base class.
		if (resultCode == 6) { // 认为这是resetWIFI后返回的信号
			if ("T1".equals(type)) {
				setResult(T1Activity.DELETE); //将结果返回给T1page
			} else if ("F1".equals(type)) {
				setResult(F1Activity.DELETE);
			} else if ("LHT201".equals(type)) {
				setResult(LHT201Activity.DELETE);
			}
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
