/*
 * Binds each T1Event in a list to a row that shows a localized event description and its formatted
 * time, in one of two layouts chosen by the Type passed at construction. getView splits the
 * event's partType into a category nibble. It then picks a string resource from the event code,
 * that category and the exact part type, colors the text from an alarm-type bit, and formats the
 * seconds timestamp. When the last row is bound it calls the OnLastListener so that more events
 * can be requested. Apart from the list, the adapter holds only the formatter, the listener and
 * the layout type.
 */
package com.norrolor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.myClass.CommonBaseAdapter;
import com.norrolor.myClass.CommonViewHolder;
import com.ralsanix.Device;
import com.ralsanix.T1Event;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class T1FittingHistoryItemAdapter extends CommonBaseAdapter<T1Event> {

    /**
     * The pattern puts exactly one space between the date and the time, which the T1 branch in
     * getView replaces with a line break. The formatter uses the device's default time zone.
     */
    @SuppressLint("SimpleDateFormat")
    private DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * It is called with no null check whenever the last row is bound, so it must not be null.
     */
    private OnLastListener listener;
    /**
     * Fixed for the adapter's life: T1 stacks the date over the time, and any other value
     * re-weights the row so the time takes two thirds of the width.
     */
    private Type type;

    public T1FittingHistoryItemAdapter(Context context, List<T1Event> datas, OnLastListener listener, Type type) {
        // Every row inflates this one layout. It must hold TextViews with ids name and time whose
        // layout params are LinearLayout.LayoutParams, since getView casts them to that type.
        super(context, datas, R.layout.item_t1_fitting_alarm);
        this.listener = listener;
        this.type = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is built from convertView, so a row may still carry the text and color of an
        // earlier event; that is why the text is cleared and the color set on every call.
        CommonViewHolder commonViewHolder = CommonViewHolder.getInstance(context, convertView, parent, resourceId);
        TextView name = (TextView) commonViewHolder.getView(R.id.name);
        TextView time = (TextView) commonViewHolder.getView(R.id.time);
        T1Event event = datas.get(position);
        // Clearing first means that codes reaching the default branch, and category or part-type
        // combinations that no branch matches, show an empty name rather than a stale one.
        name.setText(null);
        // 配件大类在 partType 的高4位
        byte f1Type = (byte) (((byte) event.getPartType() >> 4) & 0x0F);

        // f1Type comes from casting partType to a byte, shifting right by four and masking to
        // 0..15. For example, 49 (0x31) gives 3 and 113 (0x71) gives 7, while 0xA1 gives 10
        // because the mask removes the sign bits that the byte cast brings in.
        switch (event.getType()) {
            // Codes 40990 to 40999 come in failure/success pairs whose lower code maps to the
            // failure string. The exception is 40994/40995, which map to net-out and net.
            case 40998:
                name.setText(context.getString(R.string.t1_zigbee_add_fitting_lose));
                break;
            case 40999:
                name.setText(context.getString(R.string.t1_zigbee_add_fitting_success));
                break;
            case 40996:
                name.setText(context.getString(R.string.t1_zigbee_delect_fitting_lose));
                break;
            case 40997:
                name.setText(context.getString(R.string.t1_zigbee_delect_fitting_success));
                break;
            case 40992:
                name.setText(context.getString(R.string.t1_zigbee_reset_lose));
                break;
            case 40993:
                name.setText(context.getString(R.string.t1_zigbee_reset_success));
                break;
            case 40995:
                name.setText(context.getString(R.string.t1_zigbee_net));
                break;
            case 40994:
                name.setText(context.getString(R.string.t1_zigbee_net_out));
                break;
            case 40990: // 通讯模块软复位失败
                name.setText(context.getString(R.string.t1_zigbee_soft_reset_lose));
                break;
            case 40991: // 通讯模块软复位成功
                name.setText(context.getString(R.string.t1_zigbee_soft_reset_success));
                break;
            case 41997:
                name.setText(context.getString(R.string.t1_zigbee_scan_ing));
                break;
            case 41996:
                name.setText(context.getString(R.string.t1_zigbee_scan_finish));
                break;
            case 41995:
                name.setText(context.getString(R.string.t1_zigbee_scan_lose));
                break;
            case 41999:
                name.setText(context.getString(R.string.t1_zigbee_fitting_net));
                break;
            case 41998:
                name.setText(context.getString(R.string.t1_zigbee_fitting_net_out));
                break;
            case 42001:
                name.setText(context.getString(R.string.t1_away_alarm));
                break;
            case 42002:
                name.setText(context.getString(R.string.t1_stay_alarm));
                break;
            case 42003:
                name.setText(context.getString(R.string.player_disalarm));
                break;
            case 42005: // 报警设置失败
                name.setText(context.getString(R.string.t1_set_alarm_fail));
                break;
            case 42000: // 模块恢复正常状态
                name.setText(context.getString(R.string.t1_fitting_back_to_normal));
                break;
            // Both codes share the SOS string.
            case 42004: // 一键紧急
            case 42101:
                name.setText(context.getString(R.string.t1_SOS));
                break;
            // For restore codes the text depends on the category f1Type, and for categories 3 and
            // 7 also on the exact partType. A category 3 part other than 49 or 50, or a category 7
            // part outside 113 to 115, leaves the name empty.
            case 41010:
            case 41012:
                if (f1Type == 2) {
                    name.setText(context.getString(R.string.t1_fitting_action_statue_intrusion_ok));
                } else if (f1Type == 3) {
                    if (event.getPartType() == 49) {
                        name.setText(context.getString(R.string.t1_fitting_action_statue_door_close));
                    } else if (event.getPartType() == 50) {
                        name.setText(context.getString(R.string.t1_fitting_action_statue_window_close));
                    }
                } else if (f1Type == 4) {
                    name.setText(context.getString(R.string.t1_fitting_action_alarm_nature_gas_leaks_ok));
                } else if (f1Type == 5) { // 烟雾
                    name.setText(context.getString(R.string.t1_fitting_action_alarm_smoke_ok));
                } else if (f1Type == 6) { // 湿度
                    name.setText(context.getString(R.string.t1_fitting_action_statue_ok));
                } else if (f1Type == 7) { // 震动
                    if (event.getPartType() == 113) {
                        name.setText(context.getString(R.string.t1_fitting_action_statue_ok));
                    } else if (event.getPartType() == 114) {
                        name.setText(context.getString(R.string.t1_fitting_action_statue_ok));
                    } else if (event.getPartType() == 115) {
                        name.setText(context.getString(R.string.t1_fitting_action_alarm_water_ok));
                    }
                } else if (f1Type == 10) { // 温度
                    name.setText(context.getString(R.string.t1_fitting_action_statue_ok));
                }
                break;
            // For trigger codes, bit 0 of alarmType selects the alarm wording over the state
            // wording for categories 2 and 3. For example, partType 49 with alarmType 1 shows the
            // door-open alarm, and with alarmType 0 the door-open state.
            case 41011:
            case 41013:
            case 41015:
                if (f1Type == 2) {//入侵
                    name.setText(context.getString(R.string.t1_fitting_action_statue_intrusion));
                    // The state text set just above stays only when bit 0 is clear; otherwise it
                    // is replaced here.
                    if ((event.getAlarmType() & 1) == 0x01) {
                        name.setText(context.getString(R.string.t1_fitting_action_alarm_intrusion));
                    }
                } else if (f1Type == 3) { //通断
                    if ((event.getAlarmType() & 1) == 0x01) {
                        if (event.getPartType() == 49) {
                            name.setText(context.getString(R.string.t1_fitting_action_alarm_door_open));
                        } else if (event.getPartType() == 50) {
                            name.setText(context.getString(R.string.t1_fitting_action_alarm_window_open));
                        }
                    } else {
                        if (event.getPartType() == 49) {
                            name.setText(context.getString(R.string.t1_fitting_action_statue_door_open));
                        } else if (event.getPartType() == 50) {
                            name.setText(context.getString(R.string.t1_fitting_action_statue_window_open));
                        }
                    }
                } else if (f1Type == 4) { // 燃气
                    // Sub types 64 to 67 (0x40 to 0x43) each get their own gas name; a category 4
                    // part outside that range shows nothing.
                    if (event.getPartType() == 64) {
                        name.setText(context.getString(R.string.t1_fitting_action_alarm_gas_leaks));
                    } else if (event.getPartType() == 65) {
                        name.setText(context.getString(R.string.t1_fitting_action_alarm_nature_gas_leaks));
                    } else if (event.getPartType() == 66) {
                        name.setText(context.getString(R.string.t1_fitting_action_alarm_coal_gas_leaks));
                    } else if (event.getPartType() == 67) {
                        name.setText(context.getString(R.string.t1_fitting_action_alarm_lpg_gas_leaks));
                    }
                } else if (f1Type == 5) { // 烟雾
                    name.setText(context.getString(R.string.t1_fitting_action_alarm_smoke));
                } else if (f1Type == 6) { // 湿度
                    name.setText(context.getString(R.string.t1_fitting_action_alarm_excessive));
                } else if (f1Type == 7) { // 震动
                    if (event.getPartType() == 113) {
                        name.setText(context.getString(R.string.t1_fitting_action_alarm_glass_breaks));
                    } else if (event.getPartType() == 114) {
                        name.setText(context.getString(R.string.t1_fitting_action_alarm_vibration));
                    } else if (event.getPartType() == 115) {
                        name.setText(context.getString(R.string.t1_fitting_action_alarm_water));
                    }
                } else if (f1Type == 10) { // 温度
                    name.setText(context.getString(R.string.t1_fitting_action_alarm_overheat));
                }
                break;
            // From here to 41081 each code ending in 1 is the fault or alarm and its partner
            // ending in 0 is the matching normal state, e.g. 41031 low power and 41030 low power
            // restored.
            case 41031:
                name.setText(context.getString(R.string.t1_fitting_low_power));
                break;
            case 41030:
                name.setText(context.getString(R.string.t1_fitting_low_power_restore));
                break;
            case 41021:
                name.setText(context.getString(R.string.t1_fitting_tamper));
                break;
            case 41020:
                name.setText(context.getString(R.string.t1_fitting_tamper_restore));
                break;
            case 41041: // 下线
                name.setText(context.getString(R.string.t1_fitting_offline));
                break;
            case 41040: // 上线
                name.setText(context.getString(R.string.t1_fitting_online));
                break;
            case 41050:
                // setText with a resource id resolves the string the same way the getString calls
                // above do.
                name.setText(R.string.t1_fitting_action_alarm_water_ok);
                break;
            case 41051:
                name.setText(R.string.t1_fitting_action_alarm_water);
                break;
            case 41060:
                name.setText(R.string.t1_fitting_action_alarm_overheat_ok);
                break;
            case 41061:
                name.setText(R.string.t1_fitting_action_alarm_overheat);
                break;
            case 41070:
                name.setText(R.string.t1_fitting_action_alarm_smoke_ok);
                break;
            case 41071:
                name.setText(R.string.t1_fitting_action_alarm_smoke);
                break;
            case 41080:
                name.setText(R.string.t1_fitting_action_alarm_nature_gas_leaks_ok);
                break;
            case 41081:
                name.setText(R.string.t1_fitting_action_alarm_nature_gas_leaks);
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
            case 43001:
                // 43001 alone depends on the device type: an f1 device shows the generic alarm
                // string and any other device the away-alarm string.
                if (event.getDeviceType() == Device.f1.getValue()) {
                    name.setText(context.getString(R.string.player_alarm));
                } else {
                    name.setText(context.getString(R.string.t1_away_alarm));
                }
                break;
            case 43002:
                name.setText(context.getString(R.string.t1_stay_alarm));
                break;
            case 43003:
                name.setText(context.getString(R.string.player_disalarm));
                break;
            // These three codes show an explicit unknown-event text, unlike unlisted codes, which
            // leave the name empty.
            case 41000:
            case 42100:
            case 42200:
                name.setText(context.getString(R.string.t1_event_unknown));
                break;
            default:
                break;
        }
        int alarmType = event.getAlarmType();
        // Bit 1 of alarmType turns the text opaque red, otherwise it is opaque black. For example,
        // alarmType 2 or 3 gives red and 0 or 1 gives black. Setting a color in both branches
        // stops recycled rows from keeping an old one.
        if ((alarmType >> 1 & 0x01) == 0x01) {
            name.setTextColor(0xFFFF0000);
        } else {
            name.setTextColor(0xFF000000);
        }
        // alarmTime is in seconds; the 1000L literal makes the millisecond product a long, so
        // large timestamps do not wrap as int arithmetic would.
        Date date = new Date(event.getAlarmTime() * 1000L);
        String dateText = format.format(date);
        if (type == Type.T1) {
            // Turns the one-line timestamp into a date line above a time line.
            dateText = dateText.replace(" ", "\n");
        } else {
            // With width 0 the weights split the free width 2 to 1, so the time gets two thirds
            // and the name one third. Both are centered and have no side margins.
            LinearLayout.LayoutParams timeParams = (LinearLayout.LayoutParams) time.getLayoutParams();
            timeParams.weight = 2;
            timeParams.leftMargin = 0;
            timeParams.rightMargin = 0;
            timeParams.width = 0;
            time.setLayoutParams(timeParams);

            LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) name.getLayoutParams();
            textParams.weight = 1;
            textParams.leftMargin = 0;
            textParams.rightMargin = 0;
            textParams.width = 0;
            name.setLayoutParams(textParams);
            time.setGravity(Gravity.CENTER);
            name.setGravity(Gravity.CENTER);
        }
        time.setText(dateText);
        // Each time the final row is bound, the listener is asked for more events. Adding items to
        // datas moves this trigger to the new last row.
        if (position == getCount() - 1) {
            listener.doQueryNext();
        }
        return commonViewHolder.getConvertView();
    }

    /**
     * T1 selects the two-line time layout; F1, the only other value, selects the weighted,
     * centered layout.
     */
    public enum Type {T1, F1}
}
