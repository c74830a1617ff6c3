/*
 * Holds int event codes with no behavior. Most codes group by feature in their upper 16 bits:
 * 0x0010 live video, 0x0020 audio, 0x0030 recording, 0x0040 talk, 0x0050 quality and snapshot,
 * 0x0060 delete, 0x0070 overall call and login, 0x0080 account, volume, alarm records and loading,
 * and 0x0090 playback. Within a group the low bits count up from 0 or 1. The codes are plain ints,
 * so the compiler does not check that two names differ in value.
 */
package com.norrolor.p2p.foscam.function;

public class FoscamEvent {
    /**
     * First frame takes 0, and open and close success and failure take 1 to 4; the audio group
     * repeats this layout.
     */
    public static final int EVENT_REALPLAY_VIDEO_FIRSTFRAMEDATA_GOT = 0x00100000;
    public static final int EVENT_REALPLAY_VIDEO_OPENCHANNEL_SUCCESS = 0x00100001;
    public static final int EVENT_REALPLAY_VIDEO_OPENCHANNEL_FAIL = 0x00100002;
    public static final int EVENT_REALPLAY_VIDEO_CLOSECHANNEL_SUCCESS = 0x00100003;
    public static final int EVENT_REALPLAY_VIDEO_CLOSECHANNEL_FAIL = 0x00100004;
    public static final int EVENT_REALPLAY_AUDIO_FIRSTFRAMEDATA_GOT = 0x00200000;
    public static final int EVENT_REALPLAY_AUDIO_OPENCHANNEL_SUCCESS = 0x00200001;
    public static final int EVENT_REALPLAY_AUDIO_OPENCHANNEL_FAIL = 0x00200002;
    public static final int EVENT_REALPLAY_AUDIO_CLOSECHANNEL_SUCCESS = 0x00200003;
    public static final int EVENT_REALPLAY_AUDIO_CLOSECHANNEL_FAIL = 0x00200004;
    /**
     * Recording has no 0 code; 1 to 4 are start and stop results and 5 is a time update.
     */
    public static final int EVENT_REALPLAY_RECORDING_START_SUCCESS = 0x00300001;
    public static final int EVENT_REALPLAY_RECORDING_START_FAIL = 0x00300002;
    public static final int EVENT_REALPLAY_RECORDING_STOP_SUCCESS = 0x00300003;
    public static final int EVENT_REALPLAY_RECORDING_STOP_FAIL = 0x00300004;
    public static final int EVENT_REALPLAY_RECORDING_UPDATE_TIME = 0x00300005;
    /**
     * Talk keeps the video layout, with a loading state at 0 where video has its first frame.
     */
    public static final int EVENT_REALPLAY_TALK_LOADING = 0x00400000;
    public static final int EVENT_REALPLAY_TALK_START_SUCCESS = 0x00400001;
    public static final int EVENT_REALPLAY_TALK_START_FAIL = 0x00400002;
    public static final int EVENT_REALPLAY_TALK_STOP_SUCCESS = 0x00400003;
    public static final int EVENT_REALPLAY_TALK_STOP_FAIL = 0x00400004;
    /**
     * Quality change uses 0 to 2, and the snapshot pair below sits at 0x10 and 0x11, with failure
     * at the lower value.
     */
    public static final int EVENT_REALPLAY_SET_VIDEOQUALITY_LOADING = 0x00500000;
    public static final int EVENT_REALPLAY_SET_VIDEOQUALITY_SUCCESS = 0x00500001;
    public static final int EVENT_REALPLAY_SET_VIDEOQUALITY_FAIL = 0x00500002;
    public static final int EVENT_REALPLAY_SNAPSOOT_SUCCESS = 0x00500011;
    public static final int EVENT_REALPLAY_SNAPSOOT_FAIL = 0x00500010;
    /**
     * Smartlink codes fall outside the grouped layout: success is 0x00010000 and failure is
     * 0x08020001.
     */
    public static final int EVENT_FOSCAM_SMARTLINK_SUCCESS = 0x00010000;
    public static final int EVENT_FOSCAM_SMARTLINK_FAIL = 0x08020001;
    /**
     * Same value as EVENT_FOSCAM_SMARTLINK_SUCCESS, since 0x10000 equals 0x00010000, so one switch
     * cannot list both as case labels.
     */
    public static final int EVENT_FOSCAM_SYNCSYSTEMTIME_SUCCESS = 0x10000;
    public static final int EVENT_FOSCAM_SYNCSYSTEMTIME_FAILED = 0x10001;
    /**
     * The 0x0080 group runs from 1 to 0xa here and resumes at 0x11 to 0x15 further down, leaving
     * 0xb to 0x10 unused.
     */
    public static final int EVENT_CREATE_USE_DEFAULTACCOUNT_SUCCESS = 0x00800001;
    public static final int EVENT_CREATE_USRNAMEORPWD_ERR = 0x00800002;
    public static final int EVENT_FOSCAM_MODIFY_DEFAULTACCOUNT_LOADING = 0x00800003;
    public static final int EVENT_FOSCAM_SYCACCOUNT_2_IOTPYUN_SUCCESS = 0x00800004;
    public static final int EVENT_FOSCAM_SYCACCOUNT_2_IOTPYUN_FAIL = 0x00800005;
    public static final int EVENT_FOSCAM_MEDIAFUNCTION_GETAUDIOVOLUME_SUCCESS = 0x00800006;
    public static final int EVENT_FOSCAM_MEDIAFUNCTION_GETAUDIOVOLUME_FAILED = 0x00800007;
    public static final int EVENT_FOSCAM_GETALARMRECORD_NORECORDS = 0x00800008;
    public static final int EVENT_FOSCAM_GETALARMRECORD_SUCCESS = 0x00800009;
    public static final int EVENT_FOSCAM_GETALARMRECORD_FAILED = 0x0080000a;
    /**
     * Playback codes run from 0 to 8, then jump to 0x10 and 0x11 for caching and resume.
     */
    public static final int EVENT_FOSCAM_PALYBACK_SEEKPBVIDEO_SUCCESS = 0x00900000;
    public static final int EVENT_FOSCAM_PALYBACK_SEEKPBVIDEO_FAIL = 0x00900001;
    public static final int EVENT_FOSCAM_PALYBACK_VIDEO_OPENCHANNEL_SUCCESS = 0x00900002;
    public static final int EVENT_FOSCAM_PALYBACK_VIDEO_OPENCHANNEL_FAIL = 0x00900003;
    public static final int EVENT_PALYBACK_VIDEO_FIRSTFRAMEDATA_GOT = 0x00900004;
    public static final int EVENT_PALYBACK_VIDEO_FINISHED = 0x00900005;
    public static final int EVENT_FOSCAM_PALYBACK_VIDEO_CLOSECHANNEL_SUCCESS = 0x00900006;
    public static final int EVENT_FOSCAM_PALYBACK_VIDEO_CLOSECHANNEL_FAIL = 0x00900007;
    public static final int EVENT_FOSCAM_PALYBACK_VIDEO_NOTDATA = 0x00900008;
    public static final int EVENT_FOSCAM_PALYBACK_VIDEO_CACHEING = 0x00900010;
    public static final int EVENT_FOSCAM_PALYBACK_VIDEO_RESUMEPLAING = 0x00900011;

