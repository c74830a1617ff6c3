/*
 * Acts as the launch screen: it shows one locally cached ad image, counts down a skip label,
 * refreshes the ad URL list in the background and starts an automatic login. The ad URLs live in
 * the static indexAds list and in the "ads" store under keys index_0, index_1 and so on;
 * onManageListener replaces them and downloads each image in turn through tempView. The four login
 * flags let onLogin and skipAds cooperate in either order, so leaving the screen waits for the
 * login reply. A successful login opens HnActivity; otherwise LoginActivity opens.
 */
package com.norrolor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.norrolor.HnActivity;
import com.norrolor.R;
import com.norrolor.broadcast.BootReceiver;
import com.norrolor.control.AdsAndNewsManage;
import com.norrolor.data.EnumEvent;
import com.norrolor.helper.Lg;
import com.norrolor.helper.UserManageHelper;
import com.norrolor.http.HttpUtil;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.widget.FileCache;
import com.norrolor.widget.MySampleDate;
import com.norrolor.widget.SysApp;
import com.ralsanix.ComBase;
import com.ralsanix.OnClickNoDoubleListener;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoadRequest;
import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;
import in.srain.cube.image.ImageTask;
import in.srain.cube.image.iface.ImageLoadHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 启动首页
 */
public class IndexActivity extends MyBaseActivity implements ViewPager.OnPageChangeListener, HttpUtil.OnManageCallBack, UserManageHelper.OnLoginListener {
    private static String TAG = IndexActivity.class.getSimpleName();

    private ViewPager viewPager;
    private LinearLayout layout;
    private List<ImageView> viewSet;// 图片显示集合
    private List<Integer> picId;
    private List<ImageView> pointSet;// 图片指示点集合
    private int pointRes = R.mipmap.btn_background;// 图片指示点
    private int unPointRes = R.mipmap.ic_garrotia;// 图片不指示点

    private View index;
    private TextView mSkipText;
    private CubeImageView tempView;

    // 做自动跳转广告使用
    private int adsDuration = 5000;
    /**
     * Read from the intent extra "show"; when true, no login or ad refresh starts and skipAds only
     * closes this screen.
     */
    private boolean show = false;
    /**
     * Jump target from the launching intent, passed on to HnActivity after a successful login;
     * kept non-null so the equals("") checks cannot throw.
     */
    private String jump = ""; // 外部带过来的跳转

    private Intent intentMain;// 页面跳转中间量
    private ImageLoader imageLoader;
    /**
     * Static, so it outlives this activity; doSomeThing reloads it from the "ads" store only while
     * it is still null.
     */
    public static ArrayList<String> indexAds;// 广告

