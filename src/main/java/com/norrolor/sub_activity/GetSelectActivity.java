/*
 * Shows a list of options for the user to pick from and returns the choice to the caller as an
 * activity result. The caller passes labels, optional pictures, an optional initial selection, an
 * optional visibility mask and a single/multi flag as extras. initListView drops hidden entries
 * and hands the same select array to the adapter, and checkSelect and setSelect later read that
 * array back. Confirm refuses an empty choice. Otherwise it returns the select array, or in single
 * mode one index in the caller's original numbering.
 */
package com.norrolor.sub_activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.adapter.SelectAdapter;
import com.norrolor.myClass.MyBaseActivity;

import java.util.ArrayList;

public class GetSelectActivity extends MyBaseActivity {


    private ListView mSelectList;
    private boolean isSingleSelect;
    private SelectAdapter adapter;
    /**
     * One flag per listed row; after initListView it is indexed by the visible rows, not by the
     * caller's full list.
     */
    private boolean[] select;
    /**
     * The caller's mask over its full list, kept so setSelect can map a visible row back to its
     * original index; null means every item is shown.
     */
    private boolean[] visible;


    public GetSelectActivity() {
        layoutResID = R.layout.activity_get_select;
        onCreateFlag = true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initActivity();
    }


    @Override
    public void initView() {
        int titleResource = getIntent().getIntExtra("title", 0);
        if (titleResource != 0) {
            TextView titleStringView = findViewById(R.id.title_string);
            titleStringView.setText(titleResource);
        }
    }


    @Override
    public void initButton() {
        // The result carries the same action the activity was started with, copied onto the new
        // result intent.
        final String action = getIntent().getAction();
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkSelect()) {
                    Intent intent = new Intent();
                    intent.setAction(action);
                    intent = setSelect(intent);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }


    @Override
    public void initListView() {
        Intent intent = getIntent();
        isSingleSelect = intent.getBooleanExtra("isSingleSelect", false);
        select = intent.getBooleanArrayExtra("select");
        visible = intent.getBooleanArrayExtra("visible");
        ArrayList<String> textRes = intent.getStringArrayListExtra("textRes");
        ArrayList<Integer> picRes = intent.getIntegerArrayListExtra("picRes");
        // With no initial selection every item starts unselected; the array is sized from the full
        // label list before hidden items are removed.
        if (select == null) {
            select = new boolean[textRes.size()];
        }
        // Example: visible [true,false,true] with labels [A,B,C] removes index 1, leaving [A,C],
        // and select becomes [select[0], select[2]].
        if (visible != null) {
            // 计算true的个数
            int size = 0;
            for (int i = 0; i < visible.length; i++) {
                if (visible[i]) {
                    size++;
                } else {
                    // size counts the visible items kept so far, which is this item's current index
                    textRes.remove(size);
                    // Pictures are optional; a missing or empty list is left untouched while
                    // labels are removed.
                    if (picRes != null && picRes.size() != 0) {
                        picRes.remove(size);
                    }
                }
            }
            // 提取真实的select
            boolean[] tempSelect = new boolean[size];
            for (int i = 0, j = 0; i < visible.length; i++) {
                if (visible[i]) {
                    tempSelect[j++] = select[i];
                }
            }
            // 保存结果
            select = tempSelect;
        }
        mSelectList = findViewById(R.id.select_list);
        adapter = new SelectAdapter(this, isSingleSelect, select, textRes, picRes);
        mSelectList.setAdapter(adapter);
    }


    /**
     * True when at least one row is selected; otherwise the select_fail warning is shown and the
     * click handler keeps the activity open.
     */
    private boolean checkSelect() {
        boolean flag = false;
        for (int i = 0; i < select.length; i++) {
            if (select[i]) {
                flag = true;
                break;
            }
        }
        if (!flag) {
            // 警告
            showWarningMessage(R.string.select_fail);
        }
        return flag;
    }

    /**
     * Multi-select returns the whole, already filtered, boolean array; single-select returns only
     * the first selected index as an int under the same key.
     */
    private Intent setSelect(Intent intent) {
        if (!isSingleSelect) {
            intent.putExtra("select", select);
        } else {
            if (visible == null || visible.length == 0) {
                // 遍历select返回true的select序列
                for (int i = 0; i < select.length; i++) {
                    if (select[i]) {
                        intent.putExtra("select", i);
                        break;
                    }
                }
            } else {
                // i walks the caller's full list and j the filtered select, so the stored index is
                // the original one: with visible [true,false,true] and select [false,true], the
                // match is at j=1 and 2 is returned.
                for (int i = 0, j = 0; i < visible.length; i++) {
                    if (visible[i]) {
                        if (select[j++]) {
                            intent.putExtra("select", i);
                            break;
                        }
                    }
                }
            }
        }
        return intent;
    }
}
