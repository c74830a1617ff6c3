/*
 * Lets the user choose one device to share. The list comes from PreDeviceHelper's device list,
 * keeping only types 1, 3, 1001 and 1002 and dropping virtual devices. Each tap marks a single row
 * as selected and remembers its position. Confirm hands that device back to the caller as an
 * intent extra with the AddDeviceActivity event code as the result code. If a JSON device array
 * arrives through the HTTP callback, it replaces the list.
 */
package com.dradavex.sub_activity.myshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dradavex.R;
import com.dradavex.adapter.SharingDeviceListAdapter;
import com.dradavex.data.EnumEvent;
import com.dradavex.data.SingleDevice;
import com.dradavex.helper.ErrorHelper;
import com.dradavex.helper.JsonHelper;
import com.dradavex.helper.Lg;
import com.dradavex.helper.PreDeviceHelper;
import com.dradavex.http.HttpUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class AddShareDeviceActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener ,HttpUtil.OnHttpCallback{

    private SharingDeviceListAdapter listAdapter;
    private ListView lvDeviceList;
    /**
     * -1 means no row has been tapped yet; goConfirm checks for this before reading the list.
     */
    private int mSelectIndex=-1;
    private int mStartRecord=0;
    private int mLimit=10;
    private List<SingleDevice> mSharingDevices=new ArrayList<SingleDevice>();
    private String TAG=AddShareDeviceActivity.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_sharing_adddevice);
		initActivity();
	}
	
	private void initActivity(){
		findViewById(R.id.myShareAddDevice_backBt).setOnClickListener(this);
		findViewById(R.id.myShareAddDevice_confirmBt).setOnClickListener(this);
		lvDeviceList=(ListView)findViewById(R.id.myShareAddDevice_listView);

		// keep device types 1, 3, 1001 and 1002, then drop virtual devices
		List<SingleDevice> temp = PreDeviceHelper.getI().getDeviceList();
		for(SingleDevice s:temp){
			if(s.getType()==1||s.getType()==3||s.getType()==1001||s.getType()==1002){
				mSharingDevices.add(s);
			}
		}
		// Runs after the type filter, so a device is kept only if it has an allowed type and is
		// not virtual.
		Iterator<SingleDevice> iterator=mSharingDevices.iterator();
		while(iterator.hasNext()){
			SingleDevice singleDevice=iterator.next();
			if(singleDevice.getIsVirtual()){
				iterator.remove();
			}
		}
		// Clears every selection flag so that no row starts out marked.
		for(SingleDevice device:mSharingDevices){
			device.setSelect(false);
		}
		// The list is hidden when no device passes both filters.
		if(mSharingDevices==null||mSharingDevices.size()==0){
			findViewById(R.id.myShareAddDevice_listView).setVisibility(View.GONE);
		}
		listAdapter=new SharingDeviceListAdapter(this,mSharingDevices);
		lvDeviceList.setAdapter(listAdapter);
		lvDeviceList.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.myShareAddDevice_backBt:
			goBack();
			break;
		case R.id.myShareAddDevice_confirmBt:
			goConfirm();
			break;
		}
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        for(SingleDevice device:mSharingDevices){
            device.setSelect(false);
        }
        // The position is also used as an index into mSharingDevices, so the adapter rows must be
        // in the same order as that list.
        mSelectIndex=position;
        mSharingDevices.get(position).setSelect((true));
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSuccess(int successCode, String result, int eventCode) {
        EnumEvent event = EnumEvent.intMapValue(eventCode);
        Lg.i(TAG, "onSuccess event :" + event);
        Lg.i(TAG,"onSuccess result :"+result);
        SingleDevice[] temp= JsonHelper.parseArray(result,SingleDevice.class);
        // Arrays.asList gives a fixed-size list backed by the parsed array. Later taps and confirm
        // index into this new list.
        mSharingDevices= Arrays.asList(temp);
        listAdapter.upData(mSharingDevices);
    }

    @Override
    public void onError(int errorCode, String result, int eventCode) {
        EnumEvent event = EnumEvent.intMapValue(eventCode);
        Lg.e(TAG,"onError event :"+event);
        ErrorHelper.getE(this).showError(errorCode, result, eventCode);
    }


    private void goBack(){
		finish();
	}
	private void goConfirm(){
		// With no selection, setResult is never called, so the caller gets the default
		// RESULT_CANCELED result without data.
		if(mSelectIndex!=-1){
			Intent intent=new Intent(this,SharingActivity.class);
			intent.putExtra("AddDeviceActivity",mSharingDevices.get(mSelectIndex));
			setResult(EnumEvent.AddDeviceActivity.getEventCode(), intent);
		}
		finish();
	}

}
