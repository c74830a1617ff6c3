/*
 * Loads display bitmaps for images and videos through two cache levels: a static in-memory
 * LruCache keyed by the source path, then a WEBP file in a "catch" folder beside the source.
 * loadCacheImage stores the target view size, checks memory, and on a miss calls
 * loadLocalCacheImage. On first use that method decodes the source (a downsampled image or a video
 * frame), writes the cache file, recycles the bitmap and calls itself again so that the result is
 * decoded from the cache file. getADSFromLocal resolves a file name with a regex and loads it
 * through the same path. The view-size fields belong to the instance and are overwritten on each
 * call.
 */
package com.dradavex.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.LruCache;

import com.dradavex.widget.FileCache;
import com.ralsanix.ComBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoadCacheImageTool {

	/**
	 * Static, so every instance shares one cache; the first constructor creates it.
	 */
	private static LruCache<String, Bitmap> cacheMap;
	private int viewHeight;
	private int viewWidth;

	public LoadCacheImageTool() {
		if (cacheMap == null) {
			// sizeOf counts bitmap bytes, so this cap is 25,165,824 bytes.
			cacheMap = new LruCache<String, Bitmap>(8 * 1024 * 1024 * 3) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getByteCount();
				}
			};
		}
	}

	/**
	 * 
	 * @param path
	 * @param type
	 * @param viewHeight
	 *            显示区域的高度
	 * @param viewWidth
	 *            显示区域的宽度
	 */
	public Bitmap loadCacheImage(final String path, String type, int viewHeight, int viewWidth) {
		this.viewHeight = viewHeight;
		this.viewWidth = viewWidth;
		// The key is only the path, so a bitmap cached at one view size is returned unchanged for
		// a later call with another size.
		Bitmap bitmap = cacheMap.get(path); // 从内存中查找
		if (bitmap == null) {
			bitmap = loadLocalCacheImage(path, type); // 从本地加载缓存
			// An empty path is never stored in memory.
			if (!TextUtils.isEmpty(path) && bitmap != null) {
				cacheMap.put(path, bitmap); // 将bitmap添加到内存中
			}
		}
		return bitmap;
	}

	/**
	 * 加载本地图片缓存
	 */
	private Bitmap loadLocalCacheImage(String imagePath, String type) {
		Bitmap bitmap = null;
		String cacheImagePath = getCacheImagePath(imagePath);
		File imageFile = new File(cacheImagePath);
		if (!imageFile.exists()) {
			// Matching is by substring, so "image/jpeg" or "video/mp4" are accepted; any other
			// type gives null.
			if (type.contains("image")) {
				bitmap = loadLocalBigImage(imagePath);
			} else if (type.contains("video")) {
				bitmap = getVideoThumbnail(imagePath);
			}
			if (bitmap == null) {
				return null;
			}
			saveToCacheDir(bitmap, cacheImagePath); // 将bitmap保存到缓存文件
			// If the cache file could not be written, the bitmap decoded from the source is
			// returned as is.
			if (!imageFile.exists()) {
				return bitmap;
			}
			// The file now exists, so the recursive call takes the else branch and decodes the
			// smaller cache file.
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
				System.gc();
			}
			bitmap = loadLocalCacheImage(imagePath, type);
		} else {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				// Cache files under 256 KB are sampled by screen-to-view ratio, e.g. a 1080 width
				// over a 300 view gives ceil(3.6)=4 and 1920 over 500 gives 4, so the sample is 4;
				// larger files use a fixed sample of 15.
				if (imageFile.length() / 1024 < 256) {
					options.inSampleSize = 1;
					if (viewHeight != 0 || viewWidth != 0) {
						int scale1 = (int) Math.ceil((double) ComBase.SCREEN_WIDTH / viewWidth);
						int scale2 = (int) Math.ceil((double) ComBase.SCREEN_HEIGHT / viewHeight);
						int scale = Math.min(scale1, scale2);
						options.inSampleSize = scale;
					}
					bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
				} else {
					options.inSampleSize = 15;
					FileInputStream fis = new FileInputStream(imageFile);
					bitmap = BitmapFactory.decodeStream(fis, null, options);
					fis.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * 缓存文件路径
	 * 
	 * @return 缓文件路径
	 */
	private String getCacheImagePath(String imagePath) {
		// For example, /a/b/pic.jpg is cached as /a/b/catch/pic.jpg.cache, and the folder is
		// created if it is missing.
		String oldImagePath = new File(imagePath).getParent() + "/catch/";
		if (!new File(oldImagePath).exists()) {// 文件夹不存在,创建
			new File(oldImagePath).mkdirs();
		}
		String newImageName = new File(imagePath).getName() + ".cache"; // 新的文件名称
		String newImagePath = oldImagePath + newImageName;

		return newImagePath;
	}

	/**
	 * 将图片缓存到缓存文件夹
	 */
	private void saveToCacheDir(Bitmap bitmap, String url) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(url);
			// WEBP at quality 25; the stream is flushed only on success and is closed in finally
			// either way.
			if (bitmap.compress(Bitmap.CompressFormat.WEBP, 25, fos)) {
				fos.flush();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 保存图片到指定的路径
	 */
	public void saveToDir(Bitmap bitmap, String path) {
		// Writes with the same WEBP quality-25 encoding as the cache files.
		saveToCacheDir(bitmap, path);
	}

	/**
	 * 加载本地过大的图片.
	 */
	public Bitmap loadLocalBigImage(String imagePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();

		// Sizes in whole KB: above 128 KB the sample is ceil(KB/512), so 2048 KB gives 4 while 200
		// KB gives 1.
		long length = (long) (new File(imagePath).length() / 1024); // 获取文件的大小,以Kb为单位

		if (length > 128) { // 文件大小大于128Kb,进行缩小
			options.inSampleSize = (int) Math.ceil(length / (512 * 1.0f));
		} else {
			options.inSampleSize = 1; // 不进行缩小
		}
		System.out.println("inSamPle:" + options.inSampleSize);
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);

		return bitmap;
	}

	/**
	 * 获取视频文件截图
	 * 
	 * @param filePath
	 *            视频文件的路径
	 * @return Bitmap 返回获取的Bitmap
	 */
	public Bitmap getVideoThumbnail(String filePath) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(filePath);
			// With no time argument the retriever chooses the frame; release runs in finally even
			// after a failure, which leaves the result null.
			bitmap = retriever.getFrameAtTime();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return bitmap;
	}

	/**
	 * The regex needs exactly one capture group, whose text names a file in FileCache. wh is read
	 * as [height, width] to match loadCacheImage's parameter order, and the screen size is used
	 * otherwise. The method returns null when nothing matches or the file is missing.
	 */
	public Drawable getADSFromLocal(Context context, String content, String regex, int... wh) {
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(content);
		if (matcher.find() && matcher.groupCount() == 1) {
			String name = matcher.group(1);
			File file = FileCache.Maker(context).getFile(name);
			if (file.exists()) {
				Bitmap bitmap;
				if (wh != null && wh.length == 2) {
					bitmap = loadCacheImage(file.getAbsolutePath(), "image", wh[0], wh[1]);
				} else {
					bitmap = loadCacheImage(file.getAbsolutePath(), "image", ComBase.SCREEN_HEIGHT, ComBase.SCREEN_WIDTH);
				}
				return new BitmapDrawable(context.getResources(), bitmap);
			}
		}

		return null;
	}

}
