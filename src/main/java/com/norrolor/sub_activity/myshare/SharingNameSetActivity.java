/*
 * Lets the user edit a name, prefilled from the "name" extra, and returns it once it passes
 * validation.
 */
package com.norrolor.sub_activity.myshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.norrolor.R;
import com.norrolor.data.EnumEvent;
import com.norrolor.helper.TextHelper;
import com.ralsanix.ComBase;
import com.ralsanix.Tt;

/**
 * 分享列表修改设备名具体实现页面
 */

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
        // A null or empty extra leaves the field blank.
        if (!TextUtils.isEmpty(name)) {
            etName.setText(name);
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click, including the background layout, which otherwise
        // falls through to default and does nothing.
        ComBase.hideInputMethod(this);
        switch (v.getId()) {
        case R.id.mySharingRename_backBt:
            goBack();
            break;

        case R.id.mySharingRename_confirmBt:
            handlerConfirmEvent();
            break;
        default:
            break;
        }

    }

    private void handlerConfirmEvent() {
        // Trimmed first, so a name made only of spaces counts as empty.
        String name = etName.getText().toString().trim();
        if (name.isEmpty()) {
            Tt.show(this, this.getString(R.string.sharingRenameNotNull));
        } else {
            // Zero means the name is legal; any other value is a string resource id used as the
            // error message.
            int failRes = TextHelper.checkNameLegal(name);
            if (failRes != 0) {
                Tt.show(this, this.getString(failRes));
            } else {
                Intent intent = new Intent(this, SharingActivity.class);
                intent.putExtra("RenameSetActivity", name);
                // The trimmed name goes back under the key "RenameSetActivity", with the event
                // code as the result code.
                this.setResult(EnumEvent.RenameSetActivity.getEventCode(), intent);
                this.finish();
            }
        }

    }

    private void goBack() {
        this.finish();
    }
}
