/*
 * Edits the time window and weekday mask during which a share is active, then returns them to the
 * caller. Start and end are kept as seconds of the day (logged as GMT8) and as Calendars converted
 * through DateHelper; the Calendars' dates decide whether the window crosses midnight. An "all
 * time" mode stands for the full day, 0 to 86400. onCreate must read the intent, bind views and
 * refresh, in that order. The time-dialog callback relies on setTimeState having been set before
 * the dialog opens.
 */
package com.dradavex.sub_activity.myshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.data.EnumEvent;
import com.dradavex.dialog.MyTimerDialog;
import com.dradavex.helper.DateHelper;
import com.dradavex.helper.Lg;
import com.ralsanix.Tt;

import java.util.Calendar;
import java.util.Date;

public class SharingTimeSetActivity extends Activity implements View.OnClickListener, MyTimerDialog.DialogCallback {

    private static String TAG = SharingTimeSetActivity.class.getSimpleName();


    /**
     * Bit i stands for weekday row i+1 in mWeekLayout; only bits 0–6 are used.
     */
    private int mWeek = 0;

    private TextView tvEffectiveBt;
    private TextView tvTimeRangeAllBt;

    /**
     * Seconds from start of day, e.g. 8:30 is 30600; 86400 at the end stands for the end of the
     * whole day.
     */
    private int mStartSeconds = 0;
    private int mEndSeconds = 0;


    /**
     * The incoming start mask seeds the weekday selection. The incoming end mask is read but not
     * used; ogConfirm derives a new end mask from mWeek.
     */
    private int mShareStartRepeat = 0;
    private int mShareEndRepeat = 0;


    private boolean isAllTimeRange = false;


    /**
     * Hold the converted start and end times; ogConfirm compares only their calendar dates, not
     * their hours.
     */
    private Calendar mStartTime;
    private Calendar mEndTime;


    private int mWeekLayout[] = new int[]{R.id.myShareTimeRangeSet_1Layout, R.id.myShareTimeRangeSet_2Layout,
            R.id.myShareTimeRangeSet_3Layout, R.id.myShareTimeRangeSet_4Layout,
            R.id.myShareTimeRangeSet_5Layout, R.id.myShareTimeRangeSet_6Layout,
            R.id.myShareTimeRangeSet_7Layout};

    private int mWeekImage[] = new int[]{R.id.myShareTimeRangeSet_iv1, R.id.myShareTimeRangeSet_iv2,
            R.id.myShareTimeRangeSet_iv3, R.id.myShareTimeRangeSet_iv4,
            R.id.myShareTimeRangeSet_iv5, R.id.myShareTimeRangeSet_iv6,
            R.id.myShareTimeRangeSet_iv7};


    /**
     * Remembers which field the shared time dialog is editing; onHmDialogConfirm reads it to pick
     * start or end.
     */
    private SetTimeState setTimeState = SetTimeState.Start;

    private enum SetTimeState {
        Start,
        End,
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_sharing_timeset);

