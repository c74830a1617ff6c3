package in.srain.cube;

import android.content.Context;

// Stand-in for cube-sdk's Cube: the library entry point that keeps the application context.
public class Cube {
    private static Context sAppContext;

    public static void onCreate(Context app) {
        sAppContext = app.getApplicationContext();
    }
}
