/*
 * Builds a top-anchored filter dialog for querying events by date range, event type and device
 * type. Builder.create inflates the layout, sets a default range ending today, and routes taps on
 * the four fields to showTimePick. showTimePick hides the dialog while a date or options picker is
 * open and shows it again when that picker is dismissed. Each pick updates the builder's
 * startTime, endTime, type and deviceType fields. When confirm is tapped, confirmCheck validates
 * them and passes them to the OnClickListener given through setPositiveButton.
 */
package com.norrolor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.norrolor.R;
import com.ralsanix.ComBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;

public class QueryDialog extends Dialog {

    public QueryDialog(Context context, int theme) {
        super(context, theme);
    }

    protected QueryDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public QueryDialog(Context context) {
        super(context);
    }

    /**
     * Holds the selection state between picks. create stores the dialog it makes in a field, which
     * the picker dismiss listeners and changeTime later show again.
     */
    public static class Builder {
        private Context context;
        private OnClickListener positiveButtonClickListener;
        private TimePickerView pickerView;
        private OptionsPickerView optionsPickerView;
        private QueryDialog dialog;
        private TextView mStartTimeText;
        private TextView mEndTimeText;
        private TextView mTypeText;
        private TextView mDeviceTypeText;
        private Date startTime;
        private Date endTime;
        /**
         * Shared by every date written into the two time fields: year, month and day with no time
         * part.
         */
        private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        /**
         * type and deviceType hold codes from typeDate and deviceDate, not list positions. Both
         * start at 0, the code of the first ("all") entry in each map.
         */
        private int type = 0;
        private int deviceType = 0;
        private LinkedHashMap<String, Integer> deviceDate, typeDate;

        public Builder(Context context) {
            pickerView = new TimePickerView(context, TimePickerView.Type.YEAR_MONTH_DAY);
            optionsPickerView = new OptionsPickerView(context);
            this.context = context;
            initData();
        }

        /**
         * LinkedHashMap keeps insertion order, which is the order the options picker lists the
         * labels in. The codes do not follow that order, so the peephole label is fourth in the
         * device list but maps to 2.
         */
        private void initData() {
            deviceDate = new LinkedHashMap<>();
            deviceDate.put(context.getString(R.string.Sys_all), 0);
            deviceDate.put(context.getString(R.string.t1_info_type_t1), 1);
            deviceDate.put(context.getString(R.string.f1_info_type_t1), 3);
            deviceDate.put(context.getString(R.string.brivaro_peephole), 2);
            deviceDate.put(context.getString(R.string.lht201_info_type), 4);

            typeDate = new LinkedHashMap<>();
            typeDate.put(context.getString(R.string.t1_event_query_dialog_select_all), 0);
            typeDate.put(context.getString(R.string.t1_event_query_dialog_select_alarm), 1);
            typeDate.put(context.getString(R.string.t1_event_query_dialog_select_operating), 2);
            typeDate.put(context.getString(R.string.t1_event_query_dialog_select_picture), 3);
            typeDate.put(context.getString(R.string.videos), 4);
        }

        /**
         * The listener must be set before confirm is tapped, because confirmCheck calls its
         * methods without a null check.
         */
        public Builder setPositiveButton(OnClickListener listener) {
            this.positiveButtonClickListener = listener;
            return this;
        }

