/*
 * Extends T1 with per-device playback and talk state, an image quality value, an upgrade address
 * and port, a tutkSn string and three separate permission flags for preview, playback and talk,
 * all exposed through plain getters and setters that store values without checks.
 */
package com.ralsanix;

public class LHT201 extends T1 {

    private int playState;
    private boolean voice;
    private int quality;
    private int talk;
    private int video;
    private int upgradePort;
    private String upgradeAddress;
    private String tutkSn;
    /**
     * The three auth flags are independent; nothing here makes one imply another.
     */
    private boolean authIpcPreview;
    private boolean authIpcPlayback;
    private boolean authIpcTalk;

    /**
     * Starts with playState at -1, voice on, quality 6 and talk and video at 0; upgradePort is 0,
     * the strings are null and the three auth flags are false by Java defaults.
     */
    public LHT201() {
        playState = -1;
        voice = true;
        talk = 0;
        video = 0;
        quality = 6;
    }

    public int getPlayState() {
        return playState;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public boolean isVoice() {
        return voice;
    }

    public void setVoice(boolean voice) {
        this.voice = voice;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getTalk() {
        return talk;
    }

    public void setTalk(int talk) {
        this.talk = talk;
    }

    public int getVideo() {
        return video;
    }

    public void setVideo(int video) {
        this.video = video;
    }

    public String getUpgradeAddress() {
        return upgradeAddress;
    }

    public void setUpgradeAddress(String upgradeAddress) {
        this.upgradeAddress = upgradeAddress;
    }

    public int getUpgradePort() {
        return upgradePort;
    }

    public void setUpgradePort(int upgradePort) {
        this.upgradePort = upgradePort;
    }

    public String getTutkSn() {
        return tutkSn;
    }

    public void setTutkSn(String tutkSn) {
        this.tutkSn = tutkSn;
    }

    public boolean isAuthIpcPreview() {
        return authIpcPreview;
    }

    public void setAuthIpcPreview(boolean authIpcPreview) {
        this.authIpcPreview = authIpcPreview;
    }

    public boolean isAuthIpcPlayback() {
        return authIpcPlayback;
    }

    public void setAuthIpcPlayback(boolean authIpcPlayback) {
        this.authIpcPlayback = authIpcPlayback;
    }

    public boolean isAuthIpcTalk() {
        return authIpcTalk;
    }

    public void setAuthIpcTalk(boolean authIpcTalk) {
        this.authIpcTalk = authIpcTalk;
    }
}
