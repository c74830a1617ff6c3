/*
 * Lists, adds, edits, enables and deletes the timed schedule entries of one device, switching one
 * screen between a list page (0), an add page (1) and an edit page (2) through a SimpleChange
 * whose changeOther hook sets the title and calls changePage. Every request goes through the
 * shared TimingManage instance, and this activity re-registers itself as its callback before each
 * call. onManageListener handles replies by action ordinal: add and delete return to the list
 * page, which queries again from page 0, and query replies fill the list. Weekdays and action are
 * picked on a SelectPageUtils screen and come back through onActivityResult. The weekdays arrive
 * as a bitmask with bit 0 for Monday up to bit 6 for Sunday, and the action as an index that is
 * stored as type index + 1.
 */
package com.dradavex.sub_activity.t1;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.view.WheelTime;
import com.dradavex.R;
import com.dradavex.adapter.TimingAdapter;
import com.dradavex.control.T1Manage;
import com.dradavex.control.TimingManage;
import com.dradavex.http.HttpUtil;
import com.dradavex.myClass.MyBaseActivity;
import com.dradavex.myClass.SimpleChange;
import com.dradavex.widget.SelectPageUtils;
import com.ralsanix.Timing;
import com.ralsanix.Tt;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class NewTimingActivity extends MyBaseActivity implements HttpUtil.OnManageCallBack {
    /**
     * deviceId and userId come from the launching intent and default to 0 when the extras are
     * absent.
     */
    private int deviceId, userId;
    private TimingManage manage;
    private ListView timingView;
    private TextView mShowSelectText, mShowActionText;
    private TextView titleText, confirmText;
    private ImageView addImage;
    private WheelTime wheelTime;
    private ArrayList<String> dateTextRes, actionTextRes;
    private TimingAdapter adapter;
    private ArrayList<Timing> timings;
    /**
     * clickPosition is -1 on the list and add pages and holds the tapped row on the edit page;
     * repeat 0 and action -1 mean "nothing picked yet", and goIndex restores all three.
     */
    private int clickPosition = -1, repeat = 0, action = -1;
    private int page = 0;
    /**
     * Chooses the action labels and the option mask passed to the action picker; it defaults to 1
     * when the intent carries no "type".
     */
    private int type;
    private boolean hasNext = true;
    private SimpleChange simpleChange;

    public NewTimingActivity() {
        layoutResID = R.layout.activity_timing_new;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras, the manager and the label lists are set up before initActivity, and the list
        // page is opened only afterwards, because executeChange needs the simpleChange object that
        // initView creates.
        intiData();
        super.initActivity();
        simpleChange.executeChange(0);
    }

    /**
     * 初始化数据
     */
    private void intiData() {
        Intent intent = getIntent();
        deviceId = intent.getIntExtra("deviceId", 0);
        userId = intent.getIntExtra("userId", 0);
        type = intent.getIntExtra("type", 1);
        manage = TimingManage.getInstance(this);
        manage.setmCallBack(this);
        dateTextRes = new ArrayList<String>();
        // The order of these seven labels must match the repeat bit order, Monday at bit 0 to
        // Sunday at bit 6, since labels are looked up by bit index.
        dateTextRes.add(getString(R.string.monday));
        dateTextRes.add(getString(R.string.tuesday));
        dateTextRes.add(getString(R.string.wednesday));
        dateTextRes.add(getString(R.string.thursday));
        dateTextRes.add(getString(R.string.friday));
        dateTextRes.add(getString(R.string.saturday));
        dateTextRes.add(getString(R.string.sunday));

        actionTextRes = new ArrayList<String>();
        // Only types 1 to 3 fill the action list, with three entries each; type 3 only changes the
        // first label.
        switch (type) {
            case 1:
            case 2:
            case 3:
                //布防、留守、撤防
                if (type == 3) {
                    actionTextRes.add(getString(R.string.player_alarm));
                } else {
                    actionTextRes.add(getString(R.string.t1_away_alarm));
                }
                actionTextRes.add(getString(R.string.t1_stay_alarm));
                actionTextRes.add(getString(R.string.player_disalarm));
                break;
        }
    }

    @Override
    public void initView() {
        titleText = (TextView) findViewById(R.id.title_string);
        confirmText = (TextView) findViewById(R.id.confirm);
        addImage = (ImageView) findViewById(R.id.add);
        mShowSelectText = (TextView) findViewById(R.id.timing_date);
        mShowActionText = (TextView) findViewById(R.id.timing_action);
        final ArrayList<Integer> titleRes = new ArrayList<Integer>();
        titleRes.add(R.string.t1_set_timing);
        titleRes.add(R.string.t1_set_timing_add);
        titleRes.add(R.string.t1_set_timing_update);
        // The title list is indexed by page position, so its three entries must stay in page
        // order.
        simpleChange = new SimpleChange(this, null, 0, 0) {
            @Override
            public void changeOther(int position) {
                titleText.setText(titleRes.get(position));
                changePage(position);
            }
        };
        View timepickerview = findViewById(R.id.timepicker);
        wheelTime = new WheelTime(timepickerview, TimePickerView.Type.HOURS_MINS);
        // The date part of the picker is fixed and only hours and minutes are used; cyclic wheels
        // let the minutes and hours wrap around.
        wheelTime.setPicker(2000, 1, 1, 0, 0);
        wheelTime.setCyclic(true);
    }

    @Override
    public void initButton() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.confirm:
                        if (simpleChange.getCurrentPosition() == 1) {
                            attemptAdd();
                        } else if (simpleChange.getCurrentPosition() == 2) {
                            attemptEdit();
                        }
                        break;

                    case R.id.add:
                        // At most 10 entries may exist; the count is the size of the loaded list.
                        if (timings.size() < 10) {
                            simpleChange.executeChange(1);
                        } else {
                            showWarningMessageWithoutCancel(R.string.timing_limit_remind);
                        }
                        break;

                    case R.id.back:
                        goBack();
                        break;
                }
            }
        };
        confirmText.setOnClickListener(listener);
        addImage.setOnClickListener(listener);
        findViewById(R.id.back).setOnClickListener(listener);
    }

    private void goBack() {
        if (simpleChange.getCurrentPosition() != 0) {
            simpleChange.executeChange(0);
        } else {
            finish();
        }
    }

    @Override
    public void initListView() {
        timings = new ArrayList<Timing>();
        // The enable toggle changes the local entry first and then sends the whole entry, so the
        // request carries the new active flag.
        adapter = new TimingAdapter(this, timings, new TimingAdapter.ITiming() {
            @Override
            public void enable(boolean isEnable, int position) {
                timings.get(position).setIsActive(isEnable);
                manage.setmCallBack(NewTimingActivity.this);
                manage.enableTiming(timings.get(position));
            }
        }, type);
        timingView = (ListView) findViewById(R.id.list);
        timingView.setAdapter(adapter);
        timingView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                // Remembering the row switches the add/edit logic in the pickers and in
                // onActivityResult to work on this entry.
                clickPosition = position;
                simpleChange.executeChange(2);
            }
        });
    }

    private void changePage(int position) {
        switch (position) {
            case 0:
                goIndex();
                break;
            case 1:
                goInitAdd();
                break;
            case 2:
                goInitEdit();
                break;
        }
    }

    private void goIndex() {
        confirmText.setVisibility(View.GONE);
        addImage.setVisibility(View.VISIBLE);
        findViewById(R.id.main).setVisibility(View.VISIBLE);
        findViewById(R.id.page_2).setVisibility(View.GONE);
        // The progress dialog stays up until the query reply arrives in onManageListener.
        showProgressDialog(getString(R.string.t1_info_obtaining), true);
        clickPosition = -1;
        repeat = 0;
        action = -1;
        page = 0;
        hasNext = true;
        manage.setmCallBack(this);
        // Query paging counts from 0 here; each query reply increments page.
        manage.queryTiming(page, deviceId, userId);
    }

    private void goInitAdd() {
        // Confirm visibility is left as goIndex set it (hidden) and is turned on by checkConfirm
        // once both a weekday and an action are picked.
        confirmText.setText(R.string.add_input_btn_finish);
        addImage.setVisibility(View.GONE);
        findViewById(R.id.main).setVisibility(View.GONE);
        findViewById(R.id.page_2).setVisibility(View.VISIBLE);
        findViewById(R.id.delete).setVisibility(View.GONE);
        mShowSelectText.setText("");
        mShowActionText.setText("");
    }

    private void attemptAdd() {
        try {
            Date date = WheelTime.dateFormat.parse(wheelTime.getTime());
            Timing unit = new Timing();
            unit.setIsActive(true);
            // The picker index is 0-based while the stored type is 1-based, so action 0 becomes
            // type 1.
            unit.setType(action + 1);
            unit.setRegularRepeat(repeat);
            // Stores seconds past midnight UTC of the parsed instant: for example, an instant at
            // 00:30 UTC gives 1800.
            unit.setRegularTime((int) ((date.getTime() / 1000) % 86400));
            if (checkRepeat(unit)) {
                showWarningMessage(getString(R.string.timing_repeat_remind));
            } else {
                showProgressDialog(getString(R.string.t1_operation_sending), true);
                manage.setmCallBack(this);
                manage.addTiming(deviceId, unit);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when any loaded entry shares at least one weekday bit with unit and has the
     * same time of day. The time is rebuilt as hour*3600 + minute*60 from the Calendar that
     * T1Manage.getChinaStandarTime gives for the entry's seconds. For example, repeat 3 (Mon+Tue)
     * overlaps an entry with repeat 2 (Tue). Any exception counts as no clash.
     */
    private boolean checkRepeat(Timing unit) {
        try {
            Calendar calendar = T1Manage.getChinaStandarTime(new Date(unit.getRegularTime() * 1000));
            int time = calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 + calendar.get(Calendar.MINUTE) * 60;
            for (Timing u : timings) {
                if ((u.getRegularRepeat() & unit.getRegularRepeat()) != 0 && u.getRegularTime() == time) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void goInitEdit() {
        confirmText.setVisibility(View.VISIBLE);
        confirmText.setText(R.string.Sys_save);
        addImage.setVisibility(View.GONE);
        findViewById(R.id.main).setVisibility(View.GONE);
        findViewById(R.id.page_2).setVisibility(View.VISIBLE);
        findViewById(R.id.delete).setVisibility(View.VISIBLE);
        // The row's stored repeat goes through TimingManage.selectServer2Local before display, and
        // its 1-based type becomes a 0-based label index.
        updateSelectRepeatShow(TimingManage.selectServer2Local(timings.get(clickPosition)));
        updateSelectActionShow(timings.get(clickPosition).getType() - 1);
        Date date = T1Manage.getLocalTime(timings.get(clickPosition).getRegularTime());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Only the hour and minute of the local time from T1Manage.getLocalTime are loaded into
        // the picker; the date part stays fixed.
        wheelTime.setPicker(2000, 1, 1, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    private void attemptEdit() {
        try {
            Date date = WheelTime.dateFormat.parse(wheelTime.getTime());
            // Edits change the list entry in place, so the new time is already in the list before
            // the duplicate check runs.
            timings.get(clickPosition).setRegularTime((int) ((date.getTime() / 1000) % 86400));
            if (checkRepeat(timings.get(clickPosition))) {
                showWarningMessage(getString(R.string.timing_repeat_remind));
            } else {
                // repeat is still 0 only when no weekday was picked during this edit, because
                // goIndex reset it; the entry's repeat is then rewritten from
                // TimingManage.selectServer2Local.
                if (repeat == 0) {
                    timings.get(clickPosition).setRegularRepeat(TimingManage.selectServer2Local(timings.get(clickPosition)));
                }
                showProgressDialog(getString(R.string.t1_operation_sending), true);
                manage.setmCallBack(this);
                manage.updateTiming(timings.get(clickPosition));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used only on the add page: confirm stays hidden until at least one weekday and one action
     * are chosen.
     */
    private void checkConfirm() {
        if (repeat == 0 || action == -1) {
            confirmText.setVisibility(View.GONE);
        } else {
            confirmText.setVisibility(View.VISIBLE);
        }
    }

    public void onclick_delete_device(View v) {
        this.showConfirmMessage(R.string.t1_delete_remind, new DialogInterface.OnClickListener[]{new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressDialog(getString(R.string.t1_operation_sending), false);
                manage.setmCallBack(NewTimingActivity.this);
                // clickPosition is only set on the edit page, which is the only page that shows
                // the delete button.
                manage.deleteTiming(timings.get(clickPosition));
            }
        }});
    }

    public void onclick_change_repeat(View v) {
        boolean[] select = new boolean[dateTextRes.size()];
        // On the add page, passing null instead of an array tells the picker that nothing is
        // preselected.
        if (clickPosition == -1) {
            if (repeat != 0) {
                for (int i = 0; i < 7; i++) {
                    select[i] = (((repeat >> i) & 1) == 1);
                }
            } else {
                select = null;
            }
        } else {
            // This local value hides the repeat field; the field stays unchanged while the edit
            // page preselects from the entry.
            int repeat = TimingManage.selectServer2Local(timings.get(clickPosition));
            for (int i = 0; i < 7; i++) {
                select[i] = (((repeat >> i) & 1) == 1);
            }
        }
        new SelectPageUtils(this, "selectRepeat", R.string.timing_repeat, dateTextRes, select, false);
    }

    public void onclick_change_action(View v) {
        boolean[] select = new boolean[actionTextRes.size()];
        if (clickPosition == -1) {
            if (action != -1) {
                select[action] = true;
            } else {
                select = null;
            }
        } else {
            // The entry's 1-based type is turned back into a 0-based index for preselection.
            select[timings.get(clickPosition).getType() - 1] = true;
        }
        if (type == 1) {
            new SelectPageUtils(this, "selectAction", R.string.timing_action, actionTextRes, select, true);
        } else {
            // For types other than 1, the picker gets an extra flag per option in which only the
            // middle entry is false.
            boolean[] arrayOfBoolean = {true, false, true};
            new SelectPageUtils(this, "selectAction", R.string.timing_action, actionTextRes, select, arrayOfBoolean, true);
        }
    }

    @Override
    public void onManageListener(int httpResult, int method, Object obj) {
        dismissProgressDialog();
        // Only HTTP 200, 201 and 202 count as success; any other code shows a failure warning and
        // keeps the current page.
        if (httpResult != 200 && httpResult != 201 && httpResult != 202) {
            showWarningMessage(getString(R.string.t1_operation_failed));
        } else {
            if (method == TimingManage.ACTION.add.ordinal()) {
                simpleChange.executeChange(0);
                Tt.show(this, getString(R.string.add_success));
            } else if (method == TimingManage.ACTION.delete.ordinal()) {
                page = 0;
                simpleChange.executeChange(0);
                Tt.show(this, getString(R.string.t1_operation_success));
            } else if (method == TimingManage.ACTION.update.ordinal()) {
                // An update stays on the edit page because the list entry was already changed in
                // place.
                Tt.show(this, getString(R.string.t1_operation_success));
            } else if (method == TimingManage.ACTION.query.ordinal()) {
                // Page 0 replaces the list and later pages append to it; an empty or null reply
                // only marks the end.
                if (page == 0) {
                    timings.clear();
                }
                Timing[] datas = (Timing[]) obj;
                if (datas == null || datas.length == 0) {
                    hasNext = false;
                } else {
                    hasNext = true;
                    timings.addAll(Arrays.asList(datas));
                }
                adapter.notifyDataSetChanged();
                page++;
            }
        }
    }

    /**
     * The intent action tells which picker answered. Weekday flags become a bitmask: selecting
     * Monday and Wednesday gives 1 + 4 = 5. The chosen action index is stored directly. On the
     * edit page, both values are also written into the tapped entry.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String action = data.getAction();
            if (action.equals("selectRepeat")) {
                repeat = 0;
                boolean[] select;
                select = data.getBooleanArrayExtra("select");
                for (int i = 0; i < select.length; i++) {
                    if (select[i]) {
                        repeat = repeat + (1 << i);
                    }
                }
                if (clickPosition != -1) {
                    timings.get(clickPosition).setRegularRepeat(repeat);
                }
                updateSelectRepeatShow(repeat);
            } else if (action.equals("selectAction")) {
                this.action = data.getIntExtra("select", 0);
                if (clickPosition != -1) {
                    timings.get(clickPosition).setType(this.action + 1);
                }
                updateSelectActionShow(this.action);
            }
            if (clickPosition == -1) {
                checkConfirm();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The hardware back key follows the same path as the back button: on the add or edit
            // page it returns to the list instead of closing.
            goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * When bits 0 to 4 are all set (mask 31), one working-days label replaces Monday to Friday and
     * the loop starts at Saturday. For example, 95 (31 + 64) shows the working-days label followed
     * by Sunday. Labels are joined with "、" and the trailing separator is cut off; 0 gives an
     * empty text.
     */
    private void updateSelectRepeatShow(int repeat) {
        StringBuffer sb = new StringBuffer();
        int index = 0;
        if ((repeat & 31) == 31) {
            sb.append(getString(R.string.timing_working) + "、");
            index = 5;
        }
        for (int i = index; i < 7; i++) {
            if (((repeat >> i) & 1) == 1) {
                sb.append(dateTextRes.get(i) + "、");
            }
        }
        String showDateText = sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
        mShowSelectText.setText(showDateText);
        mShowSelectText.setSelected(true);
    }

    private void updateSelectActionShow(int action) {
        mShowActionText.setText(actionTextRes.get(action));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared manager's callback so that replies arriving after destruction no
        // longer reach this activity.
        manage.setmCallBack(null);
    }
}
