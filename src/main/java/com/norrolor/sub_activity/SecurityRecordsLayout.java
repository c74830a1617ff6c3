/*
 * Activity that only inflates the security_records_layout resource when created; it holds no state
 * or logic.
 */
package com.norrolor.sub_activity;

import android.app.Activity;
import android.os.Bundle;

import com.norrolor.R;

public class SecurityRecordsLayout extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.security_records_layout);
	}
}
