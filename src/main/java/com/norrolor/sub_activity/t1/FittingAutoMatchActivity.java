/*
 * Runs an accessory auto-match screen for one device: on creation it opens code lookup on the
 * device and polls it on a timer, and each batch of reported barcodes becomes new list rows,
 * filtered by the accessory type chosen through the "scan" extra. A reminder dialog built from
 * that type tells the user how to put the accessory into pairing. Pressing confirm stops polling
 * and submits offline rows one at a time; each add result, or a network failure, arrives in
 * onManageListener and triggers the next submission. When every row is handled the button turns to
 * finish, and a second press returns result 3.
 */
package com.norrolor.sub_activity.t1;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.adapter.T1FittingAutoMatchItemAdapter;
import com.norrolor.control.T1Manage;
import com.norrolor.dialog.RemindDialog;
import com.norrolor.http.HttpUtil;
import com.norrolor.myClass.MyBaseActivity;
import com.ralsanix.ComBase;
import com.ralsanix.T1Fitting;
import com.ralsanix.Tt;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Description: 自动匹配配件
 */
public class FittingAutoMatchActivity extends MyBaseActivity implements HttpUtil.OnManageCallBack {

	/**
	 * Rows shown by the adapter; filled from lookup barcodes and, while adding, indexed by
	 * addIndex - 1 for the row awaiting its result.
	 */
	private List<T1Fitting> mDatas;
	private ListView mListView;
	private T1FittingAutoMatchItemAdapter adapter;

	private T1Manage t1Manage;
	private int deviceId;

	/**
	 * Set in initView from the scan extra; in event 27 a new barcode whose type differs is dropped
	 * unless this is 0.
	 */
	private int fittingType = 0; // 0 -任意配件 其他为指定配件
	/**
	 * Read from extra "C"; any value other than 5 makes the reminder dialog show the 433 step text
	 * with no image.
	 */
	private int connectType = 0;
	/**
	 * From extra "XX"; 0x04 swaps the dialog's device picture.
	 */
	private int deviceModel = 0;

	public FittingAutoMatchActivity() {
		layoutResID = R.layout.activity_fitting_auto_match;
		onCreateFlag = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1 marks a missing device id; onCreate then finishes without touching T1Manage, so
		// onDestroy sees a null t1Manage.
		deviceId = getIntent().getIntExtra("deviceId", -1);
		deviceModel = getIntent().getIntExtra("XX", 0);
		super.initActivity();
		if (deviceId == -1) {
			finish();
		} else {
			t1Manage = T1Manage.getInstance(this);
			// The activity registers itself as the callback; onDestroy clears it and closes
			// lookup, so these steps stay paired.
			t1Manage.setmCallBack(this);
			t1Manage.lookCodeOpen(deviceId, true);

			startToLoopCheck();

		}
	}

	@Override
	protected void onDestroy() {
		if (t1Manage != null) {
			t1Manage.lookCodeOpen(deviceId, false);
			t1Manage.setmCallBack(null);
		}
		stopToLoopCheck();
		super.onDestroy();
	}

	@Override
	public void initView() {
		int scan = getIntent().getIntExtra("scan", -1);

		connectType = getIntent().getIntExtra("C", 0);

		T1Fitting temp = new T1Fitting();
		// Maps the scan index to a type code whose high nibble picks the dialog content, e.g. scan
		// 1 gives 49 = 0x31, nibble 3, the sensor text.
		switch (scan) {
		case 0:
			temp.setType(33);
			break;
		case 1:
			temp.setType(49);
			break;
		case 2:
			temp.setType(65);
			break;
		case 3:
			temp.setType(81);
			break;
		case 4:
			temp.setType(115);
			break;
		case 5:
			temp.setType(161);
			break;
		case 6:
			temp.setType(145);
			break;
		case 7:
			temp.setType(146);
			break;
		case 8:
			temp.setType(149);
			break;
		case 9:
			temp.setType(37);
			break;
		default:
			break;
		}

		// For scan values outside 0–9 no type is set, so the filter uses whatever a new T1Fitting
		// holds.
		fittingType = temp.getType();
		showIntonetRemind(temp);

	}

	@Override
	public void initButton() {
	}

	@Override
	public void initListView() {

		mDatas = new ArrayList<T1Fitting>();
		mListView = (ListView) findViewById(R.id.list);
		adapter = new T1FittingAutoMatchItemAdapter(this, mDatas);
		mListView.setAdapter(adapter);
	}

	/**
	 * False while matching and adding; addComplete sets it, after which confirm closes the screen.
	 */
	private boolean finish = false;