        public QueryDialog create() {
            dialog = new QueryDialog(context, R.style.dialog_ban);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 实例化自定义主题的布局文件
            View layout = inflater.inflate(R.layout.dialog_event_query, null);

            // 将布局文件设置给Dialog
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Button confirm = (Button) layout.findViewById(R.id.confirm);
            //确定按钮
            confirm.setOnClickListener(v -> confirmCheck());
            mStartTimeText = (TextView) layout.findViewById(R.id.start_time);
            mEndTimeText = (TextView) layout.findViewById(R.id.end_time);
            // Default range: end is now and start is 29 days back, so the span covers 30 calendar
            // days counting today. confirmCheck accepts this span after moving start to midnight.
            Calendar calendar = Calendar.getInstance();
            endTime = calendar.getTime();
            String endS = format.format(calendar.getTime());
            calendar.add(Calendar.DAY_OF_YEAR, -29);
            startTime = calendar.getTime();
            String startS = format.format(calendar.getTime());
            mStartTimeText.setText(startS);
            mEndTimeText.setText(endS);
            mTypeText = (TextView) layout.findViewById(R.id.type);
            mDeviceTypeText = (TextView) layout.findViewById(R.id.device_type);
            // One listener serves all four fields; showTimePick tells them apart by comparing view
            // identity.
            View.OnClickListener listener = v -> {
                showTimePick(v);
            };
            mStartTimeText.setOnClickListener(listener);
            mEndTimeText.setOnClickListener(listener);
            mTypeText.setOnClickListener(listener);
            mDeviceTypeText.setOnClickListener(listener);
            dialog.setContentView(layout);
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            // The window sits at top centre, 98% of ComBase.SCREEN_WIDTH wide (a width of 1080 px
            // gives 1058 after truncation), and is pushed 50 dp down from the top.
            dialogWindow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            lp.width = (int) (ComBase.SCREEN_WIDTH * 0.98); // 宽度
            lp.y = ComBase.dip2px(context, 50);
            dialogWindow.setAttributes(lp);
            return dialog;
        }

        private void showTimePick(View v) {
            // Both date fields share the single pickerView, so its title and select listener are
            // replaced on each tap to bind them to the tapped field.
            if (v == mStartTimeText || v == mEndTimeText) {
                if (v == mStartTimeText) {
                    pickerView.setTitle(context.getString(R.string.timing_start_time));
                } else {
                    pickerView.setTitle(context.getString(R.string.timing_end_time));
                }
                // Only one date changes per pick, but both texts are rewritten from the fields. No
                // order or range check happens here; that waits for confirmCheck.
                pickerView.setOnTimeSelectListener(date -> {
                    if (v == mStartTimeText) {
                        startTime = date;
                    } else if (v == mEndTimeText) {
                        endTime = date;
                    }
                    mStartTimeText.setText(format.format(startTime));
                    mEndTimeText.setText(format.format(endTime));
                });
                // The query dialog is hidden while the picker is open, and this listener shows it
                // again once the picker is dismissed.
                pickerView.setOnDismissListener(dialog1 -> dialog.show());
                pickerView.setCancelable(true);
                pickerView.show();
                dialog.hide();
            } else if (v == mTypeText) {
                optionsPickerView.setTitle(context.getString(R.string.t1_event_query_dialog_select));
                ArrayList<String> datas = new ArrayList<>();
                datas.addAll(typeDate.keySet());
                // Device code 2 is the peephole entry; while it is chosen, the operating (code 2)
                // and video (code 4) types are left out of the list. Labels are removed by text,
                // so positions in datas shift but the codes do not.
                if (deviceType == 2) {
                    datas.remove(context.getString(R.string.t1_event_query_dialog_select_operating));
                    datas.remove(context.getString(R.string.videos));
                }
                optionsPickerView.setPicker(datas);
                optionsPickerView.setOnoptionsSelectListener((options1, option2, options3) -> {
                    // options1 indexes the filtered list, so the label is read from datas and
                    // mapped back to its code. For example, with the peephole chosen the list is
                    // all, alarm, picture, and position 2 yields picture, code 3.
                    String showString = datas.get(options1);
                    type = typeDate.get(showString);
                    mTypeText.setText(showString);
                });
                optionsPickerView.setOnDismissListener(o -> dialog.show());
                optionsPickerView.setCancelable(true);
                optionsPickerView.setCyclic(false);
                optionsPickerView.show();
                dialog.hide();
            } else if (v == mDeviceTypeText) {
                optionsPickerView.setTitle(context.getString(
                        R.string.t1_event_query_dialog_select_device_type));
                ArrayList<String> datas = new ArrayList<>();
                datas.addAll(deviceDate.keySet());
                // This is the reverse of the rule above: with type 2 or 4 chosen, the peephole
                // device is left out. Through these lists, a type of 2 or 4 is therefore never
                // paired with device 2.
                if (type == 2 || type == 4) {
                    datas.remove(context.getString(R.string.brivaro_peephole));
                }
                optionsPickerView.setPicker(datas);
                optionsPickerView.setOnoptionsSelectListener((options1, option2, options3) -> {
                    String showString = datas.get(options1);
                    // After the peephole is removed, the fourth label sits at position 3 but still
                    // maps to code 4.
                    deviceType = deviceDate.get(showString);
                    mDeviceTypeText.setText(showString);
                });
                optionsPickerView.setOnDismissListener(o -> dialog.show());
                optionsPickerView.setCancelable(true);
                optionsPickerView.setCyclic(false);
                optionsPickerView.show();
                dialog.hide();
            }
        }

