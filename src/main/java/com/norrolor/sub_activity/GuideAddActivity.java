/*
 * Walks the user through adding or resetting a device as seven pages in one layout, with one page
 * visible at a time, and ends with a result code the caller reads. The type extra chooses the
 * layout. initView builds the page list, their titles and a SimpleChange whose changeOther shows a
 * page and pushes its index on a stack. Buttons move between pages, open a reminder dialog or the
 * common-problems screen, or finish with RESULT_OK, RESULT_CANCELED or 1. The back button and back
 * key pop that stack to return to the previous page, and close the screen once it empties.
 */
package com.norrolor.sub_activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.dialog.RemindDialog;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.myClass.SimpleChange;
import com.ralsanix.OnClickNoDoubleListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class GuideAddActivity extends MyBaseActivity {


    private TextView title;
    private SimpleChange change;
    /**
     * Indices of pages shown so far, with the current page on top; goBack pops it to find the
     * previous one.
     */
    private Stack<Integer> stack;
    /**
     * isReset picks the first page's title; isBack tells changeOther that the page being shown is
     * a return, not a new visit.
     */
    private boolean isReset = false, isBack = false;
    /**
     * Replaced in onCreate by the type extra; it selects both the page layout and the reminder
     * dialog layout.
     */
    private String type = "T1";


    public GuideAddActivity() {
        onCreateFlag = true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        isReset = intent.getBooleanExtra("reset", false);
        type = intent.getStringExtra("type");
        // A missing type extra, or any value other than T1, F1 and LHT201, leaves layoutRes at 0.
        int layoutRes = 0;
        if ("T1".equals(type)) {
            layoutRes = R.layout.activity_guide_add_t1;
        } else if ("F1".equals(type)) {
            layoutRes = R.layout.activity_guide_add_f1;
        } else if ("LHT201".equals(type)) {
            layoutRes = R.layout.activity_guide_add_lht201;
        }
        super.initActivity(layoutRes);
        // change is created in initView, so this relies on initActivity having run initView; the
        // starting page defaults to 0 and becomes the first stack entry.
        change.changeOther(getIntent().getIntExtra("position", 0));
        int warnStringRes = getIntent().getIntExtra("warnStringRes", 0);
        if (warnStringRes != 0) {
            DialogInterface.OnClickListener listener = null;
            // Only the already-added warning gets a button handler, which cancels and closes the
            // guide; any other warning is just displayed.
            if (warnStringRes == R.string.add_fail_added) {
                listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                };
            }
            if (listener == null) {
                showWarningMessage(getString(warnStringRes));
            } else {
                showWarningMessage(warnStringRes, listener);
            }
        }
    }


    @Override
    public void initView() {
        stack = new Stack<>();
        String barcode = getIntent().getStringExtra("barcode");
        TextView deviceBarcode = findViewById(R.id.mac);
        deviceBarcode.setText(barcode);
        title = findViewById(R.id.title_string);
        // The index in this list is the page number used by changeOther and the stack, and it must
        // line up with titleRes below.
        final List<View> views = new ArrayList<>();
        views.add(findViewById(R.id.main));
        views.add(findViewById(R.id.page_2));
        views.add(findViewById(R.id.page_3));
        views.add(findViewById(R.id.page_4));
        views.add(findViewById(R.id.page_5));
        views.add(findViewById(R.id.page_6));
        views.add(findViewById(R.id.page_7));
        // Titles by page: 0 is the add title or the Wi-Fi reset title depending on isReset, 1 the
        // init title, 2 reset_device, and 3 to 6 add_title_fail; goBack compares the shown title
        // against these strings.
        final List<Integer> titleRes = new ArrayList<>();
        if (!isReset) {
            titleRes.add(R.string.add_title);
        } else {
            titleRes.add(R.string.t1_set_wifi_reset);
        }
        titleRes.add(R.string.add_title_init);
        titleRes.add(R.string.reset_device);
        titleRes.add(R.string.add_title_fail);
        titleRes.add(R.string.add_title_fail);
        titleRes.add(R.string.add_title_fail);
        titleRes.add(R.string.add_title_fail);
        change = new SimpleChange(this, null, 0, 0) {
            @Override
            public void changeOther(int position) {
                // Every other page is hidden before the requested one is shown, so exactly one
                // page is visible; an index outside 0 to 6 makes views.get throw.
                for (int i = 0; i < views.size(); i++) {
                    if (i != position) {
                        views.get(i).setVisibility(View.GONE);
                    }
                }
                views.get(position).setVisibility(View.VISIBLE);
                title.setText(titleRes.get(position));
                // A return from goBack clears isBack instead of pushing, because the page it
                // returns to is still on top of the stack.
                if (!isBack) {
                    stack.push(position);
                } else {
                    isBack = false;
                }
            }
        };
        // The F1 layout's picture holds an AnimationDrawable, which is started here; other types
        // skip this.
        if ("F1".equals(type)) {
            ImageView i = findViewById(R.id.add_device_pic);
            AnimationDrawable animationDrawable = (AnimationDrawable) i.getDrawable();
            animationDrawable.start();
        }
    }


    @Override
    public void initButton() {
        OnClickNoDoubleListener listener = new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                int id = v.getId();
                if (id == R.id.guide_btn) {
                    change.changeOther(1);
                } else if (id == R.id.guide_btn2) {
                    // Shows a reminder whose body layout matches the device type; its click
                    // callback does nothing, so the dialog only informs.
                    RemindDialog.Builder builder = new RemindDialog.Builder(GuideAddActivity.this, new RemindDialog.OnSetViewListener() {
                        @Override
                        public View onSetView(LayoutInflater inflater, ViewGroup viewGroup, RemindDialog shunningDialog) {
                            int layoutRes = 0;
                            if ("T1".equals(type)) {
                                layoutRes = R.layout.item_dialog_t1_add_remind;
                            } else if ("F1".equals(type)) {
                                layoutRes = R.layout.item_dialog_f1_add_remind;
                            } else if ("LHT201".equals(type)) {
                                layoutRes = R.layout.item_dialog_lht201_add_remind;
                            }
                            return inflater.inflate(layoutRes, viewGroup, false);
                        }

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.create().show();
                } else if (id == R.id.guide_btn3) {
                    // RESULT_OK finishes the guide from buttons 3, 5, 6, 9 and 14.
                    setResult(RESULT_OK);
                    finish();
                } else if (id == R.id.guide_btn4 || id == R.id.guide_btn12) {
                    // Buttons 4, 12 and 7 all lead to page 2, the reset_device page.
                    change.changeOther(2);
                } else if (id == R.id.guide_btn5) {
                    setResult(RESULT_OK);
                    finish();
                } else if (id == R.id.guide_btn6) {
                    setResult(RESULT_OK);
                    finish();
                } else if (id == R.id.guide_btn7) {
                    change.changeOther(2);
                } else if (id == R.id.guide_btn8 || id == R.id.guide_btn11 || id == R.id.guide_btn13 || id == R.id.guide_btn16) {
                    // Result code 1 is distinct from RESULT_OK and RESULT_CANCELED, so the caller
                    // can tell these four buttons apart from the others.
                    setResult(1);
                    finish();
                } else if (id == R.id.guide_btn9 || id == R.id.guide_btn14) {
                    setResult(RESULT_OK);
                    finish();
                } else if (id == R.id.guide_btn10 || id == R.id.guide_btn15) {
                    // Opens the common problems list with entry 6 expanded through its position
                    // extra.
                    Intent intent = new Intent(GuideAddActivity.this, HelpCommonProblemActivity.class);
                    intent.putExtra("position", 6);
                    startActivity(intent);
                } else if (id == R.id.back) {
                    goBack();
                }
            }
        };
        findViewById(R.id.guide_btn).setOnClickListener(listener);
        findViewById(R.id.guide_btn2).setOnClickListener(listener);
        findViewById(R.id.guide_btn3).setOnClickListener(listener);
        findViewById(R.id.guide_btn4).setOnClickListener(listener);
        findViewById(R.id.guide_btn5).setOnClickListener(listener);
        findViewById(R.id.guide_btn6).setOnClickListener(listener);
        findViewById(R.id.guide_btn7).setOnClickListener(listener);
        findViewById(R.id.guide_btn8).setOnClickListener(listener);
        findViewById(R.id.guide_btn9).setOnClickListener(listener);
        findViewById(R.id.guide_btn10).setOnClickListener(listener);
        findViewById(R.id.guide_btn11).setOnClickListener(listener);
        findViewById(R.id.guide_btn12).setOnClickListener(listener);
        findViewById(R.id.guide_btn13).setOnClickListener(listener);
        findViewById(R.id.guide_btn14).setOnClickListener(listener);
        findViewById(R.id.guide_btn15).setOnClickListener(listener);
        findViewById(R.id.guide_btn16).setOnClickListener(listener);
        findViewById(R.id.back).setOnClickListener(listener);
        ((TextView) findViewById(R.id.guide_btn2)).getPaint().setUnderlineText(true);
        ((TextView) findViewById(R.id.guide_btn4)).getPaint().setUnderlineText(true);
        ((TextView) findViewById(R.id.guide_btn6)).getPaint().setUnderlineText(true);
        ((TextView) findViewById(R.id.guide_btn7)).getPaint().setUnderlineText(true);
        ((TextView) findViewById(R.id.guide_btn9)).getPaint().setUnderlineText(true);
        ((TextView) findViewById(R.id.guide_btn10)).getPaint().setUnderlineText(true);
        ((TextView) findViewById(R.id.guide_btn12)).getPaint().setUnderlineText(true);
        ((TextView) findViewById(R.id.guide_btn14)).getPaint().setUnderlineText(true);
        ((TextView) findViewById(R.id.guide_btn15)).getPaint().setUnderlineText(true);
    }


    @Override
    public void initListView() {

    }


    /**
     * Pops the current page. If nothing is left, the guide closes with RESULT_OK when the shown
     * title is reset_device or add_title_fail, and with no result set otherwise. Example: visiting
     * pages 0, 1 and 2 gives stack [0,1,2]; one back pops 2 and re-shows 1. A guide started on
     * page 2 has stack [2], and one back finishes it with RESULT_OK.
     */
    private void goBack() {
        stack.pop();
        if (stack.isEmpty()) {
            String titleString = title.getText().toString();
            if (titleString.equals(getString(R.string.reset_device)) || titleString.equals(getString(R.string.add_title_fail))) {
                setResult(RESULT_OK);
                finish();
            } else {
                finish();
            }
            return;
        }
        // Set before re-showing the page so that changeOther does not push it a second time.
        isBack = true;
        change.executeChange(stack.peek());
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key follows the same page history as the on-screen back button and is
        // consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
