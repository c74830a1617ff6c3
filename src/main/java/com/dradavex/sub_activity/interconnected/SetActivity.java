/*
 * Edits one linked rule passed in as the "item" serializable extra: its name, trigger, response, a
 * seven-bit repeat mask and an optional daily time window. initData fills the fields that
 * initView, initButton and initListView read, and initLayoutChange then builds a two-page switch
 * between the main settings and the name editor. Trigger and response are picked on
 * SelectPageUtils pages whose results come back through onActivityResult, tagged by an action
 * string. Confirm validates with checkData, writes the bounds and mask into the rule in
 * attemptUpdate and sends it through InterconnectedManage. Update and delete results arrive in
 * onManageListener.
 */
package com.dradavex.sub_activity.interconnected;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.dradavex.R;
import com.dradavex.control.InterconnectedManage;
import com.dradavex.control.T1Manage;
import com.dradavex.http.HttpUtil;
import com.dradavex.myClass.MyBaseActivity;
import com.dradavex.myClass.SimpleChange;
import com.dradavex.widget.SelectPageUtils;
import com.ralsanix.ComBase;
import com.ralsanix.Interconnected;
import com.ralsanix.Tt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SetActivity extends MyBaseActivity implements HttpUtil.OnManageCallBack {

    private TextView mTitleText;
    private EditText mInputText;
    private TextView mInterNameText;
    private TextView mTriggerText;
    private TextView mResponseText;

    /**
     * Formats both time labels as hours and minutes, using the device's default time zone.
     */
    private SimpleDateFormat format = new SimpleDateFormat("HH:mm");
    private TimePickerView timePicker;
    /**
     * Repeat mask: bit i belongs to row select_(i+1) and its tick image_(i+1). checkData rejects
     * the value 0.
     */
    private int selectStart = 0;

    private TextView mStartTimeText;
    private TextView mEndTimeText;
    /**
     * Epoch zero is the "no window" value: it stays when the stored bounds are whole days, and
     * checkData puts it back when the switch is off, so both bounds are saved as 0.
     */
    private Date startDate = new Date(0);
    private Date endDate = new Date(0);

    private Interconnected interconnected;
    private InterconnectedManage manage;
    private SimpleChange simpleChange;
    private SimpleChange timeSwitchChange;
    /**
     * True while the time block is shown, meaning position 1 of timeSwitchChange. checkData reads
     * it to decide whether to validate or clear the window.
     */
    private boolean timeSwitch;

    /**
     * 0 for the main page and 1 for the name page. simpleChange.changeOther sets it and goBack
     * reads it.
     */
    private int currentLayoutPosition = 0;

    public SetActivity() {
        layoutResID = R.layout.activity_interconnected_set;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs first because the view setup reads interconnected and manage.
        this.initData();
        super.initActivity();
        this.initLayoutChange();
    }

    private void initData() {
        manage = InterconnectedManage.getInstance(this);
        // Routes update and delete results to onManageListener. onDestroy removes it again.
        manage.setmCallBack(this);

        Intent intent = getIntent();
        // The view setup dereferences this rule right away, so the caller must supply the "item"
        // extra.
        interconnected = (Interconnected) intent.getSerializableExtra("item");
    }

    @Override
    public void initView() {
        mTitleText = (TextView) findViewById(R.id.title_string);
        mInputText = (EditText) findViewById(R.id.input);
        mInterNameText = (TextView) findViewById(R.id.name);
        mInterNameText.setText(interconnected.getName());
        // Builds the trigger label from the part type together with the trigger value. The
        // response label uses null in place of a part type.
        String actionString = InterconnectedManage.getFittingConditionString(this, interconnected.getTriggerPartType(), interconnected.getTrigger());
        mTriggerText = (TextView) findViewById(R.id.action);
        mTriggerText.setText(actionString);
        actionString = InterconnectedManage.getResponseActionString(this, null, interconnected.getResponse());
        mResponseText = (TextView) findViewById(R.id.action0);
        mResponseText.setText(actionString);

        timePicker = new TimePickerView(this, TimePickerView.Type.HOURS_MINS);
        mStartTimeText = (TextView) findViewById(R.id.t1_set_timing_start);
        mEndTimeText = (TextView) findViewById(R.id.t1_set_timing_end);
        // Stored bounds are seconds into the day. Two whole-day multiples, such as 0 and 86400,
        // count as "no window". Otherwise the window is on, as in initListView, and both bounds
        // are shown.
        int startTimeInt = interconnected.getLinkStart();
        int endTimeInt = interconnected.getLinkEnd();
        // Loads the stored mask so initButton can draw the starting ticks from it.
        selectStart = interconnected.getLinkStartRepeat();

        if(startTimeInt%(24*60*60) != 0 || endTimeInt%(24*60*60) != 0) {
            startDate = T1Manage.getLocalTime(startTimeInt);
            endDate = T1Manage.getLocalTime(endTimeInt);
        }
        // With no window, both labels show the formatted epoch instant in the local zone.
        mStartTimeText.setText(format.format(startDate));
        mEndTimeText.setText(format.format(endDate));
    }

    @Override
    public void initButton() {
        final Button btnOk = (Button) findViewById(R.id.btn_ok);
        mInputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Styles the OK button as enabled and makes it clickable only while the name field
                // has text.
                if (!TextUtils.isEmpty(s)) {
                    btnOk.setTextColor(Color.WHITE);
                    btnOk.setBackgroundResource(R.drawable.register_btn);
                    btnOk.setClickable(true);
                } else {
                    btnOk.setTextColor(getResources().getColor(R.color.main_disable));
                    btnOk.setBackgroundResource(R.mipmap.register_btn_disable);
                    btnOk.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Index-aligned with imageViewSet: row i toggles bit i and shows or hides tick i.
        final ArrayList<View> layoutSet = new ArrayList<>();
        layoutSet.add(findViewById(R.id.select_1));
        layoutSet.add(findViewById(R.id.select_2));
        layoutSet.add(findViewById(R.id.select_3));
        layoutSet.add(findViewById(R.id.select_4));
        layoutSet.add(findViewById(R.id.select_5));
        layoutSet.add(findViewById(R.id.select_6));
        layoutSet.add(findViewById(R.id.select_7));

        final ArrayList<ImageView> imageViewSet = new ArrayList<>();
        imageViewSet.add((ImageView) findViewById(R.id.image_1));
        imageViewSet.add((ImageView) findViewById(R.id.image_2));
        imageViewSet.add((ImageView) findViewById(R.id.image_3));
        imageViewSet.add((ImageView) findViewById(R.id.image_4));
        imageViewSet.add((ImageView) findViewById(R.id.image_5));
        imageViewSet.add((ImageView) findViewById(R.id.image_6));
        imageViewSet.add((ImageView) findViewById(R.id.image_7));

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId() == R.id.confirm) {
                    SetActivity.this.onclick_confirm();
                    return;
                }
                // Back does not return here. It goes on into the row loop, where no row matches.
                if(v.getId() == R.id.back) {
                    SetActivity.this.goBack();
                }

                for(int i=0; i<layoutSet.size(); i++) {
                    View view = layoutSet.get(i);
                    if(v == view) {
                        // When notSelected is true the bit is currently clear, so the tick is shown and
                        // the bit is set; otherwise the XOR clears it. For example, with
                        // selectStart 5, tapping index 1 gives 7, and tapping index 0 gives 4.
                        boolean notSelected = ((selectStart>>i) & 0x01) == 0;
                        imageViewSet.get(i).setVisibility(notSelected ? View.VISIBLE : View.INVISIBLE);
                        if(notSelected) {
                            selectStart = (1<<i) | selectStart;
                        } else {
                            selectStart = selectStart ^ (1<<i);
                        }
                        break;
                    }
                }
            }
        };
        for(View v : layoutSet) {
            v.setOnClickListener(listener);
        }

        // Draws the starting ticks from the mask. For example, 5 shows ticks 0 and 2.
        for(int i=0;i<7;i++) {
            boolean notSelected = ((selectStart>>i) & 0x01) == 0;
            imageViewSet.get(i).setVisibility(notSelected ? View.INVISIBLE : View.VISIBLE);
        }

        findViewById(R.id.back).setOnClickListener(listener);
        findViewById(R.id.confirm).setOnClickListener(listener);

        final List<TextView> textViewSet = new ArrayList<>();
        textViewSet.add((TextView) findViewById(R.id.time_switch_left));
        textViewSet.add((TextView) findViewById(R.id.time_switch_right));
        // Position 0 hides the time block and turns timeSwitch off; position 1 shows it and turns
        // timeSwitch on. The left and right labels swap their pressed backgrounds to match.
        timeSwitchChange = new SimpleChange(this, textViewSet, R.color.main_disable, R.color.text_press) {
            @Override
            public void changeOther(int position) {
                switch (position) {
                    case 0: {
                        textViewSet.get(0).setBackgroundResource(R.mipmap.share_time_left_pressed);
                        textViewSet.get(1).setBackgroundResource(R.mipmap.share_time_right);
                        SetActivity.this.findViewById(R.id.time).setVisibility(View.GONE);
                        SetActivity.this.timeSwitch = false;
                        break;
                    }
                    case 1: {
                        textViewSet.get(0).setBackgroundResource(R.mipmap.share_time_left);
                        textViewSet.get(1).setBackgroundResource(R.mipmap.share_time_right_pressed);
                        SetActivity.this.findViewById(R.id.time).setVisibility(View.VISIBLE);
                        SetActivity.this.timeSwitch = true;
                        break;
                    }
                }
            }
        };
        View.OnClickListener switchListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Maps the tapped label to its index: left is 0 (no window), right is 1 (window).
                for(int i=0;i<textViewSet.size();i++) {
                    if(view == textViewSet.get(i)) {
                        timeSwitchChange.executeChange(i);
                        break;
                    }
                }
            }
        };
        for(TextView t : textViewSet) {
            t.setOnClickListener(switchListener);
        }
    }

    /**
     * On the name page this returns to the main page by calling changeOther(0) directly, not
     * executeChange.
     */
    private void goBack() {
        ComBase.hideInputMethod(this);
        if(currentLayoutPosition == 0) {
            finish();
        } else {
            simpleChange.changeOther(0);
        }

    }

    @Override
    public void initListView() {
        long startTime = interconnected.getLinkStart();
        long endTime = interconnected.getLinkEnd();
        // Uses the same whole-day test as initView, so 0 and 86400 leave the switch off while 3600
        // and 0 turn it on.
        if(startTime%(24*60*60) == 0 && endTime%(24*60*60) == 0) {
            timeSwitchChange.executeChange(0);
        } else {
            timeSwitchChange.executeChange(1);
        }
    }

    private void initLayoutChange() {
        // Title resources indexed by page position: 0 is the main page, 1 is the name page.
        final ArrayList<Integer> titleResIDSet = new ArrayList<>();
        titleResIDSet.add(R.string.main_chain);
        titleResIDSet.add(R.string.interconnected_name);

        // Built with null views and zero colours, so this switch only changes pages.
        simpleChange = new SimpleChange(activity, null, 0, 0) {
            @Override
            public void changeOther(int position) {
                ComBase.hideInputMethod(SetActivity.this.activity);
                currentLayoutPosition = position;
                mTitleText.setText(titleResIDSet.get(position));
                switch (position) {
                    case 0: {
                        SetActivity.this.findViewById(R.id.main).setVisibility(View.VISIBLE);
                        SetActivity.this.findViewById(R.id.page_2).setVisibility(View.GONE);
                        SetActivity.this.findViewById(R.id.confirm).setVisibility(View.VISIBLE);
                        break;
                    }
                    case 1: {
                        SetActivity.this.findViewById(R.id.main).setVisibility(View.GONE);
                        SetActivity.this.findViewById(R.id.page_2).setVisibility(View.VISIBLE);
                        SetActivity.this.findViewById(R.id.confirm).setVisibility(View.GONE);
                        // Fills the editor with the current name each time the page opens, which
                        // drops any unsaved typing.
                        mInputText.setText(interconnected.getName());
                        break;
                    }
                }
            }
        };
        // Opens on the main page.
        simpleChange.executeChange(0);
    }

    public void onclick_timing_start_time(View v) {
        timePicker.setTitle(getString(R.string.timing_start_time));
        // The picker is shared by both time rows, so each open replaces the listener to route the
        // chosen time to the right field.
        timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                startDate = date;
                mStartTimeText.setText(format.format(date));
            }
        });
        timePicker.show();
    }

    public void onclick_timing_end_time(View v) {
        timePicker.setTitle(getString(R.string.timing_end_time));
        timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                endDate = date;
                mEndTimeText.setText(format.format(date));
            }
        });
        timePicker.show();
    }

    private void onclick_confirm() {
        if(checkData()) {
            attemptUpdate();
        }
    }

    public void onclick_reset_info_finish(View v) {
        // Changes only the local copy and its label. The name reaches the server only when Confirm
        // runs attemptUpdate.
        String name = mInputText.getText().toString().trim();
        interconnected.setName(name);
        mInterNameText.setText(name);
        simpleChange.executeChange(0);
    }

    public void onclick_edit_nickname(View view) {
        simpleChange.executeChange(1);
    }

    public void onclick_change_trigger(View view) {
        ArrayList<String> textRes = InterconnectedManage.getFittingCondition(this, interconnected.getTriggerPartType());
        boolean[] select = new boolean[textRes.size()];
        // Marks the current trigger as selected. A part type of 0 skips the position lookup and
        // marks the first entry.
        if(interconnected.getTriggerPartType() != 0) {
            select[InterconnectedManage.getFittingConditionPosition(interconnected.getTrigger(), interconnected.getTriggerPartType())] = true;
        } else {
            select[0] = true;
        }
        // "changeTrigger" comes back as the result intent's action and picks the branch in
        // onActivityResult.
        new SelectPageUtils(this, "changeTrigger", R.string.interconnected_step_1, textRes, select, true);
    }

    public void onclick_change_response(View view) {
        ArrayList<String> textRes = InterconnectedManage.getResponseAction(this, null);
        boolean[] select = new boolean[textRes.size()];
        // The current response's getPosition() indexes the selection array, so it must be below
        // the number of options.
        select[interconnected.getResponse().getPosition()] = true;
        new SelectPageUtils(this, "changeResponse", R.string.interconnected_step_2, textRes, select, new boolean[]{true, false, true}, true);
    }

    private void attemptUpdate() {
        this.showProgressDialog(getString(R.string.t1_operation_sending), true);
        // Keeps only seconds into the day counted from epoch milliseconds, which is UTC time of
        // day. For example, 30,600,000 ms becomes 30,600 s, and the modulo leaves 30,600. A
        // cleared window gives 0 for both bounds.
        interconnected.setLinkStart((int)(startDate.getTime()/1000%(24*60*60)));
        interconnected.setLinkEnd((int)(endDate.getTime()/1000%(24*60*60)));
        interconnected.setLinkStartRepeat(selectStart);
        // Registers again before sending, since the manager comes from getInstance and may also
        // serve other screens.
        manage.setmCallBack(this);
        manage.update(interconnected);
    }

    private int selectDateTOSave(Date d) {
        Calendar c = T1Manage.getChinaStandarTime(d);
        int time = c.get(Calendar.HOUR_OF_DAY)*60*60+c.get(Calendar.MINUTE)*60;
        return time;
    }

    private boolean checkData() {
        boolean result = false;
        // Returns false and warns when no repeat row is ticked.
        if(selectStart == 0) {
            this.showWarningMessage(this.getString(R.string.interconnected_fail_cycle));
        }else {
            long startTime = startDate.getTime();
            long endTime = endDate.getTime();
            // With the window on, equal times of day are rejected. With it off, both dates are
            // reset so attemptUpdate stores 0 and 0.
            if(timeSwitch) {
                // times are in milliseconds, so compare the time of day in milliseconds
                if(startTime%(24*60*60*1000) == endTime%(24*60*60*1000)) {
                    this.showWarningMessage(this.getString(R.string.interconnected_fail_time));
                    return result;
                }
            } else {
                startDate = new Date(0);
                endDate = new Date(0);
            }
            result = true;
        }
        return result;
    }

    public void onclick_delete_device(View v) {

        // Deletes only after the user confirms. The delete result also comes back through
        // onManageListener.
        showConfirmMessage(R.string.t1_delete_remind, new DialogInterface.OnClickListener[]{
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SetActivity.this.showProgressDialog(getString(R.string.t1_operation_sending), false);
                        manage.setmCallBack(SetActivity.this);
                        manage.delete(interconnected.getDeviceLinkId());
                    }
                }
        });
    }

    @Override
    public void onManageListener(int resultCond, int eventCode, Object obj) {
        dismissProgressDialog();
        // -4 is handled as a network failure ahead of any event code. Otherwise eventCode is
        // matched against ordinals of InterconnectedManage.ACTION, and obj is unboxed as a Boolean
        // success flag.
        if(resultCond == -4) {
            Tt.show(this, this.getString(ComBase.NET_FAIL_REMIND_RES));
        } else if(eventCode == InterconnectedManage.ACTION.update.ordinal()) {
            boolean result = (boolean) obj;
            if(result) {
                Tt.show(this, getString(R.string.t1_operation_success));
                // A successful update returns to the main page. A successful delete closes the
                // screen.
                simpleChange.executeChange(0);
            } else {
                this.showWarningMessage(this.getString(R.string.t1_operation_failed));
            }
        } else if(eventCode == InterconnectedManage.ACTION.delete.ordinal()) {
            boolean result = (boolean) obj;
            if(result) {
                Tt.show(this, getString(R.string.t1_operation_success));
                finish();
            } else {
                this.showWarningMessage(this.getString(R.string.t1_operation_failed));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK) {
            // The action string names which field changed, and the "select" extra gives the chosen
            // index, defaulting to 0.
            String action = data.getAction();
            int position = data.getIntExtra("select", 0);
            switch (action) {
                case "changeTrigger" : {
                    interconnected.setTrigger(InterconnectedManage.getFittingConditionEnum(position, interconnected.getTriggerPartType()));
                    mTriggerText.setText(InterconnectedManage.getFittingConditionString(this, interconnected.getTriggerPartType(), interconnected.getTrigger()));
                    break;
                }
                case "changeResponse" : {
                    interconnected.setResponse(InterconnectedManage.getResponseActionEnum(position, null));
                    mResponseText.setText(InterconnectedManage.getResponseActionString(this, null, interconnected.getResponse()));
                    break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the callback so the manager stops calling back into this destroyed screen.
        manage.setmCallBack(null);
    }
}
