/*
 * Gson model of an F1 device on top of CommonDevice. It holds arming state, siren volume and
 * duration, sensibility, receptor and projector states, and whether the user may control arming.
 */
package com.ralsanix;

/**
 * F1 device. Parsed with Gson, so the field names are the server's JSON keys.
 */
public class F1 extends CommonDevice {

    private int defendState;
    private int sirenVolume;
    private int sirenDuration;
    private int sensibility;
    private int receptorState;
    private int projectorState;
    /**
     * A boolean JSON key; it stays false when the reply omits it.
     */
    private boolean authDefendControl;

    public int getDefendState() {
        return defendState;
    }

    public int getSirenVolume() {
        return sirenVolume;
    }

    /**
     * Only siren volume, siren duration and sensibility have setters, so these three can be
     * changed after parsing. Every other field keeps what Gson put in.
     */
    public void setSirenVolume(int sirenVolume) {
        this.sirenVolume = sirenVolume;
    }

    public int getSirenDuration() {
        return sirenDuration;
    }

    public void setSirenDuration(int sirenDuration) {
        this.sirenDuration = sirenDuration;
    }

    public int getSensibility() {
        return sensibility;
    }

    public void setSensibility(int sensibility) {
        this.sensibility = sensibility;
    }

    public int getReceptorState() {
        return receptorState;
    }

    public int getProjectorState() {
        return projectorState;
    }

    public boolean isAuthDefendControl() {
        return authDefendControl;
    }
}
