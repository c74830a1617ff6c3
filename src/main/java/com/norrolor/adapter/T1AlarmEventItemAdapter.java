/*
 * Renders each T1Event as one list row with an event caption, a name line, a time, a day header, a
 * type icon and image/video markers. The caption comes from the event code in getType. For fitting
 * events it is refined by the species, taken from the upper four bits of the part type, and by bit
 * 0 of the alarm type; bit 1 of the alarm type colours it red. The day header appears only on the
 * first row of each calendar day, judged by comparing the formatted date with the previous row's.
 * Binding the last row calls the OnLastListener, so the caller can add more events to datas.
 */
package com.norrolor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.myClass.CommonBaseAdapter;
import com.norrolor.myClass.CommonViewHolder;
import com.ralsanix.Device;
import com.ralsanix.T1Event;
import com.ralsanix.T1Fitting;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Adapter over a list of T1Event rows using the item_alarm_event layout; context, datas and
 * resourceId come from CommonBaseAdapter.
 */
public class T1AlarmEventItemAdapter extends CommonBaseAdapter<T1Event> {

    private OnFlagClickLister flagClickLister;

    /**
     * One formatter per adapter, used for both the current and the previous row; its pattern puts
     * two spaces between date and time, and the index arithmetic after split(" ") in getView
     * depends on that.
     */
    @SuppressLint("SimpleDateFormat")
    private DateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");

    /**
     * Must be non-null: getView calls doQueryNext on it without a check whenever the last row is
     * bound.
     */
    private OnLastListener listener;

