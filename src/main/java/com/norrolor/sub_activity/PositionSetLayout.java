/*
 * Activity that only inflates the position_set_layout resource when created; it holds no state or
 * logic.
 */
package com.norrolor.sub_activity;

import android.app.Activity;
import android.os.Bundle;

import com.norrolor.R;

public class PositionSetLayout extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.position_set_layout);
	}
}
