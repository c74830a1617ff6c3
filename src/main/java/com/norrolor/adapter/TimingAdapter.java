/*
 * Shows each timer with its local time, its arming action and its repeat days, plus a switch that
 * enables or disables it. Day names come from a seven-entry list of string ids indexed by bit
 * position, from Monday at bit 0 to Sunday at bit 6. Switch changes go to ITiming with the row
 * position.
 */
package com.norrolor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.control.T1Manage;
import com.norrolor.control.TimingManage;
import com.norrolor.myClass.CommonBaseAdapter;
import com.norrolor.myClass.CommonViewHolder;
import com.ralsanix.Device;
import com.ralsanix.SwitchView;
import com.ralsanix.Timing;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimingAdapter extends CommonBaseAdapter<Timing> {
	private ITiming iTiming;
	private ArrayList<Integer> list;
	/**
	 * The pattern uses the device's default locale.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("HH:mm");
	private Device device;

	public interface ITiming {
		public void enable(boolean enable, int index);
	}

	public TimingAdapter(Context context, List<Timing> datas, ITiming iTiming, int deviceId) {
		super(context, datas, R.layout.item_timing);
		this.iTiming = iTiming;
		// The order matters: index i must be the day for bit i of the repeat mask.
		list = new ArrayList<Integer>();
		list.add(R.string.monday);
		list.add(R.string.tuesday);
		list.add(R.string.wednesday);
		list.add(R.string.thursday);
		list.add(R.string.friday);
		list.add(R.string.saturday);
		list.add(R.string.sunday);
		this.device = Device.getInstance(deviceId);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CommonViewHolder holder = CommonViewHolder.getInstance(context, convertView, parent, resourceId);
		Timing timing = datas.get(position);
		TextView timeText = (TextView) holder.getView(R.id.time);
		Date date = T1Manage.getLocalTime(timing.getRegularTime());
		timeText.setText(format.format(date));
		TextView dateText = (TextView) holder.getView(R.id.date);
		StringBuffer sb = new StringBuffer();
		// The text for type 1 depends on the device: f1 gets player_alarm and any other device
		// gets t1_away_alarm. Types outside 1 to 3 add no action text and leave only the
		// separator.
		switch (timing.getType()) {
		case 1:
			switch (device) {
			case f1:
				sb.append(context.getString(R.string.player_alarm));
				break;
			default:
				sb.append(context.getString(R.string.t1_away_alarm));
				break;
			}
			break;
		case 2:
			sb.append(context.getString(R.string.t1_stay_alarm));
			break;
		case 3:
			sb.append(context.getString(R.string.player_disalarm));
			break;
		}
		sb.append("，");
		// 重复日期转换协议
		int regularRepeat = TimingManage.selectServer2Local(timing);
		// When bits 0 to 4 are all set, the weekdays collapse into one working-day label and only
		// bits 5 and 6 are listed; e.g. 0x5F has bits 0 to 4 and 6 set, which gives the
		// working-day label and then Sunday.
		if ((regularRepeat & 0x1f) == 31) {
			sb.append(context.getString(R.string.timing_working) + "、");
			for (int i = 5; i < 7; i++) {
				if (((regularRepeat >> i) & 1) == 1) {
					sb.append(context.getString(list.get(i)) + "、");
				}
			}
		} else {
			for (int i = 0; i < 7; i++) {
				if (((regularRepeat >> i) & 1) == 1) {
					sb.append(context.getString(list.get(i)) + "、");
				}
			}
		}
		// Drops the last character, which is the trailing 、 after the final day; with no day bits
		// set it drops the ， added after the action text instead.
		String showDateText = sb.substring(0, sb.length() - 1);
		dateText.setText(showDateText);
		dateText.setSelected(true);

		SwitchView switchView = (SwitchView) holder.getView(R.id.time_switch);
		switchView.setOpened(timing.isActive());
		// position is captured, so ITiming.enable receives this row's index in the data list as it
		// was at bind time.
		switchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			@Override
			public void toggleToOn(SwitchView view) {
				iTiming.enable(true, position);
				view.toggleSwitch(true);
			}

			@Override
			public void toggleToOff(SwitchView view) {
				iTiming.enable(false, position);
				view.toggleSwitch(false);
			}
		});
		return holder.getConvertView();
	}
}
