/*
 * Drives the UlinkNative device-discovery library: the singleton initialises it with the phone's
 * Wi-Fi MAC, scans for devices, keeps what it finds and opens a selected one. onScanDevList posts
 * a DevScanRunnable on a fresh ScanHandler. The runnable reads the library's list, records
 * PID-to-MAC pairs in mDevMap, adds unseen devices to mDevList, notifies the DeviceScanListing and
 * stops. When the read returns nothing, it asks ScanHandler to retry two seconds later.
 * onSelectDev then picks an entry of mDevList for onOpenDev, and getDevDataList exposes that list
 * as DevData.
 */
package com.norrolor.helper;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norrolor.DevBasicClass;
import com.ulink.UlinkNative;
import com.ulink.UlinkPidDev;
import com.ralsanix.DevData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class UlinkHelper extends DevBasicClass {

    private static String TAG = UlinkHelper.class.getSimpleName();
    private Context mContext ;
    private static UlinkHelper instance;

    private UlinkPidDev mDev;
    private String mKey = "0000000000000000";
    private String SSidPassword;
    private String SSid;
    private HashMap<String,String> mDevMap;
    private ArrayList<UlinkPidDev> mDevList;
    /**
     * Static so that the static ScanHandler can repost the runnable of the latest scan.
     */
    private static DevScanRunnable mDevListRunnable;
    private ScanHandler scanHandler;
    private DeviceScanListing deviceScanListing;


    private UlinkHelper(Context context) {
        super(context);

        mContext = context;
        mDevMap = new HashMap<>();
        initial();
    }

    @Override
    public void onScanDevList() {

        // Cancels any pending run and retry left by an earlier scan before starting a new one.
        if(scanHandler != null){
            scanHandler.removeCallbacks(mDevListRunnable);
            scanHandler.removeMessages(1);
        }
        mDevListRunnable = new DevScanRunnable(this);
        // A Handler built without a Looper binds to the calling thread's Looper. This call
        // therefore needs a thread that has one, and the scan then runs on that thread.
        scanHandler = new ScanHandler();
        scanHandler.postDelayed(mDevListRunnable, 1);
    }

    @Override
    public void onStopDevScan() {
        Lg.i(TAG, "停止对设备扫描述！");
        // Expects onScanDevList to have run, since scanHandler is created there.
        scanHandler.removeCallbacks(mDevListRunnable);
    }


    @Override
    public void onSetWifiInfo(String SSid, String IdPwd) {
        this.SSid = SSid;
        SSidPassword = IdPwd;
    }


    //打开设备
    @Override
    public int onOpenDev(){
        // Returns -1 when no device is selected. Otherwise the open result is passed back as is,
        // with 0 logged as a failure.
        int link = -1;
        if(mDev != null){
            // Two values as zero-padded hex form a 16-character id; for example, 0x1A and 255 give
            // 0000001a000000ff.
            String nDevId = String.format("%08x%08x", mDev.getDev0(),mDev.getDev1());
            Lg.i(TAG, "打开设备的keyType:"+mDev.getKeytype());
            Lg.i(TAG, "打开设备的ID:"+nDevId);
            link = UlinkNative.ulinkOpen(nDevId, mKey);
            if(link == 0){
            Lg.e(TAG, "打开设备失败!");
            }else
                Lg.i(TAG, "打开设备状态："+ link);
        }
        return link;
    }

    @Override
    public void onSelectDev(int i) {
        // An index out of range leaves the current selection unchanged.
        if(mDevList.size() != 0)
            if(i<mDevList.size())
                mDev = mDevList.get(i);
    }


    /**
     * Only the first call creates the instance, so the context passed in later calls is ignored.
     */
    public static UlinkHelper getInstance(Context c){
        if(instance == null){
            instance = new UlinkHelper(c);
        }
        return instance;
    }

    private void initial(){

        mDevList = new ArrayList<>();

        WifiManager mWifiManager;
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = mWifiManager.getConnectionInfo();
        String str = info.getMacAddress();
        Log.i(TAG, "移动端的mac:"+str);
        String aStr = "p2p.vlinks.cn";

        // Colons are stripped and four zeros are prefixed, so 01:23:45:67:89:ab becomes
        // 00000123456789ab.
        str = "0000" + str.replace(":", "");
        // The init status is only logged.
        int stats = UlinkNative.ulinkInit(aStr, str);
        Log.i(TAG,"ulinkInit:" + stats);
    }


    @Override
    public ArrayList<DevData> getDevDataList() {

        ArrayList<DevData> devDatas = new ArrayList<>();
        if(mDevList !=null){
            for(int n = 0; n < mDevList.size(); n++){

                // PID and device id are formatted the same way as in onOpenDev, giving 16 hex
                // characters each.
                String pid = String.format("%08x%08x", mDevList.get(n).getPid0(),mDevList.get(n).getPid1());
                String mac = String.format("%08x%08x", mDevList.get(n).getDev0(),mDevList.get(n).getDev1());
                DevData dData = new DevData();
                dData.setPId(pid);
                dData.setMacStr(mac);
                devDatas.add(dData);

            }

        }

        return devDatas;

    }


    private class DevScanRunnable implements Runnable {

        private WeakReference<UlinkHelper> reference ;
        public DevScanRunnable(UlinkHelper helper){
            reference = new WeakReference<UlinkHelper>(helper);
        }

        @Override
        public void run() {

            // If the helper has been collected, the scan ends without retrying.
            if(reference.get() == null){
                Log.e(TAG, "DevScanRunnable is exit");
            }
            else {

                ArrayList<UlinkPidDev> ulinkDevs = UlinkNative.readPidList(64);
                if(ulinkDevs != null) {

                    Lg.i(TAG, "已扫描述到的设备数量:" + ulinkDevs.size());
                    for (int n = 0; n < ulinkDevs.size(); n++) {

                        String mac = String.format("%08x%08x", ulinkDevs.get(n).getDev0(),ulinkDevs.get(n).getDev1());
                       String pid = String.format("%08x%08x",ulinkDevs.get(n).getPid0(),ulinkDevs.get(n).getPid1());
                    Lg.i(TAG, "设备["+n+"] MAC:" + mac);
                    Lg.i(TAG, "设备["+n+"] PID:" + pid);
                        // A later device with the same PID overwrites the earlier MAC in the map.
                        mDevMap.put(pid,mac);
                    }
                    filterDev(ulinkDevs);
                    if(deviceScanListing != null)
                        deviceScanListing.onSuccess(mDevMap);

                     // Any non-null read ends the scan, even an empty one, after the listener has
                     // been called with the map.
                     onStopDevScan();
                }
                else {
                    //未扫描到设备，稍后重试
                    scanHandler.sendEmptyMessage(1);
                }

            }
        }
    }



    private void filterDev(ArrayList<UlinkPidDev> pList){

        boolean isC = false;

        // A device counts as known only when dev0, dev1, pid0 and pid1 all match one entry. Each
        // unknown device is appended and the listener is called, so a scan with two new devices
        // calls onSuccess three times, counting the call in run.
        for(int n = 0; n < pList.size(); n ++){

            isC = false;
            UlinkPidDev dev = pList.get(n);

            for(int m = 0; m < mDevList.size(); m++){
                if(dev.getDev0() == mDevList.get(m).getDev0()
                        && dev.getDev1() == mDevList.get(m).getDev1() &&
                        dev.getPid0() == mDevList.get(m).getPid0()
                        && dev.getPid1() == mDevList.get(m).getPid1()){

                    isC = true;
                }

            }

            if(!isC){
                isC = false;
                mDevList.add(dev);

                if(deviceScanListing != null)
                    deviceScanListing.onSuccess(mDevMap);
            }
        }
    }

    private static class ScanHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 1:

                    Lg.i(TAG, "Sequential scanning.....");
                    // Reposts the most recent runnable 2000 ms later.
                    postDelayed(mDevListRunnable, 2000);
                    break;
            }
        }
    }

    public interface DeviceScanListing{

        /**
         * Map keys are PID hex strings and values are MAC hex strings, built as in getDevDataList.
         */
        public void onSuccess(HashMap<String,String> map);
    }

    public void setOnDeviceScanListing(DeviceScanListing listing ){
               this.deviceScanListing = listing;
    }

}
