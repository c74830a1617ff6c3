/*
 * Shows the fixed remote-control layout and has no other behaviour.
 */
package com.dradavex.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dradavex.R;

public class RemoteControl extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remote_control_activity);
    }
}
