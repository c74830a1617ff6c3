/*
 * Lists the alarm recordings a camera device holds for one chosen day and plays a selected
 * recording onto a SurfaceView. The activity is the view half of a presenter: onResume, the date
 * picker, pull-to-refresh and list-end paging all call loadAlarmRecords with the day set to
 * midnight and a page number. The presenter answers through the IFoscamPlaybackView callbacks,
 * which fill the list, move the page on and clear the isLoadingVisitorRecord flag. Tapping a row
 * or the centre play button hands that row's record name to startPlayRecord, and the surface
 * holder reaches the presenter from surfaceChanged. A connectivity receiver and, for virtual
 * devices, a timer set to the end of the share window stop playback; onPause releases both.
 */
package com.norrolor.p2p.foscam.alarmrecord;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.norrolor.R;
import com.norrolor.control.NetControl;
import com.norrolor.data.SingleDevice;
import com.norrolor.helper.Lg;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.p2p.foscam.function.FoscamDeviceManager;
import com.norrolor.p2p.foscam.function.FoscamPlayStatus;
import com.norrolor.peephole.brivaro.OnLoadNextPageListener;
import com.norrolor.widget.SysApp;
import com.ralsanix.ComBase;
import com.ralsanix.Tt;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The class implements its own click, surface, list-item and next-page listeners, so initViews
 * registers this one instance for all of them.
 */
