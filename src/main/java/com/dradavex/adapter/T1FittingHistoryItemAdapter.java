/*
 * Binds each history event to a list row by choosing a label from the event's type code, colouring
 * it, and formatting the event time. A few codes refine the label using the part type's high
 * nibble, the alarm-type bits or the device type. The adapter's fixed Type sets the time layout.
 * T1 puts the date and the time on separate lines. F1 reweights the name and time views to share
 * the row 1:2 and centres both. Rows come from CommonViewHolder and views are reused, so every
 * bind resets the label text and colour. Binding the last row asks the OnLastListener for more
 * data, which gives load-more-on-scroll.
 */
package com.dradavex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.myClass.CommonBaseAdapter;
import com.dradavex.myClass.CommonViewHolder;
import com.ralsanix.Device;
import com.ralsanix.T1Event;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class T1FittingHistoryItemAdapter extends CommonBaseAdapter<T1Event> {
	/**
	 * Called without a null check whenever the last row is bound, so it must be non-null.
	 */
	private OnLastListener listener;
	public enum Type {
		T1, F1
	}
	/**
	 * Fixed at construction; getView reads it to choose between the two time layouts.
	 */
	private Type type;
	/**
	 * One formatter shared by all rows: a date, a space, then a 24-hour time. In T1 mode getView
	 * later swaps that space for a newline.
	 */
	@SuppressLint("SimpleDateFormat")
	private DateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Every row uses item_t1_fitting_alarm whatever the type is, and the F1 layout changes are
	 * made in code at bind time.
	 */
	public T1FittingHistoryItemAdapter(Context context, List<T1Event> datas,
			OnLastListener listener,Type type) {
		super(context, datas, R.layout.item_t1_fitting_alarm);
		this.listener=listener;
		this.type = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommonViewHolder holder=CommonViewHolder.getInstance(context, convertView, parent, resourceId);
		TextView name=holder.getView(R.id.name);
		TextView time=holder.getView(R.id.time);
		// The event is read fresh for each bind because the holder's views may still show a
		// previous row.
		T1Event t1Event=datas.get(position);
		// Clears the text left by a recycled row, so an event code with no matching case shows an
		// empty label rather than a stale one.
		name.setText(null);
		// high nibble of the part type identifies the fitting category
		byte typeByte = (byte) ((t1Event.getPartType() >> 4 )&0xF);
		// Most codes map straight to one string. Only 41011 and 41010 also look at the part type,
		// and only 43001 also looks at the device type.
		switch (t1Event.getType()) {
		
		case 41040:
			name.setText(context.getString(R.string.t1_fitting_online));
			break;

		case 41041:
			name.setText(context.getString(R.string.t1_fitting_offline));
			break;
			
		case 41031:
			name.setText(context.getString(R.string.t1_fitting_low_power));
			break;

		case 41030:
			name.setText(context.getString(R.string.t1_fitting_low_power_restore));
			break;

		case 40995:
			name.setText(context.getString(R.string.t1_zigbee_net));
			break;
		case 40994:
			name.setText(context.getString(R.string.t1_zigbee_net_out));
			break;
		case 42001:
			name.setText(context.getString(R.string.t1_away_alarm));
			break;
			
		case 42004:
            name.setText(context.getString(R.string.t1_SOS));
            break;

		case 40991:
			name.setText(context.getString(R.string.t1_zigbee_soft_reset_success));
			break;
		case 40993:
			name.setText(context.getString(R.string.t1_zigbee_reset_success));
			break;
		case 41996:
			name.setText(context.getString(R.string.t1_zigbee_scan_finish));
			break;
		case 40997:
			name.setText(context.getString(R.string.t1_zigbee_delect_fitting_success));
			break;
		case 40999:
			name.setText(context.getString(R.string.t1_zigbee_add_fitting_success));
			break;
			
		case 41997:
			name.setText(context.getString(R.string.t1_zigbee_scan_ing));
			break;

		case 41999:
			name.setText(context.getString(R.string.t1_zigbee_fitting_net));
			break;
		case 41998:
			name.setText(context.getString(R.string.t1_zigbee_fitting_net_out));
			break;
		case 41021:
			name.setText(context.getString(R.string.t1_fitting_tamper));
			break;
		case 41020:
			name.setText(context.getString(R.string.t1_fitting_tamper_restore));
			break;
		case 41051:
			name.setText(R.string.t1_fitting_action_alarm_water);
			break;
		case 41071:
			name.setText(R.string.t1_fitting_action_alarm_smoke);
			break;
		case 41061:
			name.setText(R.string.t1_fitting_action_alarm_overheat);
			break;
		case 41081:
			name.setText(R.string.t1_fitting_action_alarm_nature_gas_leaks);
			break;
		case 41050:
			name.setText(R.string.t1_fitting_action_alarm_water_ok);
			break;
		case 41070:
			name.setText(R.string.t1_fitting_action_alarm_smoke_ok);
			break;
		case 41060:
			name.setText(R.string.t1_fitting_action_alarm_overheat_ok);
			break;
		case 41080:
			name.setText(R.string.t1_fitting_action_alarm_nature_gas_leaks_ok);
			break;
		case 42005:
			name.setText(context.getString(R.string.t1_set_alarm_fail));
			break;
		// These three codes share the generic unknown-event label.
		case 41000:
		case 42100:
		case 42200:
			name.setText(context.getString(R.string.t1_event_unknown));
			break;
		// Here the label depends on the category nibble. For example, part type 0x31 gives
		// typeByte 3, and then the exact part type and bit 0 of the alarm type pick the string. A
		// category or exact part type with no branch leaves the label empty.
		case 41011:
			switch (typeByte) {
			case 0x2:
				name.setText(context.getString(R.string.t1_fitting_action_statue_intrusion));
				// Bit 0 set replaces the status label set just above with the alarm label. For
				// example, alarm type 1 or 3 does this, but 2 does not.
				if (((t1Event.getAlarmType()) & 0x01)==1) {
					name.setText(context.getString(R.string.t1_fitting_action_alarm_intrusion));
				}
				break;
			case 0x3:
				if (((t1Event.getAlarmType()) & 0x01)==1) {
					if (t1Event.getPartType() == 0x31) {
						name.setText(context.getString(R.string.t1_fitting_action_alarm_door_open));
					}else if (t1Event.getPartType() == 0x32) {
						name.setText(context.getString(R.string.t1_fitting_action_alarm_window_open));
					}
				}else {
					if (t1Event.getPartType() == 0x31) {
						name.setText(context.getString(R.string.t1_fitting_action_statue_door_open));
					}else if (t1Event.getPartType() == 0x32) {
						name.setText(context.getString(R.string.t1_fitting_action_statue_window_open));
					}
				}
				break;
			case 0x4:
				if (t1Event.getPartType() == 0x40) {
					name.setText(context.getString(R.string.t1_fitting_action_alarm_gas_leaks));
				}else if (t1Event.getPartType() == 0x41) {
					name.setText(context.getString(R.string.t1_fitting_action_alarm_nature_gas_leaks));
				}else if (t1Event.getPartType() == 0x42) {
					name.setText(context.getString(R.string.t1_fitting_action_alarm_coal_gas_leaks));
				}else if (t1Event.getPartType() == 0x43) {
					name.setText(context.getString(R.string.t1_fitting_action_alarm_lpg_gas_leaks));
				}
				break;
			case 0x5:
				name.setText(context.getString(R.string.t1_fitting_action_alarm_smoke));
				break;
			case 0x6:
				name.setText(context.getString(R.string.t1_fitting_action_alarm_excessive));
				break;
			case 0x7:
				if (t1Event.getPartType() == 0x71) {
					name.setText(context.getString(R.string.t1_fitting_action_alarm_glass_breaks));
				}else if (t1Event.getPartType() == 0x72) {
					name.setText(context.getString(R.string.t1_fitting_action_alarm_vibration));
				}else if (t1Event.getPartType() == 0x73) {
					name.setText(context.getString(R.string.t1_fitting_action_alarm_water));
				}
				break;
			case 0xA:
				name.setText(context.getString(R.string.t1_fitting_action_alarm_overheat));
				break;
			}
			break;
			
			
		// Counterpart of 41011, keyed by the same nibble, but it ignores the alarm-type bit. In
		// category 7 only part type 0x73 gets its own string, while 0x71 and 0x72 share the
		// generic one.
		case 41010:
			switch (typeByte) {
			case 0x2:
				name.setText(context.getString(R.string.t1_fitting_action_statue_intrusion_ok));
				break;
			case 0x3:
				if (t1Event.getPartType() == 0x31) {
					name.setText(context.getString(R.string.t1_fitting_action_statue_door_close));
				}else if (t1Event.getPartType() == 0x32) {
					name.setText(context.getString(R.string.t1_fitting_action_statue_window_close));
				}
				break;
			case 0x4:
				name.setText(context.getString(R.string.t1_fitting_action_alarm_nature_gas_leaks_ok));
				break;
			case 0x5:
				name.setText(context.getString(R.string.t1_fitting_action_alarm_smoke_ok));
				break;
			case 0x6:
				name.setText(context.getString(R.string.t1_fitting_action_statue_ok));
				break;
			case 0x7:
				if (t1Event.getPartType() == 0x71) {
					name.setText(context.getString(R.string.t1_fitting_action_statue_ok));
				}else if (t1Event.getPartType() == 0x72) {
					name.setText(context.getString(R.string.t1_fitting_action_statue_ok));
				}else if (t1Event.getPartType() == 0x73) {
					name.setText(context.getString(R.string.t1_fitting_action_alarm_water_ok));
				}
				break;
			case 0xA:
				name.setText(context.getString(R.string.t1_fitting_action_statue_ok));
				break;
			}
			break;

		case 42003:
			name.setText(context.getString(R.string.player_disalarm));
			break;
			
		case 42002:
			name.setText(context.getString(R.string.t1_stay_alarm));
			break;
			
		case 42000:
			name.setText(context.getString(R.string.t1_fitting_back_to_normal));
			break;
		case 41995:
			name.setText(context.getString(R.string.t1_zigbee_scan_lose));
			break;
		case 40992:
			name.setText(context.getString(R.string.t1_zigbee_reset_lose));
			break;
		case 40990:
			name.setText(context.getString(R.string.t1_zigbee_soft_reset_lose));
			break;
		case 40998:
			name.setText(context.getString(R.string.t1_zigbee_add_fitting_lose));
			break;
		case 40996:
			name.setText(context.getString(R.string.t1_zigbee_delect_fitting_lose));
			break;

		// The same code gets a different label depending on whether the event's device type equals
		// Device.f1's value.
		case 43001://F1报警
			if (t1Event.getDeviceType() == Device.f1.getValue()) {
				name.setText(context.getString(R.string.player_alarm));
			}else {
				name.setText(context.getString(R.string.t1_away_alarm));
			}
			break;
		case 43002:
			name.setText(context.getString(R.string.t1_stay_alarm));
			break;
		case 43003:
			name.setText(context.getString(R.string.player_disalarm));
			break;

		case 42101:
			name.setText(context.getString(R.string.t1_SOS));
			break;

		case 42201:
			name.setText(R.string.f1_event_arm);
			break;
		case 42202:
			name.setText(R.string.f1_event_low_power_projector);
			break;
		case 42203:
			name.setText(R.string.f1_event_low_power_receiver);
			break;
		case 42204:
			name.setText(R.string.f1_event_low_power_projector_ok);
			break;
		case 42205:
			name.setText(R.string.f1_event_low_power_receiver_ok);
			break;

		default:
			break;
		}

		//根据处理标记显示不同的颜色
        if (((t1Event.getAlarmType()>>1)&0x01)==1) {
            // Reached when bit 1 of the alarm type is set, for example alarm type 2 or 3 but not
            // 1. The else branch resets to black so a recycled row never keeps red.
            name.setTextColor(Color.RED);
        }else {
            name.setTextColor(Color.BLACK);
        }
		//日期处理
		Date date = new Date(t1Event.getAlarmTime() * 1000L);
		// getAlarmTime is in seconds and is scaled by 1000L just above, in long arithmetic,
		// because Date takes milliseconds.
		String realDate = format.format(date);
		if (type == Type.T1) {
			// Splits date and time onto two lines for the T1 layout.
			realDate = realDate.replace(" ", "\n");
		}else {
			// F1 rows set width to zero so the weights split the row, giving time two thirds and
			// name one third. Margins are cleared so the split is exact. The cast requires both
			// views to sit directly in a LinearLayout.
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) time.getLayoutParams();
			param.weight = 2;
			param.leftMargin = 0;
			param.rightMargin = 0;
			param.width = 0;
			time.setLayoutParams(param);
			
			param = (LinearLayout.LayoutParams) name.getLayoutParams();
			param.weight = 1;
			param.leftMargin = 0;
			param.rightMargin = 0;
			param.width = 0;
			name.setLayoutParams(param);
			
			time.setGravity(Gravity.CENTER);
			name.setGravity(Gravity.CENTER);
		}
		time.setText(realDate);
		
		// Each bind of the last row, rebinds included, calls doQueryNext, so the listener can be
		// called more than once for the same end of the list.
		if (position==getCount()-1) {
			listener.doQueryNext();
		}
		
		// Returns the holder's root view, whether new or recycled.
		return holder.getConvertView();
	}

}