    {
        // Set in an instance initializer, so these values are in place before onCreate runs.
        layoutResID = R.layout.activity_index;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SysApp.CHECK_RESET = false;// 初始化检测重启
        super.onCreate(savedInstanceState);
        imageLoader = ImageLoaderFactory.create(SysApp.context);// 加载本地广告
        viewSet = new ArrayList<>();
        pointSet = new ArrayList<>();
        picId = new ArrayList<>();
        show = getIntent().getBooleanExtra("show", false);
        jump = getIntent().getStringExtra("jump");
        if (jump == null)
            jump = "";
        BootReceiver.init = false;// 重置检测
        super.initActivity(); // 初始化界面

        // FLAG_ACTIVITY_BROUGHT_TO_FRONT means an existing task was only brought forward; with no
        // show or jump request, the screen closes instead of replaying the ad and login.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0 && !show && jump.equals("")) {
            finish();
        } else {
            doSomeThing();
            goAds();// 显示登陆前广告
            // Only a plain launch refreshes the ad list and shows the countdown; show or jump
            // launches skip both.
            if (!show && jump.equals("")) {// 广告显示
                initAds();
                mSkipText.setVisibility(View.VISIBLE);
                // Ticks once per second off the UI thread and passes each label update through
                // run. Starting at 5000, it shows the skip text with 5, 4, 3, 2 and 1, then stops
                // once the value reaches 0.
                ComBase.runInThead(() -> {
                    while (adsDuration > 0) {
                        System.out.println(adsDuration);
                        run(() -> {
                            mSkipText.setText(getString(R.string.skip) + " " + adsDuration / 1000);
                        });
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        adsDuration -= 1000;
                    }
                });
            }

            if (!show) {
                // With a jump target no timed skip is scheduled below, so marking the request as
                // proactive makes onLogin navigate as soon as the login replies.
                if (!jump.equals("")) {
                    loginProactive = true;
                }
                goLogin();
            }

            // Read right after the countdown thread starts, before its first one-second sleep
            // ends, so this is normally 5000 - 500 = 4500 ms.
            int finishDelay = adsDuration - 500;
            if (jump.equals(""))
                run(() -> {
                    skipAds();
                }, finishDelay);

        }
    }

    @Override
    public void initView() {
        index = findViewById(R.id.index);
        mSkipText = (TextView) findViewById(R.id.skip);
        tempView = (CubeImageView) findViewById(R.id.temp);
    }

    public void initView2() {
        viewPager = (ViewPager) findViewById(R.id.index_pic);
        layout = (LinearLayout) findViewById(R.id.index_point);
        index = findViewById(R.id.index);

        // One pager page per resource; the dot loop below adds one indicator per entry, so pages
        // and dots stay equal in number.
        picId.add(R.mipmap.bj);
        picId.add(R.mipmap.btn_background);
        picId.add(R.mipmap.btn_press);
        picId.add(R.mipmap.ic_garrotia);

        for (Integer i2 : picId) {
            ImageView mImageView = new ImageView(this);
            mImageView.setImageResource(i2);
            viewSet.add(mImageView);
        }

        viewPager.setAdapter(new MyViewPagerAdapter(viewSet));
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(ComBase.dp2pix(20.0F), ComBase
                .dp2pix(20.0F));
        for (@SuppressWarnings("unused")
        Integer i : picId) {
            ImageView mImageView = new ImageView(this);
            mImageView.setImageResource(unPointRes);
            mImageView.setLayoutParams(mLayoutParams);
            pointSet.add(mImageView);
            layout.addView(mImageView);
        }

        // The first page is shown first, so its dot starts highlighted.
        pointSet.get(0).setImageResource(pointRes);
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void initButton() {

        OnClickNoDoubleListener onclick = new OnClickNoDoubleListener() {

            @Override
            public void onNoDoubleClick(View view) {
                if (view == mSkipText) {
                    // Marks the user's request so that, if the login has not replied yet, onLogin
                    // finishes the navigation.
                    loginProactive = true;
                    skipAds();
                }
            }
        };
        mSkipText.setOnClickListener(onclick);
    }

    @Override
    public void initListView() {
        intentMain = new Intent(this, LoginActivity.class);
    }

    /**
     * Serves the prepared ImageViews as pages; each page object is the view itself, which is why
     * isViewFromObject compares by identity.
     */
    class MyViewPagerAdapter extends PagerAdapter {

        private List<ImageView> viewSet;

        public MyViewPagerAdapter(List<ImageView> viewSet) {
            this.viewSet = viewSet;
        }

        /**
         * 得到所要显示的图片数量
         *
         * return 整型，图片数量
         */
        @Override
        public int getCount() {
            return viewSet.size();
        }

        /**
         * 是否将显示的图片与初始化好的图片对象关联起来
         *
         * param arg0: 将要显示的图片 param arg1: 初始化好的图片对象 return 布尔型
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * 在图片切换时，将不用显示的图片删除掉
         *
         * param container: 图片展示控件 param position: 将要显示的图片下标
         * param object: 将要显示的图片
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewSet.get(position));
        }

        /**
         * 在图片切换时，初始化将要显示的下一张图片
         *
         * param container: 图片展示控件 param position: 将要显示的图片下标 return
         * Object : 将要显示的图片
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewSet.get(position));
            // Only the last page reacts to a tap, and the tap calls goAds.
            if (position == getCount() - 1) {
                viewSet.get(position).setOnClickListener(goMainListener);
            }
            return viewSet.get(position);
        }
    }

    OnClickNoDoubleListener goMainListener = new OnClickNoDoubleListener() {
        @Override
        public void onNoDoubleClick(View view) {
            goAds();
        }
    };

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // Highlights the dot at the selected index by identity and clears every other dot.
        for (ImageView mPoint : pointSet) {
            if (mPoint == pointSet.get(arg0))
                mPoint.setImageResource(pointRes);
            else
                mPoint.setImageResource(unPointRes);
        }
    }

    /**
     * Together these record whether a login was started, whether it replied, how it ended and
     * whether navigation is waiting on it.
     */
    private boolean loginProactive = false;// 用户是否已经点击跳过广告
    private boolean loginSent = false;
    private boolean loginSuccess = false;
    private boolean loginReplied = false;

    @Override
    public void onLogin(int code, int index) {
        // Any event other than LoginSuccess or LoginFail leaves loginSuccess as it was, but still
        // counts as a reply.
        EnumEvent enumEvent = EnumEvent.intMapValue(code);
        Lg.i(TAG, "onLogin :" + enumEvent);
        // Replies that arrive while the activity is finishing are ignored, so no second navigation
        // starts.
        if (!isFinishing()) {
            switch (enumEvent) {
                case LoginSuccess:
                    loginSuccess = true;
                    break;
                case LoginFail:
                    loginSuccess = false;
                    break;
                default:
                    break;
            }
            loginReplied = true;
            // 登陆回调时，如果用户已经跳过广告，则进行页面跳转
            if (loginProactive) {
                skipAds();
            }
        }
    }

    private void goLogin() {

        loginSent = true;
        MySampleDate.get().saveInfo("opened", true);
        // Without auto-login there is nothing to wait for, so the result is set at once to
        // 'replied, not logged in', which leads to LoginActivity.
        if (UserManageHelper.getI().isAutoLogin()) {
            UserManageHelper.getI().setOnLoginListener(this);
            UserManageHelper.getI().ogLogin();
        } else {
            // 无需自动登录时，直接标记为未登录
            if (!isFinishing()) {
                loginSent = true;
                loginSuccess = false;
                loginReplied = true;
                if (loginProactive) skipAds();
            }
        }
    }

    private void goAds() {
        // Hides the index view and puts a cached ad image on login_ads, if one is available.
        index.setVisibility(View.GONE);
        showRealAds();
    }

    private void doSomeThing() {
        // Reads index_0, index_1, … until the first empty value, so any entries after a gap are
        // not loaded.
        if (indexAds == null) {
            // 广告取缓存
            indexAds = new ArrayList<>();
            MySampleDate share = MySampleDate.getI(SysApp.context, "ads");
            int index = 0;
            while (true) {
                String obj = share.getStringValue("index_" + index++);
                if (!TextUtils.isEmpty(obj))
                    indexAds.add(obj);
                else
                    break;
            }

            String id = JPushInterface.getUdid(this);
            Lg.i(TAG, "极光Udid :" + id);
            // 获取注册ID 如果尚未成功就重新启动
            String jPushId = JPushInterface.getRegistrationID(getApplicationContext());
            // An empty registration ID means push registration has not finished, so push is
            // resumed to try again; the empty ID is still saved and passed on.
            if(TextUtils.isEmpty(jPushId))
                JPushInterface.resumePush(getApplicationContext());
            Lg.i(TAG, "RegistrationID :" + jPushId);
            MySampleDate.get().saveStringValue("JPushId", jPushId);
            UserManageHelper.getI().setJPushId(jPushId);
        }

        // No connection gives the "network disabled" warning; a connection without Wi-Fi gives the
        // "no Wi-Fi" warning only if mobile data is up.
        if (!ComBase.isConn(this)) {
            intentMain.putExtra("warning", R.string.Sys_net_disable);
        } else if (!ComBase.hasWifi(this)) {
            if (ComBase.hasMobileConnt(this))
                intentMain.putExtra("warning", R.string.Sys_net_nowifi);
        }
    }

    private void showRealAds() {
        ImageView index = (ImageView) findViewById(R.id.login_ads);
        if (indexAds == null || indexAds.size() == 0) return;

        // Picks a random entry; a repeat pick is possible, so a retry may test the same URL again.
        String url = indexAds.get((int) (Math.random() * indexAds.size()));
        ImageTask imageTask = new ImageTask();
        imageTask.setOriginUrl(url);
        ImageLoadRequest loadRequest = new ImageLoadRequest(url, 0, 0, -1, null);
        imageTask.renewForRequest(loadRequest);
        // Builds the same file cache key the image library uses for this URL, then looks for that
        // file under the public "hn/dataCache" folder.
        String fileName = imageTask.getFileCacheKey();
        String cache = Environment.getExternalStoragePublicDirectory("hn/dataCache").getPath();
        String file = cache + "/" + fileName;
        File f = new File(file);
        if (!f.exists()) {
            // 本地无缓存时换一张广告重试
            loadingFail++;
            // Each miss adds 1 to loadingFail, and the next random pick is tried until the number
            // of misses equals the list size. With 3 ads and none cached, the method stops after
            // three misses.
            if (indexAds.size() != loadingFail) showRealAds();
            return;
        }

        BitmapFactory.Options optsView = new BitmapFactory.Options();
        try {
            // First pass reads only the image dimensions; the second pass decodes at a sample size
            // chosen for the screen size.
            optsView.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(f.getAbsolutePath(), optsView);
            optsView.inPreferredConfig = Bitmap.Config.ARGB_8888;
            optsView.inSampleSize = calculateInSampleSize(optsView, getWindowManager().getDefaultDisplay().getWidth(),
                    getWindowManager().getDefaultDisplay().getHeight());
            optsView.inJustDecodeBounds = false;
            Bitmap img = BitmapFactory.decodeFile(f.getAbsolutePath(), optsView);
            index.setImageBitmap(img);
        } catch (OutOfMemoryError ome) {
            // After an out-of-memory error, memory is reclaimed and the same two-pass decode runs
            // once more.
            System.gc();
            System.runFinalization();
            optsView.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(f.getAbsolutePath(), optsView);
            optsView.inPreferredConfig = Bitmap.Config.ARGB_8888;
            optsView.inSampleSize = calculateInSampleSize(optsView, getWindowManager().getDefaultDisplay().getWidth(),
                    getWindowManager().getDefaultDisplay().getHeight());
            optsView.inJustDecodeBounds = false;
            Bitmap img = BitmapFactory.decodeFile(f.getAbsolutePath(), optsView);
            index.setImageBitmap(img);
        }

    }

    /**
     * Doubles the factor while half the source width and half the source height both stay above
     * the target after dividing. For 4320x7680 into 1080x1920, the halves are 2160x3840: factor 2
     * passes, factor 4 fails (1080 is not > 1080), so 2 is returned.
     */
    public int calculateInSampleSize(BitmapFactory.Options op, int reqWidth, int reqheight) {
        final int OrgWidth = op.outWidth;
        final int OrgHeight = op.outHeight;
        int inSampleSize = 1;
        if (OrgWidth > reqWidth || OrgHeight > reqheight) {
            final int halfWitdh = OrgWidth / 2;
            final int halfheight = OrgHeight / 2;
            while ((halfWitdh / inSampleSize) > reqWidth && (halfheight / inSampleSize) > reqheight) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    private void deleteAdsCache(ArrayList<String> temp) {
        // Removes stored keys that the shorter new list no longer uses; going from 5 entries to 3
        // deletes index_3 and index_4.
        if (temp.size() < indexAds.size()) {
            MySampleDate sd = MySampleDate.getI(SysApp.context, "ads");
            for (int i = temp.size(); i < indexAds.size(); i++) {
                sd.deleteStringValue("index_" + i);
            }
        }
    }

    private void initAds() {
        AdsAndNewsManage manage = AdsAndNewsManage.getInstance();
        manage.setmCallBack(this);
        manage.getAdsInfo();
    }

    @Override
    public void onManageListener(int metho, int code, Object object) {
        // Only code 3 carries a URL list; any other code leaves temp empty, so nothing is saved or
        // downloaded and indexAds becomes empty.
        ArrayList<String> temp = new ArrayList<String>();
        switch (code) {
            case 3:
                temp = (ArrayList<String>) object;
                deleteAdsCache(temp);
                break;
        }
        // Must run before indexAds is replaced, because it compares the new URLs with the old ones
        // to find changed keys.
        downloadPicOneByOne(temp);
        indexAds = temp;
    }

    /**
     * Position of the next URL to download; the load callbacks share it and move it forward.
     */
    private int downloadIndex = 0;
    private int loadingFail = 0;

    private void downloadPicOneByOne(ArrayList<String> temp) {
        MySampleDate sd = MySampleDate.getI(SysApp.context, "ads");
        int picSize = temp.size();
        for (int i = 0; i < temp.size(); i++) {
            // Rewrites only the keys whose URL changed or that are new.
            if (i < indexAds.size() && indexAds.get(i).equals(temp.get(i))) continue;
            sd.saveStringValue("index_" + i, temp.get(i));
        }
        if (downloadIndex >= picSize ) return;
        // Chains the downloads: each finish or error starts the next URL, so only one image loads
        // at a time until picSize is reached.
        imageLoader.setImageLoadHandler(new ImageLoadHandler() {

            @Override
            public void onLoading(ImageTask task, CubeImageView imageView) {

            }

            @Override
            public void onLoadFinish(ImageTask task, CubeImageView imageView, BitmapDrawable bd) {
                // downloadIndex has already moved past the finished image, so the finished one is
                // at downloadIndex - 1.
                Lg.i(TAG, "下载完成 index_" + (downloadIndex - 1) + " " + temp.get(downloadIndex - 1));
                if (downloadIndex >= picSize) return;
                tempView.loadImage(imageLoader, temp.get(downloadIndex++));
            }

            @Override
            public void onLoadError(ImageTask task, CubeImageView imageView, int errorCode) {
                if (downloadIndex >= picSize) return;
                tempView.loadImage(imageLoader, temp.get(downloadIndex++));
            }
        });
        tempView.loadImage(imageLoader, temp.get(downloadIndex++));
    }

    /**
     * Returns false at the first URL with no file in FileCache and true when all are present,
     * including for an empty list.
     */
    private boolean checkLocal(ArrayList<String> temp) {
        FileCache mfileCache = FileCache.Maker(this);
        for (String string : temp) {
            File file2 = mfileCache.getFile(string);
            if (!file2.exists()) {
                return false;
            }
            Log.v(getClass().getName(), file2.getAbsolutePath() + " 已存在");
        }
        return true;
    }

    private void skipAds() {
        if (!show) {
            if (loginSent) {
                // The login has not replied yet, so navigation is deferred and onLogin calls this
                // method again.
                if (!loginReplied) {// 登录结果未返回，等待回调后跳转
                    loginProactive = true;
                    return;
                }
                if (loginSuccess) {// 如果登录成功则进入主界面
                    Intent mIntent = new Intent(IndexActivity.this, HnActivity.class);
                    if (!TextUtils.isEmpty(jump)) mIntent.putExtra("jump", jump);
                    mIntent.setAction("LoginSuccess");
                    startActivity(mIntent);
                    finish();
                } else {// 否则进入登录界面
                    Lg.e(TAG, " 进入用户登录界面 ！");
                    Intent mIntent2 = new Intent(this, LoginActivity.class);
                    startActivity(mIntent2);
                    finish();

                }
            } else {// 尚未发起登录
                // No login has started yet, so one starts now; its reply or immediate result comes
                // back here through loginProactive.
                goLogin();
            }
        } else if (!isFinishing()) {
            finish();
            // Ending the countdown loop stops the background thread from posting more label
            // updates.
            adsDuration = 0;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the callbacks on the shared singletons so they no longer reach this activity
        // after it is destroyed.
        UserManageHelper.getI().setOnLoginListener(null);
        AdsAndNewsManage.getInstance().setmCallBack(null);
    }
}