        obtainIntentData();
        initial();
        updateActivity();
    }


    private void initial() {
        tvEffectiveBt = (TextView) findViewById(R.id.myShareTimeRangeSet_effectiveBt);
        tvTimeRangeAllBt = (TextView) findViewById(R.id.myShareTimeRangeSet_timeRangeAllBt);

        findViewById(R.id.myShareTimeRangeSet_backBt).setOnClickListener(this);
        findViewById(R.id.myShareTimeRangeSet_confirmBt).setOnClickListener(this);
        findViewById(R.id.myShareTimeRangeSet_startTimeRangeSetLayout).setOnClickListener(this);
        findViewById(R.id.myShareTimeRangeSet_endTimeRangeSetLayout).setOnClickListener(this);
        findViewById(R.id.myShareTimeRangeSet_startTimeBt).setOnClickListener(this);

        tvEffectiveBt.setOnClickListener(this);
        tvTimeRangeAllBt.setOnClickListener(this);
    }


    private void obtainIntentData() {
        // The caller must supply this bundle, or the getInt calls below dereference null.
        Bundle bundle = getIntent().getBundleExtra("SharingTimeSetBundle");

        mStartSeconds = bundle.getInt("StartSeconds", 0);
        mEndSeconds = bundle.getInt("EndSeconds", 0);

        mShareStartRepeat = bundle.getInt("ShareStartRepeat", 0);
        mShareEndRepeat = bundle.getInt("ShareEndRepeat", 0);

        mWeek = 0;

        // A 0–0 range counts as all time as well as 0–86400, so an unset range shows as all time;
        // ogConfirm then turns it into 0–86400.
        isAllTimeRange = mStartSeconds == 0 && (mEndSeconds == 86400 || mEndSeconds == 0);
    }


    private void updateActivity() {
        updateTimeRange();


        /**
         *  更新星期选择
         */
        mWeek = mShareStartRepeat;
        // The selection is seeded from the start repeat mask, and only the low 7 bits are shown. The
        // weekday listeners are attached here, not in initial().
        for (int i = 0; i < 7; i++) {
            findViewById(mWeekLayout[i]).setOnClickListener(this);

            // Index i maps to bit i, e.g. row 3 (i = 2) uses mask 4.
            int mask = 1 << i;

            if ((mWeek & mask) == 0) {
                findViewById(mWeekImage[i]).setVisibility(View.GONE);
            } else {
                findViewById(mWeekImage[i]).setVisibility(View.VISIBLE);
            }
        }
    }


    private void updateTimeRange() {

        // The all-time mode hides the custom range layout and swaps the background and text
        // colours of the two mode buttons; the else branch is the mirror image.
        if (isAllTimeRange) {
            findViewById(R.id.myShareTimeRangeSet_TimeRangeSetLayout).setVisibility(View.GONE);
            tvEffectiveBt.setBackgroundResource(R.drawable.time_range_off_button);
            tvTimeRangeAllBt.setBackgroundResource(R.drawable.time_range_no_button);
            // update text color
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tvEffectiveBt.setTextColor(getResources().getColor(R.color.viewfinder_mask, null));
                tvTimeRangeAllBt.setTextColor(getResources().getColor(R.color.white_text, null));
            } else {
                tvEffectiveBt.setTextColor(getResources().getColor(R.color.viewfinder_mask));
                tvTimeRangeAllBt.setTextColor(getResources().getColor(R.color.white_text));
            }
        } else {
            findViewById(R.id.myShareTimeRangeSet_TimeRangeSetLayout).setVisibility(View.VISIBLE);
            tvEffectiveBt.setBackgroundResource(R.drawable.time_range_no_button);
            tvTimeRangeAllBt.setBackgroundResource(R.drawable.time_range_off_button);
            // update text color
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tvEffectiveBt.setTextColor(getResources().getColor(R.color.white_text, null));
                tvTimeRangeAllBt.setTextColor(getResources().getColor(R.color.viewfinder_mask, null));
            } else {
                tvEffectiveBt.setTextColor(getResources().getColor(R.color.white_text));
                tvTimeRangeAllBt.setTextColor(getResources().getColor(R.color.viewfinder_mask));
            }
        }

        // Seconds are converted to local Dates for display; the logging below prints both the
        // stored and the converted hours and minutes.
        Date startDate = DateHelper.transferGMT8TOLocalTime(mStartSeconds);
        Date endDate = DateHelper.transferGMT8TOLocalTime(mEndSeconds);

        //  print time
        Lg.i(TAG, "<------------");
        Lg.i(TAG, " GMT8 : start time hour:" + mStartSeconds / 3600);
        Lg.i(TAG, " GMT8 : start time Minute:" + ((mStartSeconds % 3600) / 60));
        Lg.i(TAG, " GMT8 : end   time hour:" + mEndSeconds / 3600);
        Lg.i(TAG, " GMT8 : end   time Minute:" + ((mEndSeconds % 3600) / 60));
        Lg.i(TAG, "------------");


        Lg.i(TAG, " Local : start time hour:" + startDate.getHours());
        Lg.i(TAG, " Local : start time Minute:" + startDate.getMinutes());
        Lg.i(TAG, " Local : end   time hour:" + endDate.getHours());
        Lg.i(TAG, " Local : end   time Minute:" + endDate.getMinutes());
        Lg.i(TAG, "------------>");

        TextView startTime = (TextView) findViewById(R.id.myShareTimeRangeSet_startTimeBt);
        startTime.setText(DateHelper.LocalHmTranStrin(startDate));

        TextView endTime = (TextView) findViewById(R.id.myShareTimeRangeSet_endTimeBt);
        endTime.setText(DateHelper.LocalHmTranStrin(endDate));

        // Round-trips the displayed local hour and minute back through DateHelper, so mStartTime
        // and mEndTime follow the current seconds after every refresh, including after a mode
        // toggle.
        Calendar calendar = DateHelper.transferLocalTimeToGMT8(startDate.getHours(), startDate.getMinutes());
        mStartTime = calendar;

        calendar = DateHelper.transferLocalTimeToGMT8(endDate.getHours(), endDate.getMinutes());
        mEndTime = calendar;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myShareTimeRangeSet_backBt:
                ogBack();
                break;

            case R.id.myShareTimeRangeSet_confirmBt:
                ogConfirm();
                break;

            case R.id.myShareTimeRangeSet_timeRangeAllBt:
                handlerAllTimeRangeSet();
                // The handlers only change the fields; updateTimeRange redraws the buttons and
                // times and rebuilds the Calendars from the new seconds.
                updateTimeRange();
                break;

            case R.id.myShareTimeRangeSet_effectiveBt:
                handlerEffectiveTimerSet();
                updateTimeRange();
                break;


            case R.id.myShareTimeRangeSet_startTimeRangeSetLayout:
            case R.id.myShareTimeRangeSet_startTimeBt:
                ogSetStartTime();
                break;

            case R.id.myShareTimeRangeSet_endTimeRangeSetLayout:
            case R.id.myShareTimeRangeSet_endTimeBt:
                ogSetEndTime();
                break;

            case R.id.myShareTimeRangeSet_1Layout:
                harWeekSelect(0);
                break;

            case R.id.myShareTimeRangeSet_2Layout:
                harWeekSelect(1);
                break;

            case R.id.myShareTimeRangeSet_3Layout:
                harWeekSelect(2);
                break;

            case R.id.myShareTimeRangeSet_4Layout:
                harWeekSelect(3);
                break;

            case R.id.myShareTimeRangeSet_5Layout:
                harWeekSelect(4);
                break;

            case R.id.myShareTimeRangeSet_6Layout:
                harWeekSelect(5);
                break;

            case R.id.myShareTimeRangeSet_7Layout:
                harWeekSelect(6);
                break;
        }
    }


    private void ogBack() {
        finish();
    }


    private void ogConfirm() {
        // All-time mode sends 0–86400 even if the fields were 0–0 on entry, which also keeps the
        // empty-range check in checkData from firing.
        if (isAllTimeRange) {
            mStartSeconds = 0;
            mEndSeconds = 86400;
        }

        // checkData returns true when the input is rejected, so the result is only built and sent
        // when it returns false.
        if (!checkData()) {
            // These locals hide the fields of the same names; the fields themselves stay
            // unchanged.
            int mShareStartRepeat = mWeek;
            int mShareEndRepeat = mWeek;

            // Folds year and day-of-year into one key (year × 1000 + day, day ≤ 366) so a later
            // date sorts higher even across a year boundary.
            if (mEndTime.get(Calendar.YEAR) * 1000 + mEndTime.get(Calendar.DAY_OF_YEAR)
                    > mStartTime.get(Calendar.YEAR) * 1000 + mStartTime.get(Calendar.DAY_OF_YEAR)) {
                // When the end falls on a later date than the start, the end mask is rotated one
                // weekday forward within 7 bits, e.g. 0b1000001 → 0b0000011, since bit 6 wraps
                // round to bit 0.
                mShareEndRepeat = ((mShareEndRepeat << 1) | (mShareEndRepeat >> 6)) & 0x7F;
            }

            Intent intent = new Intent(this, SharingActivity.class);
            Bundle bundle = new Bundle();

            bundle.putInt("StartSeconds", mStartSeconds);
            bundle.putInt("EndSeconds", mEndSeconds);
            bundle.putInt("ShareStartRepeat", mShareStartRepeat);
            bundle.putInt("ShareEndRepeat", mShareEndRepeat);

            intent.putExtra("SharingTimeSetBundle", bundle);

            setResult(EnumEvent.TimeRangeSetActivity.getEventCode(), intent);
            finish();
        }
    }


    private void harWeekSelect(int index) {
        // Toggles one weekday bit and its tick image together, e.g. index 2 with mWeek 5 clears
        // bit 4 to give 1.
        int nMask = 1 << index;

        if ((mWeek & nMask) != 0) {
            findViewById(mWeekImage[index]).setVisibility(View.GONE);
            mWeek &= ~nMask;
        } else {
            findViewById(mWeekImage[index]).setVisibility(View.VISIBLE);
            mWeek |= nMask;
        }
    }


    private void ogSetStartTime() {
        // Must be set before show() because the dialog reports back through onHmDialogConfirm,
        // which decides what to update from this field.
        setTimeState = SetTimeState.Start;
        MyTimerDialog timerDialog = new MyTimerDialog(this);
        timerDialog.setDialogCallback(this);
        timerDialog.setTitle(getString(R.string.setTime));
        timerDialog.show();
    }


    private void ogSetEndTime() {
        setTimeState = SetTimeState.End;
        MyTimerDialog timerDialog = new MyTimerDialog(this);
        timerDialog.setDialogCallback(this);
        timerDialog.setTitle(getString(R.string.setTime));
        timerDialog.show();
    }


    private void handlerAllTimeRangeSet() {
        isAllTimeRange = true;
        mStartSeconds = 0;
        mEndSeconds = 86400;
    }


    private void handlerEffectiveTimerSet() {
        isAllTimeRange = false;

        // Leaving all-time mode turns 86400 into 86340 (23:59), so the end is a time of day the
        // dialog can show and a 0–86400 range is no longer stored.
        if (mEndSeconds == 86400) {
            mEndSeconds -= 60;
        }
    }


    private boolean checkData() {
        boolean error = false;
        String errStr = "";

        // Only a range with both ends at zero is rejected; the order of start and end is not
        // checked.
        if (mStartSeconds == 0 && mEndSeconds == 0) {
            error = true;
            errStr = getString(R.string.noSetTimeRange);
        }

        // Only the first failure is reported, so an empty range hides a missing weekday until the
        // range is fixed.
        if (!error && mWeek == 0) {
            error = true;
            errStr = getString(R.string.noSetWeek);
        }

        if (error) {
            Tt.show(this, errStr);
        }

        return error;
    }


    @Override
    public void onHmDialogConfirm(int hour, int minute) {

        Lg.i(TAG,"hour :" + hour+"   minute:"+minute);

        // The picked local hour and minute are converted through DateHelper, and the stored
        // seconds come from the converted Calendar, so they share the scale of the incoming
        // extras.
        Calendar calendar = DateHelper.transferLocalTimeToGMT8(hour, minute);
        int secondsNumber = DateHelper.getMillFromHm(calendar);

        //  print time
        Lg.i(TAG, "GMT8 hour   :" + secondsNumber / 3600);
        Lg.i(TAG, "GMT8 minute :" + ((secondsNumber % 3600) / 60));
        Lg.i(TAG, "-----");

        switch (setTimeState) {
            case Start: {
                TextView startTime = (TextView) findViewById(R.id.myShareTimeRangeSet_startTimeBt);
                startTime.setText(DateHelper.calanderToHHmmStr(calendar));
                // Unlike the toggle handlers, this does not call updateTimeRange; the label and
                // both representations are updated here directly.
                mStartTime = calendar;
                mStartSeconds = secondsNumber;
                Lg.i(TAG, "start time seconds :" + mStartSeconds);
            }
            break;

            case End: {
                TextView endTime = (TextView) findViewById(R.id.myShareTimeRangeSet_endTimeBt);
                endTime.setText(DateHelper.calanderToHHmmStr(calendar));
                mEndTime = calendar;
                mEndSeconds = secondsNumber;
                Lg.i(TAG, "end time seconds :" + mEndSeconds);
            }
            break;
        }
    }
}
