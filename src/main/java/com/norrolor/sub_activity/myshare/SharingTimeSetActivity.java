/*
 * Edits a daily sharing time window and the weekdays it repeats on, then returns them to the
 * calling activity. obtainIntentData reads start and end as seconds into the day, which DateHelper
 * converts from GMT8, plus a weekday bitmask. updateTimeRange shows both ends in local time and
 * keeps GMT8 Calendars of them. The time dialog's callback writes a chosen end back as GMT8
 * seconds and Calendar, with setTimeState telling it which end was opened. Confirm validates,
 * shifts the weekday mask for the end when the GMT8 end falls on a later day than the start, and
 * finishes with the TimeRangeSetActivity event code.
 */
package com.norrolor.sub_activity.myshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.data.EnumEvent;
import com.norrolor.dialog.MyTimerDialog;
import com.norrolor.helper.DateHelper;
import com.norrolor.helper.Lg;
import com.ralsanix.Tt;

import java.util.Calendar;
import java.util.Date;

/**
 * 共享时间段，星期设置界面
 */
public class SharingTimeSetActivity extends Activity implements View.OnClickListener, MyTimerDialog.DialogCallback {

    /**
     * These two buttons act as one toggle; updateTimeRange swaps their backgrounds and text
     * colours according to isAllTimeRange.
     */
    private TextView                tvEffectiveBt;                      // 有效时间段      
    private TextView                tvTimeRangeAllBt;                   // 时间段全部时段

    // 用于设置时间
    private enum SetTimeState {
        Start, End,
    }

    private static String           TAG                 = SharingTimeSetActivity.class.getSimpleName();

    /**
     * GMT8 Calendars of the two ends; ogConfirm only compares their dates to decide whether the
     * end crosses into the next day.
     */
    private Calendar                mStartTime;
    private Calendar                mEndTime;

    /**
     * Bit i stands for the row mWeekLayout[i] and the mark mWeekImage[i]; only bits 0-6 are used,
     * so values run 0-127.
     */
    private int                     mWeek               = 0;
    /**
     * Seconds into the day; 0 to 86400, where 86400 is the end of an all-day range.
     */
    private int                     mStartSeconds       = 0;
    private int                     mEndSeconds         = 0;
    private int                     mShareStartRepeat   = 0;
    private int                     mShareEndRepeat     = 0;

    /**
     * True when the whole day is shared; the range editor is then hidden.
     */
    private boolean                 isAllTimeRange      = false;
    /**
     * Indexed by weekday bit number, so the two arrays must stay in the same order and hold seven
     * entries each.
     */
    private int[]                   mWeekLayout         = new int[] { R.id.myShareTimeRangeSet_1Layout,
            R.id.myShareTimeRangeSet_2Layout, R.id.myShareTimeRangeSet_3Layout, R.id.myShareTimeRangeSet_4Layout,
            R.id.myShareTimeRangeSet_5Layout, R.id.myShareTimeRangeSet_6Layout, R.id.myShareTimeRangeSet_7Layout };

    private int[]                   mWeekImage          = new int[] { R.id.myShareTimeRangeSet_iv1,
            R.id.myShareTimeRangeSet_iv2, R.id.myShareTimeRangeSet_iv3, R.id.myShareTimeRangeSet_iv4,
            R.id.myShareTimeRangeSet_iv5, R.id.myShareTimeRangeSet_iv6, R.id.myShareTimeRangeSet_iv7 };

