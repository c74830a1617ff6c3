/*
 * Displays the away-defence layout with no further logic.
 */
package com.norrolor.sub_activity;

import android.app.Activity;
import android.os.Bundle;

import com.norrolor.R;

public class AwayDefenceLayout extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.away_defence_layout);
    }
}
