/*
 * Builds a query dialog where the user picks a start date, an end date and a type index, then
 * checks the range and reports it through an OnClickListener. Builder owns the dialog and two
 * pickers: tapping a field hides the dialog and shows a picker, the picker's dismiss listener
 * shows the dialog again, and the selection handlers write into the shared startTime, endTime and
 * type fields. On confirm the dates are stretched to whole days, and only a range of at most 30
 * calendar days with start not after end reaches onConfirm; otherwise a warning string id goes to
 * showWaring.
 */
package com.dradavex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.dradavex.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class QueryDialog extends Dialog {

    public QueryDialog(Context context) {
        super(context);
    }

    public QueryDialog(Context context, int theme) {
        super(context, theme);
    }

    protected QueryDialog(Context context, boolean cancelable,
                   OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Builder keeps all the state; create must run before any click handler fires, since the
     * handlers use the dialog and text views it assigns.
     */
    public static class Builder {
        private Context context;
        private QueryDialog dialog;

        private TimePickerView pickerView;
        private OptionsPickerView optionsPickerView;


        /**
         * Both date labels use this pattern in the default locale, so the time of day never shows.
         */
        private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        private Date startTime;
        private Date endTime;
        /**
         * Index into the type list built in showTimePick; it stays 0, the first entry, until the
         * user picks another.
         */
        private int type = 0;


        private TextView mStartTimeText;
        private TextView mEndTimeText;
        private TextView mTypeText;


        private OnClickListener positiveButtonClickListener;

        public Builder(Context context) {
            // Both pickers are created once per Builder and reused on every tap, so each
            // showTimePick call replaces their title and listeners.
            pickerView = new TimePickerView(context, TimePickerView.Type.YEAR_MONTH_DAY);
            optionsPickerView = new OptionsPickerView(context);

            this.context = context;
        }

        public Builder setPositiveButton(OnClickListener listener) {
            this.positiveButtonClickListener = listener;
            return this;
        }

        @SuppressWarnings("deprecation")
        public QueryDialog create() {
            dialog = new QueryDialog(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

            View layout = (View) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_event_query, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            Button confirm = (Button) layout.findViewById(R.id.confirm);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmCheck();
                }
            });


            mStartTimeText = (TextView) layout.findViewById(R.id.start_time);
            mEndTimeText = (TextView) layout.findViewById(R.id.end_time);

            // The default range ends now and starts 29 days earlier, so it spans 30 calendar days
            // counting both ends and passes the 30-day check in confirmCheck unchanged. The local
            // strings shadow the Date fields of the same name.
            Calendar c = Calendar.getInstance();
            endTime = c.getTime();
            String endTime = format.format(c.getTime());
            c.add(Calendar.DAY_OF_YEAR, -29);
            startTime = c.getTime();
            String startTime = format.format(c.getTime());

            mStartTimeText.setText(startTime);
            mEndTimeText.setText(endTime);

            mTypeText = (TextView)layout.findViewById(R.id.type);

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTimePick(v);
                }
            };

            // One listener serves all three fields; showTimePick tells them apart by comparing the
            // view with each stored TextView.
            mStartTimeText.setOnClickListener(listener);
            mEndTimeText.setOnClickListener(listener);
            mTypeText.setOnClickListener(listener);

            dialog.setContentView(layout);
            return dialog;
        }

        private void showTimePick(final View v) {
            // The view is captured as final so the select handler, which runs later, still knows
            // which field was tapped.
            if (v == mStartTimeText || v == mEndTimeText) {
                if (v == mStartTimeText) {
                    pickerView.setTitle(context.getString(R.string.timing_start_time));
                } else {
                    pickerView.setTitle(context.getString(R.string.timing_end_time));
                }
                pickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {

                        // Only the tapped field's Date changes, but both labels are redrawn from
                        // the shared fields.
                        if (v == mStartTimeText) {
                            startTime = date;
                        } else if (v == mEndTimeText) {
                            endTime = date;
                        }

                        mStartTimeText.setText(format.format(startTime));
                        mEndTimeText.setText(format.format(endTime));
                    }
                });

                // The query dialog is hidden while a picker is up and brought back when the picker
                // is dismissed, whether by a selection or a cancel.
                pickerView.setOnDismissListener(new com.bigkoo.pickerview.listener.OnDismissListener() {
                    @Override
                    public void onDismiss(Object o) {
                        dialog.show();
                    }
                });
                pickerView.setCancelable(true);
                pickerView.show();
                dialog.hide();
            } else if (v == mTypeText) {
                optionsPickerView.setTitle(context.getString(R.string.t1_event_query_dialog_select));
                final ArrayList<String> datas = new ArrayList<>();
                datas.add(context.getString(R.string.t1_event_query_dialog_select_all));
                datas.add(context.getString(R.string.t1_event_query_dialog_select_alarm));
                datas.add(context.getString(R.string.t1_event_query_dialog_select_operating));
                datas.add(context.getString(R.string.t1_event_query_dialog_select_picture));

                optionsPickerView.setPicker(datas);
                optionsPickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        // options1 is the index in datas, so 0 to 3 in the order the entries were
                        // added, and it is kept as the type passed to onConfirm.
                        type = options1;
                        mTypeText.setText(datas.get(options1));
                    }
                });
                optionsPickerView.setOnDismissListener(new com.bigkoo.pickerview.listener.OnDismissListener() {
                    @Override
                    public void onDismiss(Object o) {
                        dialog.show();
                    }
                });
                optionsPickerView.setCancelable(true);
                optionsPickerView.setCyclic(false);
                optionsPickerView.show();
                dialog.hide();
            }
        }


        private void checkTime(View v, Date date) {

            if (v == mStartTimeText) {
                startTime = date;
            } else if (v == mEndTimeText) {
                endTime = date;
            }

            Calendar startT = Calendar.getInstance();
            startT.setTime(startTime);
            startT.set(Calendar.HOUR_OF_DAY, 0);
            startT.set(Calendar.MINUTE, 0);
            startT.set(Calendar.SECOND, 0);
            startTime = startT.getTime();

            Calendar endT = Calendar.getInstance();
            endT.setTime(endTime);

            if (startT.after(endT)) {
                endTime = startTime;
            } else {
                startT.add(Calendar.MONTH, 1);
                if (endT.after(startT)) {
                    endTime = startT.getTime();
                }
            }
            endT.setTime(endTime);
            endT.set(Calendar.HOUR_OF_DAY, 23);
            endT.set(Calendar.MINUTE, 59);
            endT.set(Calendar.SECOND, 59);
            endTime = endT.getTime();
        }

        /**
         * Widens the stored range to whole days, with the start at 00:00:00 and the end at
         * 23:59:59, then redraws both labels and shows the dialog again.
         */
        private void changeTime() {
            Calendar startT = Calendar.getInstance();
            startT.setTime(startTime);
            startT.set(Calendar.HOUR_OF_DAY, 0);
            startT.set(Calendar.MINUTE, 0);
            startT.set(Calendar.SECOND, 0);
            startTime = startT.getTime();

            Calendar endT = Calendar.getInstance();
            endT.setTime(endTime);
            endT.set(Calendar.HOUR_OF_DAY, 23);
            endT.set(Calendar.MINUTE, 59);
            endT.set(Calendar.SECOND, 59);
            endTime = endT.getTime();

            mStartTimeText.setText(format.format(startTime));
            mEndTimeText.setText(format.format(endTime));

            dialog.show();
        }

        /**
         * Runs changeTime first so the comparisons see whole days. With a start day D at 00:00:00,
         * adding 30 days gives D+30 at 00:00:00; an end on D+29 at 23:59:59 is before that and is
         * accepted, while an end on D+30 is after it and gets the remind warning, so at most 30
         * days counting both ends pass.
         */
        private void confirmCheck() {
            changeTime();
            if (this.startTime.getTime() > endTime.getTime()) {
                this.positiveButtonClickListener.showWaring(R.string.t1_event_query_start_time_waring);
            } else if (this.endTime.getTime() < startTime.getTime()) {
                this.positiveButtonClickListener.showWaring(R.string.t1_event_query_end_time_waring);
            } else {
                Calendar start = Calendar.getInstance();
                start.setTime(startTime);
                start.add(Calendar.DAY_OF_YEAR, 30);
                Calendar end = Calendar.getInstance();
                end.setTime(endTime);
                if (start.before(end)) {
                    this.positiveButtonClickListener.showWaring(R.string.t1_event_query_dialog_remind);
                } else {
                    // onConfirm gets the widened dates and the type, then onClick gets the dialog
                    // with BUTTON_POSITIVE; neither step dismisses the dialog here, so closing it
                    // is left to the listener.
                    this.positiveButtonClickListener.onConfirm(startTime, endTime, type);
                    this.positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            }
        }

        /**
         * Closes whichever picker is still on screen and does nothing when neither is showing.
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
     * Receives the checked range, warning string ids and, through the inherited onClick, the
     * positive-button event that follows onConfirm.
     */
    public interface OnClickListener extends DialogInterface.OnClickListener {
        void onConfirm(Date startTime, Date endTime, int type);

        void showWaring(int resId);

    }
}
