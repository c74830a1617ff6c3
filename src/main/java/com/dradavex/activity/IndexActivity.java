/*
 * Launch screen that shows a cached advertisement image during a countdown, then opens the main
 * screen or the login screen depending on the login result. onCreate reads the "show" and "jump"
 * extras. On a plain launch it starts login through UserManageHelper and asks AdsAndNewsManage for
 * new ad URLs. The onManageListener callback downloads those images into FileCache and records
 * their names under "index_N" keys, which showRealAds reads on a later launch. A background thread
 * counts adsDuration down for the skip label, and the flags loginSent, loginSuccess and
 * loginProactive decide whether skipAds navigates at once or waits for onLogin.
 */
package com.dradavex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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

import com.dradavex.HnActivity;
import com.dradavex.R;
import com.dradavex.broadcast.BootReceiver;
import com.dradavex.control.AdsAndNewsManage;
import com.dradavex.data.EnumEvent;
import com.dradavex.helper.BitmapHelper;
import com.dradavex.helper.Lg;
import com.dradavex.helper.UserManageHelper;
import com.dradavex.http.HttpUtil;
import com.dradavex.myClass.MyBaseActivity;
import com.dradavex.myClass.URLImageView;
import com.dradavex.widget.FileCache;
import com.dradavex.widget.MySampleDate;
import com.dradavex.widget.SysApp;
import com.ralsanix.ComBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 主启动界面
 */

public class IndexActivity extends MyBaseActivity implements ViewPager.OnPageChangeListener , HttpUtil.OnManageCallBack ,UserManageHelper.OnLoginListener{

	private static String TAG = IndexActivity.class.getSimpleName();

	private ViewPager viewPager;
	private List<ImageView> viewSet;
	private LinearLayout layout;
	private List<ImageView> pointSet;
	private List<Integer> picId;
	private int pointRes = R.mipmap.btn_background;
	private int unPointRes = R.mipmap.ic_garrotia;
	private View index;
	private Intent intentMain;
	/**
	 * Milliseconds left on the ad. The countdown thread lowers it by 1000 each second, and skipAds
	 * sets it to 0 in show mode so that loop ends.
	 */
	private int adsDuration = 5000;
	private TextView mSkipText;
	/**
	 * When true, the activity only displays the ad: no login is started, and skipAds just
	 * finishes.
	 */
	private boolean show = false;
	/**
	 * Target passed on to HnActivity after a successful login; normalised to "" so the equals("")
	 * checks below never meet null.
	 */
	private String jump = "";

	{
		// These inherited fields are set in an instance initializer so they are in place before
		// onCreate runs.
		layoutResID = R.layout.activity_index;
		onCreateFlag= true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		viewSet = new ArrayList<ImageView>();
		pointSet = new ArrayList<ImageView>();
		picId = new ArrayList<Integer>();

		show = getIntent().getBooleanExtra("show",false);
		jump = getIntent().getStringExtra("jump");
		if (jump == null){
			jump = "" ;
		}
		BootReceiver.init = false;
		super. initActivity();

		// 判断是应用程序是从系统桌面点击启动，还是系统任务移动到前台。
		if (((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) && !show && jump.equals("")) {
			finish();
		} else {
			doSomeThing();
			goAds();
			// Only a plain launch (no show, no jump) fetches new ads and shows the skip countdown.
			if (!show&&jump.equals("")) {
				initAds();
				mSkipText.setVisibility(View.VISIBLE);

				// 倒计时显示跳过按钮上的剩余秒数
				ComBase.runInThead(new Runnable() {
					@Override
					public void run() {
						// Steps 5000, 4000 … 1000, so the label reads 5, 4, 3, 2, 1 through
						// integer division before the loop ends at 0.
						while (adsDuration>0){
							System.out.println(adsDuration);
							IndexActivity.this.run(new MyRun() {
								@Override
								public void run() {
									mSkipText.setText(getString(R.string.skip)+" "+adsDuration/1000);
								}
							});
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							adsDuration -= 1000;
						}
					}
				});
			}
			if (!show) {
				if (!jump.equals("")){
					// There is no timer when jump is set, so this flag makes onLogin navigate as
					// soon as login finishes.
					loginProactive = true ;
				}
				goLogin();
			}
			// Computed right after the thread starts, before its first one-second sleep ends, so
			// it is normally 5000 - 500 = 4500 ms.
			int finishDelay = adsDuration - 500;
			if (jump.equals("")) {
				this.run(new MyRun() {
					@Override
					public void run() {
						skipAds();
					}

				}, finishDelay);
			}
		}
	}


	/**
	 * 初始化view
	 */
	@Override
	public void initView() {
		index = findViewById(R.id.index);
		mSkipText = (TextView) findViewById(R.id.skip);
	}

	/**
	 * Builds a pager of four images with one dot per page. picId must be non-empty because the
	 * first dot is highlighted unconditionally.
	 */
	public void initView2() {
		viewPager = (ViewPager) findViewById(R.id.index_pic);
		layout = (LinearLayout) findViewById(R.id.index_point);
		index = findViewById(R.id.index);

		picId.add(R.mipmap.bj);
		picId.add(R.mipmap.btn_background);
		picId.add(R.mipmap.btn_press);
		picId.add(R.mipmap.ic_garrotia);
		
		for (Integer integer : picId) {
			ImageView imageView = new ImageView(this);
			imageView.setImageResource(integer);
			viewSet.add(imageView);

		}

		viewPager.setAdapter(new MyViewPagerAdapter(viewSet));

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ComBase.dp2pix(20),
				ComBase.dp2pix(20));
		for (Integer integer : picId) {
			ImageView imageView = new ImageView(this);
			imageView.setImageResource(unPointRes);
			imageView.setLayoutParams(params);
			pointSet.add(imageView);
			layout.addView(imageView);
		}
		pointSet.get(0).setImageResource(pointRes);
		viewPager.setOnPageChangeListener(this);
	}