    public static final int EVENT_FOSCAM_MEDIAFUNCTION_SETAUDIOVOLUME_SUCCESS = 0x00800013;
    public static final int EVENT_FOSCAM_MEDIAFUNCTION_SETAUDIOVOLUME_FAILED = 0x00800014;
    public static final int EVENT_FOSCAM_GETALARMRECORD_LASTRECORDS = 0x00800015;

    /**
     * Loading show and dismiss take 0x11 and 0x12 of the 0x0080 group, just below the volume set
     * pair at 0x13 and 0x14.
     */
    public static final int EVENT_FOSCAM_LOADING_SHOW = 0x00800011;
    public static final int EVENT_FOSCAM_LOADING_DISMISS = 0x00800012;
    /**
     * Overall call, create and login results count 1 to 7 in the 0x0070 group.
     */
    public static final int EVENT_OVERRALL_CALLING = 0x00700001;
    public static final int EVENT_OVERRALL_CALLING_SUCCESS = 0x00700002;
    public static final int EVENT_OVERRALL_CALLING_FAIL = 0x00700003;
    public static final int EVENT_OVERRALL_CREATE_SUCCESS = 0x00700004;
    public static final int EVENT_OVERRALL_CREATE_FAIL = 0x00700005;
    public static final int EVENT_OVERRALL_LOGIN_SUCCESS = 0x00700006;
    public static final int EVENT_OVERRALL_LOGIN_FAILED = 0x00700007;
    //删除结果
    public static final int EVENT_DEVICE_DELETE_SUCCESS = 0x00600001;
    public static final int EVENT_DEVICE_DELETE_FAIL = 0x00600002;

}
