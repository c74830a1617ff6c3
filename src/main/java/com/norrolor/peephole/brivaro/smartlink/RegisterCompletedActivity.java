/*
 * Completion screen of the smart-link flow. It sets the title and hides the back arrow, and its
 * submit button opens HnActivity and finishes. Each pause logs the user out of BrivaroManager.
 */
package com.norrolor.peephole.brivaro.smartlink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norrolor.HnActivity;
import com.norrolor.R;
import com.norrolor.peephole.brivaro.BrivaroManager;

public class RegisterCompletedActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "RegisterCompletedActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brivaro_add_completed);
        initViews();
    }

    private void initViews() {
        // INVISIBLE hides the arrow but, unlike GONE, keeps its space in the layout.
        findViewById(R.id.customizedActionbarUpback).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.customizedActionbarTitle)).setText(getResources().getString(R.string.config_wifi));
        findViewById(R.id.brivaroAddingDeviceCompletedSubmit).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Logs out of BrivaroManager on every pause, including when the button opens HnActivity or the
     * app goes to the background. The other smart-link screens log in again in onCreate when
     * isLogin is false.
     */
    @Override
    protected void onPause() {
        BrivaroManager.getInstance().userLogout();
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // Only the submit button is wired to this listener, so it is the only case.
            case R.id.brivaroAddingDeviceCompletedSubmit:
                goMainUI();
                break;
        }
    }

    private void goMainUI() {
        Intent intent = new Intent(RegisterCompletedActivity.this, HnActivity.class);
        startActivity(intent);
        // finish() keeps the completion screen off the back stack behind HnActivity.
        finish();
    }
}
