/*
 * Activity that only displays the part_info_layout layout and has no behaviour of its own.
 */
package com.dradavex.sub_activity;

import android.app.Activity;
import android.os.Bundle;

import com.dradavex.R;

public class PartInfo_Layout extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.part_info_layout);
	}
}