	/**
	 * 初始化按钮
	 */
	@Override
	public void initButton() {

		View.OnClickListener clickListener = new View.OnClickListener() {
			public void onClick(View view) {

				// Marks the navigation as user-driven, so if login is still pending, onLogin will
				// call skipAds when the result arrives.
				if (view == mSkipText) {
					loginProactive = true ;
					skipAds();
				}
			}

		};

		mSkipText.setOnClickListener(clickListener);
	}

	@Override
	public void initListView() {
		// Receives a network warning extra in doSomeThing, so it has to exist before that runs.
		intentMain = new Intent(this, LoginActivity.class);

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Dots are matched by object identity against the dot at the selected index.
		for (ImageView imageView : pointSet) {
			if (imageView == pointSet.get(arg0)) {
				imageView.setImageResource(pointRes);
				continue;
			}
			imageView.setImageResource(unPointRes);
		}

	}

	class MyViewPagerAdapter extends PagerAdapter {

		private List<ImageView> viewSet;

		public MyViewPagerAdapter(List<ImageView> viewSet) {
			this.viewSet = viewSet;
		}

		@Override
		public int getCount() {
			return viewSet.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object){
			container.removeView(viewSet.get(position));

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			container.addView(viewSet.get(position));
			// Only the last page gets the click listener that leaves the guide.
			if (position == getCount() - 1) {
				viewSet.get(position).setOnClickListener(goMainListener);
			}

			return viewSet.get(position);
		}

	}

	/**
	 * True when navigation should happen as soon as login resolves, rather than being left to the
	 * timer.
	 */
	private boolean loginProactive = false ;

	View.OnClickListener goMainListener = new View.OnClickListener() {
		public void onClick(View v) {
			goAds();
		}
	};

	/**
	 * loginSent says a login attempt has started; loginSuccess holds its outcome for skipAds.
	 */
	private boolean loginSent = false ;
	private boolean loginSuccess = false;

	@Override
	public void onLogin(int resultCode, int eventCode) {
		EnumEvent event = EnumEvent.intMapValue(resultCode);
		Lg.i(TAG, "onLogin :" + event);
		// Results arriving after the activity has begun finishing are ignored, so no second screen
		// is started.
		if (!isFinishing()) {
			switch (event) {
				case LoginSuccess: {
					loginSuccess = true;
					break;
				}
				case LoginFail: {
					// 继续走登录界面
					loginSuccess = false;
					break;
				}
				default:
					break;
			}

			if (loginProactive) {
				skipAds();
			}
		}
	}

	/**
	 * Auto-login reports back asynchronously through onLogin. Otherwise the attempt resolves at
	 * once as failed, which sends skipAds to LoginActivity.
	 */
	private void goLogin(){

		loginSent = true ;

		MySampleDate.get().saveInfo("opened",true);


		if (UserManageHelper.getI().isAutoLogin()) {// 自动登录
			UserManageHelper.getI().setOnLoginListener(IndexActivity.this);
			UserManageHelper.getI().ogLogin();
		} else {
			if(!isFinishing())
			{
				loginSent = true ;
				loginSuccess = false;
				if (loginProactive) {
					skipAds();
				}
			}
		}
	}

