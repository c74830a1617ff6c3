/*
 * Produces display bitmaps for gallery images and videos through two cache levels: a process-wide
 * in-memory LRU keyed by file path, and a WEBP copy written beside each source in a catch
 * subdirectory. loadCacheImage checks memory first, then calls loadLocalCacheImage. When the disk
 * copy is missing, that method decodes the source (a downsampled image or a video frame), writes
 * the copy and reloads from it. The disk copy is decoded at a scale set by the view size recorded
 * in viewHeight and viewWidth. getADSFromLocal and getCubeVideoThumb reuse the same helpers for
 * files held in FileCache and for video thumbnails.
 */
package com.norrolor.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.LruCache;

import com.norrolor.widget.FileCache;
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
	 * Static, so every instance shares one cache; the first constructor call creates it.
	 */
	private static LruCache<String, Bitmap> cacheMap;
	/**
	 * Target size from the latest loadCacheImage call, read while decoding the disk copy.
	 */
	private int viewHeight;
	private int viewWidth;
	public LoadCacheImageTool() {
		if (null == cacheMap) {
			// sizeOf returns the bitmap byte count, so this limit counts bytes.
			cacheMap = new LruCache<String, Bitmap>(24 * 1024 * 1024) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getByteCount();
				}
			};
		}
	}


	public Bitmap loadCacheImage(String imagePath, String type, int viewHeight, int viewWidth) {
		this.viewHeight = viewHeight;
		this.viewWidth = viewWidth;
		// Empty paths can still be loaded but are never stored in memory.
		Bitmap cacheImage = cacheMap.get(imagePath);
		if (null == cacheImage) {
			cacheImage = loadLocalCacheImage(imagePath, type);
			if (!TextUtils.isEmpty(imagePath) && null != cacheImage) {
				cacheMap.put(imagePath, cacheImage);
			}
		}
		return cacheImage;
	}


	// load the image from the local cache
	private Bitmap loadLocalCacheImage(String imagePath, String type) {
		Bitmap cacheImage = null;
		String cacheImagePath = getCacheImagePath(imagePath);
		File cacheFile = new File(cacheImagePath);
		if (!cacheFile.exists()) {
			if (type.contains("image")) {
				cacheImage = loadLocalBigImage(imagePath);
			} else if (type.contains("video")) {
				cacheImage = getVideoThumbnail(imagePath);
			}
			// Nothing is cached when the source cannot be decoded or when type contains neither
			// image nor video.
			if (cacheImage == null) {
				return null;
			}
			saveToCacheDir(cacheImage, cacheImagePath);
			// If writing the copy failed, the full decode is returned directly, because recursing
			// would find no file and decode again.
			if (!cacheFile.exists()) {
				return cacheImage;
			}
			// The source bitmap is recycled and the method calls itself; the cache file now
			// exists, so the second pass takes the else branch and returns the compressed copy.
			if (!cacheImage.isRecycled()) {
				cacheImage.recycle();
				cacheImage = null;
				System.gc();
			}
			cacheImage = loadLocalCacheImage(imagePath, type);
		} else {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				long size = cacheFile.length() / 1024;
				// Copies under 256 KB are scaled to the view, e.g. a 1080x1920 screen and a
				// 360x480 view give x=ceil(3)=3, y=ceil(4)=4, sample 3. A zero dimension divides
				// to Infinity, which casts to Integer.MAX_VALUE, so min takes the other axis.
				if (size < 256) {
					options.inSampleSize = 1;
					// 根据控件尺寸计算缩放倍数
					if(viewHeight!=0||viewWidth!=0){
						int xSample=(int) Math.ceil(ComBase.SCREEN_WIDTH/(double)viewWidth);
						int ySample=(int) Math.ceil(ComBase.SCREEN_HEIGHT/(double)viewHeight);
						options.inSampleSize=Math.min(xSample, ySample);
					}
					//为了减少内存占用，可以通过BitmapFactory.Options来进行相应的压缩
					cacheImage = BitmapFactory.decodeFile(cacheFile.getAbsolutePath(), options);
				} else {
					// Larger copies get a fixed sample of 15, whatever the view size.
					options.inSampleSize = 15;
					FileInputStream fileInputStream = new FileInputStream(cacheFile);
					cacheImage = BitmapFactory.decodeStream(fileInputStream,
							null, options);
					fileInputStream.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return cacheImage;
	}


	// get the cache image path
	private String getCacheImagePath(String imagePath) {
		// e.g. /dir/a.jpg maps to /dir/catch/a.jpg.cache, and the catch directory is created when
		// first needed.
		final String CACHE_REGEX = ".cache";
		String cacheImagePath = null;
		File imageFile = new File(imagePath);
		String imageDir = imageFile.getParent() + File.separator + "catch"
				+ File.separator;
		File imageCatchDir = new File(imageDir);
		if (!imageCatchDir.exists()) {
			imageCatchDir.mkdirs();
		}
		String cacheImageName = imageFile.getName() + CACHE_REGEX;
		cacheImagePath = imageDir + cacheImageName;
		return cacheImagePath;
	}

	private void saveToCacheDir(Bitmap bitmap, String cacheImagePath) {

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(cacheImagePath);
			// Written as WEBP at quality 25; the stream is flushed only if compression succeeds
			// and is closed in finally in every case.
			if (bitmap.compress(Bitmap.CompressFormat.WEBP, 25, fos)) {
				fos.flush();//将指定的写入流刷新
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != fos) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void saveToDir(Bitmap bitmap, String cacheImagePath) {
		saveToCacheDir(bitmap,cacheImagePath);
	}


	public Bitmap loadLocalBigImage(String imagePath) {
		Bitmap cacheImage = null;
		final int STANDARD_WIDTH = 512;
		BitmapFactory.Options options = new BitmapFactory.Options();
		File imageFile = new File(imagePath);
		long size = imageFile.length() / 1024;
		float trueWidth = 0;
		// The sample comes from file size in KB, not pixel size: files over 128 KB use
		// ceil(KB/512), e.g. 1500 KB gives ceil(2.93)=3.
		if (size > 128) {
			trueWidth = size / (float) STANDARD_WIDTH;
			options.inSampleSize = (int) Math.ceil(trueWidth);
		} else {
			options.inSampleSize = 1;
		}
		System.out.println("inSamPle:" + options.inSampleSize);
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		cacheImage = BitmapFactory.decodeFile(imagePath, options);
		return cacheImage;
	}

	/*
	 * 根据路径获取缩略图
	 */
	public Bitmap getVideoThumbnail(String filePath) {
		Bitmap cacheImage = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(filePath);
			// If the source cannot be opened, the exception is caught and null is returned; the
			// retriever is released either way.
			cacheImage = retriever.getFrameAtTime();
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return cacheImage;
	}

	public Drawable getADSFromLocal(Context context,String adUrl,String regular,int...sizeInfo){
		Pattern pattern = Pattern.compile(regular);
		Matcher matcher = pattern.matcher(adUrl);
		// The regex must match and contain exactly one capture group, which names the file inside
		// FileCache; otherwise null is returned.
		if(matcher.find()&&matcher.groupCount()==1){
			String fileName = matcher.group(1);
			FileCache cache = FileCache.Maker(context);
			File file = cache.getFile(fileName);
			if (file.exists()) {
				Bitmap image;
				// sizeInfo is read as {height, width}. Without it the screen size is used, which
				// gives sample 1 for copies under 256 KB.
				if(sizeInfo!=null&&sizeInfo.length==2){
					image = loadCacheImage(file.getAbsolutePath(),
							"image", sizeInfo[0], sizeInfo[1]);
				}else{
					image = loadCacheImage(file.getAbsolutePath(),
							"image", ComBase.SCREEN_HEIGHT, ComBase.SCREEN_WIDTH);
				}
				BitmapDrawable drawable;
				drawable = new BitmapDrawable(context.getResources(), image);
				return drawable;
			}
		}
		return null;
	}

	public Bitmap getCubeVideoThumb(String originPath){
		Bitmap temp = getVideoThumbnail(originPath);
		// The thumbnail is written as WEBP to the source path plus .thumb, and the in-memory
		// bitmap is returned unchanged.
		String cachePath = originPath+".thumb";
		if (temp != null) {
			saveToCacheDir(temp, cachePath);
		}
		return temp;
	}
}