public class FoscamAlarmRecordPlaybackActivity extends MyBaseActivity implements View.OnClickListener, SurfaceHolder.Callback,
        FoscamPlaybackContract.IFoscamPlaybackView,
        AdapterView.OnItemClickListener, OnLoadNextPageListener {

    public static final String TAG = "FoscamAlarmRecordPlaybackActivity";
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;

    /**
     * Shared with the adapter. A page-1 result replaces its contents and later pages are appended.
     * An entry is what onItemClick passes to startPlayRecord.
     */
    private ArrayList<String> mRecordData = null;   //录像记录名存储
    private FoscamAlarmRecordAdapter mAlarmRecordAdapter = null;

    private ImageView mAlarmRecordLoadingAnimationIv;
    private AnimationDrawable mLoadingRecordsAnimationDrawable;//加载录像动画

    private ImageView mLoadingPlaybackLoadingAnimationIV;
    private AnimationDrawable mLoadingVideoAnimationDrawable; //加载视频动画

    /**
     * Stops record queries from overlapping. It is set before each loadAlarmRecords call and
     * cleared by the result, empty, last-page and error callbacks. doQueryNext and pull-to-refresh
     * do nothing while it is true.
     */
    private boolean isLoadingVisitorRecord = false;
    /**
     * Non-null only while the receiver is registered. onResume registers it and onPause
     * unregisters it, so at most one instance is ever registered.
     */
    private RealPlayNetChangeReceiver mNetworkReceiver = null;

    /**
     * Date-only picker (year, month, day) that chooses which day's records are queried. onPause
     * and the back key close it if it is open.
     */
    private TimePickerView pvNoLinkOptions;
    /**
     * The day being queried. Each query sets its time fields to 00:00:00, so only the date part
     * matters. It is created lazily in onResume and replaced when a date is picked.
     */
    private Calendar mCurrentTime;
    /**
     * Shows the queried day in the year_month_day pattern. doQueryNext parses this text back into
     * a date, so the label must always be written with that same pattern.
     */
    private TextView mCurrentTimeTv;
    private PtrClassicFrameLayout ptrFrameLayout;
    /**
     * Created once and handed to the refresh layout. It holds the activity only through a weak
     * reference.
     */
    private final MyPtrHandler innerPtrHandler = new MyPtrHandler(this);
    private ImageView mCenterPlayView;//中间播放图标

    /**
     * Created and attached in onCreate; onDestroy detaches it.
     */
    private FoscamPlaybackContract.IFoscamPlaybackPresenter mFoscamPlaybackPresenter = null;

    /**
     * A static nested class with a WeakReference, so the handler kept by the refresh layout holds
     * no strong reference to the activity.
     */
    private static class MyPtrHandler extends PtrDefaultHandler {
        private final WeakReference<FoscamAlarmRecordPlaybackActivity> weakReference;

        public MyPtrHandler(FoscamAlarmRecordPlaybackActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // If the activity has already been collected, the pull does nothing.
            FoscamAlarmRecordPlaybackActivity activity = weakReference.get();
            if (activity != null) {
                // Pull-to-refresh restarts paging from page 1 only when no other load is running;
                // otherwise the running load completes the refresh.
                if (!activity.isLoadingVisitorRecord) {
                    activity.page = 1;
                    activity.hasNextPage = true;
                    activity.doQueryNext();
                }
            }
        }
    }

    /**
     * 1-based page number for the next query. It advances only when a page comes back full.
     */
    private int page = 1;
    /**
     * Set to false when a page returns fewer than 10 records or none, or when showLastRecord is
     * called. It is reset to true each time paging restarts from page 1.
     */
    private boolean hasNextPage = true;


    /**
     * Sets two fields inherited from MyBaseActivity before onCreate runs: this screen's layout
     * resource and onCreateFlag.
     */
    public FoscamAlarmRecordPlaybackActivity() {
        layoutResID = R.layout.activity_foscam_alarmrecordplayback;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initActivity();
        // The presenter is created only after initViews, so surfaceChanged checks it for null
        // before passing the holder on.
        initViews();
        mFoscamPlaybackPresenter = new FoscamAlarmRecordPlaybackPresenter(this);
        mFoscamPlaybackPresenter.attachView(this);
        // This is only a warning. The first query runs in onResume, which checks the network
        // again.
        if (!NetControl.isNetworkAvailable(this)) {
            Tt.show(this, getString(R.string.netException));
        }
    }

    private void initViews() {

        findViewById(R.id.foscamAlarmRecordPlayback_Titlebar_Upback).setOnClickListener(this);
        findViewById(R.id.fsocamAlarmRecordPlayback_Titlebar_filter).setOnClickListener(this);//过滤

        pvNoLinkOptions = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);

        mSurfaceView = (SurfaceView) findViewById(R.id.foscam_alarmRecordPlayBack_surfaceView);
        mSurfaceHolder = mSurfaceView.getHolder();
        // surfaceChanged is the only place the holder reaches the presenter, so this callback has
        // to be added before the surface appears.
        mSurfaceHolder.addCallback(this);

        // The centre play button shows and hides with its word.
        mCenterPlayView = (ImageView) findViewById(R.id.center_playControl);
        mCenterPlayView.setOnClickListener(this);

        final ListView mAlarmRecordList = (ListView) findViewById(R.id.foscamAlarmRecordPlayBack_lv);

        mRecordData = new ArrayList<>();
        // The third argument is this activity acting as OnLoadNextPageListener, which lets the
        // adapter ask for the next page through onLoadNextPage.
        mAlarmRecordAdapter = new FoscamAlarmRecordAdapter(this, mRecordData, this);
        mAlarmRecordList.setAdapter(mAlarmRecordAdapter);
        mAlarmRecordList.setOnItemClickListener(this);

        ptrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.all_message_ptr_frame);
        // Ties the refresh header's last-update time to this activity.
        ptrFrameLayout.setLastUpdateTimeRelateObject(this);
        ptrFrameLayout.setPtrHandler(innerPtrHandler);

        mAlarmRecordLoadingAnimationIv = (ImageView) findViewById(R.id.foscamLoadingAlarmRecordnimation);
        mLoadingPlaybackLoadingAnimationIV = (ImageView) findViewById(R.id.foscamLoadingPlayBacknimation);

        mCurrentTimeTv = (TextView) findViewById(R.id.playBack_tvTip);

    }


    /**
     * Left empty; all view setup happens in initViews, which onCreate calls.
     */
    @Override
    public void initView() {

    }

    @Override
    public void initButton() {

    }

    @Override
    public void initListView() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so the receiver only acts while this screen
        // is in front.
        registerRealPlayNetworkReceiver();

        // mCurrentTime is kept across resumes, so returning to the screen re-queries the day last
        // shown rather than today.
        if (mCurrentTime == null)
            mCurrentTime = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat(getString(R.string.year_month_day), Locale.US);
        mCurrentTimeTv.setText(formatter.format(mCurrentTime.getTime()));

        ((View) mCenterPlayView.getParent()).setVisibility(View.GONE);
        // Each resume restarts from page 1 with an empty list, so rows are not duplicated after
        // coming back to the screen.
        if (NetControl.isNetworkAvailable(this)) {
            // Arms the share-expiry timer first. It only starts for a virtual device that is
            // currently inside its share window.
            startShareOverDueTimer();
            mRecordData.clear();
            mAlarmRecordAdapter.updateData(mRecordData);
            // Moves to midnight of the shown day so the query covers the whole day; for example,
            // 15:42:10 becomes 00:00:00.
            mCurrentTime.set(Calendar.HOUR_OF_DAY, 0);
            mCurrentTime.set(Calendar.MINUTE, 0);
            mCurrentTime.set(Calendar.SECOND, 0);
            page = 1;
            hasNextPage = true;
            // The flag is set by hand here because this load is issued directly, not through
            // doQueryNext's guard.
            isLoadingVisitorRecord = true;
            mFoscamPlaybackPresenter.loadAlarmRecords(mCurrentTime, page);  //获取时间记录
        } else {
            Tt.show(this, getString(R.string.netException));
        }
    }

    @Override
    public void onClick(View v) {
        Lg.e(TAG, "onClick().");
        switch (v.getId()) {
            case R.id.foscamAlarmRecordPlayback_Titlebar_Upback:
                goRealPlayUI();
                break;
            case R.id.fsocamAlarmRecordPlayback_Titlebar_filter:
                showTimePickerView();
                break;
            case R.id.center_playControl:
                ((View) mCenterPlayView.getParent()).setVisibility(View.GONE);
                // Replays the row last marked as playing by sending its position through
                // onItemClick. That method only reads the position, so null views are passed.
                onItemClick(null, null, mAlarmRecordAdapter.getPlayingTag(), 0);
                break;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    /**
     * The presenter gets the holder on every size or format change. surfaceCreated does nothing,
     * so this is the only hand-off.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Lg.e(TAG, "surfaceChanged");
        if (null != mFoscamPlaybackPresenter) {
            mSurfaceHolder = holder;
            mFoscamPlaybackPresenter.setSurfaceHolder(mSurfaceHolder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Lg.e(TAG, "surfaceDestroyed");
    }

    /**
     * Hiding the indicator also completes the pull-to-refresh header, so every way a load ends
     * resets it.
     */
    @Override
    public void setObtainAlarmRecordLoadingIndicator(boolean show) {
        if (show) {
            showLoadingRecordsAnimation(mAlarmRecordLoadingAnimationIv);
        } else {
            dismissLoadingRecordsAnimation(mAlarmRecordLoadingAnimationIv);
            ptrFrameLayout.refreshComplete();
        }
    }

    /**
     * Nothing is shown unless checkPermission passes. A non-virtual device always passes. For a
     * virtual device, PREVIEW always passes the permission check, so what is enforced is the
     * weekday and time window, each showing a toast when it fails.
     */
    @Override
    public void showAlarmRecords(List<String> records) {
        ptrFrameLayout.refreshComplete();
        isLoadingVisitorRecord = false;
        if (checkPermission(FoscamDeviceManager.getInstance().getmFoscamDevice(), Permission.PREVIEW)) {
            if (records != null && records.size() > 0) {  //查询回来记录数
                if (page == 1) {
                    mRecordData.clear();
                }
                // A full page of 10 or more means there may be more, so the page moves on. For
                // example, 10 records on page 1 set page to 2, while 7 records end paging.
                if (records.size() >= 10) {
                    hasNextPage = true;
                    page += 1;
                } else {
                    hasNextPage = false;
                }
                findViewById(R.id.foscamNoAlarmRecords).setVisibility(View.GONE);
                for (String record : records) {
                    mRecordData.add(record);
                }
                mAlarmRecordAdapter.updateData(mRecordData);
            } else {
                // An empty or null result ends paging. showNoAlarmRecords gives the adapter an
                // empty list, and the next updateData passes mRecordData back, so rows loaded from
                // earlier pages stay in the adapter.
                hasNextPage = false;
                showNoAlarmRecords();
                mAlarmRecordAdapter.updateData(mRecordData);
            }
        }
    }

    /**
     * Clearing the flag lets paging or a refresh try again. The toast appears only when this
     * activity is the top activity of the most recent task.
     */
    @Override
    public void showLoadingAlarmRecordsError() {
        ptrFrameLayout.refreshComplete();    //回放记录加载错误
        isLoadingVisitorRecord = false;
        setObtainAlarmRecordLoadingIndicator(false);
        if (isForeground(this, this.getComponentName().getClassName())) {  //是否处于本界面
            Tt.show(this, this.getResources().getString(R.string.Foscam_GetRecords_Failed));
        }
    }

    /**
     * Called by the presenter when the stream is ready. It hides the replay overlay so it does not
     * cover the video.
     */
    @Override
    public void showPlaybackLoadingSuccess() {   //视频加载成功,准备播放
        if (null != mSurfaceView) {
            mSurfaceView.setVisibility(View.INVISIBLE);
            mSurfaceView.setVisibility(View.VISIBLE);//先隐藏再显示，刷新画面
            ((View) mCenterPlayView.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Stops the video spinner and hides the replay overlay. The presenter's message is shown only
     * while this screen is in front.
     */
    @Override
    public void showLoadingPlayRecordError(String failedDescription) {  //播放视频加载错误
        Lg.e(TAG, "showLoadingPlayRecordError = " + failedDescription);
        setPlaybackLoadingIndicator(false);
        ((View) mCenterPlayView.getParent()).setVisibility(View.GONE);
        if (isForeground(this, this.getComponentName().getClassName())) {
            Tt.show(this, failedDescription);
        }
    }

    /**
     * Shows the empty-state view and gives the adapter a new empty list. mRecordData itself is
     * left as it is.
     */
    @Override
    public void showNoAlarmRecords() {   //查无记录
        ptrFrameLayout.refreshComplete();
        isLoadingVisitorRecord = false;
        findViewById(R.id.foscamNoAlarmRecords).setVisibility(View.VISIBLE);
        List<String> records = new ArrayList<>();
        mAlarmRecordAdapter.updateData(records);
    }

    /**
     * Ends paging without touching the list, so onLoadNextPage stops asking for more.
     */
    @Override
    public void showLastRecord() {  //已无更多记录
        hasNextPage = false;
        isLoadingVisitorRecord = false;
        ptrFrameLayout.refreshComplete();
    }

    @Override
    public void showFilterTimeWidget() {

    }

    @Override
    public void showSnapShotWithoutVideoPreviewError() {
        Tt.show(this, this.getResources().getString(R.string.NeedStartPlayblack));
    }

    @Override
    public void showRecordingWithoutVideoPreviewError() {
        Tt.show(this, this.getResources().getString(R.string.NeedStartPlayblack_recode));
    }

    @Override
    public void setPlaybackLoadingIndicator(boolean show) {
        if (show) {
            showLoadingVideoAnimation(mLoadingPlaybackLoadingAnimationIV);
        } else {
            dismissLoadingVideoAnimation(mLoadingPlaybackLoadingAnimationIV);
        }
    }

    /**
     * The centre overlay appears only while a row is still marked as playing (tag other than -1),
     * so the user can replay it. After a new date is picked the tag is -1 and the overlay stays
     * hidden.
     */
    @Override
    public void showPlaybackFinish() {
        Lg.e(TAG, "showPlaybackFinish");
        if (null != mSurfaceView) {  //设备文件播放完毕
            mSurfaceView.setVisibility(View.INVISIBLE);
        }
        setPlaybackLoadingIndicator(false);
        if (mAlarmRecordAdapter.getPlayingTag() == -1) {  //播放完毕，列表中未选中播放项
            ((View) mCenterPlayView.getParent()).setVisibility(View.GONE);
        } else {
            ((View) mCenterPlayView.getParent()).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Playback starts here for both a row tap and the centre overlay. position indexes mRecordData
     * through the adapter.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {   //点击列表视频视频播放
        Lg.e(TAG, " playback onItemClick");
        if (!NetControl.isNetworkAvailable(this)) {
            Tt.show(this, getString(R.string.netException));
        } else {
            ((View) mCenterPlayView.getParent()).setVisibility(View.GONE);
            setPlaybackLoadingIndicator(true);
            // Stored before playback starts so showPlaybackFinish and the centre overlay know
            // which row to replay.
            mAlarmRecordAdapter.setPlayingTag(position);
            String mCurrentSelectedRecordName = mAlarmRecordAdapter.getItem(position);
            mFoscamPlaybackPresenter.startPlayRecord(mCurrentSelectedRecordName);

        }
    }

    /**
     * Stops and drops any running instance before taking the ImageView's current drawable. That
     * drawable has to be an AnimationDrawable, or the cast throws.
     */
    private void showLoadingVideoAnimation(ImageView imageView) {
        if (null != mLoadingVideoAnimationDrawable) {
            if (mLoadingVideoAnimationDrawable.isRunning()) {
                mLoadingVideoAnimationDrawable.stop();
                mLoadingVideoAnimationDrawable = null;
            }
        }
        imageView.setVisibility(View.VISIBLE);
        mLoadingVideoAnimationDrawable = (AnimationDrawable) imageView.getDrawable();
        mLoadingVideoAnimationDrawable.start();
    }

    /**
     * Stops the animation if it is running but keeps the reference, so the next show call can stop
     * it again before restarting.
     */
    public void dismissLoadingVideoAnimation(ImageView imageView) {
        if (null != mLoadingVideoAnimationDrawable) {
            if (mLoadingVideoAnimationDrawable.isRunning()) {
                mLoadingVideoAnimationDrawable.stop();
            }
        }
        imageView.setVisibility(View.GONE);
    }

    /**
     * Same pattern as the video spinner but with its own field, so the record-list spinner and the
     * video spinner run independently.
     */
    private void showLoadingRecordsAnimation(ImageView imageView) {
        if (null != mLoadingRecordsAnimationDrawable) {
            if (mLoadingRecordsAnimationDrawable.isRunning()) {
                mLoadingRecordsAnimationDrawable.stop();
                mLoadingRecordsAnimationDrawable = null;
            }
        }
        imageView.setVisibility(View.VISIBLE);
        mLoadingRecordsAnimationDrawable = (AnimationDrawable) imageView.getDrawable();
        mLoadingRecordsAnimationDrawable.start();
    }

    public void dismissLoadingRecordsAnimation(ImageView imageView) {
        if (null != mLoadingRecordsAnimationDrawable) {
            if (mLoadingRecordsAnimationDrawable.isRunning()) {
                mLoadingRecordsAnimationDrawable.stop();
            }
        }
        imageView.setVisibility(View.GONE);
    }

    /**
     * Undoes what onResume and playback set up: the network receiver, both spinners, the refresh
     * header, the playing stream and the share timer. It then closes the date picker.
     */
    @Override
    protected void onPause() {
        Lg.e(TAG, "activity onPause()");
        unRegisterRealPlayNetworkReceiver();
        dismissLoadingRecordsAnimation(mAlarmRecordLoadingAnimationIv);
        dismissLoadingVideoAnimation(mLoadingPlaybackLoadingAnimationIV);

        ptrFrameLayout.refreshComplete();

        mSurfaceView.setVisibility(View.INVISIBLE);
        // Playback stops on every pause. onResume reloads the list but does not restart the
        // stream.
        mFoscamPlaybackPresenter.stopPlayRecord();
        dismissShareOverDueTimer();
        if (pvNoLinkOptions != null && pvNoLinkOptions.isShowing()) {
            pvNoLinkOptions.dismiss();
        }
        super.onPause();
    }

    /**
     * Only removes the surface callback and detaches the presenter; onPause has already released
     * the receiver and the timer.
     */
    @Override
    protected void onDestroy() {
        if (null != mSurfaceHolder)
            mSurfaceHolder.removeCallback(this);
        if (null != mSurfaceView)
            mSurfaceView = null;
        mFoscamPlaybackPresenter.detachView();
        super.onDestroy();
    }

    @Override
    public void onLoadNextPage() {  //录像记录列表实现该接口，滚动到底部，加载下一页方法
        // doQueryNext checks hasNextPage again and also skips the call while a load is running.
        if (hasNextPage) {
            doQueryNext();
        }
    }

    /**
     * Registered on the application context, and unregistering uses the same context. The null
     * check prevents a second registration.
     */
    private void registerRealPlayNetworkReceiver() {
        Lg.e(TAG, "registerRealPlayNetworkReceiver.");
        if (mNetworkReceiver == null) {
            mNetworkReceiver = new RealPlayNetChangeReceiver();
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);   //网络改变
            getApplicationContext().registerReceiver(mNetworkReceiver, mFilter);
        }
    }

    private void unRegisterRealPlayNetworkReceiver() {
        Lg.e(TAG, "unRegisterRealPlayNetworkReceiver.");
        if (mNetworkReceiver != null) {
            getApplicationContext().unregisterReceiver(mNetworkReceiver);
            mNetworkReceiver = null;
        }
    }

    /**
     * Kinds of access a virtual device can grant. isHasControlPermission grants PREVIEW to every
     * such device.
     */
    public enum Permission {
        PTZ,
        TALK,
        PLAYBACK,
        PREVIEW
    }

    /**
     * A non-static inner class so it can reach the surface and the presenter. It only reacts to
     * CONNECTIVITY_ACTION.
     */
    private class RealPlayNetChangeReceiver extends BroadcastReceiver { //接收网络改变事件

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Lg.i("RealPlayNetChangeReceiver", action);
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                SysApp.checkNet();
                // ComBase.HAS_NET is read right after SysApp.checkNet runs. When the network is
                // lost and video is showing, the surface and both spinners are hidden, and a
                // stream the presenter reports as playing is stopped.
                if (!ComBase.HAS_NET) {
                    Lg.e(TAG, " surfaceview = " + String.valueOf(mSurfaceView));
                    if (mSurfaceView.getVisibility() == View.VISIBLE && null != mFoscamPlaybackPresenter) {
                        mSurfaceView.setVisibility(View.INVISIBLE);
                        dismissLoadingRecordsAnimation(mAlarmRecordLoadingAnimationIv);
                        dismissLoadingVideoAnimation(mLoadingPlaybackLoadingAnimationIV);

                        if (FoscamPlayStatus.STATUS_PLAY == mFoscamPlaybackPresenter.getRecordPlayStatus()) {
                            mFoscamPlaybackPresenter.stopPlayRecord();
                        }

                    }
                } else {
                    // When the network comes back the surface is shown again, but no stream is
                    // restarted.
                    mSurfaceView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The query day is re-read from the date label rather than taken from mCurrentTime, then set
     * to midnight. Exceptions, such as a label that does not match the pattern, are caught and
     * printed.
     */
    public void doQueryNext() {  //实现加载下一页的方法，下拉刷新也在其中
        try {
            // Both checks matter: pull-to-refresh resets hasNextPage itself, but list-end paging
            // does not.
            if (hasNextPage && !isLoadingVisitorRecord) {
                Lg.e(TAG, "doQueryNext().");
                // Set before the query so a second scroll or pull cannot start another one.
                isLoadingVisitorRecord = true;
                findViewById(R.id.foscamNoAlarmRecords).setVisibility(View.GONE);

                String str = mCurrentTimeTv.getText().toString().trim();
                SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.year_month_day), Locale.US);
                Date date = dateFormat.parse(str);
                mCurrentTime.setTime(date);
                mCurrentTime.set(Calendar.HOUR_OF_DAY, 0);
                mCurrentTime.set(Calendar.MINUTE, 0);
                mCurrentTime.set(Calendar.SECOND, 0);
                mFoscamPlaybackPresenter.loadAlarmRecords(mCurrentTime, page);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only finishes the activity, returning to whichever screen opened it.
     */
    private void goRealPlayUI() {
        finish();
    }

    /**
     * The back key is consumed here: the activity finishes and an open date picker is dismissed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goRealPlayUI();
                if (pvNoLinkOptions.isShowing()) {
                    pvNoLinkOptions.dismiss();
                }
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private void showTimePickerView() {
        pvNoLinkOptions.setTitle(getString(R.string.Brivaro_Main_VisitorRecord_findTime));
        // The picker opens on today every time, not on the day being shown.
        pvNoLinkOptions.setTime(Calendar.getInstance().getTime());
        pvNoLinkOptions.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

            // Restarts paging from page 1 for the picked day. The label is updated first because
            // doQueryNext later reads the day from it. The playing mark is reset to -1 and the
            // list is emptied.
            @Override
            public void onTimeSelect(Date date) {
                findViewById(R.id.foscamNoAlarmRecords).setVisibility(View.GONE);
                page = 1;
                hasNextPage = true;
                mCurrentTime = Calendar.getInstance();
                mCurrentTime.setTime(date);
                SimpleDateFormat formatter = new SimpleDateFormat(getString(R.string.year_month_day), Locale.US);  //刷新默认时间
                mCurrentTimeTv.setText(formatter.format(mCurrentTime.getTime()));
                mCurrentTime.set(Calendar.HOUR_OF_DAY, 0);
                mCurrentTime.set(Calendar.MINUTE, 0);
                mCurrentTime.set(Calendar.SECOND, 0);
                // The load is issued directly, so the flag is set here, as in onResume.
                isLoadingVisitorRecord = true;
                mFoscamPlaybackPresenter.loadAlarmRecords(mCurrentTime, page);
                mRecordData.clear();
                mAlarmRecordAdapter.setPlayingTag(-1);
                ((View) mCenterPlayView.getParent()).setVisibility(View.GONE);
                mAlarmRecordAdapter.updateData(mRecordData);
            }
        });
        pvNoLinkOptions.show();
    }

    /**
     * Compares className with the top activity of the most recent task. Returns false for a null
     * context, an empty name or no task information.
     */
    private boolean isForeground(Context context, String className) {
        if (context == null || TextUtils.isEmpty(className))
            return false;

        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (className.equals(cpn.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Arms a one-shot timer for a virtual device whose share window covers now and does not end at
     * 24:00 (86400 s). Times are seconds since midnight. For example, at 14:30:00 currentTime is
     * 52200; with a share end of 54000 the timer fires after 1800 s, passed as 1,800,000 ms.
     */
    private void startShareOverDueTimer() {
        Calendar calendar = Calendar.getInstance();
        int currentTime = calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND);
        if (FoscamDeviceManager.getInstance().getmFoscamDevice().getIsVirtual() &&   //是否虚拟
                FoscamDeviceManager.getInstance().getmFoscamDevice().getShareStart() <= currentTime &&
                currentTime <= FoscamDeviceManager.getInstance().getmFoscamDevice().getShareEnd() &&
                FoscamDeviceManager.getInstance().getmFoscamDevice().getShareEnd() != (24 * 3600)) {
            // Cancels any earlier timer so only one is ever pending.
            dismissShareOverDueTimer();
            mShareOverDueTimer = new Timer();
            mShareOverDueTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // This runs on the Timer thread. stopPlayRecord is called from there, and all
                    // view work is posted to the UI thread.
                    mFoscamPlaybackPresenter.stopPlayRecord();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingRecordsAnimation(mAlarmRecordLoadingAnimationIv);
                            dismissLoadingVideoAnimation(mLoadingPlaybackLoadingAnimationIV);
                            mSurfaceView.setVisibility(View.INVISIBLE);
                            // The warning cannot be dismissed by back or by an outside tap; its
                            // one button finishes the activity.
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(FoscamAlarmRecordPlaybackActivity.this)
                                    .setTitle(R.string.Sys_Warning)
                                    .setMessage(R.string.NotTimeRange)
                                    .setPositiveButton(R.string.Sys_Yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            goRealPlayUI();
                                        }
                                    });
                            AlertDialog dialog = dialogBuilder.create();
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        }
                    });
                }
            }, (FoscamDeviceManager.getInstance().getmFoscamDevice().getShareEnd() - currentTime) * 1000);
        }
    }

    /**
     * cancel stops future runs, purge drops cancelled tasks, and the field is cleared so the next
     * start builds a new Timer, since a cancelled Timer cannot take new tasks.
     */
    private void dismissShareOverDueTimer() {
        if (mShareOverDueTimer != null) {
            mShareOverDueTimer.cancel();
            mShareOverDueTimer.purge();
            mShareOverDueTimer = null;
        }
    }

    /**
     * Maps each permission to the device's matching flag. PREVIEW is always granted and any other
     * value gives false.
     */
    private boolean isHasControlPermission(SingleDevice device, Permission oper) {
        boolean isHas = false;
        switch (oper) {
            case PTZ:  //云台
                isHas = device.isAuthIpcCloud();
                break;
            case TALK:   //对讲
                isHas = device.isAuthIpcTalk();
                break;
            case PLAYBACK:   //回放
                isHas = device.isAuthIpcPlayback();
                break;
            case PREVIEW:  //预览
                isHas = true;
                break;
            default:
                break;
        }
        return isHas;
    }

    /**
     * A device that is not virtual passes at once. For a virtual device three checks run in order,
     * each only if the one before passed: the permission flag, the weekday mask, then the time
     * window. The first failure shows its own toast and the method returns false.
     */
    private boolean checkPermission(SingleDevice device, Permission oper) {
        boolean isHas = true;
        if (!device.getIsVirtual()) {  //设备是否虚拟
            return isHas;
        }
        isHas = isHasControlPermission(device, oper);
        if (!isHas) {
            switch (oper) {
                case PTZ:  //云台
                    Tt.show(this, getString(R.string.NotPtzPression));
                    break;
                case TALK:   //对讲
                    Tt.show(this, getString(R.string.NotTalkPression));
                    break;
                case PLAYBACK:   //回放
                    Tt.show(this, getString(R.string.NotPlaybackPression));
                    break;
                default:
                    break;
            }
        }
        if (isHas) {
            isHas = inWeekRange(device);
            if (!isHas) {
                int dayInWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                // Calendar numbers Sunday as 1. This shifts the days to Monday 1 through Sunday 7;
                // for example, Sunday's 1 becomes 7 and Tuesday's 3 becomes 2.
                dayInWeek = (dayInWeek - 1) == 0 ? 7 : (dayInWeek - 1);
                Tt.show(FoscamAlarmRecordPlaybackActivity.this, String.format(getString(R.string.inWeekNOtPression), String.valueOf(dayInWeek)));
                Lg.i(TAG, String.format(getString(R.string.inWeekNOtPression), String.valueOf(dayInWeek)));
            }
        }
        if (isHas) {
            isHas = inTimeRange(device);
            if (!isHas) {
                Tt.show(FoscamAlarmRecordPlaybackActivity.this, getString(R.string.NotTimeRange));
                Lg.i(TAG, getString(R.string.NotTimeRange));
            }
        }
        return isHas;
    }

    /**
     * getShareStartRepeat is used as a bit mask, with bit 0 for Monday through bit 6 for Sunday.
     * For example, Wednesday gives day 3 and tests bit 2 (value 4), so a mask of 0x1F (Monday to
     * Friday) passes and 0x60 does not.
     */
    private boolean inWeekRange(SingleDevice device) {
        boolean inRange = true;
        Calendar calendar = Calendar.getInstance();
        int dayInWeek = calendar.get(Calendar.DAY_OF_WEEK);
        dayInWeek = (dayInWeek - 1) == 0 ? 7 : (dayInWeek - 1);
        if ((device.getShareStartRepeat() & (1 << (dayInWeek - 1))) == 0) {
            inRange = false;
        }
        Lg.i(TAG, "is at week range :" + inRange);
        return inRange;
    }

    /**
     * Current time is counted in seconds since midnight, but only to the minute. A window of 0 to
     * 86400 always passes, and a normal window needs start < now < end. A window whose end is
     * before its start wraps past midnight: start 79200 (22:00) and end 21600 (06:00) accept 23:00
     * (82800) and 05:00 (18000), but not 12:00.
     */
    private boolean inTimeRange(SingleDevice device) {
        boolean inRange = false;
        Calendar calendar = Calendar.getInstance();
        int currentTime = calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60;
        if (device.getShareStart() == 0 && device.getShareEnd() == 24 * 3600) {
            inRange = true;
        } else if (device.getShareEnd() > device.getShareStart() && currentTime > device.getShareStart() && currentTime < device.getShareEnd()) {
            inRange = true;
        } else if (device.getShareEnd() < device.getShareStart() && (currentTime < device.getShareEnd() || currentTime > device.getShareStart())) {
            inRange = true;
        }
        return inRange;
    }

    /**
     * The pending share-expiry timer, or null when none is pending. It is read and replaced by
     * startShareOverDueTimer and dismissShareOverDueTimer.
     */
    private Timer mShareOverDueTimer;//共享有效时间超时timer
}