	/**
	 * Hides the placeholder view and shows the cached or default ad.
	 */
	private void goAds(){
		index.setVisibility(View.GONE);
		showRealAds();
	}

	private void doSomeThing() {
		// No connection gives the "disabled" warning. A mobile connection without Wi-Fi gives the
		// "no Wi-Fi" warning.
		if (!ComBase.isConn(IndexActivity.this)) {
			intentMain.putExtra("warning", R.string.Sys_net_disable);
		}else if (!ComBase.hasWifi(IndexActivity.this)&&ComBase.hasMobileConnt(IndexActivity.this)) {
			intentMain.putExtra("warning", R.string.Sys_net_nowifi);

		}

		Lg.i(TAG, "极光Udid :" + JPushInterface.getUdid(this));
		String jPushRegistrationID = JPushInterface
				.getRegistrationID(getApplicationContext());
		// Push is resumed when no registration ID exists yet; the possibly empty ID is still
		// stored.
		if (TextUtils.isEmpty(jPushRegistrationID)) {
			JPushInterface.resumePush(getApplicationContext());
		}
		Lg.i(TAG, "RegistrationID :" + jPushRegistrationID);

		MySampleDate.get().saveStringValue("JPushId", jPushRegistrationID);
		UserManageHelper.getI().setJPushId(jPushRegistrationID);
	}


