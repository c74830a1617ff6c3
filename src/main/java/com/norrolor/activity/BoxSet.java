/*
 * Displays the setbox_activity layout as a plain Activity, with no further state or logic.
 */
package com.norrolor.activity;

import android.app.Activity;
import android.os.Bundle;

import com.norrolor.R;

public class BoxSet extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setbox_activity);
    }
}