    public T1AlarmEventItemAdapter(Context context, ArrayList<T1Event> datas, OnLastListener listener) {
        super(context, datas, R.layout.item_alarm_event);
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (getCount() == 0) {
            return null;
        }

        CommonViewHolder holder = CommonViewHolder.getInstance(context, convertView, parent, resourceId);

        TextView eventText = holder.getView(R.id.event);
        TextView nameText = holder.getView(R.id.name);
        TextView timeText = holder.getView(R.id.time);
        TextView dateText = holder.getView(R.id.date);

        ImageView flagImage = holder.getView(R.id.flag);
        ImageView flagVideoImage = holder.getView(R.id.flag_video);

        final T1Event item = datas.get(position);

        // Rows are recycled, so the caption is cleared first; an event code or part type that no
        // branch below matches leaves an empty caption rather than the previous row's text.
        eventText.setText(null);

        // Upper nibble of the part type identifies the fitting species
        byte species = (byte) ((item.getPartType() >> 4) & 0xf);
        // The event code selects the caption, and stacked case labels let several codes share one
        // body. For fitting state codes the species narrows the choice: part type 0x73 gives
        // species (0x73 >> 4) & 0xf = 7, and within species 3 and 7 the exact part type then picks
        // between captions.
        switch (item.getType()) {
            case 40042:

                eventText.setText(R.string.cat_open_bell);

                break;
            case 40043:

                eventText.setText(R.string.cat_close_bell);

                break;
            case 40990:

                eventText.setText(context.getString(R.string.t1_zigbee_soft_reset_lose));

                break;
            case 40991:

                eventText.setText(context.getString(R.string.t1_zigbee_soft_reset_success));

                break;
            case 40992:

                eventText.setText(context.getString(R.string.t1_zigbee_reset_lose));

                break;
            case 40993:

                eventText.setText(context.getString(R.string.t1_zigbee_reset_success));

                break;
            case 40994:

                eventText.setText(context.getString(R.string.t1_zigbee_net_out));

                break;
            case 40995:

                eventText.setText(context.getString(R.string.t1_zigbee_net));

                break;
            case 40996:

                eventText.setText(context.getString(R.string.t1_zigbee_delect_fitting_lose));

                break;
            case 40997:

                eventText.setText(context.getString(R.string.t1_zigbee_delect_fitting_success));

                break;
            case 40998:

                eventText.setText(context.getString(R.string.t1_zigbee_add_fitting_lose));

                break;
            case 40999:

                eventText.setText(context.getString(R.string.t1_zigbee_add_fitting_success));

                break;
            case 41000:
            case 42100:
            case 42200:
            case 42400:

                eventText.setText(context.getString(R.string.t1_event_unknown));

                break;
            // Codes 41010 and 41012 show a restored or closed caption by species. Species 3 and 7
            // also need an exact part type (0x31/0x32, 0x71–0x73), so part type 0x35 gets no
            // caption; species 1, 8, 9 and 11–15 also leave it empty.
            case 41010:
            case 41012:

                if (species == 2) {
                    eventText.setText(context.getString(R.string.t1_fitting_action_statue_intrusion_ok));
                } else if (species == 3) {
                    if (item.getPartType() == 0x31) {
                        eventText.setText(context.getString(R.string.t1_fitting_action_statue_door_close));
                    } else if (item.getPartType() == 0x32) {
                        eventText.setText(context.getString(R.string.t1_fitting_action_statue_window_close));
                    }
                } else if (species == 4) {
                    eventText.setText(context.getString(R.string.t1_fitting_action_alarm_nature_gas_leaks_ok));
                } else if (species == 5) {
                    eventText.setText(context.getString(R.string.t1_fitting_action_alarm_smoke_ok));
                } else if (species == 6) {
                    eventText.setText(context.getString(R.string.t1_fitting_action_statue_ok));
                } else if (species == 7) {
                    if (item.getPartType() == 0x71) {
                        eventText.setText(context.getString(R.string.t1_fitting_action_statue_ok));
                    } else if (item.getPartType() == 0x72) {
                        eventText.setText(context.getString(R.string.t1_fitting_action_statue_ok));
                    } else if (item.getPartType() == 0x73) {
                        eventText.setText(context.getString(R.string.t1_fitting_action_alarm_water_ok));
                    }
                } else if (species == 10) {
                    eventText.setText(context.getString(R.string.t1_fitting_action_statue_ok));
                }

                break;
            case 41011:
            case 41013:
            case 41015:

                // Species 2 first sets the status caption and then overwrites it with the alarm
                // caption when bit 0 of the alarm type is set; alarm type 3 ends with the alarm
                // text, alarm type 2 keeps the status text.
                if (species == 2) {

                    eventText.setText(context.getString(R.string.t1_fitting_action_statue_intrusion));

                    if ((item.getAlarmType() & 0x1) == 0x1) {

                        eventText.setText(context.getString(R.string.t1_fitting_action_alarm_intrusion));
                    }

                } else if (species == 3) {

                    // For species 3, bit 0 of the alarm type chooses between the alarm and the
                    // plain open caption, and the part type then chooses door (0x31) or window
                    // (0x32); other species-3 part types get nothing.
                    if ((item.getAlarmType() & 0x1) == 0x1) {

                        if (item.getPartType() == 0x31) {
                            eventText.setText(context.getString(R.string.t1_fitting_action_alarm_door_open));
                        } else if (item.getPartType() == 0x32) {
                            eventText.setText(context.getString(R.string.t1_fitting_action_alarm_window_open));
                        }

                    } else {
                        if (item.getPartType() == 0x31) {
                            eventText.setText(context.getString(R.string.t1_fitting_action_statue_door_open));
                        } else if (item.getPartType() == 0x32) {
                            eventText.setText(context.getString(R.string.t1_fitting_action_statue_window_open));
                        }
                    }

                } else if (species == 4) {
                    // Gas captions depend on the exact part type 0x40–0x43; any other species-4
                    // part type leaves the caption empty for these codes.
                    if (item.getPartType() == 0x40) {
                        eventText.setText(context.getString(R.string.t1_fitting_action_alarm_gas_leaks));
                    } else if (item.getPartType() == 0x41) {
                        eventText.setText(context.getString(R.string.t1_fitting_action_alarm_nature_gas_leaks));
                    } else if (item.getPartType() == 0x42) {
                        eventText.setText(context.getString(R.string.t1_fitting_action_alarm_coal_gas_leaks));
                    } else if (item.getPartType() == 0x43) {
                        eventText.setText(context.getString(R.string.t1_fitting_action_alarm_lpg_gas_leaks));
                    }
                } else if (species == 5) {
                    eventText.setText(context.getString(R.string.t1_fitting_action_alarm_smoke));
                } else if (species == 6) {
                    eventText.setText(context.getString(R.string.t1_fitting_action_alarm_excessive));
                } else if (species == 7) {
                    if (item.getPartType() == 0x71) {
                        eventText.setText(context.getString(R.string.t1_fitting_action_alarm_glass_breaks));
                    } else if (item.getPartType() == 0x72) {
                        eventText.setText(context.getString(R.string.t1_fitting_action_alarm_vibration));
                    } else if (item.getPartType() == 0x73) {
                        eventText.setText(context.getString(R.string.t1_fitting_action_alarm_water));
                    }
                } else if (species == 10) {
                    eventText.setText(context.getString(R.string.t1_fitting_action_alarm_overheat));
                }

                break;
            case 41020:

                eventText.setText(context.getString(R.string.t1_fitting_tamper_restore));

                break;
            case 41021:

                eventText.setText(context.getString(R.string.t1_fitting_tamper));

                break;
            case 41030:

                eventText.setText(context.getString(R.string.t1_fitting_low_power_restore));

                break;
            case 41031:
            case 42302:

                eventText.setText(context.getString(R.string.t1_fitting_low_power));

                break;
            case 41040:

                eventText.setText(context.getString(R.string.t1_fitting_online));

                break;
            case 41041:

                eventText.setText(context.getString(R.string.t1_fitting_offline));

                break;
            case 41050:

                eventText.setText(R.string.t1_fitting_action_alarm_water_ok);

                break;
            case 41051:

                eventText.setText(R.string.t1_fitting_action_alarm_water);

                break;
            case 41060:

                eventText.setText(R.string.t1_fitting_action_alarm_overheat_ok);

                break;
            case 41061:

                eventText.setText(R.string.t1_fitting_action_alarm_overheat);

                break;
            case 41070:

                eventText.setText(R.string.t1_fitting_action_alarm_smoke_ok);

                break;
            case 41071:

                eventText.setText(R.string.t1_fitting_action_alarm_smoke);

                break;
            case 41080:

                eventText.setText(R.string.t1_fitting_action_alarm_nature_gas_leaks_ok);

                break;
            case 41081:

                eventText.setText(R.string.t1_fitting_action_alarm_nature_gas_leaks);

                break;
            case 41995:

                eventText.setText(context.getString(R.string.t1_zigbee_scan_lose));

                break;
            case 41996:

                eventText.setText(context.getString(R.string.t1_zigbee_scan_finish));

                break;
            case 41997:

                eventText.setText(context.getString(R.string.t1_zigbee_scan_ing));

                break;
            case 41998:

                eventText.setText(context.getString(R.string.t1_zigbee_fitting_net_out));

                break;
            case 41999:

                eventText.setText(context.getString(R.string.t1_zigbee_fitting_net));

                break;
            case 42000:

                eventText.setText(context.getString(R.string.t1_fitting_back_to_normal));

                break;
            case 42001:

                eventText.setText(context.getString(R.string.t1_away_alarm));

                break;
            case 42002:

                eventText.setText(context.getString(R.string.t1_stay_alarm));

                break;
            case 42003:

                eventText.setText(context.getString(R.string.player_disalarm));

                break;
            case 42004:
            case 42101:

                eventText.setText(context.getString(R.string.t1_SOS));

                break;
            case 42005:

                eventText.setText(context.getString(R.string.t1_set_alarm_fail));

                break;
            case 42201:

                eventText.setText(R.string.f1_event_arm);

                break;
            case 42202:

                eventText.setText(R.string.f1_event_low_power_projector);

                break;
            case 42203:

                eventText.setText(R.string.f1_event_low_power_receiver);

                break;
            case 42204:

                eventText.setText(R.string.f1_event_low_power_projector_ok);

                break;
            case 42205:

                eventText.setText(R.string.f1_event_low_power_receiver_ok);

                break;
            case 42301:

                eventText.setText(R.string.cat_power_change);

                break;
            case 42303:

                eventText.setText(R.string.cat_move);

                break;
            case 42304:

                eventText.setText(R.string.cat_event);

                break;
            case 42305:

                eventText.setText(R.string.cat_timeout);

                break;
            case 42307:

                eventText.setText(R.string.cat_wifi);

                break;
            case 42401:

                eventText.setText(R.string.lht201_sdk);

                break;
            case 42402:

                eventText.setText(R.string.cat_move);

                break;
            case 43001:

                // This is the only event code whose caption depends on the device type: rows whose
                // device type equals Device.f1's value get a different caption from all others.
                if (item.getDeviceType() == Device.f1.getValue()) {
                    eventText.setText(context.getString(R.string.player_alarm));
                } else {
                    eventText.setText(context.getString(R.string.t1_away_alarm));
                }

                break;
            case 43002:

                eventText.setText(context.getString(R.string.t1_stay_alarm));

                break;
            case 43003:

                eventText.setText(context.getString(R.string.player_disalarm));

                break;
            default:
                break;
        }

        // Bit 1 of the alarm type marks the row red, whatever the caption; alarm type 2 or 3 gives
        // red, 0 or 1 black. Black is set explicitly because a recycled view may still be red.
        if (((item.getAlarmType() >> 1) & 0x1) == 0x1) {
            eventText.setTextColor(Color.RED);
        } else {
            eventText.setTextColor(Color.BLACK);
        }

        // getAlarmTime is used as seconds since the epoch; multiplying by the long literal 1000l
        // gives milliseconds in long arithmetic, which is what Date takes.
        Date date = new Date(item.getAlarmTime() * 1000l);
        // The pattern's two spaces make split(" ") return three parts shaped "yyyy-MM-dd", "" and
        // "HH:mm:ss", so str[0] is the date and str[2] the time; changing the pattern's spacing
        // shifts these indices.
        String[] str = format.format(date).split(" ");
        String qStr = str[0];
        String hStr = str[2];
        // Date.getDay returns 0 for Sunday through 6 for Saturday, so R.array.days needs seven
        // entries in that order.
        String showStr = qStr + " " + context.getResources().getStringArray(R.array.days)[date.getDay()];
        dateText.setText(showStr);
        dateText.setVisibility(View.VISIBLE);

        // The header is hidden when the previous row has the same date string. It therefore
        // appears once per day only if datas is ordered by time. Row 0 always keeps the visibility
        // set just above.
        if (position > 0) {
            Date bDate = new Date(datas.get(position - 1).getAlarmTime() * 1000l);
            String bQStr = format.format(bDate).split(" ")[0];
            if (qStr.equalsIgnoreCase(bQStr)) {
                dateText.setVisibility(View.GONE);
            } else {
                dateText.setVisibility(View.VISIBLE);
            }
        }

        StringBuffer nameBuffer = new StringBuffer();
        String fittingName = item.getPartName();

        // Without a part name, a non-zero part type is turned into a product name by T1Fitting.
        // With part type 0 the label is built from the device type: device type 0x3 with device
        // name "X" gives "F1(X)", and any other device type outside 1–4 uses the unknown-position
        // string.
        if (fittingName == null) {

            if (item.getPartType() != 0) {
                fittingName = T1Fitting.getProduceNameByType(context, item.getPartType());
            } else {
                switch (item.getDeviceType()) {
                    case 0x1:
                        fittingName = "T1(" + item.getDeviceName() + ")";
                        break;
                    case 0x2:
                        fittingName = context.getString(R.string.brivaro_peephole) + "(" + item.getDeviceName() + ")";
                        break;
                    case 0x3:
                        fittingName = "F1(" + item.getDeviceName() + ")";
                        break;
                    case 0x4:
                        fittingName = "LHT201(" + item.getDeviceName() + ")";
                        break;
                    default:
                        fittingName = context.getString(R.string.t1_fitting_position_unknown) + "(" + item.getDeviceName() + ")";
                        break;
                }
            }
        }

        nameBuffer.append(fittingName);

        // The location, when present, is appended in parentheses after the name, for example
        // "F1(X)(hall)".
        if (item.getPartLocation() != null) {
            nameBuffer.append("(" + item.getPartLocation() + ")");
        }

        nameText.setText(nameBuffer.toString());
        // A TextView must be selected for marquee ellipsizing to scroll a long name.
        nameText.setSelected(true);

        timeText.setText(hStr);

        ImageView icImageView = holder.getView(R.id.type);

        // The icon follows the species, and species 9 swaps its remote icon for part types 0x92,
        // 0x93 and 0x95. Species 0 (any part type below 0x10, including the 0 of device-level
        // rows) and 11–15 fall back to an icon chosen by device type.
        if (species == 1) {
            icImageView.setImageResource(R.mipmap.t1_fitting_ic_magnetic);
        } else if (species == 2) {
            icImageView.setImageResource(R.mipmap.t1_fitting_ic_infrared);
        } else if (species == 3) {
            icImageView.setImageResource(R.mipmap.t1_fitting_ic_magnetic);
        } else if (species == 4) {
            icImageView.setImageResource(R.mipmap.t1_fitting_ic_gas);
        } else if (species == 5) {
            icImageView.setImageResource(R.mipmap.t1_fitting_ic_smoke);
        } else if (species == 6) {
            icImageView.setImageResource(R.mipmap.t1_fitting_ic_gas);
        } else if (species == 7) {
            icImageView.setImageResource(R.mipmap.t1_fitting_ic_water);
        } else if (species == 8) {
            icImageView.setImageResource(R.mipmap.t1_fitting_ic_gas);
        } else if (species == 9) {
            icImageView.setImageResource(R.mipmap.t1_fitting_ic_remote);

            if (item.getPartType() == 0x92) {
                icImageView.setImageResource(R.mipmap.t1_fitting_ic_emergency);
            } else if (item.getPartType() == 0x93) {
                icImageView.setImageResource(R.mipmap.t1_fitting_ic_remote_control);
            } else if (item.getPartType() == 0x95) {
                icImageView.setImageResource(R.mipmap.t1_fitting_ic_siren);
            }
        } else if (species == 10) {
            icImageView.setImageResource(R.mipmap.t1_fitting_ic_water);
        } else {
            switch (item.getDeviceType()) {
                case 0x1:
                    icImageView.setImageResource(R.mipmap.t1_ic);
                    break;
                case 0x2:
                    icImageView.setImageResource(R.mipmap.cat_ic);
                    break;
                case 0x3:
                    icImageView.setImageResource(R.mipmap.f1_ic);
                    break;
                case 0x4:
                    icImageView.setImageResource(R.mipmap.lht201_ic);
                    break;
                default:
                    icImageView.setImageResource(R.mipmap.t1_ic);
                    break;
            }
        }

        // Markers show only when the event has an image or video. The icon then depends on
        // isHasView or isHasViewVideo, and it is set only while the marker is visible.
        flagImage.setVisibility(item.isHasImage() ? View.VISIBLE : View.GONE);
        flagVideoImage.setVisibility(item.isHasVideo() ? View.VISIBLE : View.GONE);

        if (item.isHasImage()) {
            flagImage.setImageResource(item.isHasView() ? R.mipmap.message_pic_checked : R.mipmap.message_pic);
        }

        if (item.isHasVideo()) {
            flagVideoImage.setImageResource(item.isHasViewVideo() ? R.mipmap.message_video_check : R.mipmap.message_video);
        }

        // The last row calls doQueryNext each time it is bound, so the listener can be called more
        // than once for the same end of the list.
        if (position == getCount() - 1) {
            listener.doQueryNext();
        }

        return holder.getConvertView();
    }

    public interface OnFlagClickLister {
        public void clickImage(T1Event event);

        public void clickVideo(T1Event event);
    }
}
