/*
 * Offers the locally stored devices that can be shared, lets the user pick one, and returns that
 * device to the caller. initActivity builds mSharingDevices from PreDeviceHelper's list. It keeps
 * only the listed type codes, drops virtual devices and clears every selection flag. onItemClick
 * marks a single entry and stores its index, and goConfirm sends that entry back under
 * EnumEvent.AddDeviceActivity's code. The HTTP callbacks replace the list with parsed JSON or hand
 * errors to ErrorHelper.
 */
package com.norrolor.sub_activity.myshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norrolor.R;
import com.norrolor.adapter.SharingDeviceListAdapter;
import com.norrolor.data.EnumEvent;
import com.norrolor.data.SingleDevice;
import com.norrolor.helper.ErrorHelper;
import com.norrolor.helper.JsonHelper;
import com.norrolor.helper.Lg;
import com.norrolor.helper.PreDeviceHelper;
import com.norrolor.http.HttpUtil;
import com.ralsanix.OnClickNoDoubleListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class AddShareDeviceActivity extends Activity implements AdapterView.OnItemClickListener,
        HttpUtil.OnHttpCallback {
    private ListView lvDeviceList;
    /**
     * -1 means nothing is picked; in that case goConfirm closes the screen without setting a
     * result.
     */
    private int mSelectIndex = -1;
    private SharingDeviceListAdapter listAdapter;
    private int mStartRecord = 0;
    private int mLimit = 10;
    private List<SingleDevice> mSharingDevices = new ArrayList<>();
    private String TAG = AddShareDeviceActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_sharing_adddevice);
        initActivity();
    }

    private void initActivity() {
        OnClickNoDoubleListener listener = new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                switch (v.getId()) {
                case R.id.myShareAddDevice_backBt:
                    AddShareDeviceActivity.this.goBack();
                    break;
                case R.id.myShareAddDevice_confirmBt:
                    AddShareDeviceActivity.this.goConfirm();
                    break;
                }
            }
        };
        findViewById(R.id.myShareAddDevice_backBt).setOnClickListener(listener);
        findViewById(R.id.myShareAddDevice_confirmBt).setOnClickListener(listener);

        lvDeviceList = (ListView) findViewById(R.id.myShareAddDevice_listView);
        List<SingleDevice> temp = PreDeviceHelper.getI().getDeviceList();

        for (SingleDevice s : temp) {

            // Only these type codes are kept; every other device type is left out of the list.
            if (s.getType() == 1 || s.getType() == 2
                    || s.getType() == 3 || s.getType() == 4
                    || s.getType() == 1001 || s.getType() == 1002
                    || s.getType() == 1101 || s.getType() == 1102
                    || s.getType() == 1103 || s.getType() == 1104) {

                mSharingDevices.add(s);
            }
        }

        //去掉虚拟设备
        Iterator<SingleDevice> iterator = mSharingDevices.iterator();
        // Removing through the iterator avoids the ConcurrentModificationException that removing
        // inside a for-each loop would throw.
        while (iterator.hasNext()) {
            SingleDevice singleDevice = iterator.next();
            if (singleDevice.getIsVirtual()) {
                iterator.remove();
            }
        }

        // Starts every entry unhighlighted, whatever flag it carried before.
        for (SingleDevice device : mSharingDevices) {
            device.setSelect(false);
        }

        // An empty list hides the list view, but the adapter is still attached below.
        if (mSharingDevices == null || mSharingDevices.size() == 0) {
            this.findViewById(R.id.myShareAddDevice_listView).setVisibility(View.GONE);
        }
        listAdapter = new SharingDeviceListAdapter(AddShareDeviceActivity.this, mSharingDevices);
        lvDeviceList.setAdapter(listAdapter);
        lvDeviceList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clears every flag and then sets one, so at most one device is marked; position indexes
        // mSharingDevices directly.
        for (SingleDevice device : mSharingDevices) {
            device.setSelect(false);
        }
        this.mSelectIndex = position;
        mSharingDevices.get(position).setSelect(true);
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSuccess(int successCode, String result, int eventCode) {
        EnumEvent event = EnumEvent.intMapValue(eventCode);
        Lg.i(TAG, "onSuccess event :" + event);
        Lg.i(TAG, "onSuccess result :" + result);
        SingleDevice[] temp = JsonHelper.parseArray(result, SingleDevice.class);
        // Arrays.asList gives a fixed-size list backed by the parsed array, which now becomes both
        // the adapter data and the source for goConfirm.
        mSharingDevices = Arrays.asList(temp);
        listAdapter.upData(mSharingDevices);
    }

    @Override
    public void onError(int errorCode, String result, int eventCode) {
        EnumEvent event = EnumEvent.intMapValue(eventCode);
        Lg.e(TAG, "onError event :" + event);
        ErrorHelper.getE(AddShareDeviceActivity.this)
                .showError(errorCode, result, eventCode);
    }

    private void goBack() {
        this.finish();
    }

    private void goConfirm() {
        if (this.mSelectIndex != -1) {
            Intent intent = new Intent(AddShareDeviceActivity.this, SharingActivity.class);
            intent.putExtra("AddDeviceActivity", mSharingDevices.get(mSelectIndex));
            // The result code is the event code, not RESULT_OK, and the chosen device travels
            // under the key "AddDeviceActivity".
            setResult(EnumEvent.AddDeviceActivity.getEventCode(), intent);
        }
        this.finish();
    }
}
