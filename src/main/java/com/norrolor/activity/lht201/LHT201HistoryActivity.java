/*
 * Lists and plays the recorded streams of one day. The day is kept as text in the title view:
 * initView fills it with today's date, the date picker replaces it, and startQuery turns it into
 * the argument for LHT201HistoryControl.query. Results come back only as EventBus events. Each
 * HistoryStreamQueryResult appends a row, and a LHT201BroadcastEventBus with action "queryNone"
 * shows the empty-list text. Other actions of that event type report playback state. Tapping a row
 * plays that result in the StreamView, and playback is stopped on pause and on an elsewhere-login
 * event.
 */
package com.norrolor.activity.lht201;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.norrolor.R;
import com.norrolor.adapter.LHT201HistoryAdapter;
import com.norrolor.control.ClumpRunUnit;
import com.norrolor.control.LHT201HistoryControl;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.peephole.brivaro.event.garrotia.push.UserElsewhereLoginEvent;
import com.evtebex.ipc.ipcam.HistoryStreamQueryResult;
import com.evtebex.ipc.ipcam.StreamView;
import com.ralsanix.Tt;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LHT201HistoryActivity extends MyBaseActivity {

    private TextView mTitle;
    private ImageView mVideoLoadingImage;
    private ImageView mListLoadingImage;
    private TextView mListNullText;
    private StreamView streamView;
    private TimePickerView pickerView;
    /**
     * Locale.US keeps the digits ASCII, and startQuery relies on this exact yyyy-MM-dd shape when
     * it removes the hyphens.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private ClumpRunUnit playRunUnit;
    private LHT201HistoryControl control;

    private PtrClassicFrameLayout mHistoryListFrame;
    private ListView mHistoryListView;
    private LHT201HistoryAdapter adapter;
    /**
     * Rows of the current query, in arrival order. The same list is handed to the adapter, and row
     * click positions index straight into it.
     */
    private List<HistoryStreamQueryResult> mDate = new ArrayList<>();

    /**
     * Base-class fields are set in the constructor, so they already hold these values when
     * onCreate runs.
     */
    public LHT201HistoryActivity() {
        layoutResID = R.layout.activity_lht201_history;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initActivity();
        control = new LHT201HistoryControl();
        // The control receives streamView here, so that field must already be assigned by initView
        // before this line runs.
        control.init(streamView);
        run(() -> startQuery(), 1500);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so query and playback events reach this instance
        // only while it is in the foreground.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        // Playback is stopped before unregistering, so no stream keeps running once the activity
        // no longer hears its state events.
        control.stop();
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        control.onDestroy();
        super.onDestroy();
    }

    @Override
    public void initView() {
        mTitle = (TextView) findViewById(R.id.playBack_tvTip);
        // The title starts at today's date and also stores the query date, which startQuery reads
        // back.
        mTitle.setText(format.format(new Date()));

        mVideoLoadingImage = (ImageView) findViewById(R.id.foscamLoadingPlayBacknimation);
        mListLoadingImage = (ImageView) findViewById(R.id.foscamLoadingAlarmRecordnimation);
        mListNullText = (TextView) findViewById(R.id.foscamNoAlarmRecords);
        streamView = (StreamView) findViewById(R.id.video);

        pickerView = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        pickerView.setTitle(getString(R.string.Brivaro_Main_VisitorRecord_findTime));
        //时间选择后回调
        pickerView.setOnTimeSelectListener(date -> {
            // A picked date replaces the title and immediately reruns the query for that day.
            mTitle.setText(format.format(date));
            startQuery();
        });
        pickerView.setCancelable(true);
    }

    @Override
    public void initButton() {
        View.OnClickListener listener = view -> {
            switch (view.getId()) {
                case R.id.fsocamAlarmRecordPlayback_Titlebar_filter:
                    onclick_query();
                    break;
            }
        };
        findViewById(R.id.fsocamAlarmRecordPlayback_Titlebar_filter).setOnClickListener(listener);
    }

    @Override
    public void initListView() {
        playRunUnit = new ClumpRunUnit(this, 1000);
        mHistoryListView = (ListView) findViewById(R.id.foscamAlarmRecordPlayBack_lv);
        mHistoryListView.setOnItemClickListener((parent, view, position, id) -> {
            // Marks the tapped row before playback starts. startQuery resets this to -1, so no row
            // is marked.
            adapter.setPlayPosition(position);
            // A visible StreamView means a stream is already showing, so it is stopped before the
            // next one is requested.
            if (streamView.getVisibility() == View.VISIBLE) {
                control.stop();
            }
            showRealPlayLoadingAnimation(mVideoLoadingImage);
            // The result is looked up when playRunUnit runs the task, not at tap time, so it reads
            // whatever mDate holds at that point.
            playRunUnit.run(() -> control.play(mDate.get(position)));

        });

        adapter = new LHT201HistoryAdapter(this, mDate);
        mHistoryListView.setAdapter(adapter);

        mHistoryListFrame = (PtrClassicFrameLayout) findViewById(R.id.all_message_ptr_frame);
        mHistoryListFrame.disableWhenHorizontalMove(true);
        mHistoryListFrame.setLastUpdateTimeRelateObject(this);
        mHistoryListFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The pull header is released at once. Progress is shown instead by the list
                // loading image that startQuery turns on.
                mHistoryListFrame.refreshComplete();
                mDate.clear();
                startQuery();
            }
        });
    }

    private void showRealPlayLoadingAnimation(ImageView imageView) {
        // Acts only while the image is hidden, so repeated calls while it is showing do not
        // restart the animation.
        if (imageView.getVisibility() != View.VISIBLE) {
            AnimationDrawable drawable = (AnimationDrawable) imageView.getDrawable();
            if (drawable != null
                    && drawable.isRunning()) {
                drawable.stop();
            }
            imageView.setVisibility(View.VISIBLE);
            drawable.start();
        }
    }

    private void dismissRealPlayLoadingAnimation(ImageView imageView) {
        AnimationDrawable drawable = (AnimationDrawable) imageView.getDrawable();
        if (drawable != null
                && drawable.isRunning()) {
            drawable.stop();
        }
        // The animation is stopped first so it does not keep running on a view that is gone.
        imageView.setVisibility(View.GONE);
    }

    private void onclick_query() {
        pickerView.show();
    }

    private void startQuery() {
        mDate.clear();
        adapter.notifyDataSetChanged();
        mListNullText.setVisibility(View.GONE);
        showRealPlayLoadingAnimation(mListLoadingImage);
        mHistoryListView.setFocusable(false);
        // Turns the title text from yyyy-MM-dd into yyyyMMdd, the form passed to control.query.
        String queryTime = mTitle.getText().toString().replace("-", "");
        adapter.setPlayPosition(-1);
        // Results arrive later through queryUpdate or queryNone, not as a return value.
        control.query(queryTime);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void queryUpdate(HistoryStreamQueryResult result) {
        // Runs once per result, so the list grows one row per event. The first call dismisses the
        // loading image, and later calls find it already hidden.
        mDate.add(result);
        adapter.notifyDataSetChanged();

        mListNullText.setVisibility(View.GONE);
        dismissRealPlayLoadingAnimation(mListLoadingImage);
        mHistoryListView.setVisibility(View.VISIBLE);
        mHistoryListView.setFocusable(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void queryNone(LHT201BroadcastEventBus bus) {
        // playState subscribes to the same event type, so both methods run for every
        // LHT201BroadcastEventBus event and each one filters by action.
        if ("queryNone".equals(bus.getAction())) {
            mListNullText.setVisibility(View.VISIBLE);
            dismissRealPlayLoadingAnimation(mListLoadingImage);
            mHistoryListView.setVisibility(View.GONE);
            mHistoryListView.setFocusable(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void playState(LHT201BroadcastEventBus bus) {
        if ("queryNone".equals(bus.getAction())) {
            return;
        }
        if ("play".equals(bus.getAction())) {
            // For "play", the first data element is a Boolean success flag. A false value only
            // shows a failure toast, and the view is still made visible below.
            boolean state = (boolean) bus.getData()[0];
            if (!state) {
                Tt.show(this, getString(R.string.t1_operation_failed));
            }
        }
        // Any action other than "play" and "queryNone" hides the video view while keeping its
        // layout space.
        streamView.setVisibility("play".equals(bus.getAction()) ? View.VISIBLE : View.INVISIBLE);
        dismissRealPlayLoadingAnimation(mVideoLoadingImage);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userElsewhereLoginEvent(UserElsewhereLoginEvent bus) {
        // Playback is stopped on a UserElsewhereLoginEvent, and the activity itself stays open.
        control.stop();
    }
}
