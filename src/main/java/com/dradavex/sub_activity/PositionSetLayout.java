/*
 * Shows the position_set_layout screen; the activity has no behaviour besides setting that content
 * view.
 */
package com.dradavex.sub_activity;

import android.app.Activity;
import android.os.Bundle;

import com.dradavex.R;

public class PositionSetLayout  extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.position_set_layout);
	}
	
	
}
