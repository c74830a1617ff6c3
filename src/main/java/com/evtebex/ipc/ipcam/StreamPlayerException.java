/*
 * A checked exception with no message or fields of its own.
 */
package com.evtebex.ipc.ipcam;

public class StreamPlayerException extends Exception {
}
