/*
 * Declares the two sides of the device-setting screen: the presenter methods start device actions,
 * and the view methods receive their success or failure results.
 */
package com.norrolor.p2p.foscam.ipcsetting;

public class FoscamDeviceSettingContract {

    interface FoscamDeviceSettingView {
        void getAudioVolumeFailed(String result);

        void getAudioVolumeSuccess();

        void setAudioVolumeSuccess();

        void setAudioVolumeFailed(String result);

        void setDeviceDeleteFailUI();

        void setDeviceDeleteSuccessUI();

        /**
         * Takes the volume value read from the device; getAudioVolumeSuccess is signalled
         * separately.
         */
        void setAudioVolume(int deviceVolume);

        void setSyncTimeSuccessUI();

        void setSyncTimeFailedUI();

        void showSyncTimeLoadingAnim();
    }

    interface FoscamDeviceSettingPresenter{
        void sysAccount();

        void getAudioVolume();

        void setAudioVolume(int volumeProgress);

        void setSystemTime();

        void delMultiDev();
    }
}
