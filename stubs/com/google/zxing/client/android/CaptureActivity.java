/*
 * Builds its whole screen in code on each onCreate from the launching intent's extras; submit
 * trims the typed code, drops an empty one, checks it against the scan type, and only then
 * remembers it and returns it.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrolor.widget.CheckScanCodeUnit;
import com.norrolor.widget.MySampleDate;

// Plain stand-in for the app's customised zxing CaptureActivity (QR scanner): the camera is replaced
// by a field where the code is typed. Extras in: titleText, remindText, inputRemindText (hint),
// buttonText, confirmText (extra button, result 1), isShowBack, scanType (CheckScanCodeUnit.Action
// ordinal), isShowRemind + remindMark. Result: RESULT_OK with "result" (the code) and "input" true.
public class CaptureActivity extends Activity {
    /** The last code typed here; the field opens with it until a caller clears it. */
    public static String LAST_INPUT_STRING;

    private EditText codeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(this);
        Button back = new Button(this);
        back.setText(android.R.string.cancel);
        back.setVisibility(in.getBooleanExtra("isShowBack", true) ? View.VISIBLE : View.GONE);
        back.setOnClickListener(v -> onBackPressed());
        TextView title = new TextView(this);
        title.setText(in.getStringExtra("titleText"));
        bar.addView(back);
        bar.addView(title);
        root.addView(bar);

        TextView remind = new TextView(this);
        remind.setText(in.getStringExtra("remindText"));
        root.addView(remind);

        codeEdit = new EditText(this);
        codeEdit.setHint(in.getStringExtra("inputRemindText"));
        if (LAST_INPUT_STRING != null) codeEdit.setText(LAST_INPUT_STRING);
        root.addView(codeEdit);

        Button ok = new Button(this);
        String buttonText = in.getStringExtra("buttonText");
        if (TextUtils.isEmpty(buttonText)) ok.setText(android.R.string.ok);
        else ok.setText(buttonText);
        ok.setOnClickListener(v -> submit());
        root.addView(ok);

        String confirmText = in.getStringExtra("confirmText");
        if (!TextUtils.isEmpty(confirmText)) {
            Button confirm = new Button(this);
            confirm.setText(confirmText);
            confirm.setOnClickListener(v -> {
                setResult(1);
                finish();
            });
            root.addView(confirm);
        }
        setContentView(root);
    }

    private void submit() {
        String code = codeEdit.getText().toString().trim();
        if (code.isEmpty()) return;
        LAST_INPUT_STRING = code;
        CheckScanCodeUnit check = new CheckScanCodeUnit(
                CheckScanCodeUnit.Action.getIntance(getIntent().getIntExtra("scanType", -1)));
        if (!check.legal(code)) {
            // An illegal code leaves the activity open with an error on the field, and no result
            // is set.
            codeEdit.setError(getString(android.R.string.unknownName));
            return;
        }
        String mark = getIntent().getStringExtra("remindMark");
        if (getIntent().getBooleanExtra("isShowRemind", false) && mark != null) {
            MySampleDate.setSingleMark(this, mark, false);
        }
        Intent result = new Intent();
        result.putExtra("result", code);
        result.putExtra("input", true);
        setResult(RESULT_OK, result);
        finish();
    }
}