	public void onclick_confirm(View v) {
		if (!finish) {
			// With no rows the press does nothing and polling continues.
			if (mDatas.size() != 0) {
				showProgressDialog(getString(R.string.t1_operation_sending),
						false);
				// Polling stops first so lookup results cannot append rows while addIndex walks
				// the list.
				stopToLoopCheck();
				addFitting();
			}
		} else {
			setResult(3);
			finish();
		}
	}

	/**
	 * Next row to submit; after a submission it already points past that row, so results are
	 * written to addIndex - 1.
	 */
	private int addIndex = 0;
	private void addFitting() {
		// Only one add is in flight: a submission returns and waits for event 10 or -4 to call
		// this again, while online rows are skipped by recursing directly.
		if (addIndex < mDatas.size()) {

			T1Fitting temp = mDatas.get(addIndex);

			if (temp.isOffNet()) {// 离网才添加
				t1Manage.addFittingNew(deviceId, temp.getBarCode());

				addIndex++;

			} else {
				addIndex++;
				addFitting();
			}

		} else {
			addComplete();
		}

	}

	private void addComplete() {
		finish = true;
		((TextView) findViewById(R.id.confirm))
				.setText(R.string.add_input_btn_finish);

		dismissProgressDialog();

		// Iterates backwards so a removal doesn't shift rows still to visit.
		for (int i = mDatas.size() - 1; i >= 0; i--) {// 删除联网的
			if (!mDatas.get(i).isOffNet())
				mDatas.remove(i);
		}
		adapter.notifyDataSetChanged();

	}

	private Timer timer;

