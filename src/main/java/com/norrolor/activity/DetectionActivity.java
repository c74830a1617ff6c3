/*
 * A plain Activity that only shows the detection_activity layout, with no state, input handling or
 * other logic.
 */
package com.norrolor.activity;

import android.app.Activity;
import android.os.Bundle;

import com.norrolor.R;

public class DetectionActivity extends Activity {//参数测量

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detection_activity);
    }
}
