/*
 * Activity that only shows the rds_activity layout.
 */
package com.norrolor.activity;

import android.app.Activity;
import android.os.Bundle;

import com.norrolor.R;

public class RDSActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rds_activity);
	}
}
