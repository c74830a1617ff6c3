package com.fos.sdk;

// Stand-in for the Foscam SDK's MultiDevice: an entry of a camera's multi-device list.
public class MultiDevice {
}