    /**
     * Set just before the time dialog opens, so onHmDialogConfirm knows which end to write.
     */
    private SetTimeState setTimeState = SetTimeState.Start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_sharing_timeset);

        // obtainIntentData must run before updateActivity, which reads the seconds and mask.
        // initial must also come first, since updateTimeRange uses the two TextView fields it
        // assigns.
        obtainIntentData();
        initial();
        updateActivity();
    }

    private void initial() {

        tvEffectiveBt       = (TextView) (findViewById(R.id.myShareTimeRangeSet_effectiveBt));
        tvTimeRangeAllBt    = (TextView) (findViewById(R.id.myShareTimeRangeSet_timeRangeAllBt));

        findViewById(R.id.myShareTimeRangeSet_backBt).setOnClickListener(this);
        findViewById(R.id.myShareTimeRangeSet_confirmBt).setOnClickListener(this);
        findViewById(R.id.myShareTimeRangeSet_startTimeRangeSetLayout).setOnClickListener(this);
        findViewById(R.id.myShareTimeRangeSet_endTimeRangeSetLayout).setOnClickListener(this);
        
        findViewById(R.id.myShareTimeRangeSet_startTimeBt).setOnClickListener(this);
        tvEffectiveBt.setOnClickListener(this);
        tvTimeRangeAllBt.setOnClickListener(this);
    }

    private void obtainIntentData() {

        // getBundleExtra gives null when the extra is missing, and the next line would then throw,
        // so the launcher has to pass this bundle.
        Bundle b = getIntent().getBundleExtra("SharingTimeSetBundle");
        
        mStartSeconds = b.getInt("StartSeconds", 0);
        mEndSeconds = b.getInt("EndSeconds", 0);
        mShareStartRepeat = b.getInt("ShareStartRepeat", 0);
        mShareEndRepeat = b.getInt("ShareEndRepeat", 0);
        mWeek = 0;
        // Example: start 0 with end 0 or end 86400 counts as all day; start 0 with end 3600 is a
        // chosen range.
        isAllTimeRange = (mStartSeconds == 0) && ((mEndSeconds == 86400) || (mEndSeconds == 0));
    }

    private void updateActivity() {

        updateTimeRange();

        // The checked weekdays start from the start-repeat mask: 5 (0b101) marks rows 1 and 3.
        mWeek = mShareStartRepeat;
        for (int i = 0; i < 7; i++) {

            // Weekday rows get their listener here rather than in initial.
            findViewById(mWeekLayout[i]).setOnClickListener(this);

            int mask = (1 << i);
            if ((mWeek & mask) == 0) {
                findViewById(mWeekImage[i]).setVisibility(View.GONE);
            } else {
                findViewById(mWeekImage[i]).setVisibility(View.VISIBLE);

            }
        }
    }

    // 区分当前时间类型 (全部时间 / 有效时间)，显示时间段
    private void updateTimeRange() {
        // Both branches hide or show the range editor and swap the two buttons' drawables and
        // colours, so the pair always shows the current mode.
        if (isAllTimeRange) 
        {
            findViewById(R.id.myShareTimeRangeSet_TimeRangeSetLayout).setVisibility(View.GONE);
            tvEffectiveBt.setBackgroundResource( R.drawable.time_range_off_button);
            tvTimeRangeAllBt.setBackgroundResource( R.drawable.time_range_no_button);
            // Resources.getColor(int, Theme) exists from API 23 (M); older devices use the
            // one-argument form.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            {
                tvEffectiveBt.setTextColor(getResources().getColor(R.color.viewfinder_mask,null));
                tvTimeRangeAllBt.setTextColor(getResources().getColor(R.color.white_text,null));
            }
            else
            {
                tvEffectiveBt.setTextColor(getResources().getColor(R.color.viewfinder_mask));
                tvTimeRangeAllBt.setTextColor(getResources().getColor(R.color.white_text));
            }
        } 
        else 
        {
            
            findViewById(R.id.myShareTimeRangeSet_TimeRangeSetLayout).setVisibility(View.VISIBLE);
            tvEffectiveBt.setBackgroundResource( R.drawable.time_range_no_button);
            tvTimeRangeAllBt.setBackgroundResource( R.drawable.time_range_off_button);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            {
                tvEffectiveBt.setTextColor(getResources().getColor(R.color.white_text,null));
                tvTimeRangeAllBt.setTextColor(getResources().getColor(R.color.viewfinder_mask,null));
            }
            else
            {
                tvEffectiveBt.setTextColor(getResources().getColor(R.color.white_text));
                tvTimeRangeAllBt.setTextColor(getResources().getColor(R.color.viewfinder_mask));
            }
            
        }

        // Both ends go through the same conversion, so the labels below show local time even for
        // the 0..86400 all-day range.
        Date startDate = DateHelper.transferGMT8TOLocalTime(mStartSeconds);
        Date endDate = DateHelper.transferGMT8TOLocalTime(mEndSeconds);

        Lg.i(TAG, "<------------");
        // The GMT8 parts come from plain division: 30600 seconds logs hour 8 and minute 30.
        Lg.i(TAG, " GMT8 : start time hour:" + (mStartSeconds / 3600));
        Lg.i(TAG, " GMT8 : start time Minute:" + (mStartSeconds % 3600/60));
        Lg.i(TAG, " GMT8 : end   time hour:" + (mEndSeconds / 3600));
        Lg.i(TAG, " GMT8 : end   time Minute:" + (mEndSeconds % 3600 / 60));

        Lg.i(TAG, "------------");
        Lg.i(TAG, " Local : start time hour:" + (startDate.getHours()));
        Lg.i(TAG, " Local : start time Minute:" + (startDate.getMinutes()));
        Lg.i(TAG, " Local : end   time hour:" + (endDate.getHours()));
        Lg.i(TAG, " Local : end   time Minute:" + (endDate.getMinutes()));
        Lg.i(TAG, "------------>");

        TextView tvStartTime = (TextView) findViewById(R.id.myShareTimeRangeSet_startTimeBt);
        tvStartTime.setText(DateHelper.LocalHmTranStrin(startDate));

        TextView tvEndTime = (TextView) findViewById(R.id.myShareTimeRangeSet_endTimeBt);
        tvEndTime.setText(DateHelper.LocalHmTranStrin(endDate)); 

        // The Calendars are rebuilt from the displayed local hour and minute, so their dates,
        // which ogConfirm compares, come from DateHelper's conversion of those values.
        mStartTime = DateHelper.transferLocalTimeToGMT8(startDate.getHours(), startDate.getMinutes());
        mEndTime = DateHelper.transferLocalTimeToGMT8(endDate.getHours(), endDate.getMinutes());
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.myShareTimeRangeSet_backBt: {
            ogBack();
        }
            break;
        case R.id.myShareTimeRangeSet_confirmBt: {
            ogConfirm();
        }
            break;
        case R.id.myShareTimeRangeSet_startTimeBt:
        // The label and its row both open the start dialog.
        case R.id.myShareTimeRangeSet_startTimeRangeSetLayout: {
            ogSetStartTime();
        }
            break;
        case R.id.myShareTimeRangeSet_endTimeBt:
        case R.id.myShareTimeRangeSet_endTimeRangeSetLayout: {
            ogSetEndTime();
        }
            break;
        case R.id.myShareTimeRangeSet_1Layout: {
            harWeekSelect(0);
        }
            break;
        case R.id.myShareTimeRangeSet_2Layout: {
            harWeekSelect(1);
        }
            break;
        case R.id.myShareTimeRangeSet_3Layout: {
            harWeekSelect(2);
        }
            break;
        case R.id.myShareTimeRangeSet_4Layout: {
            harWeekSelect(3);
        }
            break;
        case R.id.myShareTimeRangeSet_5Layout: {
            harWeekSelect(4);
        }
            break;
        case R.id.myShareTimeRangeSet_6Layout: {
            harWeekSelect(5);
        }
            break;
        case R.id.myShareTimeRangeSet_7Layout: {
            harWeekSelect(6);
        }
            break;
        // The state changes before updateTimeRange runs, so the redraw shows the new mode and
        // times.
        case R.id.myShareTimeRangeSet_timeRangeAllBt: {
            handlerAllTimeRangeSet();
            updateTimeRange();
        }
            break;
        case R.id.myShareTimeRangeSet_effectiveBt: {
            handlerEffectiveTimerSet();
            updateTimeRange();
        }
            break;
        }
    }

    private void ogBack() {
        finish();
    }

    private void ogConfirm() {

        // An all-day choice always returns 0 to 86400, whatever the seconds fields hold.
        if (isAllTimeRange) {
            mStartSeconds = 0;
            mEndSeconds = 24 * 3600;
        }
        // checkData returns true when it found an error, so the result is built only for valid
        // input.
        if (!checkData()) {
            int startWeek = mWeek;
            int endWeek = mWeek;

            // When the GMT8 end falls on a later day than the start, every selected weekday moves
            // one bit up for the end mask, bit 6 wrapping to bit 0. Example: 5 (0b101) becomes 10 (0b1010).
            if (mEndTime.get(Calendar.YEAR) * 1000 + mEndTime.get(Calendar.DAY_OF_YEAR)
                    > mStartTime.get(Calendar.YEAR) * 1000 + mStartTime.get(Calendar.DAY_OF_YEAR)) {
                // Day of year never passes 366, so year*1000+day orders dates across a year end
                // (year Y day 365 is below year Y+1 day 1). Rotation example: 64 (bit 6) becomes 1
                // (bit 0).
                endWeek = ((endWeek << 1) | (endWeek >> 6)) & 0x7F;
            }

            // Nested under "SharingTimeSetBundle" with the keys obtainIntentData reads; the result
            // code is the event code, not RESULT_OK.
            Intent intent = new Intent(SharingTimeSetActivity.this, SharingActivity.class);
            Bundle bundle = new Bundle();

            bundle.putInt("StartSeconds", mStartSeconds);
            bundle.putInt("EndSeconds", mEndSeconds);
            bundle.putInt("ShareStartRepeat", startWeek);
            bundle.putInt("ShareEndRepeat", endWeek);

            intent.putExtra("SharingTimeSetBundle", bundle);
            setResult(EnumEvent.TimeRangeSetActivity.getEventCode(), intent);
            finish();
        }
    }

    /**
     * Flips one bit and its mark together: with mWeek 5, day 2 gives 1, and day 1 gives 7.
     */
    private void harWeekSelect(int day) {

        int nMask = (1 << day);

        if( ( mWeek & nMask ) != 0){
            findViewById(mWeekImage[day]).setVisibility(View.GONE);

            mWeek = mWeek & (~nMask);
        }
        else{
            findViewById(mWeekImage[day]).setVisibility(View.VISIBLE);
            mWeek = mWeek | nMask;
        }

    }
    /**
     * setTimeState has to be set before show, because the shared callback onHmDialogConfirm reads
     * it to pick the field.
     */
    private void ogSetStartTime() {

        setTimeState = SetTimeState.Start;
        MyTimerDialog timerDialog = new MyTimerDialog(SharingTimeSetActivity.this);
        timerDialog.setDialogCallback(SharingTimeSetActivity.this);
        timerDialog.setTitle(getString(R.string.setTime));
        timerDialog.show();
    }

    private void ogSetEndTime() {

        setTimeState = SetTimeState.End;
        MyTimerDialog timerDialog = new MyTimerDialog(SharingTimeSetActivity.this);
        timerDialog.setDialogCallback(SharingTimeSetActivity.this);
        timerDialog.setTitle(getString(R.string.setTime));
        timerDialog.show();
    }

    /**
     * 24*3600 is 86400, the value obtainIntentData also treats as all day.
     */
    private void handlerAllTimeRangeSet(){
        isAllTimeRange = true;
        mStartSeconds = 0;
        mEndSeconds = 24 * 3600;
    }

    private void handlerEffectiveTimerSet(){
        isAllTimeRange = false;
        // The all-day end 86400 becomes 86340 (23:59) while start stays 0. An end of 0 stays 0,
        // and checkData then rejects start 0 with end 0 until a time is picked.
        if (mEndSeconds == 86400) {
            mEndSeconds = mEndSeconds - 60;
        }
    }

    /**
     * Returns true on error. Only the first failing check's message is shown, and the weekday
     * check runs only if the times pass.
     */
    private boolean checkData() {

        boolean error = false;
        String errStr = "";

        // The 0/0 case is tested first so it gets its own message instead of the general
        // equal-times one.
        if (mStartSeconds == 0 && mEndSeconds == 0) {
            error = true;
            errStr = getString(R.string.noSetTimeRange);
        } else if (mStartSeconds == mEndSeconds) { 
            error = true;
            errStr = getString(R.string.interconnected_fail_time);
        }

        if (!error) {

            if (mWeek == 0) {
                error = true;
                errStr = getString(R.string.noSetWeek);
            }
        }

        if (error) {
            Tt.show(SharingTimeSetActivity.this, errStr);
        }

        return error;
    }

    @Override
    public void onHmDialogConfirm(int hour, int minute) {

        Lg.i(TAG, "hour :" + hour + "   minute:" + minute);
        // The result is treated as seconds into the day, as the logs below show: all/3600 is the
        // hour and all%3600/60 the minute.
        Calendar c = DateHelper.transferLocalTimeToGMT8(hour, minute);

        int all = DateHelper.getMillFromHm(c);

        Lg.i(TAG, "GMT8 hour   :" + (all / 3600));
        Lg.i(TAG, "GMT8 minute :" + ((all % 3600) / 60)); 
        Lg.i(TAG, "-----");

        // Routes by the end the dialog was opened for.
        switch (setTimeState) {

        case Start: {

            TextView tvStartTime = (TextView) findViewById(R.id.myShareTimeRangeSet_startTimeBt);
            tvStartTime.setText(DateHelper.calanderToHHmmStr(c));

            // Calendar and seconds are updated together, so ogConfirm's day comparison and the
            // returned seconds describe the same time.
            mStartTime = c;
            mStartSeconds = all;
            Lg.i(TAG, "start time seconds :" + mStartSeconds);
        }
            break;
        case End: {

            TextView tvEndTime = (TextView) findViewById(R.id.myShareTimeRangeSet_endTimeBt);
            tvEndTime.setText(DateHelper.calanderToHHmmStr(c));

            // Same pairing for the end; setting the end earlier in GMT8 than the start does not
            // fail here, only equal times are rejected at confirm.
            mEndTime = c;
            mEndSeconds = all;
            Lg.i(TAG, "end time seconds :" + mEndSeconds);
        }
            break;
        }
    }

}
