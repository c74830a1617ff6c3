package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.TimePickerView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

// Stand-in for pickerview's WheelTime: year/month/day/hour/minute wheels put into the given
// ViewGroup (only those of the type are shown); getTime() gives "yyyy-M-d H:m" for dateFormat.
public class WheelTime {
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private final NumberPicker year, month, day, hour, minute;

    public WheelTime(View view, TimePickerView.Type type) {
        ViewGroup group = (ViewGroup) view;
        Context c = view.getContext();
        year = wheel(c, 1990, 2100);
        month = wheel(c, 1, 12);
        day = wheel(c, 1, 31);
        hour = wheel(c, 0, 23);
        minute = wheel(c, 0, 59);
        NumberPicker.Formatter twoDigits = v -> String.format("%02d", v);
        hour.setFormatter(twoDigits);
        minute.setFormatter(twoDigits);
        NumberPicker.OnValueChangeListener fixDays = (p, o, n) -> updateDays();
        year.setOnValueChangedListener(fixDays);
        month.setOnValueChangedListener(fixDays);
        if (type == TimePickerView.Type.YEAR_MONTH_DAY) {
            group.addView(year);
            group.addView(month);
            group.addView(day);
        } else {
            group.addView(hour);
            group.addView(minute);
        }
    }

    /** month is 0-based, as in Calendar. */
    public void setPicker(int year, int month, int day, int h, int m) {
        this.year.setValue(year);
        this.month.setValue(month + 1);
        updateDays();
        this.day.setValue(day);
        hour.setValue(h);
        minute.setValue(m);
    }

    public void setCyclic(boolean cyclic) {
        for (NumberPicker p : new NumberPicker[]{year, month, day, hour, minute}) p.setWrapSelectorWheel(cyclic);
    }

    public String getTime() {
        return year.getValue() + "-" + month.getValue() + "-" + day.getValue() + " " + hour.getValue() + ":" + minute.getValue();
    }

    private void updateDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year.getValue(), month.getValue() - 1, 1);
        day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private static NumberPicker wheel(Context c, int min, int max) {
        NumberPicker p = new NumberPicker(c);
        p.setMinValue(min);
        p.setMaxValue(max);
        return p;
    }
}
