/*
 * Lets the user edit a share name, pre-filled from the launching intent's "name" extra, and
 * returns the trimmed result to the caller. Confirming a non-blank name sets it as the
 * "RenameSetActivity" extra with the rename event code and closes; a blank name shows a message
 * and keeps the screen open.
 */
package com.dradavex.sub_activity.myshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dradavex.R;
import com.dradavex.data.EnumEvent;
import com.ralsanix.ComBase;
import com.ralsanix.Tt;

public class SharingNameSetActivity extends Activity implements View.OnClickListener {
    private EditText etName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_sharing_rename);

        init();
    }


    private void init() {
        findViewById(R.id.mySharingRename_backBt).setOnClickListener(this);
        findViewById(R.id.mySharingRename_confirmBt).setOnClickListener(this);
        findViewById(R.id.mySharingRename_Layout).setOnClickListener(this);

        etName = (EditText) findViewById(R.id.mySharingRename_etName);
        String name = getIntent().getStringExtra("name");
        // A missing or empty "name" extra leaves the field blank, so the user must type a name
        // before confirming.
        if (!TextUtils.isEmpty(name)) {
            etName.setText(name);
        }
    }


    @Override
    public void onClick(View v) {
        // Runs for every registered view, including the background layout, which has no case
        // below; tapping the background therefore only dismisses the keyboard.
        ComBase.hideInputMethod(this);

        switch (v.getId()) {
            case R.id.mySharingRename_backBt:
                goBack();
                break;

            case R.id.mySharingRename_confirmBt:
                handlerConfirmEvent();
                break;
        }
    }


    private void handlerConfirmEvent() {
        // Trimming makes a whitespace-only entry count as empty, e.g. "   " becomes "" and
        // triggers the not-null message instead of being returned.
        String name = etName.getText().toString().trim();
        if (name.isEmpty()) {
            Tt.show(this, getString(R.string.sharingRenameNotNull));
        } else {
            Intent intent = new Intent(this, SharingActivity.class);
            intent.putExtra("RenameSetActivity", name);
            // The result code comes from EnumEvent rather than RESULT_OK, so the caller must
            // compare against the rename event code to pick up the extra.
            setResult(EnumEvent.RenameSetActivity.getEventCode(), intent);
            finish();
        }
    }


    private void goBack() {
        finish();
    }
}
