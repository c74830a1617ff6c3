/*
 * Edits a seven-bit repeat mask and an optional daily time window, then hands them back to the
 * calling screen instead of sending them anywhere. It reads the "startTime" and "endTime" extras
 * (epoch milliseconds) and "selectStart" as input, and draws ticks and time labels from them.
 * initListView chooses the switch position from the same extras. Confirm validates through
 * checkData and returns all three values with RESULT_OK and the caller's intent action.
 */
package com.dradavex.sub_activity.interconnected;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.dradavex.R;
import com.dradavex.myClass.MyBaseActivity;
import com.dradavex.myClass.SimpleChange;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimingActivity extends MyBaseActivity {

    private SimpleDateFormat format = new SimpleDateFormat("HH:mm");
    private TimePickerView timePicker;
    /**
     * Repeat mask: bit i belongs to row select_(i+1). checkData rejects 0.
     */
    private int selectStart = 0;

    private TextView mStartTimeText;
    private TextView mEndTimeText;
    /**
     * Epoch zero is the "no window" value. checkData restores it when the switch is off.
     */
    private Date startDate = new Date(0);
    private Date endDate = new Date(0);

    private SimpleChange timeSwitchChange;
    /**
     * True while the time block is shown. checkData reads it.
     */
    private boolean timeSwitch;

    public TimingActivity() {
        layoutResID = R.layout.activity_interconnected_timing;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initActivity();
    }

    @Override
    public void initView() {
        timePicker = new TimePickerView(this, TimePickerView.Type.HOURS_MINS);
        mStartTimeText = (TextView) findViewById(R.id.t1_set_timing_start);
        mEndTimeText = (TextView) findViewById(R.id.t1_set_timing_end);
        Intent intent = getIntent();
        // Missing extras default to 0, which initListView treats as no window.
        long startTime = intent.getLongExtra("startTime", 0);
        long endTime = intent.getLongExtra("endTime", 0);
        // Keeps 0 when the caller sends no mask.
        selectStart = intent.getIntExtra("selectStart", selectStart);
        startDate = new Date(startTime);
        endDate = new Date(endTime);
        mStartTimeText.setText(format.format(startDate));
        mEndTimeText.setText(format.format(endDate));
    }

    @Override
    public void initButton() {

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
                    TimingActivity.this.onclick_confirm();
                    return;
                }
                for(int i=0; i<layoutSet.size(); i++) {
                    View view = layoutSet.get(i);
                    if(v == view) {
                        // When notSelected is true the bit is clear, so it is set and the tick is shown;
                        // otherwise the XOR clears it. For example, 5 with index 2 tapped gives 1.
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

        // Draws the starting ticks from the incoming mask. For example, 3 shows ticks 0 and 1.
        for(int i=0;i<7;i++) {
            boolean notSelected = ((selectStart>>i) & 0x01) == 0;
            imageViewSet.get(i).setVisibility(notSelected ? View.INVISIBLE : View.VISIBLE);
        }

        // Only confirm and the seven rows are wired to this listener.
        findViewById(R.id.confirm).setOnClickListener(listener);

        final List<TextView> textViewSet = new ArrayList<>();
        textViewSet.add((TextView) findViewById(R.id.time_switch_left));
        textViewSet.add((TextView) findViewById(R.id.time_switch_right));
        // Position 0 hides the time block and clears timeSwitch; position 1 shows it and sets it.
        timeSwitchChange = new SimpleChange(this, textViewSet, R.color.main_disable, R.color.text_press) {
            @Override
            public void changeOther(int position) {
                switch (position) {
                    case 0: {
                        textViewSet.get(0).setBackgroundResource(R.mipmap.share_time_left_pressed);
                        textViewSet.get(1).setBackgroundResource(R.mipmap.share_time_right);
                        TimingActivity.this.findViewById(R.id.time).setVisibility(View.GONE);
                        TimingActivity.this.timeSwitch = false;
                        break;
                    }
                    case 1: {
                        textViewSet.get(0).setBackgroundResource(R.mipmap.share_time_left);
                        textViewSet.get(1).setBackgroundResource(R.mipmap.share_time_right_pressed);
                        TimingActivity.this.findViewById(R.id.time).setVisibility(View.VISIBLE);
                        TimingActivity.this.timeSwitch = true;
                        break;
                    }
                }
            }
        };
        View.OnClickListener switchListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

    @Override
    public void initListView() {
        Intent intent = getIntent();
        long startTime = intent.getLongExtra("startTime", 0);
        long endTime = intent.getLongExtra("endTime", 0);
        // Only exact zeros count as no window. For example, startTime 86,400,000 and endTime 0
        // turn the switch on here.
        if(startTime == 0 && endTime == 0) {
            timeSwitchChange.executeChange(0);
        } else {
            timeSwitchChange.executeChange(1);
        }
    }

    public void onclick_timing_start_time(View v) {
        timePicker.setTitle(getString(R.string.timing_start_time));
        // Shared picker: each open swaps in a listener for the field being set.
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
            Intent intent = new Intent();
            // Echoes the caller's action so the caller can tell which request this result answers.
            // Times go back in milliseconds, and a disabled window returns 0 and 0.
            intent.setAction(getIntent().getAction());
            intent.putExtra("startTime", startDate.getTime());
            intent.putExtra("endTime", endDate.getTime());
            intent.putExtra("selectStart", selectStart);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private boolean checkData() {
        boolean result = false;
        if(selectStart == 0) {
            this.showWarningMessage(this.getString(R.string.interconnected_fail_cycle));
        }else {
            // Converts to seconds before the day modulo. For example, 28,800,000 and 115,200,000
            // ms both give 28,800 and are rejected as the same time.
            long startTime = startDate.getTime()/1000;
            long endTime = endDate.getTime()/1000;
            if(timeSwitch) {
                if(startTime%(24*60*60) == endTime%(24*60*60)) {
                    this.showWarningMessage(this.getString(R.string.interconnected_fail_time));
                    return result;
                }
            } else {
                // With the window off, both bounds are reset so onclick_confirm returns 0 and 0.
                startDate = new Date(0);
                endDate = new Date(0);
            }
            result = true;
        }
        return result;
    }
}
