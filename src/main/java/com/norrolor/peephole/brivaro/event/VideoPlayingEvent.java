package com.norrolor.peephole.brivaro.event;

/**
 * Server message "videoplay_status_playing".
 */
public class VideoPlayingEvent {
}
