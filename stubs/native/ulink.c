/* Stand-in for the alarm host setup library libulink: SysApp loads it by name; the calls themselves are
 * answered by the Java stand-in com.ulink.UlinkNative. */
int ulink_version(void) { return 1; }
