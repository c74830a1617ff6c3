/*
 * Three commands, play, pause and stop, taken by the presenter's realPlayControl.
 */
package com.norrolor.p2p.foscam.function;

public enum FoscamPlayControlType {
    PLAY, PAUSE, STOP
}
