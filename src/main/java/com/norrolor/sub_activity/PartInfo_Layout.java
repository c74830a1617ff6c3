/*
 * Displays the part_info_layout screen with no further behavior.
 */
package com.norrolor.sub_activity;

import android.app.Activity;
import android.os.Bundle;

import com.norrolor.R;

public class PartInfo_Layout extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.part_info_layout);
	}

}
