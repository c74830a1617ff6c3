/*
 * Downloads a file from a URL to a local path on a shared worker pool and, when it is a readable
 * APK, opens the system installer for it. Maker keeps one instance and overwrites the static URL
 * and file name on each call; GetFile then starts a GetFileRunable only if a listener is set. The
 * runnable reports progress, completion and failures as Message codes to MyHandler, which runs on
 * the thread that created the instance and turns each code into a listener callback.
 */
package com.dradavex.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.dradavex.helper.Lg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public  class MyApkDownloadInstallUtil {
	private static final String TAG = "MyApkDownloadInstallUtil";
	private  static String urlStr;
	private static String destFileName;
	private  static MyApkDownloadInstallUtil instanse;
	protected OnDownLoadListener loadListener;
	private Context mContext;
	private MyHandler myHandler;
	
	/**
	 * The Handler is built with no Looper argument, so the first Maker call must come from a
	 * thread with a Looper, usually the main thread, and all callbacks arrive there.
	 */
	private  MyApkDownloadInstallUtil(Context c, String url, String fileName) {
		urlStr = url;
		destFileName = fileName;
		mContext = c;
		myHandler = new MyHandler(this);
	}
	
	public static MyApkDownloadInstallUtil Maker(Context c, String url, String fileName) {
		if(instanse == null){
			instanse = new MyApkDownloadInstallUtil(c, url, fileName);
		} else {
			urlStr = url;
			destFileName = fileName;
		}
		return instanse;
	}
	
	public  void GetFile() {
		if (loadListener != null) {
			MyExecutors.getInstace().submit(new GetFileRunable(urlStr, destFileName));
		} else {
			Lg.e(TAG, "没有设置监听事件！");
		}
	}

	private class GetFileRunable implements Runnable{
		private long fileSize = 0;
		private long totleSize = 0;
		private int percent = 0;
		private int tempPercent = 0;
		private FileOutputStream outputStream = null;
		private InputStream inputStream = null;
		private String urlStr;
		private String fileName;
		
		public GetFileRunable(String _url, String _fileName) {
			urlStr = _url;
			fileName = _fileName;
		}

		@Override
		public void run() {
			try {
				URL url = new URL(urlStr);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				conn.setDoInput(true);
				conn.setUseCaches(false);
				conn.connect();
				// getContentLength returns -1 when the length is unknown; then percent stays 0 and
				// no progress messages are sent.
				fileSize = conn.getContentLength();
				Lg.i(TAG, "file size:" + fileSize);
				
				inputStream = conn.getInputStream();
				String headCoding = conn.getHeaderField("Content-Encoding");
				Lg.i(TAG, "getHeaderField:" + headCoding);
				outputStream = new FileOutputStream(fileName);
				
				byte[] buffers = new byte[32 * 1024];
				int count = 0;
				while ((count = inputStream.read(buffers)) > 0) {
					outputStream.write(buffers, 0, count);
					outputStream.flush();
					totleSize += count;
					if (fileSize > 0) {
						// E.g. 32768 of 2000000 bytes gives 3276800 / 2000000 = 1 percent.
						percent = (int) (totleSize * 100 / fileSize);
					}
					// Progress is posted once per whole-percent step rather than once per read.
					if((percent - tempPercent) > 0) {
						tempPercent = percent;
						Message msg = Message.obtain();
						msg.what = 3003;
						msg.obj = percent;
						myHandler.sendMessage(msg);
						Lg.i(TAG, "percent:" + percent);
					}
				}
				if (totleSize < 0) {
					totleSize = 0;
				} else {
					// Completion code 3002 carries the total byte count and is sent even when zero
					// bytes arrived.
					Message msg = Message.obtain();
					msg.what = 3002;
					msg.obj = totleSize;
					myHandler.sendMessage(msg);
				}
			} catch (IOException e) {
				Message msg = Message.obtain();
				msg.what = 3004;
				myHandler.sendMessage(msg);
			} finally {
				// Closing failures are reported separately as 3005, after a 3002 or 3004 has
				// already been sent.
				try {
					if (outputStream != null) {
						outputStream.close();
					}
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException e) {
					Message msg = Message.obtain();
					msg.what = 3005;
					myHandler.sendMessage(msg);
				}
			}
		}
	}
	
	private class MyHandler extends Handler {
		final WeakReference<MyApkDownloadInstallUtil> reference;
		public MyHandler(MyApkDownloadInstallUtil reference) {
			this.reference = new WeakReference<MyApkDownloadInstallUtil>(reference);
		}
		
		@Override
		public void handleMessage(Message msg) {
			MyApkDownloadInstallUtil mainAct = reference.get();
			if (mainAct != null) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 3002:
					// Uses the static destFileName current when the message is handled, not the
					// runnable's own copy, so a Maker call in between changes which file is
					// checked.
					File destFile = new File(destFileName);
					// The long byte count is passed on as an int by decoding its string form.
					loadListener.onDownLoaded(Integer.decode(msg.obj.toString()));
					// A missing file, or one the package manager cannot parse, is reported through
					// the handler as 3006 instead of being installed.
					if (destFile.exists() && destFile.isFile() && isApkFile(destFileName))
						installApkPackage(destFileName);
					else
						sendMsg(3006, this);
					break;
				case 3003:
					loadListener.onDownLoading(Integer.decode(msg.obj.toString()));
					break;
				case 3004:
					loadListener.onDownLoadError(3004);
					break;
				case 3005:
					loadListener.onDownLoadError(3005);
					break;
				case 3006:
					loadListener.onDownLoadError(3006);
					break;
				}
			}
		}
	};
	
	/**
	 * 判断一个APK文件是否为正确的APK文件
	 * filePath
	 * @return 如果APK文件正确，返回true；否则返回false
	 */
	private boolean isApkFile(String filePath) {
		PackageManager pm = mContext.getPackageManager();
		// getPackageArchiveInfo returns null when the file cannot be parsed as a package archive.
		PackageInfo info = pm.getPackageArchiveInfo(filePath , PackageManager.GET_ACTIVITIES);
		if(info == null){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * 安装一个apk包
	 * filePath
	 */
	private void installApkPackage(String filePath) {
		File destFile = new File(filePath);
		Uri uri = Uri.fromFile((destFile));
		Intent install = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed because the activity is started from the application context, not
		// from an Activity.
		install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		install.setDataAndType(uri, "application/vnd.android.package-archive");
		mContext.getApplicationContext().startActivity(install);
	}

	public void setOnDownLoadListener(OnDownLoadListener l) {
		loadListener = l;
	}

	public interface OnDownLoadListener {
		public void onDownLoaded(int code);

		public void onDownLoading(int progress);

		public void onDownLoadError(int tips);
	}

	/**
	 * Posts an empty message that carries only the code; a null handler is ignored.
	 */
	public static void sendMsg(int id, Handler handler) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = id;
			handler.sendMessage(m);
		}
	}
}
