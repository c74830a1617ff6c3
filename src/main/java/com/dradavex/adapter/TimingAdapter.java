/*
 * Builds one row per scheduled timing: the trigger time converted to local HH:mm, a summary of the
 * action and its repeat days, and an enable switch. The repeat days come from
 * TimingManage.selectServer2Local as a bitmask. Bit i maps to list entry i, so bit 0 is Monday and
 * bit 6 is Sunday. Toggling the switch passes the row position to ITiming and then sets the switch
 * to the new state.
 */
package com.dradavex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.control.T1Manage;
import com.dradavex.control.TimingManage;
import com.dradavex.myClass.CommonBaseAdapter;
import com.dradavex.myClass.CommonViewHolder;
import com.ralsanix.Device;
import com.ralsanix.SwitchView;
import com.ralsanix.Timing;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimingAdapter extends CommonBaseAdapter<Timing> {

    private ITiming iTiming;

    /**
     * String resource ids for the days, Monday first, indexed by bit number in the repeat mask.
     */
    private ArrayList<Integer> list;
    /**
     * Built with the default locale and shared by every row.
     */
    private SimpleDateFormat format = new SimpleDateFormat("HH:mm");
    /**
     * Resolved from the constructor's deviceType; it only changes the wording for type 1.
     */
    private Device device;

    public interface ITiming {
        void enable(boolean isOpen, int position);
    }

    public TimingAdapter(Context context, List<Timing> datas, ITiming iTiming, int deviceType) {
        super(context, datas, R.layout.item_timing);
        this.iTiming = iTiming;
        list = new ArrayList<Integer>();
        list.add(R.string.monday);
        list.add(R.string.tuesday);
        list.add(R.string.wednesday);
        list.add(R.string.thursday);
        list.add(R.string.friday);
        list.add(R.string.saturday);
        list.add(R.string.sunday);
        device = Device.getInstance(deviceType);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommonViewHolder commonViewHolder = CommonViewHolder.getInstance(context, convertView, parent, resourceId);
        final Timing timing = datas.get(position);
        TextView timeText = (TextView) commonViewHolder.getView(R.id.time);
        Date date = T1Manage.getLocalTime(timing.getRegularTime());
        timeText.setText(format.format(date));
        TextView dateText = (TextView) commonViewHolder.getView(R.id.date);
        StringBuffer buffer = new StringBuffer();
        int type = timing.getType();
        // Type 1 is away-arm, and an f1 device uses the player alarm text for it instead; 2 is
        // stay-arm and 3 is disarm. Any other type adds no action text, so the summary starts with
        // the comma.
        switch (type) {
            case 1:
                switch (device) {
                    case f1:
                        buffer.append(context.getString(R.string.player_alarm));
                        break;
                    default:
                        buffer.append(context.getString(R.string.t1_away_alarm));
                        break;
                }

                break;
            case 2:
                buffer.append(context.getString(R.string.t1_stay_alarm));
                break;
            case 3:
                buffer.append(context.getString(R.string.player_disalarm));
                break;
        }
        // Full-width comma between the action and the day list.
        buffer.append("，");
        int regularRepeat = TimingManage.selectServer2Local(timing);
        int i = 0;
        // 31 is 0b11111, so this matches when Monday to Friday are all set. In that case the
        // workday label is written once and the loop starts at bit 5, adding only Saturday and
        // Sunday. For example, 127 gives workday, Saturday, Sunday, while 21 (Monday, Wednesday,
        // Friday bits) fails the test and lists those three days separately.
        if ((regularRepeat & 31) == 31) {
            buffer.append(context.getString(R.string.timing_working) + "、");
            i = 5;
        }
        for (; i < 7; i++) {
            if ((regularRepeat >> i & 1) == 1) {
                buffer.append(context.getString(list.get(i)) + "、");
            }
        }
        // Drops the last character, which is the trailing separator. If there is no action text
        // and no days, the buffer is just the comma and the text becomes empty.
        String showDateText = buffer.substring(0, buffer.length() - 1);
        dateText.setText(showDateText);
        dateText.setSelected(true);
        SwitchView switchView = (SwitchView) commonViewHolder.getView(R.id.time_switch);
        switchView.setOpened(timing.isActive());
        switchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                iTiming.enable(true, position);
                // After the callback, the switch is set to the requested state directly.
                view.toggleSwitch(true);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                iTiming.enable(false, position);
                view.toggleSwitch(false);
            }
        });
        return commonViewHolder.getConvertView();
    }
}
