/*
 * Edits a schedule made of a seven-bit selection mask and an optional start and end time, and
 * hands them back to the caller as the activity result. The starting values arrive as the Intent
 * extras startTime, endTime and selectStart. initView reads the times. initButton wires seven
 * toggles that flip bits of selectStart, plus a two-tab switch that sets timeSwitch. initListView
 * picks the first tab from the incoming times and needs timeSwitchChange, so it must run after
 * initButton. Confirm checks the data in checkData and returns the same three extras with
 * RESULT_OK.
 */
package com.norrolor.sub_activity.interconnected;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.norrolor.R;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.myClass.SimpleChange;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimingActivity extends MyBaseActivity {
    /**
     * Shows only hour and minute in the default time zone, so the epoch-0 default does not always
     * read 00:00; in a UTC+8 zone Date(0) shows as 08:00.
     */
    private SimpleDateFormat format;
    private SimpleChange timeSwitchChange;
    private TimePickerView timePicker;
    /**
     * True while the second tab is active. When it is false, checkData resets both dates to epoch
     * 0 before they are returned.
     */
    private boolean timeSwitch;

    /**
     * Bit i stands for the views select_(i+1) and image_(i+1); a value of 0 means nothing is
     * picked, and checkData rejects that.
     */
    private int selectStart = 0;
    private Date startDate;
    private Date endDate;

    private TextView mStartTimeText;
    private TextView mEndTimeText;

    public TimingActivity() {
        this.format = new SimpleDateFormat("HH:mm");
        this.layoutResID = R.layout.activity_interconnected_timing;
        this.onCreateFlag = true;
        // Epoch 0 is the same value that initListView and checkData treat as "no time set".
        this.startDate = new Date(0);
        this.endDate = new Date(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initActivity();
    }

    @Override
    public void initView() {
        this.timePicker = new TimePickerView(this, TimePickerView.Type.HOURS_MINS);
        this.mStartTimeText = (TextView) this.findViewById(R.id.t1_set_timing_start);
        this.mEndTimeText = (TextView) this.findViewById(R.id.t1_set_timing_end);
        Intent intent = getIntent();
        // A missing extra reads as 0, so a caller that sends no times opens the first tab.
        long startTime = intent.getLongExtra("startTime", 0L);
        long endTime = intent.getLongExtra("endTime", 0L);
        // Defaults to the current field value of 0, so every item starts unselected.
        this.selectStart = intent.getIntExtra("selectStart", this.selectStart);

        this.startDate = new Date(startTime);
        this.endDate = new Date(endTime);

        this.mStartTimeText.setText(this.format.format(startDate));
        this.mEndTimeText.setText(this.format.format(endDate));
    }

    @Override
    public void initButton() {

        final ArrayList<View> layoutSet = new ArrayList<>();
        layoutSet.add(this.findViewById(R.id.select_1));
        layoutSet.add(this.findViewById(R.id.select_2));
        layoutSet.add(this.findViewById(R.id.select_3));
        layoutSet.add(this.findViewById(R.id.select_4));
        layoutSet.add(this.findViewById(R.id.select_5));
        layoutSet.add(this.findViewById(R.id.select_6));
        layoutSet.add(this.findViewById(R.id.select_7));

        final ArrayList<ImageView> imageViewSet = new ArrayList<>();
        imageViewSet.add((ImageView) this.findViewById(R.id.image_1));
        imageViewSet.add((ImageView) this.findViewById(R.id.image_2));
        imageViewSet.add((ImageView) this.findViewById(R.id.image_3));
        imageViewSet.add((ImageView) this.findViewById(R.id.image_4));
        imageViewSet.add((ImageView) this.findViewById(R.id.image_5));
        imageViewSet.add((ImageView) this.findViewById(R.id.image_6));
        imageViewSet.add((ImageView) this.findViewById(R.id.image_7));

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm shares this listener, so it is tested first and never matched against
                // the seven toggle views.
                if (v.getId() == R.id.confirm) {
                    onclick_confirm();
                    return;
                }
                for (int index = 0; index < layoutSet.size(); index++) {
                    View view = layoutSet.get(index);
                    if (v == view) {
                        // The state is read before toggling. With selectStart 5 (binary 101),
                        // tapping index 2 finds bit 1, hides image_3 and clears it to 1; tapping
                        // index 1 finds bit 0, shows image_2 and sets it, giving 7.
                        boolean notSelected = ((TimingActivity.this.selectStart >> index) & 1) == 0;
                        imageViewSet.get(index)
                                .setVisibility(notSelected ? View.VISIBLE : View.INVISIBLE);
                        if (notSelected) {
                            TimingActivity.this.selectStart |= (1 << index);
                        } else {
                            // Runs only when the bit is already set, so the XOR always clears it.
                            TimingActivity.this.selectStart ^= (1 << index);
                        }
                        break;
                    }
                }
            }
        };

        for (View v : layoutSet) {
            v.setOnClickListener(listener);
        }

        // Shows each tick from the mask at start-up; a set bit means visible, the opposite test
        // from the click handler, which checks the state before the flip.
        for (int i = 0; i < 7; i++) {
            boolean notSelected = ((selectStart >> i) & 1) == 0;
            imageViewSet.get(i).setVisibility(notSelected ? View.INVISIBLE : View.VISIBLE);
        }

        this.findViewById(R.id.confirm).setOnClickListener(listener);

        final List<TextView> textViewSet = new ArrayList<>();
        textViewSet.add((TextView) this.findViewById(R.id.time_switch_left));
        textViewSet.add((TextView) this.findViewById(R.id.time_switch_right));

        timeSwitchChange = new SimpleChange(this, textViewSet, R.color.main_disable,
                R.color.text_press) {
            @Override
            public void changeOther(int position) {
                // Position 0 hides the time area and turns timeSwitch off; position 1 shows the
                // time area and turns it on.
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
                default:
                    break;
                }
            }
        };

        View.OnClickListener textListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps the tapped text view to tab index 0 or 1.
                for (int i = 0; i < textViewSet.size(); i++) {
                    if (v == textViewSet.get(i)) {
                        timeSwitchChange.executeChange(i);
                        break;
                    }
                }
            }
        };

        for (TextView t : textViewSet) {
            t.setOnClickListener(textListener);
        }
    }

    @Override
    public void initListView() {
        Intent intent = this.getIntent();
        long startTime = intent.getLongExtra("startTime", 0L);
        long endTime = intent.getLongExtra("endTime", 0L);
        // Opens the time tab if either value is non-zero; for example, startTime 0 and endTime
        // 3600000 select tab 1.
        if (startTime == 0 && endTime == 0) {
            timeSwitchChange.executeChange(0);
        } else {
            timeSwitchChange.executeChange(1);
        }
    }

    public void onclick_timing_start_time(View v) {
        // The single picker is reused, and each opening replaces its title and listener, so a
        // chosen time goes to the field whose button opened it last.
        timePicker.setTitle(TimingActivity.this.getString(R.string.timing_start_time));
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
        timePicker.setTitle(TimingActivity.this.getString(R.string.timing_end_time));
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
        if (this.checkData()) {
            Intent intent = new Intent();
            // Copies the action of the launching Intent onto the result.
            intent.setAction(this.getIntent().getAction());
            intent.putExtra("startTime", this.startDate.getTime());
            intent.putExtra("endTime", this.endDate.getTime());
            intent.putExtra("selectStart", this.selectStart);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private boolean checkData() {
        boolean result = false;
        if (this.selectStart == 0) {
            this.showWarningMessage(this.getString(R.string.interconnected_fail_cycle));
        } else {
            // Compares whole seconds modulo 86400, which is the time of day in UTC. A 09:00 start
            // and a 09:00 end on different days leave the same remainder and are rejected.
            long startTime = this.startDate.getTime() / 1000;
            long endTime = this.endDate.getTime() / 1000;

            if (timeSwitch) {
                if ((startTime % 86400L) == (endTime % 86400L)) {
                    this.showWarningMessage(this.getString(R.string.interconnected_fail_time));
                    return result;
                }
            } else {
                // With the time tab off, both dates drop back to epoch 0, so the result reports no
                // time window.
                startDate = new Date(0);
                endDate = new Date(0);
            }
            result = true;
        }
        return result;
    }
}
