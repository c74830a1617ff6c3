/*
 * Shows the away defence screen by loading its layout, and adds no behaviour of its own.
 */
package com.dradavex.sub_activity;

import android.app.Activity;
import android.os.Bundle;

import com.dradavex.R;

/**
 *   离家布防
 */
public class AwayDefenceLayout extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.away_defence_layout);
	}
}
