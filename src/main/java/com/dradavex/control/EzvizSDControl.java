/*
 * Queries and formats a device's storage and searches its recordings through EZOpenSDK, reporting
 * results and BaseException errors to a single Handler set with setHandler. Unlike EzvizPTZ, each
 * method calls the SDK on the caller's own thread. Each sends code 0 on success, or the
 * BaseException's error code on failure, via ComBase.sendMsg.
 */
package com.dradavex.control;

import android.os.Handler;

import com.ralsanix.ComBase;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.videogo.openapi.bean.EZStorageStatus;

import java.util.Calendar;
import java.util.List;

public class EzvizSDControl {


    private static EzvizSDControl instance;
    private List<EZDeviceRecordFile> deviceRecordFiles;
    private List<EZStorageStatus> listStatus;
    /**
     * Receives every message from this class, so it must be set before any call.
     */
    private Handler myHandler;

    private EzvizSDControl() {
    }


    public static EzvizSDControl I() {
        if (instance == null) {
            instance = new EzvizSDControl();
        }
        return instance;
    }


    /**
     * Replaces any earlier handler for all later calls on this shared instance.
     */
    public void setHandler(Handler handler) {
        this.myHandler = handler;
    }

    /**
     * 得到储存状态
     */
    public void obtainSDStatus(String devSerial) {
        // On success the list goes to the handler with code 0, as in formatEzStorage.
        try {
            listStatus = EZOpenSDK.getInstance().getStorageStatus(devSerial);
            ComBase.sendMsg(0, listStatus, myHandler);
        } catch (BaseException e) {
            e.printStackTrace();
            // A failure sends only the SDK error code, with no list.
            ComBase.sendMsg(e.getErrorCode(), myHandler);
        }
    }

    /**
     * 格式化存储分区
     *
     * @param partitionNo 分区索引
     */
    public void formatEzStorage(String devSerial, int partitionNo) {
        try {
            // partitionNo selects the partition to format; success sends code 0 with no payload.
            EZOpenSDK.getInstance().formatStorage(devSerial, partitionNo);
            ComBase.sendMsg(0, myHandler);
        } catch (BaseException e) {
            e.printStackTrace();
            ComBase.sendMsg(e.getErrorCode(), myHandler);
        }
    }

    /**
     * 从设备搜索录像文件
     *
     * @param startTime 开始时间
     * @param stopTime  结束时间
     */
    public void searchEzRecordFromeDevice(String devSerial, Calendar startTime, Calendar stopTime) {
        try {
            // The returned file list goes to the handler with code 0.
            deviceRecordFiles = EZOpenSDK.getInstance().searchRecordFileFromDevice(devSerial, startTime, stopTime);
            ComBase.sendMsg(0, deviceRecordFiles, myHandler);
        } catch (BaseException e) {
            e.printStackTrace();
            ComBase.sendMsg(e.getErrorCode(), myHandler);
        }
    }

}
