/*
 * Holds a single in-memory device list, fills it from the server or from callers, and refreshes
 * the online state of devices that have an IPC serial. reflashList sends a paged GET whose reply
 * comes back through onSuccess or onError and is forwarded to the caller's Handler.
 * updateDeviceList copies a list in and runs filterDevice, which drops type-1999 entries and
 * records alarm durations in PushInfoManage. scanUpdateIPC sends one EZ info request per owned
 * device with a serial and counts them in mDeviceCount. The inner handler applies each reply and
 * counts down, and the listener hears about the list at once and again when the count reaches
 * zero.
 */
package com.norrolor.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.norrolor.control.PushInfoManage;
import com.norrolor.data.EnumEvent;
import com.norrolor.data.EzDevInfo;
import com.norrolor.data.SingleDevice;
import com.norrolor.http.HttpUtil;
import com.norrolor.widget.MySampleDate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 预设备管理类
 * <p>
 * 该类用于管理所有的设备基本信息的数据，包括增加，删除等操作，同时也负责设备信息的用户事件管理，和获取。
 * 该类采取单例模式，并提供监听接口对设备信息进行回调处理。
 */

public class PreDeviceHelper implements HttpUtil.OnHttpCallback {

    private static String TAG = PreDeviceHelper.class.getSimpleName();
    /**
     * These defaults make the paged request ask for the first ten records.
     */
    private int mStartRecord = 0;                           //起始记录
    private int mLimit = 10;                                //每次获取的数量
    /**
     * Used as Message.what in sendMsg, so the caller's Handler tells outcomes apart by 1 or -1.
     */
    public static final int Success = 1;
    public static final int Fail = -1;

    private ArrayList<SingleDevice> mDeviceList;            //设备列表


    private static PreDeviceHelper instance;                //单例模式
    /**
     * Static count of EZ info requests still awaiting a reply, reset by each scanUpdateIPC.
     */
    private static int mDeviceCount = 0;                    //设备数量
    private Handler mHandler;
    private OnPreDeviceHelperListener mPreDeviceHelperListener; //设备的监听器

    private Context mContext;

    private PreDeviceHelper() {
    }

    //单例模式获取设备管理实例
    public static PreDeviceHelper getI() {
        // Creates the instance lazily on the first call and returns the same object afterwards.
        if (instance == null) {
            instance = new PreDeviceHelper();
        }
        return instance;
    }


    /**
     * 更新设备列表
     * @param deviceList 新的设备列表
     */
    public void updateDeviceList(ArrayList<SingleDevice> deviceList) {
        // The field keeps its own copy, so filterDevice removes type-1999 entries from that copy
        // only, not from the caller's list.
        if (mDeviceList == null) {
            mDeviceList = new ArrayList<>();
        }
        mDeviceList.clear();
        mDeviceList.addAll(deviceList);
        filterDevice();             //过滤设备，删除不合法的设备
    }

    /**
     * 增加设备列表
     * @param deviceList 要增加的设备列表
     */
    public void addDeviceList(ArrayList<SingleDevice> deviceList) {
        // Appends without calling filterDevice, so type-1999 entries stay and no alarm durations
        // are recorded.
        if (mDeviceList == null) {
            mDeviceList = new ArrayList<>();
        }
        mDeviceList.addAll(deviceList);
    }

    /**
     * 获取设备列表
     * @return 设备列表
     */
    public List<SingleDevice> getDeviceList() {
        if (mDeviceList == null) {
            mDeviceList = new ArrayList<>();
        }
        // Returns the stored list itself, so changes made by the caller change the helper's list.
        return mDeviceList;
    }

    /***
     * 清空保存的设备列表
     */
    public void clearAllDeviceInfo() {
        if (mDeviceList != null && mDeviceList.size() != 0) {
            mDeviceList.clear();
        }
    }

    /**
     * 对保存在数组的中的IPC设备进行最新状态的扫描
     * 该方法更新数组内的ipc设备的状态为最新的状态
     */
    public void scanUpdateIPC() {
        // Expects mDeviceList to have been set. For example, three devices where one is shared and
        // one has an empty serial give a count of 1: one request, one immediate listener call, and
        // a second call once that reply lands.
        mDeviceCount = 0;   //要探测的设备数目
        for (SingleDevice singleDevice : mDeviceList) {

            //获取当前设备是否为Ez设备
            String deviceSerial = singleDevice.getIpcDeviceSerial();
            Lg.i(TAG, "检查当前设备是否为Ez设备");
            Lg.i(TAG, "Device Serial :" + deviceSerial);
            Lg.i(TAG, " 是否为分享设备：" + singleDevice.getIsVirtual());
            //分享的设备不获取设备信息
            if (deviceSerial != null && !deviceSerial.isEmpty()
                    && !singleDevice.getIsVirtual()) {
                // Shared (virtual) devices and devices without a serial are neither counted nor
                // queried.
                mDeviceCount++;
                // Each request gets its own handler, whose reply decrements mDeviceCount.
                EzDeviceHelper.getI().obtainEzDeviceInfo(deviceSerial, new PreDeviceHelperHandler<>(this));
            }
        }

        //通知设备列表已更新
        if (mPreDeviceHelperListener != null) {
            // This first notice carries the online flags from before any reply has arrived.
            mPreDeviceHelperListener.onDataEvent(EnumEvent.UpdateDeviceList.getEventCode(), mDeviceList);
        }
    }

    //返回单个设备的信息
    public SingleDevice getSingleDevice(int position) {

        // Positions at or past the end yield a fresh empty SingleDevice instead of throwing.
        return position < mDeviceList.size() ? mDeviceList.get(position) : new SingleDevice();
    }

