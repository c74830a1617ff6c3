/*
 * Shows the device type label and barcode for the current f1, t1 or lht201 device, chosen by the
 * "type" extra and read from the managers' static fields. For a t1 whose barcode resolves to
 * Device.t1_3, an extra row shows device.getId() as the MAC. When SecretClick's sequence on the id
 * row completes, the device's encrypt key appears in a warning dialog. A long press shows the id
 * in a toast and copies it to the clipboard.
 */
package com.norrolor.sub_activity.t1;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.control.F1Manage;
import com.norrolor.control.LHT201Manage;
import com.norrolor.control.T1Manage;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.myClass.SecretClick;
import com.ralsanix.ComBase;
import com.ralsanix.Device;
import com.ralsanix.F1;
import com.ralsanix.LHT201;
import com.ralsanix.T1;
import com.ralsanix.Tt;

public class T1InfoActivity extends MyBaseActivity {

	private String type;

	private TextView id;

	/**
	 * Click count passed to SecretClick for the id row.
	 */
	private int idSerectClickNum = 8;

	public T1InfoActivity() {
		layoutResID = R.layout.activity_t1_info;
		onCreateFlag = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// type is read before initActivity, and initView and initButton compare against it.
		type = (String) getIntent().getExtras().get("type");
		super.initActivity();
	}

	@Override
	public void initView() {
		id = (TextView) findViewById(R.id.device_id);
		TextView name = (TextView) findViewById(R.id.device_type);
		if (type.equals("f1")) {
			F1 f1 = F1Manage.f1;
			name.setText(R.string.f1_info_type_t1);
			if (f1 != null) {
				id.setText(f1.getBarcode());
			}
		} else if (type.equals("t1")) {
			T1 t1 = T1Manage.t1;
			name.setText(R.string.t1_info_type_t1);
			if (t1 != null) {
				id.setText(t1.getBarcode());
				// Only barcodes of exactly Device.codeLength are looked up, and only t1_3 shows
				// the MAC row.
				if (!TextUtils.isEmpty(t1.getBarcode())
						&& t1.getBarcode().length() == Device.codeLength) {
					Device device = Device.getInstance(t1.getBarcode());
					if (device != null && device == Device.t1_3) {
						findViewById(R.id.t1_3_function_zigbee_mac).setVisibility(
								View.VISIBLE);
						TextView mac = (TextView) findViewById(R.id.device_mac);
						mac.setText(device.getId());
					}
				}
			}
		} else if (type.equals("lht201")) {
			LHT201 device = LHT201Manage.lht201;
			name.setText(R.string.lht201_info_type);
			if (device != null) {
				id.setText(device.getBarcode());
			}
		}
	}

	@Override
	public void initButton() {
		SecretClick.set(findViewById(R.id.id_layout), idSerectClickNum,
				new SecretClick.ClickCompleteListener() {

					@Override
					public void onCompleteClick() {
						if (type.equals("f1")) {
							F1 f1 = F1Manage.f1;
							if (f1 != null) {
								showWarningMessage(f1.getEncryptKey());
							} else {
								Tt.show(T1InfoActivity.this, "no key");
							}
						} else {
							T1 t1 = T1Manage.t1;
							if (t1 != null) {
								showWarningMessage(t1.getEncryptKey());
							} else {
								Tt.show(T1InfoActivity.this, "no key");
							}
						}
					}
				});

		findViewById(R.id.id_layout).setOnLongClickListener(
				new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						String idString = id.getText().toString();
						Tt.show(activity, idString);
						ComBase.setSysClipboardText(idString);
						// Returning false leaves the long click unconsumed.
						return false;
					}
				});
	}

	@Override
	public void initListView() {
	}
}
