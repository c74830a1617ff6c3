/*
 * Holds process-wide mutable static state, such as server addresses, login and connection flags,
 * the current user, push messages and screen density. It also offers helpers for network checks,
 * sizing a ListView, inspecting tasks, validating IDs and reading free external storage. No field
 * is synchronized, and tasks passed to runInThead share one pool of ten threads. dp2pix reads DPI,
 * so DPI must be set before it is called.
 */
package com.prirodex.commbase;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norrolor.helper.FileHelper;
import com.ulink.UlinkNative;
import com.ralsanix.User;

import java.io.File;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ComBase {
	public static int mode = 0;
	public static String SOFT_VERSION = ""; // 软件版本

	public static String HttpServer = "http://cloud.service.example/";

	public static String AccessServer = "";

	public static String GARROTIA_SHOP_URL = "";

	// 数据库名字
	public static String DATABASE_NAME = "";

	public static boolean isCN = false;

	public static String SECURITY_CODE = "";

	// Md5加密串
	public static String MD5PASS = "";

	// 屏幕密度
	public static float DPI = 0;

	/**
	 * dp转化为px
	 */
	public static int dp2pix(float dp) {
		// DPI starts at 0, so every result is 0 until DPI is set. The cast truncates: 10.3 dp at a
		// density of 1.5 gives 15.45, which becomes 15.
		float scaledDensity = ComBase.DPI;
		return (int) (dp * scaledDensity);
	}

	/**
	 * At most ten submitted tasks run at once, and further tasks wait in the pool's unbounded
	 * queue.
	 */
	private static ExecutorService executorService = Executors
			.newFixedThreadPool(10);

	/**
	 * 提交一个线程
	 */
	public static void runInThead(final Runnable runnable) {
		executorService.execute(runnable);
	}

	public static UlinkNative ULINK_NATIVE;

	// 当前的用户信息
	public static User USER;
	// ulink 是否连接
	public static boolean ULINK_CONNECTION = false;
	// ulink 是否已经进行信令校验 并连接到数据通道
	public static boolean ULINK_CONNECTED = false;
	// 是否第一次开启软件的全局变量
	public static boolean FIRST = true;
	// 判断是否已经登陆
	public static boolean LOGIN = false;
	/**
	 * 判断网络是否可用
	 */
	public static boolean isConn(Context context) {
		boolean bisConnFlag = false;
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = conManager.getActiveNetworkInfo();
		if (network != null) {
			// Returns false when there is no active network.
			bisConnFlag = conManager.getActiveNetworkInfo().isAvailable();
		}
		return bisConnFlag;
	}

	public static boolean isWifiConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWiFiNetworkInfo = mConnectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mWiFiNetworkInfo != null) {
				// Returns true while the connection is still being set up, not only once it is
				// connected.
				return mWiFiNetworkInfo.isConnectedOrConnecting();
			}
		}
		return false;
	}

	public static boolean isMobileConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mMobileNetworkInfo = mConnectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mMobileNetworkInfo != null) {
				Log.v("", "" + mMobileNetworkInfo.getSubtypeName());
				// Only subtype codes above GPRS (1) count, so an unknown subtype (0) and GPRS
				// itself both give false.
				if (mMobileNetworkInfo.getSubtype() > TelephonyManager.NETWORK_TYPE_GPRS) {// 排除GPRS网络
					return true;
				}
				return false;
			}
		}
		return false;
	}

	// 推送信息集合
	public static LinkedList<String> PUSH_INFO;

	
	/**
	 * ListView动态设置高度
	 * 
	 * @param listView
	 */
	public static void setListViewHeight(ListView listView) {

		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();

		if (listAdapter == null) {

			return;
		}

		int totalHeight = 0;

		for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目

			// Passing a null convertView builds a new view for each item, so the cost grows with
			// the item count.
			View listItem = listAdapter.getView(i, null, listView);

			// A measure spec of 1 carries the UNSPECIFIED mode bits, so each item reports its
			// natural height.
			listItem.measure(1, 1);// 计算该listItem子项的宽高

			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度

		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();

		// Example: three 40 px items, 2 px dividers and 5 px top and bottom padding give 120 + 4 +
		// 10 = 134. With no items, the divider term is -2, giving 8.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1))
				+ listView.getPaddingTop() + listView.getPaddingBottom();

		listView.setLayoutParams(params);

	}

	public static boolean isAppRuning(Context context) {

		boolean isAppRunning = false;

		ActivityManager am = (ActivityManager) context
				.getApplicationContext().getSystemService(
						Context.ACTIVITY_SERVICE);

		// Looks at no more than 100 tasks.
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);

		for (ActivityManager.RunningTaskInfo i : list) {

			// A task counts only when both its top and base activities belong to this package.
			// Tasks that don't match are printed to standard output.
			if (i.topActivity.getPackageName().equals(context.getPackageName())

					&& i.baseActivity.getPackageName().equals(

					context.getPackageName())) {
				isAppRunning = true;

				break;

			}

			System.out.println(i.topActivity + " "

					+ i.baseActivity);

		}
		return isAppRunning;
	}
	
	
	public static boolean isAppShowOnTop(Context context) {
		boolean isAppRunning = false;
		ActivityManager am = (ActivityManager) context.getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		// The result of this first call is discarded. Only the single most recent task, fetched
		// next, is checked.
		am.getRunningTasks(100);
		List<ActivityManager.RunningTaskInfo> rList = am.getRunningTasks(1);
		if (!rList.isEmpty()) {
			ComponentName cName = rList.get(0).topActivity;
			if (cName.getPackageName().equals(context.getPackageName())) {
				isAppRunning = true;
			}
		}
		return isAppRunning;
	}

	public static void hideApp(Context context) {

		Intent i = new Intent(Intent.ACTION_MAIN);
		// NEW_TASK lets a non-Activity context start the home screen. The app keeps running in the
		// background.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_HOME);
		context.startActivity(i);

	}

	public static int UID=0;
	
	public static long UID_BYTES = 0;
	
	public static long UID_INTI = 0;
	
	
	
	public static boolean PUSH_BINDED = false;
	/**
	 * 判断ID是否合法
	 **/

	public static boolean isIDLegal(String id) {
		// Any character other than an ASCII letter or digit makes the ID illegal, so "ab_1" fails.
		// An empty string passes.
		Pattern p = Pattern.compile("[^0-9a-zA-Z]");
		Matcher m = p.matcher(id);
		if (m.find())
			return false; // 非法
		else
			return true;
	}

	/** 获得sd卡的剩余容量 **/
	public static String getSDcardFreeSpace() {
		File sdcardDir = new File(FileHelper.getExternalSdCardPath());
		StatFs sf = new StatFs(sdcardDir.getPath());
		long blockSize = sf.getBlockSize();
		long availCount = sf.getAvailableBlocks();
		// The product is taken as a long before it is scaled to GiB. For example, 1,000,000 blocks
		// of 4096 bytes is about 3.8147, formatted as "3.81".
		float size = availCount * blockSize / 1024f / 1024f / 1024f;
		DecimalFormat format = new DecimalFormat("0.00");
		return format.format(size);
	}

	/** 获得sd卡的剩余容量 **/
	public static int getSdcardFreeSpace() {
		File sdcardDir = new File(FileHelper.getExternalSdCardPath());
		StatFs sf = new StatFs(sdcardDir.getPath());
		long blockSize = sf.getBlockSize();
		long availCount = sf.getAvailableBlocks();
		// The same sizes give 3906.25 MiB, which the cast truncates to 3906.
		float size = availCount * blockSize / 1024f / 1024f;
		return (int) size;
	}
}
