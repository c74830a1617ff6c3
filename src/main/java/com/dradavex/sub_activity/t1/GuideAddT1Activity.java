/*
 * Walks the user through a multi-page guide for adding or resetting a T1 or F1 device, choosing
 * the layout, dialog content and animation from the "type" extra. initView registers the seven
 * pages and their titles and builds a SimpleChange whose changeOther shows one page and records it
 * on a stack. goBack pops that stack to return to the previous page, or finishes once the stack is
 * empty, and the hardware back key is routed to it. Buttons either move to another page, open help
 * or a reminder dialog, or finish with RESULT_OK, RESULT_CANCELED or result code 1 for the caller.
 */
package com.dradavex.sub_activity.t1;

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

import com.dradavex.R;
import com.dradavex.dialog.RemindDialog;
import com.dradavex.myClass.MyBaseActivity;
import com.dradavex.myClass.SimpleChange;
import com.dradavex.sub_activity.HelpCommonProblemActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class GuideAddT1Activity extends MyBaseActivity {

    /**
     * Page switcher built in initView; onCreate and the click handlers use it, so it is only
     * usable after initView has run.
     */
    private SimpleChange change;
    /**
     * Set from the "reset" extra; it only changes the title of the first page.
     */
    private boolean isReset = false;
    private String type = "T1";//T1、F1
    /**
     * History of shown page indexes, with the current page on top; goBack pops it.
     */
    private Stack<Integer> stack;
    /**
     * Set by goBack just before re-showing a page so changeOther does not push that page a second
     * time; changeOther clears it again.
     */
    private boolean isBack = false;
    
    public GuideAddT1Activity() {
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        isReset = intent.getBooleanExtra("reset", false);
        // The extra replaces the field default, and the layout, reminder dialog and animation all
        // branch on "T1" or "F1".
        type = intent.getStringExtra("type");
        int layout = 0;
        if ("T1".equals(type)) {
            layout = R.layout.activity_guide_add_t1;
        } else if ("F1".equals(type)) {
            layout = R.layout.activity_guide_add_f1;
        }
        super.initActivity(layout);
        // Shows the start page from the "position" extra, 0 by default, and pushes it as the
        // bottom of the back stack; change is only assigned in initView, so this line depends on
        // initView having run inside initActivity.
        change.changeOther(getIntent().getIntExtra("position", 0));
        //绑定时提示信息
        int strid = getIntent().getIntExtra("warnStringRes", 0);
        // A nonzero string resource in "warnStringRes" is shown as a warning on opening.
        if (strid != 0) {
            DialogInterface.OnClickListener listener = null;
            // Only the "already added" message gets a listener, and tapping it cancels and closes
            // the guide; other messages are shown without one.
            if (strid == R.string.add_fail_added) {
                listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                };
            }
            if (listener == null) {
                showWarningMessage(getString(strid));
            } else {
                showWarningMessage(strid, listener);
            }
        }
    }

    @Override
    public void initView() {
        //初始化当前Activity的布局视图
        stack = new Stack<>();
        String barcode = getIntent().getStringExtra("barcode");
        TextView textView = (TextView)findViewById(R.id.mac);
        textView.setText(barcode);
        //init title
        final TextView title = (TextView)findViewById(R.id.title_string);
        // Views and titles are parallel lists of seven entries, so a page index from 0 to 6 picks
        // both the page and its title.
        final List<View> views = new ArrayList<>();
        views.add(findViewById(R.id.main));
        views.add(findViewById(R.id.page_2));
        views.add(findViewById(R.id.page_3));
        views.add(findViewById(R.id.page_4));
        views.add(findViewById(R.id.page_5));
        views.add(findViewById(R.id.page_6));
        views.add(findViewById(R.id.page_7));
        final List<Integer> titles = new ArrayList<>();
        // The first page's title depends on reset mode; the other six titles are fixed.
        if (!isReset) {
            titles.add(R.string.add_title);
        } else {
            titles.add(R.string.t1_set_wifi_reset);
        }
        titles.add(R.string.add_title_init);
        titles.add(R.string.reset_device);
        titles.add(R.string.add_title_fail);
        titles.add(R.string.add_title_fail);
        titles.add(R.string.add_title_fail);
        titles.add(R.string.add_title_fail);
        change = new SimpleChange(this, null, 0, 0) {
            @Override
            public void changeOther(int now) {
                // Hides every page except the target, shows it, sets its title, then pushes the
                // index unless this call is a back step.
                for (int i = 0; i < views.size(); i++) {
                    if (i != now) views.get(i).setVisibility(View.GONE);
                }
                views.get(now).setVisibility(View.VISIBLE);
                title.setText(titles.get(now));
                if (!isBack) {
                    stack.push(now);
                } else {
                    isBack = false;
                }
            }
        };
        // For F1 the device picture's drawable is expected to be an AnimationDrawable, and it is
        // started here.
        if ("F1".equals(type)) {
            ImageView pic = (ImageView)findViewById(R.id.add_device_pic);
            AnimationDrawable animation = (AnimationDrawable) pic.getDrawable();
            animation.start();
        }
    }

    @Override
    public void initButton() {
        //初始化当前Activity的按钮控件
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // Buttons map to pages 1 or 2, the reminder dialog, the help page, goBack, or
                // finishing with a result code.
                if (id == R.id.guide_btn) {
                    change.changeOther(1);
                } else if (id == R.id.guide_btn2) {
                    // The dialog's content layout is picked by device type; its click callback
                    // does nothing.
                    RemindDialog.Builder builder = new RemindDialog.Builder(GuideAddT1Activity.this,
                            new RemindDialog.OnSetViewListener() {
                                @Override
                                public View onSetView(LayoutInflater inflater, ViewGroup parent, RemindDialog dialog) {
                                    int item = 0;
                                    if ("T1".equals(type)) {
                                        item = R.layout.item_t1_add_remind;
                                    } else if ("F1".equals(type)) {
                                        item = R.layout.item_f1_add_remind;
                                    }
                                    return inflater.inflate(item, parent, false);
                                }

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    builder.create().show();
                } else if (id == R.id.guide_btn3) {
                    setResult(RESULT_OK);
                    finish();
                } else if (id == R.id.guide_btn4 || id == R.id.guide_btn12) {
                    change.changeOther(2);
                } else if (id == R.id.guide_btn5) {
                    setResult(RESULT_OK);
                    finish();
                } else if (id == R.id.guide_btn6) {
                    setResult(RESULT_OK);
                    finish();
                } else if (id == R.id.guide_btn7) {
                    change.changeOther(2);
                } else if (id == R.id.guide_btn8 || id == R.id.guide_btn11
                        || id == R.id.guide_btn13 || id == R.id.guide_btn16) {
                    // Result code 1 equals RESULT_FIRST_USER, so the caller can tell these buttons
                    // apart from RESULT_OK and RESULT_CANCELED.
                    setResult(1);
                    finish();
                } else if (id == R.id.guide_btn9 || id == R.id.guide_btn14) {
                    setResult(RESULT_OK);
                    finish();
                } else if (id == R.id.guide_btn10 || id == R.id.guide_btn15) {
                    // Opens the help screen at a fixed position; the guide stays open underneath.
                    Intent intent = new Intent(GuideAddT1Activity.this, HelpCommonProblemActivity.class);
                    intent.putExtra("position", 6);//指定到常见问题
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
        
        //underline
        ((TextView)findViewById(R.id.guide_btn2)).getPaint().setUnderlineText(true);
        ((TextView)findViewById(R.id.guide_btn4)).getPaint().setUnderlineText(true);
        ((TextView)findViewById(R.id.guide_btn6)).getPaint().setUnderlineText(true);
        ((TextView)findViewById(R.id.guide_btn7)).getPaint().setUnderlineText(true);
        ((TextView)findViewById(R.id.guide_btn9)).getPaint().setUnderlineText(true);
        ((TextView)findViewById(R.id.guide_btn10)).getPaint().setUnderlineText(true);
        ((TextView)findViewById(R.id.guide_btn12)).getPaint().setUnderlineText(true);
        ((TextView)findViewById(R.id.guide_btn14)).getPaint().setUnderlineText(true);
        ((TextView)findViewById(R.id.guide_btn15)).getPaint().setUnderlineText(true);
    }

    @Override
    public void initListView() {
        //初始化当前Activity的ListView控件
    }

    private void goBack() {
        // Removes the current page, then re-shows the new top: starting from pages 0, 1, 2 the
        // stack [0, 1, 2] becomes [0, 1] and page 1 is shown; from [0] the stack empties and the
        // activity finishes.
        stack.pop();
        if (!stack.isEmpty()) {
            isBack = true;
            change.executeChange(stack.peek());
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs the guide's own page history and returns true, so the default back
        // handling does not also close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
