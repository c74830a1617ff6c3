/*
 * Declares live preview as a view and a presenter that are handed to each other through
 * setPresenter and attachView, with detachView ending the binding. The view's methods are either
 * user actions or set...UI callbacks that report loading, success or failure for each feature. The
 * presenter takes the connection details, surface, handler and play status and runs the matching
 * operations. FoscamDeviceManager keeps one presenter through its own setPresenter.
 */
package com.norrolor.p2p.foscam.function;

import android.os.Handler;
import android.view.SurfaceHolder;

/**
 * 此处定义为RealPlay预览功能
 */
public interface FoscamRealPlayContract {
    /**
     * RealPlay预览view类需要实现的接口
     */
    interface RealPlayView {
        /**
         * 设置Presenter
         */
        void setPresenter(FoscamRealPlayContract.RealPlayPresenter presenter);

        /**
         * 开启视频信号源
         */
        void startRealPlay();

        /**
         * 暂停视频信号源
         */
        void pauseRealPlay();

        /**
         * 停止视频信号源
         */
        void stopRealPlay();


        /**
         * 调整全屏
         */
        void switchFullScreenPlay();

        /**
         * 监听摄像机清晰度变化回调
         */
        void setResulotion();

        /**
         * 实时预览界面显示正在加载摄像机界面
         */
        void setRealPlayLoadingUI();

        /**
         * 设置预览清晰度失败界面
         */
        void setRealPlayVideoQualityFailUI();

        /**
         * Unlike most callbacks here, this failure callback takes a string argument, as does
         * setRealPlayStartTalkFailUI.
         */
        void setRealPlayLoadingFailUI(String data);

        void setRealPlayStopFailaUI();

        /**
         * 实时预览界面显示加载摄像机成功界面
         */
        void setRealPlayLoadingSuccessUI();


        void setRealPlayStopSuccessUI();

        /**
         * The success callback for a quality change passes the quality as an int, the same type
         * that setVideoQuality and getVideoQuality take.
         */
        void setRealPlayVideoQualitySuccessUI(int quality);

        /**
         * Mute, recording, talk and snapshot callbacks come in success and failure pairs; the
         * open-mute success half is declared last, after the snapshot pair.
         */
        void setRealPlayOpenMuteFailUI();

        void setRealPlayCloseMuteSuccessUI();

        void setRealPlayCloseMuteFailUI();

        void setRealPlayStartRecordingFailUI();

        /**
         * Recording time updates are passed as a string, not a number.
         */
        void setUpdateRecordingTime(String notifySD);

        void setRealPlayStopRecordingSuccessUI();

        void setRealPlayStopRecordingFailUI();

        void setRealPlayStartTalkSuccessUI();

        void setRealPlayStartTalkFailUI(String info);

        /**
         * Talk is the only feature with its own loading callback, alongside setRealPlayLoadingUI
         * for the preview itself.
         */
        void setRealPlayStartTalkLoadingUI();

        void setRealPlayStopTalkSuccessUI();

        void setRealPlayStopTalkFailUI();

        void setRealPlaySnapShotSuccessUI();

        void setRealPlaySnapShotFailUI();

        void setRealPlayOpenMuteSuccessUI();

        /**
         * 开启录像
         */
        void startRecording();

        /**
         * 停止录像
         */
        void stopRecording();

        /**
         * 开启对讲
         */
        void startTalk();

        /**
         * 停止对讲
         */
        void stopTalk();

        /**
         * 抓拍
         */
        void snapShot();

        /**
         * 开启声音
         */
        void openMute();

        /**
         * 关闭声音
         */
        void closeMute();

        /**
         * 前往P2P设置界面
         */
        void goP2pSettingUI();

        /**
         * 前往录像列表界面
         */
        void goRecordingListUI();

        /**
         * 前往修改默认摄像机用户名密码界面
         */
        void goModifyAdminNameAndPassword();