        /**
         * Clamps a picked date into a valid range. Start moves to midnight. An end before start
         * becomes start, and an end more than one calendar month after start is cut to start plus
         * one month. The end is then set to 23:59:59. For example, start on the 5th and end on the
         * 20th of the next month gives an end of the 5th of the next month at 23:59:59.
         */
        private void checkTime(View v, Date date) {
            if (v == mStartTimeText) {
                startTime = date;
            } else if (v == mEndTimeText) {
                endTime = date;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startTime);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            startTime = calendar.getTime();
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(endTime);
            if (calendar.after(calendar1)) {
                endTime = startTime;
            } else {
                // calendar still holds start at midnight, so adding one month here gives the
                // latest end allowed.
                calendar.add(Calendar.MONTH, 1);
                if (calendar1.after(calendar)) {
                    endTime = calendar.getTime();
                }
            }

            calendar1.setTime(endTime);
            calendar1.set(Calendar.HOUR_OF_DAY, 23);
            calendar1.set(Calendar.MINUTE, 59);
            calendar1.set(Calendar.SECOND, 59);
            endTime = calendar1.getTime();
        }

        /**
         * Widens the selection to whole days, with start at 00:00:00 and end at 23:59:59. It then
         * rewrites both fields and shows the dialog again.
         */
        private void changeTime() {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startTime);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            startTime = calendar.getTime();
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(endTime);
            calendar1.set(Calendar.HOUR_OF_DAY, 23);
            calendar1.set(Calendar.MINUTE, 59);
            calendar1.set(Calendar.SECOND, 59);
            endTime = calendar1.getTime();
            mStartTimeText.setText(format.format(startTime));
            mEndTimeText.setText(format.format(endTime));
            dialog.show();
        }

        private void confirmCheck() {
            // changeTime must run first so the checks below compare whole-day bounds.
            changeTime();
            if (startTime.getTime() > endTime.getTime()) {
                positiveButtonClickListener.showWaring(R.string.t1_event_query_start_time_waring);
            } else if (endTime.getTime() < startTime.getTime()) {
                positiveButtonClickListener.showWaring(R.string.t1_event_query_end_time_waring);
            } else {
                // The limit is 30 days from start's midnight. If start is 29 days before end's
                // day, start plus 30 is the midnight after end, which is not before end's
                // 23:59:59, so the range passes. If start is 30 days before, the result is the
                // midnight that begins end's day, which is before end, so the reminder is shown.
                // The longest accepted range is therefore 30 calendar days.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(startTime);
                calendar.add(Calendar.DAY_OF_YEAR, 30);
                Calendar calendar1 = Calendar.getInstance();
                calendar1.setTime(endTime);
                if (calendar.before(calendar1)) {
                    positiveButtonClickListener.showWaring(R.string.t1_event_query_dialog_remind);
                } else {
                    // onConfirm receives the checked values, then onClick receives the dialog with
                    // BUTTON_POSITIVE. The dialog is not dismissed here, so closing it is left to
                    // the listener.
                    positiveButtonClickListener.onConfirm(startTime, endTime, type, deviceType);
                    positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            }
        }

        /**
         * Dismisses whichever picker is currently open. Both checks run, so calling this with
         * nothing open does nothing.
         */
        public void hidePickView() {
            if (pickerView != null && pickerView.isShowing()) {
                pickerView.dismiss();
            }
            if (optionsPickerView != null && optionsPickerView.isShowing()) {
                optionsPickerView.dismiss();
            }
        }

    }

    /**
     * onConfirm gets the checked range and codes; showWaring gets a string resource id naming the
     * message to show. The inherited onClick is called only after a successful onConfirm.
     */
    public interface OnClickListener extends DialogInterface.OnClickListener {
        void onConfirm(Date startTime, Date endTime, int type, int deviceType);

        void showWaring(int type);
    }
}
