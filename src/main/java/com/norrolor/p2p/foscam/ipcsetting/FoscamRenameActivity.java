/*
 * Lets the user rename the current Foscam device. The name field starts with the cached device
 * name. On confirm, the trimmed name is checked and sent in an HTTP PUT tagged with event code
 * 722. On success, the cached name is updated and result code 1 is returned with the new name
 * before the activity finishes. All errors go to ErrorHelper.
 */
package com.norrolor.p2p.foscam.ipcsetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.helper.ErrorHelper;
import com.norrolor.helper.TextHelper;
import com.norrolor.http.HttpUtil;
import com.norrolor.p2p.foscam.function.FoscamDeviceManager;
import com.norrolor.widget.MySampleDate;
import com.ralsanix.OnClickNoDoubleListener;
import com.ralsanix.Tt;

import java.util.HashMap;

public class FoscamRenameActivity extends Activity implements HttpUtil.OnHttpCallback
{
	private static final String TAG = "FoscamRenameActivity";
    private TextView mCustomizedActionbarTitle = null;
    private TextView mEtDevName = null;
    private Button mRenameConfirm = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_foscam_device_rename);
		
		initViews();

	}
	
	private void initViews(){
        // One listener serves both the back button and the confirm button, dispatching on the view
        // id.
        OnClickNoDoubleListener onClickNoDoubleListener = new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.customizedActionbarUpback:
                        finish();
                        break;
                    case R.id.foscamRenameDevice_button:
                        String name = mEtDevName.getText().toString().trim();
                        // An empty or all-space name only marks the field; no request is sent.
                        if (TextUtils.isEmpty(name)) {
                            mEtDevName.setError(getString(R.string.error_field_required));
                        } else {
                        	// A nonzero result is a string resource id, shown as a toast, and
                        	// stops the rename.
                        	int failRes = TextHelper.checkNameLegal(name);
                            if(failRes != 0){
                            	Tt.show(FoscamRenameActivity.this, getString(failRes));
                            	return;
                            }

                            modifyDeviceName(mEtDevName.getText().toString().trim());
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        findViewById(R.id.customizedActionbarUpback).setOnClickListener(onClickNoDoubleListener);

        mCustomizedActionbarTitle = (TextView) findViewById(R.id.customizedActionbarTitle);
        mCustomizedActionbarTitle.setText(getResources().getString(R.string.rename));

        mRenameConfirm = (Button)findViewById(R.id.foscamRenameDevice_button);
        mRenameConfirm.setOnClickListener(onClickNoDoubleListener);
        
        mEtDevName = (EditText)findViewById(R.id.foscamRenameDevice_etName);
        // Prefilled with the current cached name, so confirming unchanged sends the same name
        // again.
        mEtDevName.setText(FoscamDeviceManager.getInstance().getmFoscamDevice().getName());
	}

    private void modifyDeviceName(String devName) {

        HashMap<String, String> map = new HashMap<>();
        // The body contains only the name; 722 is the event code that onSuccess matches.
        map.put("name", devName);
        HttpUtil util = HttpUtil.getI();
        util.setEntireCallback(this);
        util.Put("devices/" + FoscamDeviceManager.getInstance().getmFoscamDevice().getDeviceId(), map, 722,
        		MySampleDate.get().getStringValue("ToKen"));
    }

	@Override
	public void onSuccess(int successCode, String result, int eventCode) {
		switch (eventCode){
			case 722:
				// The name is read from the field again at response time, not taken from the value
				// that was sent.
				FoscamDeviceManager.getInstance().getmFoscamDevice().setName(mEtDevName.getText().toString().trim());
				Tt.show(this,getString(R.string.RenameDeviceSuccess));
				Intent intent = new Intent();
				intent.setAction("IPCRenameDevice");
				intent.putExtra("DeviceName", mEtDevName.getText().toString().trim());
				// The caller receives result code 1 and the new name under the "DeviceName" extra.
				setResult(1,intent);
				finish();
				break;

			default:
				break;
		}
	}

	@Override
	public void onError(int errorCode, String result, int eventCode) {
		// Errors for any event code are passed unchanged to ErrorHelper.
		ErrorHelper.getE(this).showError(errorCode,result,eventCode);
	}
}
