/*
 * Registers every regular file in the app's file directory with the media scanner, then reads the
 * resulting media-store rows and groups them for display. Call refreshDB first: it builds a new
 * path-to-Uri map, scans each file and calls the listener's refreshDbFinish once the last scan
 * completes or when there is nothing to scan. Only after that does scan() query each stored Uri,
 * build GalleryInfo records, drop zero-length files and pass them to group(), which sorts them and
 * splits them into rows of at most three items from the same day. clearAll disconnects the scanner
 * and drops the map and listener.
 */
package com.dradavex.gallery;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.util.Log;

import com.ralsanix.ComBase;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class GalleryTool {

	private Context context;
	/**
	 * Filled by onScanCompleted with one entry per scanned file path; refreshDB replaces it with a
	 * new map.
	 */
	private HashMap<String, Uri> uris;
	private MediaScannerConnection connection = null;
	private OnGalleryListener listener;

	public GalleryTool(Context context) {
		this.context = context;
	}

	/**
	 * The number of scans still outstanding: it goes up for each file handed to the scanner and
	 * down for each completion.
	 */
	private int count = 0;

	public List<List<GalleryInfo>> scan() {
		List<GalleryInfo> images = new ArrayList<GalleryInfo>();
		List<List<GalleryInfo>> allImages = null;
		if (uris.size() == 0) {
			allImages = new ArrayList<List<GalleryInfo>>();
		}
		Set<String> keys = uris.keySet();
		for (String string : keys) {
			Uri uri = uris.get(string);
			if (uri == null) {
				continue;
			}
			// A null projection returns all columns, which covers the several columns read below.
			Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String realpath = cursor.getString(cursor.getColumnIndex(Media.DATA));
				String id = null;
				String time = null;
				if (cursor.getColumnIndex(Images.Media.DATE_TAKEN) != -1) {
					id = cursor.getString(cursor.getColumnIndex(Images.Media.DATE_TAKEN));
					time = cursor.getString(cursor.getColumnIndex(Images.Media.DATE_TAKEN));
				}
				String type = cursor.getString(cursor.getColumnIndex("mime_type"));
				// Without DATE_TAKEN, the time comes from DATE_ADDED, which is in seconds;
				// appending "000" as text turns it into milliseconds, e.g. "12345" becomes
				// "12345000".
				if (time == null) {
					time = cursor.getString(cursor.getColumnIndex(Media.DATE_ADDED)) + "000";
				}
				GalleryInfo imageInfo = new GalleryInfo();
				imageInfo.setId(id);
				imageInfo.setFilePath(realpath);
				imageInfo.setDate(time);
				// An empty mime type is recorded as "image"; a video type also gets its duration
				// when that column exists.
				if (!TextUtils.isEmpty(type)) {
					imageInfo.setType(type);
					if (type.startsWith("video") && cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION) != -1) {
						String duration = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
						imageInfo.setDuration(duration);
					}
				} else {
					imageInfo.setType("image");
				}

				Log.i("Ban", imageInfo.toString());
				// File.length() is 0 for empty or missing files, so both are left out.
				if (new File(imageInfo.getFilePath()).length() != 0) {
					images.add(imageInfo);
				}
				cursor.close();
			} else if (cursor != null) {
				cursor.close();
			}
		}
		allImages = group(images);
		return allImages;
	}

	public void refreshDB(OnGalleryListener listener) {
		// Resetting the counter and the map keeps results from an earlier refresh from mixing with
		// this one.
		count = 0;
		this.listener = listener;
		if (uris != null) {
			uris.clear();
			uris = null;
		}
		uris = new HashMap<String, Uri>();
		final String path = ComBase.getFilePath(context);

		connection = new MediaScannerConnection(context, new MediaScannerConnection.MediaScannerConnectionClient() {

			@Override
			public synchronized void onMediaScannerConnected() {
				File file = new File(path);
				if (file.exists() && file.isDirectory()) {
					File[] files = file.listFiles();
					for (File file_ : files) {
						if (file_.isFile()) {
							connection.scanFile(file_.getAbsolutePath(), null);
							count++;
						}
					}
					// An empty directory never gets a completion callback, so it is finished here
					// at once.
					if (count == 0) {
						connection.disconnect();
						GalleryTool.this.listener.refreshDbFinish();
					}
				} else {
					connection.disconnect();
					GalleryTool.this.listener.refreshDbFinish();
				}
			}

			@Override
			public synchronized void onScanCompleted(String path, Uri uri) {
				uris.put(path, uri);
				count--;
				// The last completion disconnects and notifies the listener exactly once.
				if (count == 0) {
					connection.disconnect();
					GalleryTool.this.listener.refreshDbFinish();
				}
			}
		});
		// connect() is asynchronous; the scanning starts in onMediaScannerConnected.
		connection.connect();
	}

	/**
	 * 分组
	 */
	private List<List<GalleryInfo>> group(List<GalleryInfo> images) {
		List<List<GalleryInfo>> halfImages = null;
		if (images == null || images.size() == 0) {
			halfImages = new ArrayList<List<GalleryInfo>>();
			return halfImages;
		}
		// The maximum number of items in one row.
		int columExpand = 3;
		halfImages = new ArrayList<List<GalleryInfo>>();
		// The order comes from GalleryInfo's natural ordering.
		Collections.sort(images);
		for (GalleryInfo image : images) {
			System.out.println(image.toString());
		}
		List<GalleryInfo> temp = new ArrayList<GalleryInfo>();
		temp.add(images.get(0));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String oldTime, nowTime;
		// A new row starts when the yyyy-MM-dd day differs from the previous item's day or the row
		// already holds three, e.g. days A,A,A,A,B give [A,A,A],[A],[B].
		for (int i = 1; i < images.size(); i++) {
			oldTime = format.format(Long.valueOf(images.get(i - 1).getDate().getTime()));
			nowTime = format.format(Long.valueOf(images.get(i).getDate().getTime()));

			if (oldTime.equals(nowTime) && temp.size() < columExpand) {
				temp.add(images.get(i));
			} else {
				halfImages.add(temp);
				temp = new ArrayList<GalleryInfo>();
				temp.add(images.get(i));
			}
		}
		// The last row is added after the loop; the early return guarantees it holds at least one
		// item.
		halfImages.add(temp);
		return halfImages;
	}

	/**
	 * The paths keep the order of the input list.
	 */
	public static List<String> getAllImagePath(List<GalleryInfo> images) {
		List<String> ImagesPath = new ArrayList<String>();
		for (GalleryInfo imageInfo : images) {
			ImagesPath.add(imageInfo.getFilePath());
		}
		return ImagesPath;
	}

	/**
	 * Each field is null-checked, so a repeated call does nothing more.
	 */
	public void clearAll() {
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
