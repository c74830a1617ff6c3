package in.srain.cube.util;

// Stand-in for cube-sdk's CubeDebug: the library's log switches.
public class CubeDebug {
    public static boolean DEBUG_LIFE_CYCLE = false;
    public static boolean DEBUG_CACHE = false;
    public static boolean DEBUG_IMAGE = false;
    public static boolean DEBUG_REQUEST = false;
}
