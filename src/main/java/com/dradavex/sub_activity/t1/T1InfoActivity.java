/*
 * Shows the barcode and a type label for the object in F1Manage.f1 when the "type" extra is "f1",
 * and for the object in T1Manage.t1 otherwise. When the barcode has exactly Device.codeLength
 * characters and Device.getInstance maps it to Device.t1_3, a hidden row becomes visible and shows
 * that Device's id. Tapping the id row idSerectClickNum times, through SecretClick, shows the
 * selected object's encrypt key in a warning dialog, or "no key" when the object is null.
 */
package com.dradavex.sub_activity.t1;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.control.F1Manage;
import com.dradavex.control.T1Manage;
import com.dradavex.myClass.MyBaseActivity;
import com.dradavex.myClass.SecretClick;
import com.ralsanix.Device;
import com.ralsanix.F1;
import com.ralsanix.T1;
import com.ralsanix.Tt;

public class T1InfoActivity extends MyBaseActivity {

    private String type;
    private int idSerectClickNum = 8;

    public T1InfoActivity() {
        layoutResID = R.layout.activity_t1_info;
        onCreateFlag = true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "type" must be present; any value other than "f1" selects the T1Manage path.
        type = (String) getIntent().getExtras().get("type");
        super.initActivity();
    }

    @Override
    public void initView() {
        TextView id = (TextView) findViewById(R.id.device_id);
        TextView name = (TextView) findViewById(R.id.device_type);
        if(type.equals("f1")){
            F1 f1 = F1Manage.f1;
            name.setText(R.string.f1_info_type_t1);
            if(f1 != null){
              id.setText(f1.getBarcode());
            }
        }else {
            T1 t1 = T1Manage.t1;
            name.setText(R.string.t1_info_type_t1);
            if (t1 != null) {
                id.setText(t1.getBarcode());
                // The Device lookup runs only for a non-empty barcode of exactly Device.codeLength
                // characters; otherwise just the barcode is shown.
                if(!TextUtils.isEmpty(t1.getBarcode()) && t1.getBarcode().length() == Device.codeLength){
                    Device device = Device.getInstance(t1.getBarcode());
                    if(device != null && device == Device.t1_3){
                        findViewById(R.id.t1_3_function_zigbee_mac).setVisibility(View.VISIBLE);
                        TextView mac = (TextView) findViewById(R.id.device_mac);
                        mac.setText(device.getId());
                    }
                }
            }
        }
    }

    @Override
    public void initButton() {
        SecretClick.set(findViewById(R.id.id_layout), idSerectClickNum,
                new SecretClick.ClickCompleteListener() {
                    @Override
                    public void onCompleteClick() {
                        // The same "type" choice as in initView decides which object's key is
                        // shown.
                        if(type.equals("f1")) {
                            F1 f1 = F1Manage.f1;
                            if (f1 != null) {
                                showWarningMessage(f1.getEncryptKey());
                            } else {
                                Tt.show(T1InfoActivity.this, "no key");
                            }
                        }else{
                            T1 t1 = T1Manage.t1;
                            if (t1 != null) {
                                showWarningMessage(t1.getEncryptKey());
                            } else {
                                Tt.show(T1InfoActivity.this, "no key");
                            }
                        }
                    }
                });
    }

    @Override
    public void initListView() {

    }
}
