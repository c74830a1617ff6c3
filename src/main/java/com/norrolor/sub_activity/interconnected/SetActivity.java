/*
 * Edits a single linked rule (an Interconnected passed in the "item" intent extra) and saves or
 * deletes it through InterconnectedManage. initData loads the rule. The view setup methods then
 * show its name, trigger, response, repeat bitmask and time window. initLayoutChange switches
 * between the main page and a rename page. Picker screens return through onActivityResult and
 * change the rule in memory. Nothing is sent until confirm passes checkData and attemptUpdate
 * calls manage.update. Update and delete results come back asynchronously through
 * onManageListener.
 */
package com.norrolor.sub_activity.interconnected;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.norrolor.R;
import com.norrolor.control.InterconnectedManage;
import com.norrolor.control.T1Manage;
import com.norrolor.http.HttpUtil;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.myClass.SimpleChange;
import com.norrolor.widget.SelectPageUtils;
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
    private InterconnectedManage manage;
    private Interconnected interconnected;

    private TimePickerView timePicker;
    /**
     * Formats the start and end dates for the two time labels; only hour and minute are shown.
     */
    private SimpleDateFormat format = new SimpleDateFormat("HH:mm");

    /**
     * Repeat bitmask: bit i is set when the i-th of the seven select layouts is chosen; confirm is
     * refused while it is 0.
     */
    private int selectStart = 0;
    private TextView mStartTimeText;
    private TextView mEndTimeText;
    /**
     * Both dates start at epoch 0 and stay there when the stored end is 86400, or when the time
     * switch is off at confirm.
     */
    private Date startDate = new Date(0);
    private Date endDate = new Date(0);

    private SimpleChange simpleChange;

    private EditText mInputText;
    private TextView mInterNameText;

    private TextView mTriggerText;

    private TextView mResponseText;

    /**
     * Page shown by simpleChange: 0 for the main page, 1 for the rename page; goBack uses it to
     * decide between leaving and returning.
     */
    private int currentLayoutPosition = 0;

    /**
     * True when the time window is switched on (position 1 of timeSwitchChange); checkData reads
     * it to validate or clear the dates.
     */
    private boolean timeSwitch;

    private SimpleChange timeSwitchChange;

    public SetActivity() {
        layoutResID = R.layout.activity_interconnected_set;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must come first because the later setup steps read interconnected and manage.
        // initLayoutChange runs last and immediately sets the title and page visibility through
        // mTitleText.
        initData();
        super.initActivity();
        initLayoutChange();
    }

    private void initData() {
        manage = InterconnectedManage.getInstance(this);
        manage.setmCallBack(this);
        // The rule arrives as a serialized extra, so every change made here goes to this
        // activity's own copy until update sends it.
        interconnected = (Interconnected) getIntent().getSerializableExtra("item");
    }

    @Override
    public void initView() {
        mTitleText = (TextView) findViewById(R.id.title_string);

        mInputText = (EditText) findViewById(R.id.input);

        mInterNameText = (TextView) findViewById(R.id.name);
        mInterNameText.setText(interconnected.getName());

        // The trigger text depends on both the trigger part type and the trigger value;
        // onActivityResult rebuilds it the same way after a new choice.
        String actionString = InterconnectedManage.getFittingConditionString(this, interconnected.getTriggerPartType(), interconnected.getTrigger());
        mTriggerText = (TextView) findViewById(R.id.action);
        mTriggerText.setText(actionString);

        actionString = InterconnectedManage.getResponseActionString(this, null, interconnected.getResponse());
        mResponseText = (TextView) findViewById(R.id.action0);
        mResponseText.setText(actionString);

        timePicker = new TimePickerView(this, TimePickerView.Type.HOURS_MINS);
        mStartTimeText = (TextView) findViewById(R.id.t1_set_timing_start);
        mEndTimeText = (TextView) findViewById(R.id.t1_set_timing_end);

        int startTimeInt = interconnected.getLinkStart();
        int endTimeInt = interconnected.getLinkEnd();

        selectStart = interconnected.getLinkStartRepeat();
        // A stored end of 86400 (a full day in seconds) leaves both dates at epoch 0. Any other
        // value is converted to a local Date by T1Manage.getLocalTime.
        if (endTimeInt != 86400) {
            startDate = T1Manage.getLocalTime(startTimeInt);
            endDate = T1Manage.getLocalTime(endTimeInt);
        }
        mStartTimeText.setText(format.format(startDate));
        mEndTimeText.setText(format.format(endDate));
    }

    @Override
    public void initButton() {
        final Button btnOk = (Button) findViewById(R.id.btn_ok);
        // Enables the OK button only while the name field is non-empty, switching its colour,
        // background and clickability together.
        mInputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    btnOk.setTextColor(0xffffffff);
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

        // One listener serves back, confirm and the seven select layouts. For back and confirm the
        // loop below finds no match and simply ends.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.confirm) {
                    onclick_confirm();
                } else if (v.getId() == R.id.back) {
                    goBack();
                }

                for (int index = 0; index < layoutSet.size(); index++) {
                    View view = layoutSet.get(index);
                    if (v == view) {
                        // Toggles bit index. For example, with selectStart 5 (bits 0 and 2),
                        // tapping index 1 sets the bit and gives 7 with its tick shown. Tapping
                        // index 0 clears that bit with XOR and gives 4 with its tick hidden.
                        boolean notSelected = ((selectStart >> index) & 0x1) == 0;

                        imageViewSet.get(index).setVisibility(notSelected ? View.VISIBLE : View.INVISIBLE);
                        if (notSelected) {
                            selectStart = selectStart | (1 << index);
                        } else {
                            selectStart = selectStart ^ (1 << index);
                        }
                        return;
                    }
                }
            }
        };
        for (View v : layoutSet) {
            v.setOnClickListener(listener);
        }

        // Shows the stored selection: a tick is visible exactly when its bit is set. This is the
        // reverse of the click branch, which shows the tick when the bit was previously clear.
        for (int i = 0; i < 7; i++) {
            boolean notSelected = ((selectStart >> i) & 0x1) == 0;
            imageViewSet.get(i).setVisibility(notSelected ? View.INVISIBLE : View.VISIBLE);
        }

        findViewById(R.id.back).setOnClickListener(listener);
        findViewById(R.id.confirm).setOnClickListener(listener);

        List<TextView> textViewSet = new ArrayList<>();
        textViewSet.add((TextView) findViewById(R.id.time_switch_left));
        textViewSet.add((TextView) findViewById(R.id.time_switch_right));

        // Position 0 hides the time row and turns the window off; position 1 shows it and turns it
        // on. initListView picks the first position from the stored times.
        timeSwitchChange = new SimpleChange(this, textViewSet, R.color.main_disable, R.color.text_press) {
            @Override
            public void changeOther(int position) {
                switch (position) {
                    case 0:
                        textViewSet.get(0).setBackgroundResource(R.mipmap.share_time_left_pressed);
                        textViewSet.get(1).setBackgroundResource(R.mipmap.share_time_right);
                        findViewById(R.id.time).setVisibility(View.GONE);
                        timeSwitch = false;
                        break;
                    case 1:
                        textViewSet.get(0).setBackgroundResource(R.mipmap.share_time_left);
                        textViewSet.get(1).setBackgroundResource(R.mipmap.share_time_right_pressed);
                        findViewById(R.id.time).setVisibility(View.VISIBLE);
                        timeSwitch = true;
                        break;
                }
            }
        };

        View.OnClickListener listener1 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < textViewSet.size(); i++) {
                    if (view == textViewSet.get(i)) {
                        timeSwitchChange.executeChange(i);
                        break;
                    }
                }
            }
        };
        for (TextView t : textViewSet) {
            t.setOnClickListener(listener1);
        }
    }

    private void goBack() {
        ComBase.hideInputMethod(this);
        // On the rename page, back returns to the main page by calling changeOther(0) directly
        // rather than leaving the activity.
        if (currentLayoutPosition == 0) {
            finish();
        } else {
            simpleChange.changeOther(0);
        }
    }

    @Override
    public void initListView() {
        long startTime = interconnected.getLinkStart();
        long endTime = interconnected.getLinkEnd();
        // Both stored times being whole multiples of a day means no window was saved, so the
        // switch starts off. For example, start 0 and end 0 give position 0, while start 28800 and
        // end 64800 give position 1.
        if (startTime % 86400 == 0 && endTime % 86400 == 0) {
            timeSwitchChange.executeChange(0);
        } else {
            timeSwitchChange.executeChange(1);
        }
    }

    private void initLayoutChange() {
        ArrayList<Integer> titleResIDSet = new ArrayList<>();
        titleResIDSet.add(R.string.main_chain);
        titleResIDSet.add(R.string.interconnected_name);

        // Each page change hides the keyboard, records the position for goBack and sets the title
        // from titleResIDSet by position. Page 1 also refills the input with the current name.
        simpleChange = new SimpleChange(activity, null, 0, 0) {
            @Override
            public void changeOther(int position) {
                ComBase.hideInputMethod(activity);
                currentLayoutPosition = position;
                mTitleText.setText(titleResIDSet.get(position));
                switch (position) {
                    case 0:
                        findViewById(R.id.main).setVisibility(View.VISIBLE);
                        findViewById(R.id.page_2).setVisibility(View.GONE);
                        findViewById(R.id.confirm).setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        findViewById(R.id.main).setVisibility(View.GONE);
                        findViewById(R.id.page_2).setVisibility(View.VISIBLE);
                        findViewById(R.id.confirm).setVisibility(View.GONE);
                        mInputText.setText(interconnected.getName());
                        break;
                }
            }
        };
        simpleChange.executeChange(0);
    }

    public void onclick_timing_start_time(View v) {
        timePicker.setTitle(getString(R.string.timing_start_time));
        // The start and end pickers share one TimePickerView, so each opener replaces the select
        // listener to route the chosen time to its own field.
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
        if (checkData()) {
            attemptUpdate();
        }
    }

    /**
     * Renames only the in-memory rule and the label, then returns to the main page; the name
     * reaches the manager on the next confirm.
     */
    public void onclick_reset_info_finish(View v) {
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

        // A trigger part type of 0 always preselects the first entry; otherwise the current
        // trigger is mapped to its list position.
        if (interconnected.getTriggerPartType() != 0) {
            select[InterconnectedManage.getFittingConditionPosition(interconnected.getTrigger(), interconnected.getTriggerPartType())] = true;
        } else {
            select[0] = true;
        }

        new SelectPageUtils(this, "changeTrigger", R.string.interconnected_step_1, textRes, select, true);
    }

    public void onclick_change_response(View view) {
        ArrayList<String> textRes = InterconnectedManage.getResponseAction(this, null);
        boolean[] select = new boolean[textRes.size()];
        select[interconnected.getResponse().getPosition()] = true;

        // Of the three response entries, the middle one is offered only when the response device
        // type is 4.
        boolean[] visible = {true, false, true};
        if (interconnected.getResponseDeviceType() == 4) {
            visible[1] = true;
        }

        new SelectPageUtils(this, "changeResponse", R.string.interconnected_step_2, textRes, select, visible, true);
    }

    private void attemptUpdate() {
        showProgressDialog(getString(R.string.t1_operation_sending), true);
        // Stores each time as seconds since midnight, taken from epoch seconds modulo 86400. For
        // example, a Date at 5,400,000 ms gives 5400. A Date of epoch 0, left by checkData when
        // the switch is off, stores 0.
        interconnected.setLinkStart((int)(startDate.getTime() / 1000 % 86400));
        interconnected.setLinkEnd((int) (endDate.getTime() / 1000 % 86400));
        interconnected.setLinkStartRepeat(selectStart);

        // The callback is set again before each request so the result is delivered to this
        // activity.
        manage.setmCallBack(this);
        manage.update(interconnected);
    }

    /**
     * Converts a date to seconds since midnight using hours and minutes of T1Manage's calendar.
     * For example, 08:15 gives 8*3600 + 15*60 = 29700.
     */
    private int selectDateTOSave(Date d) {
        Calendar calendar = T1Manage.getChinaStandarTime(d);
        int h = calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60;
        int m = calendar.get(Calendar.MINUTE) * 60;
        return h + m;
    }

    private boolean checkData() {
        boolean result = false;

        // At least one repeat bit must be set before anything else is checked.
        if (selectStart == 0) {
            showWarningMessage(getString(R.string.interconnected_fail_cycle));
        } else {
            // Zeroes the seconds so two times that show the same hour and minute are compared as
            // equal.
            startDate.setSeconds(0);
            endDate.setSeconds(0);

            long startTime = startDate.getTime() / 1000;
            long endTime = endDate.getTime() / 1000;
            if (timeSwitch) {
                // With the window on, identical start and end times of day are rejected; for
                // example, 08:00 to 08:00 fails.
                if (startTime % 86400 == endTime % 86400) {
                    showWarningMessage(getString(R.string.interconnected_fail_time));
                    return result;
                }
            } else {
                // With the window off, both dates are reset to epoch 0 so attemptUpdate saves 0
                // for start and end.
                startDate = new Date(0);
                endDate = new Date(0);
            }

            result = true;
        }
        return result;
    }

    public void onclick_delete_device(View v) {

        showConfirmMessage(R.string.t1_delete_remind, new DialogInterface.OnClickListener[]{
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog(getString(R.string.t1_operation_sending), false);
                        manage.setmCallBack(SetActivity.this);
                        // Deletion is keyed by the rule's device link id; the outcome arrives in
                        // onManageListener as the delete event.
                        manage.delete(interconnected.getDeviceLinkId());
                    }
                }
        });
    }

    @Override
    public void onManageListener(int resultCond, int eventCode, Object obj) {
        dismissProgressDialog();
        // A result condition of -4 is reported with the common network-failure message and skips
        // the event handling below.
        if (resultCond == -4) {
            Tt.show(this, getString(ComBase.NET_FAIL_REMIND_RES));
        } else if (eventCode == InterconnectedManage.ACTION.update.ordinal()) {
            // For update and delete events, obj is treated as a Boolean success flag.
            boolean result = (boolean) obj;
            if (result) {
                Tt.show(this, getString(R.string.t1_operation_success));
                // A successful update returns to the main page and keeps the activity open. A
                // successful delete below closes it.
                simpleChange.executeChange(0);
            } else {
                showWarningMessage(getString(R.string.t1_operation_failed));
            }
        } else if (eventCode == InterconnectedManage.ACTION.delete.ordinal()) {
            boolean result = (boolean) obj;
            if (result) {
                Tt.show(this, getString(R.string.t1_operation_success));
                finish();
            } else {
                showWarningMessage(getString(R.string.t1_operation_failed));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String action = data.getAction();
            int position = data.getIntExtra("select", 0);

            // The returned intent action tells which picker answered, and its "select" extra is
            // the chosen list position, mapped back to an enum value.
            switch (action) {
                case "changeTrigger":
                    interconnected.setTrigger(InterconnectedManage.getFittingConditionEnum(position, interconnected.getTriggerPartType()));
                    mTriggerText.setText(InterconnectedManage.getFittingConditionString(this, interconnected.getTriggerPartType(), interconnected.getTrigger()));
                    break;
                case "changeResponse":
                    interconnected.setResponse(InterconnectedManage.getResponseActionEnum(position, null));
                    mResponseText.setText(InterconnectedManage.getResponseActionString(this, null, interconnected.getResponse()));
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the callback so the manager holds no reference to this activity after it is
        // destroyed.
        manage.setmCallBack(null);
    }
}
