/*
 * Binds each T1Event row of an alarm history list to the item_alarm_event layout, turning the
 * event code, part type and alarm bits into a localized label, a text colour, a sensor or device
 * icon and a date and time. getView takes the row's event from the inherited datas list and fills
 * the row in a fixed order: label, colour, date header, name, time, icon, then the image and video
 * flags. The date header uses the previous row's event, so rows of the same calendar day share one
 * visible header. Taps on the flag icons go to the OnFlagClickLister, and binding the last row
 * asks the OnLastListener to load the next page.
 */
package com.dradavex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.myClass.CommonBaseAdapter;
import com.dradavex.myClass.CommonViewHolder;
import com.ralsanix.Device;
import com.ralsanix.T1Event;
import com.ralsanix.T1Fitting;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class T1AlarmEventItemAdapter extends CommonBaseAdapter<T1Event> {

    /**
     * Receives taps on a row's image or video flag together with that row's event; getView uses it
     * without a null check, so it must be supplied.
     */
    private OnFlagClickLister flagClickLister;
    /**
     * Asked for the next page through doQueryNext whenever the last row is bound.
     */
    private OnLastListener listener;
    /**
     * The pattern has two spaces between date and time, so splitting its output on a single space
     * gives three parts with an empty middle one; getView relies on that layout and reads index 0
     * for the date and index 2 for the time.
     */
    @SuppressLint("SimpleDateFormat")
    private DateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");

    /**
     * Stores both callbacks and passes the list and the row layout id to the base adapter, which
     * getView later reads back as datas, context and resourceId.
     */
    public T1AlarmEventItemAdapter(Context cont, ArrayList<T1Event> dateS, OnLastListener listener, OnFlagClickLister flagClickLister) {
        super(cont, dateS, R.layout.item_alarm_event);
        this.listener = listener;
        this.flagClickLister = flagClickLister;
    }

    /**
     * Builds one row; fields are set again on every call, so a recycled row view never keeps
     * values from the event it showed before.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With an empty list there is no event to bind, so no view is returned.
        if (getCount() == 0)
            return null;
        // getInstance gives the holder for this row from convertView, parent and the layout id,
        // and getView looks up each child through it.
        CommonViewHolder commonViewHolder = CommonViewHolder.getInstance(context, convertView, parent, resourceId);
        TextView textEvent = (TextView) commonViewHolder.getView(R.id.event);
        TextView textName = (TextView) commonViewHolder.getView(R.id.name);
        TextView textTime = (TextView) commonViewHolder.getView(R.id.time);
        TextView textData = (TextView) commonViewHolder.getView(R.id.date);
        // Both flag views are final because the anonymous click listener below compares against
        // them.
        final ImageView imageViewImage = (ImageView) commonViewHolder.getView(R.id.flag);
        final ImageView imageViewVideo = (ImageView) commonViewHolder.getView(R.id.flag_video);

        final T1Event item = datas.get(position);
        // Clears the label first, so an event code or part type that no branch handles leaves an
        // empty label instead of stale text from a reused row.
        textEvent.setText(null);
        // sensor family is the high nibble of the part type
        byte type = (byte) ((item.getPartType() >> 4) & 0x0f);
        // Maps the event code to a string resource; several cases share one label, and a few cases
        // further split the label by part type, alarm bits or device type.
        switch (item.getType()) {
            case 40990:
                textEvent.setText(context.getString(R.string.t1_zigbee_soft_reset_lose));
                break;
            case 40991:
                textEvent.setText(context.getString(R.string.t1_zigbee_soft_reset_success));
                break;
            case 40992:
                textEvent.setText(context.getString(R.string.t1_zigbee_reset_lose));
                break;
            case 40993:
                textEvent.setText(context.getString(R.string.t1_zigbee_reset_success));
                break;
            case 40994:
                textEvent.setText(context.getString(R.string.t1_zigbee_net_out));
                break;
            case 40995:
                textEvent.setText(context.getString(R.string.t1_zigbee_net));
                break;
            case 40996:
                textEvent.setText(context.getString(R.string.t1_zigbee_delect_fitting_lose));
                break;
            case 40997:
                textEvent.setText(context.getString(R.string.t1_zigbee_delect_fitting_success));
                break;
            case 40998:
                textEvent.setText(context.getString(R.string.t1_zigbee_add_fitting_lose));
                break;
            case 40999:
                textEvent.setText(context.getString(R.string.t1_zigbee_add_fitting_success));
                break;
            case 41000:
            case 42100:
            case 42200:
                textEvent.setText(context.getString(R.string.t1_event_unknown));
                break;
            // Restore case: the label depends on the sensor family and, for families 0x03 and
            // 0x07, on the exact part type, so a family 0x03 part that is neither 0x31 nor 0x32
            // keeps an empty label.
            case 41010:
                if (type == 0x02) {//Infrared Sensor
                    textEvent.setText(context.getString(R.string.t1_fitting_action_statue_intrusion_ok));
                } else if (type == 0x03) {//Magnetic sensor
                    if (item.getPartType() == 0x31) {
                        textEvent.setText(context.getString(R.string.t1_fitting_action_statue_door_close));
                    } else if (item.getPartType() == 0x32) {
                        textEvent.setText(context.getString(R.string.t1_fitting_action_statue_window_close));
                    }

                } else if (type == 0x04) {//Combustible gas sensor
                    textEvent.setText(context.getString(R.string.t1_fitting_action_alarm_nature_gas_leaks_ok));
                } else if (type == 0x05) {//Smoke Sensor
                    textEvent.setText(context.getString(R.string.t1_fitting_action_alarm_smoke_ok));
                } else if (type == 0x06) {//Temperature sensor
                    textEvent.setText(context.getString(R.string.t1_fitting_action_statue_ok));
                } else if (type == 0x07) {//Glass break, vibration or water sensor
                    if (item.getPartType() == 0x71) {
                        textEvent.setText(context.getString(R.string.t1_fitting_action_statue_ok));
                    } else if (item.getPartType() == 0x72) {
                        textEvent.setText(context.getString(R.string.t1_fitting_action_statue_ok));
                    } else if (item.getPartType() == 0x73) {
                        textEvent.setText(context.getString(R.string.t1_fitting_action_alarm_water_ok));
                    }

                } else if (type == 0x0a) {//Hot sensor
                    textEvent.setText(context.getString(R.string.t1_fitting_action_statue_ok));
                }
                break;
            // Trigger case: bit 0 of the alarm type decides between the alarm wording and the
            // plain status wording where both exist. Example: alarm type 0x03 has bit 0 set, so an
            // infrared part shows the intrusion alarm text.
            case 41011:
                if (type == 0x02) {//Infrared Sensor
                    // Status text is set first and replaced only when bit 0 is set, so infrared
                    // parts always get a label here.
                    textEvent.setText(context.getString(R.string.t1_fitting_action_statue_intrusion));
                    if (((item.getAlarmType()) & 0x01) == 0x01) {
                        textEvent.setText(context.getString(R.string.t1_fitting_action_alarm_intrusion));
                    }
                } else if (type == 0x03) {//Magnetic sensor
                    if (((item.getAlarmType()) & 0x01) == 0x01) {
                        if (item.getPartType() == 0x31) {
                            textEvent.setText(context.getString(R.string.t1_fitting_action_alarm_door_open));
                        } else if (item.getPartType() == 0x32) {
                            textEvent.setText(context.getString(R.string.t1_fitting_action_alarm_window_open));
                        }

                    } else {
                        if (item.getPartType() == 0x31) {
                            textEvent.setText(context.getString(R.string.t1_fitting_action_statue_door_open));
                        } else if (item.getPartType() == 0x32) {
                            textEvent.setText(context.getString(R.string.t1_fitting_action_statue_window_open));
                        }
                    }


                } else if (type == 0x04) {//Combustible gas sensor
                    // Gas parts are told apart by the full part type 0x40 to 0x43; any other
                    // family 0x04 value leaves the label empty.
                    if (item.getPartType() == 0x40) {
                        textEvent.setText(context.getString(R.string.t1_fitting_action_alarm_gas_leaks));
                    } else if (item.getPartType() == 0x41) {
                        textEvent.setText(context.getString(R.string.t1_fitting_action_alarm_nature_gas_leaks));
                    } else if (item.getPartType() == 0x42) {
                        textEvent.setText(context.getString(R.string.t1_fitting_action_alarm_coal_gas_leaks));
                    } else if (item.getPartType() == 0x43) {
                        textEvent.setText(context.getString(R.string.t1_fitting_action_alarm_lpg_gas_leaks));
                    }
                } else if (type == 0x05) {//Smoke Sensor
                    textEvent.setText(context.getString(R.string.t1_fitting_action_alarm_smoke));
                } else if (type == 0x06) {//Temperature sensor
                    textEvent.setText(context.getString(R.string.t1_fitting_action_alarm_excessive));
                } else if (type == 0x07) {//Glass break, vibration or water sensor
                    if (item.getPartType() == 0x71) {
                        textEvent.setText(context.getString(R.string.t1_fitting_action_alarm_glass_breaks));
                    } else if (item.getPartType() == 0x72) {
                        textEvent.setText(context.getString(R.string.t1_fitting_action_alarm_vibration));
                    } else if (item.getPartType() == 0x73) {
                        textEvent.setText(context.getString(R.string.t1_fitting_action_alarm_water));
                    }

                } else if (type == 0x0a) {//Hot sensor
                    textEvent.setText(context.getString(R.string.t1_fitting_action_alarm_overheat));
                }
                break;
            case 42004:
            case 42101:
                textEvent.setText(context.getString(R.string.t1_SOS));
                break;
            case 41021:
                textEvent.setText(context.getString(R.string.t1_fitting_tamper));
                break;
            case 41020:
                textEvent.setText(context.getString(R.string.t1_fitting_tamper_restore));
                break;
            case 41031:
                textEvent.setText(context.getString(R.string.t1_fitting_low_power));
                break;
            case 41030:
                textEvent.setText(context.getString(R.string.t1_fitting_low_power_restore));
                break;
            case 41040:
                textEvent.setText(context.getString(R.string.t1_fitting_online));
                break;
            case 41041:
                textEvent.setText(context.getString(R.string.t1_fitting_offline));
                break;
            case 42001:
                textEvent.setText(context.getString(R.string.t1_away_alarm));
                break;
            case 42002:
                textEvent.setText(context.getString(R.string.t1_stay_alarm));
                break;
            case 42005:
                textEvent.setText(context.getString(R.string.t1_set_alarm_fail));
                break;
            case 41996:
                textEvent.setText(context.getString(R.string.t1_zigbee_scan_finish));
                break;
            case 41995:
                textEvent.setText(context.getString(R.string.t1_zigbee_scan_lose));
                break;
            case 41997:
                textEvent.setText(context.getString(R.string.t1_zigbee_scan_ing));
                break;
            case 41998:
                textEvent.setText(context.getString(R.string.t1_zigbee_fitting_net_out));
                break;
            case 41999:
                textEvent.setText(context.getString(R.string.t1_zigbee_fitting_net));
                break;
            // These cases pass the resource id straight to setText, which resolves to the same
            // text as the getString calls above.
            case 41050:
                textEvent.setText(R.string.t1_fitting_action_alarm_water_ok);
                break;
            case 41051:
                textEvent.setText(R.string.t1_fitting_action_alarm_water);
                break;
            case 41060:
                textEvent.setText(R.string.t1_fitting_action_alarm_overheat_ok);
                break;
            case 41061:
                textEvent.setText(R.string.t1_fitting_action_alarm_overheat);
                break;
            case 41070:
                textEvent.setText(R.string.t1_fitting_action_alarm_smoke_ok);
                break;
            case 41071:
                textEvent.setText(R.string.t1_fitting_action_alarm_smoke);
                break;
            case 41080:
                textEvent.setText(R.string.t1_fitting_action_alarm_nature_gas_leaks_ok);
                break;
            case 41081:
                textEvent.setText(R.string.t1_fitting_action_alarm_nature_gas_leaks);
                break;
            case 42201:
                textEvent.setText(R.string.f1_event_arm);
                break;
            case 42202:
                textEvent.setText(R.string.f1_event_low_power_projector);
                break;
            case 42204:
                textEvent.setText(R.string.f1_event_low_power_projector_ok);
                break;
            case 42203:
                textEvent.setText(R.string.f1_event_low_power_receiver);
                break;
            case 42205:
                textEvent.setText(R.string.f1_event_low_power_receiver_ok);
                break;
            // Sets the away-alarm text first, then replaces it only when the event's device type
            // equals Device.f1's value.
            case 43001:
                textEvent.setText(context.getString(R.string.t1_away_alarm));
                if (item.getDeviceType() == Device.f1.getValue()) {//Fly Alarm
                    textEvent.setText(context.getString(R.string.player_alarm));
                }
                break;
            case 42000:
                textEvent.setText(context.getString(R.string.t1_fitting_back_to_normal));
                break;
            case 42003:
            case 43003:
                textEvent.setText(context.getString(R.string.player_disalarm));
                break;
            case 43002:
                textEvent.setText(context.getString(R.string.t1_stay_alarm));
                break;
            default:
                break;
        }

        // Bit 1 of the alarm type selects the colour, independent of bit 0. Example: 0x02 gives
        // (0x02 >> 1) & 1 = 1, so opaque red; 0x01 gives 0, so opaque black. The colour is set in
        // both branches so a reused row never keeps red.
        int alarmTypeForExternAlarm = ((item.getAlarmType() >> 1) & 0x01);
        if (alarmTypeForExternAlarm == 1) {
            textEvent.setTextColor(0xffff0000);
        } else
            textEvent.setTextColor(0xff000000);

        // The alarm time is in seconds and is scaled to milliseconds for Date; the 1000L literal
        // makes the product a long so a large seconds value does not overflow int.
        Date date = new Date(item.getAlarmTime() * 1000L);
        String[] dataOrTime = format.format(date).split(" ");
        String data = dataOrTime[0];
        String time = dataOrTime[2];
        // getDay returns 0 to 6 counting from Sunday and indexes R.array.days, so that array needs
        // at least seven entries in that order.
        String showTime = data + " " + context.getResources().getStringArray(R.array.days)[date.getDay()];
        textData.setText(showTime);

        // Visibility is reset here because the first row never runs the comparison below and a
        // reused view may still be GONE.
        textData.setVisibility(View.VISIBLE);
        // Compares only with the row just above, so the header appears on the first row of each
        // run of equal dates; if the list is not grouped by day, the same date can show its header
        // more than once.
        if (position > 0) {
            Date dateLast = new Date(datas.get(position - 1).getAlarmTime() * 1000L);
            String dataLast = format.format(dateLast).split(" ")[0];
            if (data.equalsIgnoreCase(dataLast)) {
                textData.setVisibility(View.GONE);
            } else
                textData.setVisibility(View.VISIBLE);
        }

        // The row name is the part name, or when that is null a name derived from the part type,
        // or when the part type is also 0 a device label of the form prefix(deviceName).
        StringBuffer buffer = new StringBuffer();
        String name = item.getPartName();
        if (name == null) {
            if (item.getPartType() != 0) {
                name = T1Fitting.getProduceNameByType(context, item.getPartType());
            } else {
                // HT-Z03( is kept when Device.getInstance finds no match or when the match is
                // neither f1 nor t1_2; only f1 switches the prefix to F1(.
                String str = "HT-Z03(";
                Device device = Device.getInstance(item.getDeviceType());
                if (device != null) {
                    switch (device) {
                        case t1_2:
                            str = "HT-Z03(";
                            break;
                        case f1:
                            str = "F1(";
                            break;
                        default:
                            str = "HT-Z03(";
                            break;
                    }
                }
                name = str + item.getDeviceName() + ")";
            }
        }
        buffer.append(name);
        // Example: name "Door" and location "Hall" give "Door(Hall)"; a null location adds
        // nothing.
        if (item.getPartLocation() != null) {
            buffer.append("(" + item.getPartLocation() + ")");
        }

        textName.setText(buffer.toString());
        // TextView scrolls a marquee only in the selected state, so this takes effect when the
        // layout enables marquee on the name.
        textName.setSelected(true);
        textTime.setText(time);
        // The icon follows the same high-nibble family as the label; families 0x01 to 0x0a use
        // fitting icons, and any other family, including 0 for events with no part, falls back to
        // the device icon.
        ImageView imageViewType = (ImageView) commonViewHolder.getView(R.id.type);
        if (type == 0x01) {
            imageViewType.setImageResource(R.mipmap.t1_fitting_ic_magnetic);
        } else if (type == 0x02) {
            imageViewType.setImageResource(R.mipmap.t1_fitting_ic_infrared);
        } else if (type == 0x03) {
            imageViewType.setImageResource(R.mipmap.t1_fitting_ic_magnetic);
        } else if (type == 0x04) {
            imageViewType.setImageResource(R.mipmap.t1_fitting_ic_gas);
        } else if (type == 0x05) {
            imageViewType.setImageResource(R.mipmap.t1_fitting_ic_smoke);
        } else if (type == 0x06) {
            imageViewType.setImageResource(R.mipmap.t1_fitting_ic_gas);
        } else if (type == 0x07) {
            imageViewType.setImageResource(R.mipmap.t1_fitting_ic_water);
        } else if (type == 0x08) {
            imageViewType.setImageResource(R.mipmap.t1_fitting_ic_gas);
        } else if (type == 0x09) {
            imageViewType.setImageResource(R.mipmap.t1_fitting_ic_remote);
            if (item.getPartType() == 0x92) {
                imageViewType.setImageResource(R.mipmap.t1_fitting_ic_emergency);
            } else if (item.getPartType() == 0x93) {
                imageViewType.setImageResource(R.mipmap.t1_fitting_ic_remote_control);
            } else if (item.getPartType() == 0x95) {
                imageViewType.setImageResource(R.mipmap.t1_fitting_ic_siren);
            }
        } else if (type == 0x0a) {
            imageViewType.setImageResource(R.mipmap.t1_fitting_ic_water);
        } else {
            // A device type that Device.getInstance cannot resolve still gets the t1 icon, the
            // same as t1_2 and the default case.
            Device device = Device.getInstance(item.getDeviceType());
            if (device != null) {
                switch (device) {
                    case f1:
                        imageViewType.setImageResource(R.mipmap.f1_ic);
                        break;
                    case t1_2:
                        imageViewType.setImageResource(R.mipmap.t1_ic);
                        break;
                    default:
                        imageViewType.setImageResource(R.mipmap.t1_ic);
                        break;
                }
            } else
                imageViewType.setImageResource(R.mipmap.t1_ic);
        }

        // Each flag is shown only when the event carries that media, and hidden otherwise, so a
        // reused row does not keep a flag from another event.
        imageViewImage.setVisibility(item.isHasImage() ? View.VISIBLE : View.GONE);
        imageViewVideo.setVisibility(item.isHasCamera() ? View.VISIBLE : View.GONE);

        // A viewed image switches the picture flag to its checked icon.
        if (item.isHasImage()) {
            imageViewImage.setImageResource(item.isHasView() ? R.mipmap.message_pic_checked : R.mipmap.message_pic);
        }
        // The video flag icon depends on whether the live camera serial is empty: an empty serial
        // selects message_video_check, anything else message_video.
        if (item.isHasCamera())
            imageViewVideo.setImageResource(TextUtils.isEmpty(item.getLivingIpcDeviceSerial()) ? R.mipmap.message_video_check : R.mipmap.message_video);

        // One listener serves both flags, choosing the callback by which view was tapped; it
        // captures this call's item, and setting it again on each bind replaces any listener left
        // on a reused view.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == imageViewImage) {
                    flagClickLister.clickImage(item);
                } else if (v == imageViewVideo) {
                    flagClickLister.clickVideo(item);
                }
            }
        };

        imageViewImage.setOnClickListener(onClickListener);
        imageViewVideo.setOnClickListener(onClickListener);

        // Runs every time the last row is bound, including when it is bound again after scrolling,
        // so doQueryNext can be called more than once for the same page.
        if (position == getCount() - 1) {
            listener.doQueryNext();
        }

        // Returns the row view held by the holder, which the list can later pass back in as
        // convertView.
        return commonViewHolder.getConvertView();
    }

    /**
     * Callback for the two flag icons of a row; each method gets the event of the tapped row.
     */
    public interface OnFlagClickLister {
        /**
         * Called when the image flag is tapped; the flag is visible only when the event has an
         * image.
         */
        void clickImage(T1Event event);

        /**
         * Called when the video flag is tapped; the flag is visible only when the event has a
         * camera.
         */
        void clickVideo(T1Event event);
    }
}
