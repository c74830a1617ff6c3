/*
 * Rescans the files in the directory returned by ComBase.getFilePath through the media scanner,
 * keeps the content URI each scan yields, then reads each URI into a GalleryInfo record and splits
 * the records into rows of up to three items from the same day. refreshDB must run before scan().
 * It rebuilds the path-to-URI map, counts the files it submits, and calls refreshDbFinish on the
 * listener when that count drops back to zero or when there is nothing to scan. scan() then
 * queries every stored URI, drops empty files and hands the records to group(), which sorts them.
 * clearAll() disconnects the scanner and drops the map and the listener.
 */
package com.norrolor.gallery;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.ralsanix.ComBase;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class GalleryTool {

	private Context context;
	/**
	 * Exists from connect() in refreshDB until the disconnect that follows the last completion;
	 * the scanner callbacks use it to submit files.
	 */
	private MediaScannerConnection connection = null;
	/**
	 * Files submitted to the scanner whose completion has not yet arrived; read and written only
	 * while holding the GalleryTool monitor.
	 */
	private int count = 0;
	private OnGalleryListener listener;
	/**
	 * Maps each scanned file path to the content URI the scanner returned; null until refreshDB
	 * runs and again after clearAll.
	 */
	private HashMap<String, Uri> uris;

	public GalleryTool(Context context) {
		this.context = context;
	}
	
	
	/**
	 * 获取指定目录下的所有图片
	 * @return 分组后的数据
	 */
	public List<List<GalleryInfo>> scan() {
		List<GalleryInfo> Images = new ArrayList<>();// 返回的图片List集合
		List<List<GalleryInfo>> groupImages = null;
		if (uris.size() == 0) {
			return new ArrayList<>();
		}
		for (String key : uris.keySet()) {
			Uri uri = uris.get(key);
			if (uri == null) {
				continue;
			}
			// Each scanner URI names a single media item, so only the first row is read, and a
			// cursor with no rows is skipped.
			Cursor c = context.getContentResolver().query(uri, null, null, null,
					null);
			if (c != null) {
				if (!c.moveToFirst()) {
					c.close();
					continue;
				}
				String picture = c.getString(c
						.getColumnIndex(MediaStore.Images.Media.DATA));
				String id = null;
				String date = null;
				// When DATE_TAKEN exists it fills both id and date; otherwise id stays null.
				if (c.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN) != -1) {
					id = c.getString(c
							.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
					date = c.getString(c
							.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
				}
				String mime_type = c
						.getString(c
								.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
				// DATE_ADDED is stored in seconds, so appending "000" yields a millisecond string,
				// e.g. 123 becomes 123000.
				if (date == null) {
					date = c
							.getString(c
									.getColumnIndex(MediaStore.Images.Media.DATE_ADDED))
							+ "000";
				}
				GalleryInfo imageInfo = new GalleryInfo();
				imageInfo.setId(id);
				imageInfo.setFilePath(picture);
				imageInfo.setDate(date);
				if (!TextUtils.isEmpty(mime_type)) {
					imageInfo.setType(mime_type);
					// Duration is read only for video MIME types, and only when the cursor carries
					// that column.
					if (mime_type.startsWith("video")
							&& c.getColumnIndex(MediaStore.Video.VideoColumns.DURATION) != -1) {
						String duration = c
								.getString(c
										.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
						imageInfo.setDuration(duration);
					}
				} else {
					imageInfo.setType("image");
				}
				Log.i("Ban", imageInfo.toString());
				File f = new File(imageInfo.getFilePath());
				// File.length() is also 0 for a missing path, so such entries are dropped too.
				if (f.length() != 0) { // 过滤掉损坏的图片
					Images.add(imageInfo);
				}
				c.close();
			}
		}
		groupImages = group(Images);
		return groupImages;
	}

	/**
	 * 刷新数据库，扫描指定目录下的文件
	 */
	public void refreshDB(OnGalleryListener listener) {
		count = 0;
		this.listener = listener;
		if(uris!=null){
			uris.clear();
			uris = null;
		}
		uris = new HashMap<String, Uri>();
		final String path = ComBase.getFilePath(context);//指定扫描路径
		// If the directory is missing, the listener is told at once and uris stays empty, so
		// scan() returns an empty list.
		if (new File(path).exists()) {
			connection = new MediaScannerConnection(context,
					new MediaScannerConnection.MediaScannerConnectionClient() {

						@Override
						public void onMediaScannerConnected() {
							// The loop holds the monitor while it submits files, so
							// onScanCompleted cannot decrement count until every file is counted
							// and finish cannot be reported early.
							synchronized (GalleryTool.this) {
							File temp = new File(path);
							if (temp.exists() && temp.isDirectory()) {
								File[] files = temp.listFiles();
								for (File f : files) {
									if (f.isFile()) {
										connection.scanFile(f.getAbsolutePath(),
												null);//扫描所有的文件（根据文件的后缀名识别）
										count++;
									}
								}
								// A directory with no regular files gets no completion callback,
								// so finish is reported here instead.
								if (count == 0) {
									connection.disconnect();
									if (GalleryTool.this.listener != null) {
										GalleryTool.this.listener.refreshDbFinish();
									}
								}
							}
							}
						}

						@Override
						public void onScanCompleted(String path, Uri uri) {
							synchronized (GalleryTool.this) {
								// A completion with a null uri is still stored; scan() skips it.
								uris.put(path, uri);
								count--;
								if (count == 0) {
									connection.disconnect();
									if (GalleryTool.this.listener != null) {
										GalleryTool.this.listener.refreshDbFinish();
									}
								}
							}
						}
					});
			connection.connect();
		} else {
			if (this.listener != null) {
				this.listener.refreshDbFinish();
			}
		}
	}

	/**
	 * 将数据按照时间分组
	 */
	private List<List<GalleryInfo>> group(List<GalleryInfo> imageInfos) {
		List<List<GalleryInfo>> result = null;
		if (imageInfos == null || imageInfos.size() == 0) {
			result = new ArrayList<List<GalleryInfo>>();
			return result;
		}
		result = new ArrayList<List<GalleryInfo>>();
		// 将图片按照日期排序
		Collections.sort(imageInfos);
		for (GalleryInfo info : imageInfos) {
			System.out.println(info.toString());
		}
		// 分组
		int count = 3;// 每一行放的各数
		// 1.先将imagInfo日期相同的放在一组
		int i = 0;
		List<GalleryInfo> group = new ArrayList<GalleryInfo>();
		// 先把第一张放进去
		group.add(imageInfos.get(i));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// After sorting by GalleryInfo's natural order, neighbours from the same yyyy-MM-dd day
		// share a group of at most three, e.g. days A,A,A,A,B give [A,A,A], [A], [B].
		for (int p = 1; p < imageInfos.size(); ++p) {
			String preString = format.format(new Date(imageInfos.get(p - 1)
					.getDate().getTime()));
			String nextDate = format.format(new Date(imageInfos.get(p)
					.getDate().getTime()));
			if (preString.equals(nextDate) && group.size() < count) {
				group.add(imageInfos.get(p));
			} else {
				result.add(group);
				group = new ArrayList<GalleryInfo>();
				group.add(imageInfos.get(p));
			}
		}
		// 2.将剩余的图片添加到result中
		result.add(group);
		return result;
	}

	/**
	 * 获取所有的图片路径
	 */
	public static List<String> getAllImagePath(List<GalleryInfo> imageInfos) {
		List<String> ImagesPath = new ArrayList<String>();
		for (GalleryInfo imageInfo : imageInfos) {
			ImagesPath.add(imageInfo.getFilePath());
		}
		return ImagesPath;
	}

	/**
	 * clear all content
	 */
	public void clearAll() {
		// Disconnecting here also stops any scan in progress from reporting through a listener
		// that is now null.
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
		if (uris != null) {
			uris.clear();
			uris = null;
		}
		listener = null;
	}

}
