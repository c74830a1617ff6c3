/*
 * Shows the arming screen by setting its content view to the detection_activity layout on
 * creation.
 */
package com.dradavex.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dradavex.R;

/**
 * 我的布防页面 
 */

public class DetectionActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detection_activity);
	}

}
