/*
 * Subclass posted as its own event type, so subscribers can target it separately.
 */
package com.norrolor.activity.lht201;

public class LHT201BroadcastEventBus extends LHT201PlayEventBus {
}
