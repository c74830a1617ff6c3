package com.bigkoo.pickerview;

import android.content.Context;

import com.bigkoo.pickerview.view.BasePickerView;
import com.bigkoo.pickerview.view.WheelTime;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

// Stand-in for pickerview's TimePickerView: date or time wheels (WheelTime), opening at now;
// confirm reports the chosen Date.
public class TimePickerView extends BasePickerView {
    /**
     * Only these two types exist in this stub; the library's Type has others as well, such as ALL,
     * which shows date and time wheels together.
     */
    public enum Type {
        YEAR_MONTH_DAY, HOURS_MINS
    }

    private final WheelTime wheelTime;
    private OnTimeSelectListener listener;

    public TimePickerView(Context context, Type type) {
        super(context);
        wheelTime = new WheelTime(wheels, type);
        setTime(null);
    }

    /** null means now. */
    public void setTime(Date date) {
        Calendar c = Calendar.getInstance();
        if (date != null) c.setTime(date);
        wheelTime.setPicker(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onConfirm() {
        if (listener == null) return;
        try {
            listener.onTimeSelect(WheelTime.dateFormat.parse(wheelTime.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }
}
