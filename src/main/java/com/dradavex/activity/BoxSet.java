/*
 * Sets the voice-module screen's content view to the setbox_activity layout when the activity is
 * created.
 */
package com.dradavex.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dradavex.R;

/**
 * 语音模块功能
 */
public class BoxSet extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setbox_activity);
	}

}