    /**
     * 获取指定ID的设备信息
     * @param deviceId 设备ID
     * @return 找到的设备，没有则为null
     */
    public SingleDevice getSingleDeviceForId(int deviceId) {
        // Returns the first device whose id matches, or null if none does.
        SingleDevice singleDevice = null;
        for (SingleDevice singlDev : mDeviceList) {
            if (singlDev.getDeviceId() == deviceId) {
                singleDevice = singlDev;
                break;
            }
        }
        return singleDevice;
    }

    /**
     * 获取当前设备是否为分享设备
     * @param position 要检查的设备的位置
     * @return 返回true为分享设备，否则为非分享设备
     */
    public boolean isVirtual(int position) {
        return mDeviceList.get(position).getIsVirtual();
    }

    /**
     * 从服务器获取设备列表
     * @param handler 接收结果的Handler
     */
    public void reflashList(Handler handler) {
        // The result arrives through onSuccess or onError and is passed on to the handler, with
        // 704 as the client code and the stored "ToKen" value as the token.
        mHandler = handler;
        HashMap<String, String> paramHashMap = new HashMap<>();
        paramHashMap.put("start", String.valueOf(mStartRecord));
        paramHashMap.put("limit", String.valueOf(mLimit));
        HttpUtil http = HttpUtil.getI();
        http.setEntireCallback(this);
        http.Get("devices", paramHashMap, 704,
                MySampleDate.get().getStringValue("ToKen"));

    }

    //http回调接口，成功
    @Override
    public void onSuccess(int event_code, String msg, int client_code) {
        // The parsed reply replaces the stored list outright and, unlike updateDeviceList, is not
        // filtered, so type-1999 devices remain in it.
        mDeviceList = JsonHelper.parseList(msg, SingleDevice.class);
        sendMsg(Success, mDeviceList);
    }

    //http回调接口，失败
    @Override
    public void onError(int event_code, String msg, int client_code) {
        // On failure the handler gets what = Fail with the raw message text as obj.
        sendMsg(Fail, msg);
    }

    private void sendMsg(int what, Object obj) {
        if (mHandler != null) {
            // Message.obtain takes a message from the platform pool. When no handler is set, the
            // result is dropped.
            Message message = Message.obtain();
            message.what = what;
            message.obj = obj;
            mHandler.sendMessage(message);
        }
    }


    //设备中的监听接口
    public interface OnPreDeviceHelperListener {

        void onDataEvent(int event_Code, List<SingleDevice> devices);
    }

    /**
     * 设置设备监听器
     * @param listener 监听器
     */
    public void setPrDeviceHelperListener(OnPreDeviceHelperListener listener) {
        mPreDeviceHelperListener = listener;
    }


    /**
     * 过滤设备，移除类型为1999的设备，并保存其余设备的报警时长
     */
    private void filterDevice() {

        //当设备的列表为空的时候或者是数组为空的时候，返回
        if (mDeviceList == null || mDeviceList.size() == 0) {
            return;
        }


        // Walks from the end so that a removal doesn't shift entries not yet visited. For example,
        // [A, B(1999), C] visits C, removes B, then visits A, leaving [A, C] with durations stored
        // for both.
        for (int i = mDeviceList.size() - 1; i >= 0; i--) {
            SingleDevice singleDevice = mDeviceList.get(i);
            if (singleDevice.getType() == 1999) {

                mDeviceList.remove(singleDevice);
            } else {

                //保存设备的报警时长
                PushInfoManage.DEVICE_ALARM_TIME.put(singleDevice.getDeviceId(), singleDevice.getSirenDuration());
            }
        }
    }

    /**
     * Handles replies to scanUpdateIPC, and ignores messages once the weakly held object is gone.
     */
    private class PreDeviceHelperHandler<T> extends Handler {

        //弱引用持有对象
        WeakReference<T> reference;

        public PreDeviceHelperHandler(T object) {
            reference = new WeakReference<>(object);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            T t = reference.get();
            if (t != null) {
                // msg.what is mapped back to an EnumEvent, and events other than the two cases
                // below are left untouched.
                EnumEvent enumEvent = EnumEvent.intMapValue(msg.what);
                switch (enumEvent) {
                    case GetEzDeviceInfo:

                        Lg.i(TAG, "message :" + enumEvent);

                        EzDevInfo ezDevInfo = (EzDevInfo) msg.obj;
                        if (ezDevInfo != null) {
                            Lg.i(TAG, "EzDevInfo :" + ezDevInfo.toString());
                            String serial = ezDevInfo.getDeviceSerial();
                            // Every device with a matching non-empty serial takes the reply's
                            // online flag, where 1 means online.
                            for (SingleDevice single : mDeviceList) {
                                if (single.getIpcDeviceSerial() != null && !single.getIpcDeviceSerial().isEmpty()) {
                                    if (serial.equals(single.getIpcDeviceSerial())) {
                                        single.setIsOnline(ezDevInfo.getIsOnline() == 1);
                                    }
                                }
                            }

                            // Only a non-null info counts down here. When the last pending reply
                            // lands, the listener gets the updated list.
                            mDeviceCount--;
                            if (mPreDeviceHelperListener != null && mDeviceCount == 0) {
                                mPreDeviceHelperListener.onDataEvent(EnumEvent.UpdateDeviceList.getEventCode(), mDeviceList);
                            }
                        }
                        break;

                    case BaseException:


                        // A failed request counts down as well, so one failure doesn't hold back
                        // the final notice.
                        mDeviceCount--;
                        Lg.e(TAG, "获取Ez设备信息失败!");
                        if (mPreDeviceHelperListener != null && mDeviceCount == 0) {
                            mPreDeviceHelperListener.onDataEvent(EnumEvent.UpdateDeviceList.getEventCode(), mDeviceList);
                        }
                        break;
                }
            }
        }
    }
}