        /**
         * 未打开摄像机预览抓拍，不支持抓拍功能
         */
        void showSnapShotWithoutVideoPreviewError();

        /**
         * 未打开摄像机预览抓拍，不支持录像功能
         */
        void showRecordingWithoutVideoPreviewError();

        /**
         * This name is declared on both interfaces, like switchFullScreenPlay, startRecording,
         * stopRecording, startTalk, stopTalk, snapShot, goP2pSettingUI and goRecordingListUI.
         */
        void goUpbackActivityUI();

        /**
         * These variants pass a file path; setRealPlayStartRecordingSuccessUI below is the form
         * without one.
         */
        void setRealPlayStartRecordingSuccessWithDetailInfoUI(String filePath);

        void setRealPlaySnapShotSuccessWithDetailInfoUI(String filePath);

        void setRealPlayStartRecordingSuccessUI();
    }

    /**
     * 实现RealPlayView的presenter类需要实现的接口
     */
    interface RealPlayPresenter {
        /**
         * 绑定View
         *
         * @param view
         */
        void attachView(FoscamRealPlayContract.RealPlayView view);

        /**
         * 解绑View，防止内存溢出。在过程中创建的相关线程应该及时释放。
         */
        void detachView();

        /**
         * Reports whether a view is bound, so callers can check it before calling back into a view
         * that detachView may have dropped.
         */
        boolean isViewAttached();

        /**
         * 创建实时视频预览
         *
         * @param uid
         * @param userName
         * @param password
         * @param deviceName
         * @param channelNum
         * @param multiViewSurface
         * @param channelIdx
         * @param quality
         */
        void createRealPlay(String uid, String userName, String password, String deviceName, int channelNum, int multiViewSurface, int channelIdx, int quality);


        /**
         * 恢复视频信号源
         */
        void resumeRealPlay();

        /**
         * 控制视频信号源的播放、暂停、停止
         */
        void realPlayControl(FoscamPlayControlType control);

        /**
         * 调整到全屏
         */
        void switchFullScreenPlay();

        /**
         * 云台控制
         */
        void controlPTZ(int command);

        /**
         * Setter and getter pair, so the presenter keeps the SurfaceHolder it is given and returns
         * it later.
         */
        void setSurfaceHolder(SurfaceHolder surfaceHolder);

        SurfaceHolder getSurfaceHolder();

        /**
         * Takes an android.os.Handler, the same type that the device manager passes to its login,
         * volume and time sync work.
         */
        void setHandler(Handler handler);

        /**
         * Paired with getRealPlayStatus; the status is a plain int, so its type does not limit it
         * to the FoscamPlayStatus codes.
         */
        void setRealPlayStatus(int status);

        /**
         * 获取当前实时视频信号源的播放清晰度
         */
        void getVideoQuality(int quality);

        /**
         * 设置视频清晰度
         */
        void setVideoQuality(int quality);

        /**
         * 启用或者关闭声音
         *
         * @param mute
         */
        void enableMute(boolean mute);

        /**
         * 开始录像
         */
        void startRecording();

        /**
         * 停止录像
         */
        void stopRecording();

        /**
         * 发出对讲请求
         */
        void startTalk();

        /**
         * 停止对讲
         */
        void stopTalk();

        /**
         * 抓拍
         */
        void snapShot();

        /**
         * 进入P2P设置界面
         */
        void goP2pSettingUI();

        /**
         * 进入录像列表界面
         */
        void goRecordingListUI();

        /**
         * 实时视频是否正在录像
         */
        boolean isRealPlayRecording();

        /**
         * 实时视频是否开启声音
         */
        boolean isRealPlayAudioOpen();

        /**
         * 实时视频是否正在对讲
         */
        boolean isRealPlayTalking();

        /**
         * 获取当前的预览信号状态
         */
        int getRealPlayStatus();

        /**
         * 回到上一级界面
         */
        void goUpbackActivityUI();
    }
}
