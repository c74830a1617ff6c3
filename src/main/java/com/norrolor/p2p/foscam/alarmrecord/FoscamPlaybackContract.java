/*
 * Declares the contract between a playback view and its presenter: the presenter loads alarm
 * record lists, plays, records and snapshots, and reports results back through the view's show and
 * indicator callbacks.
 */
package com.norrolor.p2p.foscam.alarmrecord;

import android.view.SurfaceHolder;

import java.util.Calendar;
import java.util.List;

public class FoscamPlaybackContract {
    /**
     * Package-private, so only classes in this package see it; the view is handed in through
     * attachView and can be checked with isViewAttached.
     */
    interface IFoscamPlaybackPresenter {
        void setSurfaceHolder(SurfaceHolder holder);

        void loadAlarmRecords(Calendar filterTime, int firstPageOffset);

        void startPlayRecord(final String recordFileName);

        void stopPlayRecord();

        void startRecording();

        void stopRecording();

        void snapShot();

        boolean isViewAttached();

        void attachView(IFoscamPlaybackView playbackView);

        void detachView();

        void enableMute(boolean isMute);

        void setRecordPlayStatus(int status);

        int getRecordPlayStatus();
    }

    interface IFoscamPlaybackView {
        void showLastRecord();

        void showNoAlarmRecords();

        void showAlarmRecords(List<String> datTimeList);

        void showFilterTimeWidget();

        void showPlaybackFinish();

        void setObtainAlarmRecordLoadingIndicator(boolean availability);

        void setPlaybackLoadingIndicator(boolean availability);

        void showLoadingAlarmRecordsError();

        /**
         * Playback load failures carry a message, unlike the record-list error above.
         */
        void showLoadingPlayRecordError(String msg);

        void showPlaybackLoadingSuccess();

        void showSnapShotWithoutVideoPreviewError();

        void showRecordingWithoutVideoPreviewError();
    }
}