	private void startToLoopCheck() {
		timer = new Timer();
		// First lookup after 1 s, then every 2.5 s, on the Timer's own background thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				t1Manage.lookCodeGet(deviceId);
			}
		}, 1000, 2500);
	}

	private void stopToLoopCheck() {
		if (timer != null) {
			// A cancelled Timer cannot be reused, so the field is nulled and a restart needs a new
			// Timer.
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * 显示匹配配件注意提醒
	 */
	private void showIntonetRemind(final T1Fitting t1Fitting) {
		RemindDialog.Builder builder = new RemindDialog.Builder(this,
				new RemindDialog.OnSetViewListener() {

					@Override
					public View onSetView(LayoutInflater inflater,
							ViewGroup root,
							final RemindDialog dialog) {
						int arrId = 0;
						int imgId = 0;
						// Takes the high nibble of the type code, e.g. 146 = 0x92 gives 9, where
						// the exact code then picks the emergency text.
						int mT = (byte) (t1Fitting.getType() >> 4 & 0x0f);
						switch (mT) {
						case 0x01:
							break;
						case 0x02:
							arrId = R.string.t1_add_fitting_match_infrared;
							imgId = R.mipmap.t1_fitting_connect_infrared;
							if (t1Fitting.getType() == 37) { // 窗帘红外
								imgId = R.mipmap.t1_fitting_connect_curtain;
							}
							break;
						case 0x03:
							arrId = R.string.t1_add_fitting_match_sensor;
							imgId = R.mipmap.t1_fitting_connect_sensor;
							break;
						case 0x04:
							arrId = R.string.t1_add_fitting_match_gas;
							imgId = R.mipmap.t1_fitting_connect_gas;
							break;
						// 烟雾
						case 0x05:
							arrId = R.string.t1_add_fitting_match_smoke;
							imgId = R.mipmap.t1_fitting_connect_smoke;
							break;
						// 燃气
						case 0x06:
							arrId = R.string.t1_add_fitting_match_gas;
							imgId = R.mipmap.t1_fitting_connect_gas;
							break;
						// 水浸
						case 0x07:

							arrId = R.string.t1_add_fitting_match_water;
							imgId = R.mipmap.t1_fitting_connect_water;
							break;
						// 漏水
						case 0x08:
							arrId = R.string.t1_add_fitting_match_water;
							imgId = R.mipmap.t1_fitting_connect_water;
							break;
						case 0x09:

							if (t1Fitting.getType() == 145) {
								arrId = R.string.t1_add_fitting_match_remote_controller;
								imgId = R.mipmap.t1_fitting_connect_remote;
							} else if (t1Fitting.getType() == 146) {
								arrId = R.string.t1_add_fitting_match_emergency;
								imgId = R.mipmap.t1_fitting_connect_emergency;
							} else if (t1Fitting.getType() == 147) {
								arrId = R.string.t1_add_fitting_match_emergency;
								imgId = R.mipmap.t1_fitting_connect_emergency;
							} else if (t1Fitting.getType() == 149) {
								arrId = R.string.t1_add_fitting_match_siren;
								imgId = R.mipmap.t1_fitting_connect_siren;
							}

							break;
						// 温控
						case 0x0A:
							if (t1Fitting.getType() == 161
									|| t1Fitting.getType() == 162
									|| t1Fitting.getType() == 163) {

							}

							arrId = R.string.t1_add_fitting_match_heat;
							imgId = R.mipmap.t1_fitting_connect_water;

							break;
						case 0:
							arrId = R.string.t1_add_fitting_match_step2_zigbee;
							break;
						default:
							break;
						}

						// Overrides any choice above: only connectType 5 keeps the type-specific
						// text and image.
						if (connectType != 5) {
							arrId = R.string.t1_add_fitting_match_step2_433;
							imgId = 0;
						}

						View view = inflater.inflate(
								R.layout.item_fitting_zigbee_connect_remote_controller,
								root, false);

						TextView textView = (TextView) view
								.findViewById(R.id.guide_btn1);

						Button confirm = (Button) view
								.findViewById(R.id.confirm);

						ImageView device_img = (ImageView) view
								.findViewById(R.id.device_img);
						TextView tip1 = (TextView) view
								.findViewById(R.id.textView);
						ImageView image = (ImageView) view
								.findViewById(R.id.image);
						TextView tip2 = (TextView) view
								.findViewById(R.id.textView2);
						if (deviceModel == 0x04) {
							device_img
									.setImageResource(R.mipmap.add_device_lht201_remind);
						}

						tip2.setText(R.string.t1_add_fitting_match_step3);

						if (arrId != 0) {
							tip1.setText(arrId);
						}

						if (imgId != 0) {
							image.setImageResource(imgId);
						} else {
							image.setVisibility(View.GONE);
						}

						confirm.setText(R.string.add_remind_confirm);

						View.OnClickListener onClickListener = new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.guide_btn1:
									Tt.show(
											FittingAutoMatchActivity.this,
											getString(R.string.t1_add_fitting_intonet));
									// Reopens code lookup on the device so the accessory can be
									// matched again.
									t1Manage.lookCodeOpen(deviceId, true);

									break;
								case R.id.confirm:
									dialog.cancel();
									break;
								default:
									break;
								}

							}
						};

						textView.setOnClickListener(onClickListener);
						confirm.setOnClickListener(onClickListener);
						textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
						return view;
					}

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		builder.create().show();

	}

	@Override
	public void onManageListener(int resultCode, int eventCode, Object obj) {
		// -4 is a network failure; outside the add chain it only shows a toast.
		if (resultCode == -4) {
			Tt.show(this, getString(ComBase.NET_FAIL_REMIND_RES));
			// T1Manage reports -4 with event 0, so a pending add is known by the add chain's state.
			if (!finish && addIndex > 0) {
				T1Fitting failed = mDatas.get(addIndex - 1);
				failed.setState(-1);
				failed.setDescription(getString(ComBase.NET_FAIL_REMIND_RES));
				// Moving on keeps the chain from stalling on the row whose add failed.
				addFitting();
			}
		} else {
			switch (eventCode) {

			case 10:
				
				// The result is a string resource id; only t1_add_fitting_success counts as
				// success, any other id becomes the row's failure text.
				int result = (Integer) obj;
				
				// Relies on addFitting having advanced addIndex past the submitted row.
				T1Fitting tfitting = mDatas.get(addIndex - 1);
				
				if (result == R.string.t1_add_fitting_success) {
					tfitting.setState(1);
				} else {
					tfitting.setState(-1);
					tfitting.setDescription(getString(result));
				}
				
				addFitting();
				
				break;
			case 27:// 查码返回

				String[] barCodeListString = (String[]) obj;

				// Barcodes already listed are skipped, so repeated polls reporting the same codes
				// add each only once.
				for (String barCode : barCodeListString) {{
						
						boolean match = false;
						for(T1Fitting fitting : mDatas){
							if(fitting.getBarCode().equals(barCode)){
								match = true;
								break;
							}
						}
						
						if(!match){
							T1Fitting temp = new T1Fitting();
							temp.setBarCode(barCode);
							// Type is the two hex digits at positions 3–4, e.g. "A1" gives 161; a
							// shorter barcode or non-hex digits there make substring or parseInt
							// throw.
							temp.setType(Integer.parseInt(barCode.substring(3, 5), 16));
							temp.setOffNet(true);
							temp.setState(0);
							
							if(fittingType == 0 || fittingType == temp.getType()){
								mDatas.add(temp);
							}
						}
						
					}
				}
				
				// Refreshes once per batch even when nothing was added.
				adapter.notifyDataSetChanged();

				break;
			default:
				break;
			}
		}
	}
}
