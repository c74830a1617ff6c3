/*
 * Shows a troubleshooting page for a T1 or F1 device, chosen by the intent's type extra. The page
 * offers three underlined links: rerun Wi-Fi setup through AddDeviceActivity, open help topic 6,
 * or dial the number in a string resource. initView inflates the page that holds the guide
 * buttons, so it must run before initButton. A result code 6 from Wi-Fi setup is passed back to
 * the caller as that device screen's DELETE result.
 */
package com.dradavex.sub_activity;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.activity.T1Activity;
import com.dradavex.control.F1Manage;
import com.dradavex.control.T1Manage;
import com.dradavex.myClass.MyBaseActivity;
import com.dradavex.sub_activity.f1.F1Activity;

public class DiagnosisActivity extends MyBaseActivity {

    private String type = "T1";

    /**
     * Settings read by MyBaseActivity: the layout to use and its onCreateFlag.
     */
    public DiagnosisActivity() {
        layoutResID = R.layout.activity_diagnosis;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initActivity();
    }

    @Override
    public void initView() {
        // Replaces the T1 default with the extra; "T1" and "F1" choose the item layout added under
        // the ScrollView main.
        type = getIntent().getStringExtra("type");

        int id = 0;
        if ("T1".equals(type))
            id = R.layout.item_diagnosis_t1;
        else if ("F1".equals(type))
            id = R.layout.item_diagnosis_f1;

        View v = getLayoutInflater().inflate(id, null);
        ((ScrollView) findViewById(R.id.main)).addView(v);
    }

    @Override
    public void initButton() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.guide_btn1:
                        resetWiFi();
                        break;
                    case R.id.guide_btn2:
                        Intent intent = new Intent(DiagnosisActivity.this, HelpCommonProblemActivity.class);
                        intent.putExtra("position", 6);
                        startActivity(intent);
                        break;
                    case R.id.guide_btn3:
                        // ACTION_CALL dials directly, with the number taken from the
                        // diagnosis_t1_5 string.
                        Intent phone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getString(R.string.diagnosis_t1_5)));
                        startActivity(phone);
                        break;
                }
            }
        };

        findViewById(R.id.guide_btn1).setOnClickListener(listener);
        findViewById(R.id.guide_btn2).setOnClickListener(listener);
        findViewById(R.id.guide_btn3).setOnClickListener(listener);

        ((TextView) findViewById(R.id.guide_btn1)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((TextView) findViewById(R.id.guide_btn2)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((TextView) findViewById(R.id.guide_btn3)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public void initListView() {

    }

    /**
     * Restarts device setup in reset-Wi-Fi mode without manual input, for the device held in
     * T1Manage.t1 or F1Manage.f1; its barcode and type identify it to AddDeviceActivity.
     */
    private void resetWiFi() {
        Intent intent = new Intent(this, AddDeviceActivity.class);
        intent.putExtra("input", false);
        intent.putExtra("resetWifi", true);

        if ("T1".equals(type)) {
            intent.putExtra("result", T1Manage.t1.getBarcode());
            intent.putExtra("type", T1Manage.t1.getType());
        } else if ("F1".equals(type)) {
            intent.putExtra("result", F1Manage.f1.getBarcode());
            intent.putExtra("type", F1Manage.f1.getType());
        }

        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 6 from the setup screen makes this screen return DELETE to the T1 or F1 screen
        // and close; any other result goes to the base class.
        if (resultCode == 6) {
            if ("T1".equals(type))
                setResult(T1Activity.DELETE);
            else if ("F1".equals(type))
                setResult(F1Activity.DELETE);

            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