	/**
	 * 显示真实的广告
	 */
	private void showRealAds()
	{
		FileCache fileCache;
		ImageView indexADS ;
		MySampleDate sample = MySampleDate.getI(SysApp.context,"ads");

		ArrayList<String> indexAds = new ArrayList() ;
		int i = 0 ;
		while (true) {
			// Reads index_0, index_1 … until the first empty value. With two stored names, reading
			// index_2 leaves i at 3, and the decrement restores the count to 2.
			String temp = sample.getStringValue("index_"+i++);
			if(TextUtils.isEmpty(temp))
			{
				i -- ;
				break;
			}

			indexAds.add(temp);
		}

		/**
		 * 随机获取广告垫图
		 */
		fileCache= FileCache.Maker(this);
		indexADS = (ImageView)findViewById(R.id.login_ads);
		if (i == 0 )
		{
			indexADS.setImageResource(R.mipmap.ads_default);
		}else {
			// Picks an index in [0, i), so each cached ad has the same chance of being shown.
			int random = (int)(Math.random()*i);

			File file = fileCache.getFile(indexAds.get(random));
			if(file.exists())
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
				Bitmap bitmap ;
				try{
					// First pass reads only the image size, so the sample factor can be chosen
					// before pixels are allocated.
					options.inJustDecodeBounds = true;

					BitmapFactory.decodeFile(file.getAbsolutePath(), options);
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					options.inSampleSize = calculateInSampleSize(options, this.getWindowManager().getDefaultDisplay().getWidth(), this.getWindowManager().getDefaultDisplay().getHeight());
					options.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
					indexADS.setImageBitmap(bitmap);
				}catch (OutOfMemoryError e){
					System.gc();
					System.runFinalization();

					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(file.getAbsolutePath(), options);
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					options.inSampleSize = calculateInSampleSize(options, this.getWindowManager().getDefaultDisplay().getWidth(), this.getWindowManager().getDefaultDisplay().getHeight());
					options.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
					indexADS.setImageBitmap(bitmap);
				}
			}
			else
			{
				indexADS.setImageResource(R.mipmap.ads_default);
			}
		}
	}

	/**
	 * Doubles the factor while both half-dimensions divided by it still exceed the target.
	 * Example: 4320x7680 against 1080x1920 gives halves 2160x3840; factor 2 passes (1080 is not
	 * above 1080), so the result is 2.
	 */
	public int calculateInSampleSize(BitmapFactory.Options op, int reqWidth,
									 int reqheight) {

			/*
			* Raw height and width of image
			*/
		int inSampleSize = 1;
		final int height = op.outHeight;
		final int width = op.outWidth;
		if (width > reqWidth || height > reqheight) {
			final int halfWidth = width / 2;
			final int halfHeight = height / 2;
			while (halfWidth / inSampleSize > reqWidth && halfHeight / inSampleSize > reqheight) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}


	/**
	 * 删除旧的广告
	 */
	private void deleteAdsCache()
	{
		FileCache fileCache;
		int i = 0 ;

		fileCache = FileCache.Maker(this);
		File file = fileCache.getFile(String.valueOf(i));
		while(file.isFile()){

			file.delete();
			file = fileCache.getFile(String.valueOf(++ i));
		}
	}


	/**
	 * 初始化广告
	 */
	private void initAds(){
		// Registers this activity so the fetched URL list arrives in onManageListener.
		AdsAndNewsManage adsAndManage = AdsAndNewsManage.getInstance();
		adsAndManage.setmCallBack(this);
		adsAndManage.getAdsInfo();
	}


	@Override
	public void onManageListener(int resultCond, int eventCode, Object obj) {
		// Greedy matching makes the group the last path segment after "/oss/": "x/oss/a/b/pic.jpg"
		// yields "pic.jpg".
		Pattern p = Pattern.compile(".*?/oss/.*/(.*)");
		ArrayList<String> temp = new ArrayList<>() ;
		// Events 1 and 3 carry the URL list, and event 3 also clears old cached ads first. Any
		// other event leaves the list empty, so nothing is downloaded.
		switch (eventCode){
			case 1:
			{
				temp = (ArrayList<String>) obj;
			}
			break;
			case 3:
			{
				temp = (ArrayList<String>) obj;
				deleteAdsCache();
			}
			break;
			default:
				break;
		}

		// Parallel lists: index k of saveName is the file name for matchedUrls index k, and URLs
		// that do not match are dropped from both.
		final ArrayList<String> saveName = new ArrayList<>();
		final ArrayList<String> matchedUrls = new ArrayList<>();

		for (int i = 0 ;i < temp.size();i ++)
		{
			String s =temp.get(i);

			Matcher m = p.matcher(s);

			if(m.find())
			{
				saveName.add(m.group(1));
				matchedUrls.add(s);
			}
		}

		// Download is skipped when every name is already cached, which includes an empty list.
		if(checkLocal(saveName))
		{
			return;
		}

		for(int i = 0 ;i < saveName.size();i ++)
		{
			String s =matchedUrls.get(i);
			final int finalI = i;
			URLImageView.downLoadPicOutOfMain(s, new URLImageView.ILoadFinish() {
				@Override
				public void success(Bitmap mBitmap) {

					BitmapHelper.onSave(SysApp.context, mBitmap, saveName.get(finalI));
					// Only event 3 records names as index_N keys, which showRealAds reads on the
					// next launch.
					if(eventCode==3)
					{
						MySampleDate mySampleDate = MySampleDate.getI(SysApp.context, "ads");
						mySampleDate.saveStringValue("index_"+ finalI, saveName.get(finalI));
					}


				}
				@Override
				public void error() {

				}
			});
			// Logged when the download is started, not when it completes.
			Log.v(getClass().getName(),"载入完成");
		}

		for(String strs:saveName)
		{
			System.out.println(strs);
		}
	}

	/**
	 * Returns false at the first missing file, and true when all exist or the list is empty.
	 */
	private boolean checkLocal(ArrayList<String> temp)
	{
		FileCache fileCache = FileCache.Maker(this);
		for(String s :temp)
		{
			File file = fileCache.getFile(s);
			if(!file.exists())
			{
				return false;
			}
			Log.v(getClass().getName(),file.getAbsolutePath()+" 已存在");
		}
		return true;
	}

	private void skipAds(){

		// Outside show mode: a finished login goes to HnActivity or LoginActivity by its result,
		// and no attempt yet starts one.
		if (!show) {
			if (loginSent){
				if (loginSuccess) {
					Intent intentMain = new Intent(IndexActivity.this, HnActivity.class);
					if (!TextUtils.isEmpty(jump)) {
						intentMain.putExtra("jump", jump);
					}

					intentMain.setAction("LoginSuccess");
					startActivity(intentMain);
					IndexActivity.this.finish();
				}else{
					Lg.e(TAG," 进入用户登录界面 ！");
					Intent intentLogin = new Intent(this, LoginActivity.class);
					startActivity(intentLogin);
					this.finish();
				}
				}else {
					goLogin();
				}
		}else{
			// Show mode only closes the screen, and zeroing adsDuration stops the countdown
			// thread.
			if (!isFinishing()) {
				IndexActivity.this.finish();
				adsDuration = 0;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears both singleton callbacks so late results do not reach this destroyed activity.
		UserManageHelper.getI().setOnLoginListener(null);
		AdsAndNewsManage.getInstance().setmCallBack(null);
	}
}
