package in.srain.cube.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import in.srain.cube.diskcache.lru.SimpleDiskLruCache;
import in.srain.cube.image.iface.ImageLoadHandler;
import in.srain.cube.util.CubeDebug;

// Stand-in for cube-sdk's ImageLoader: loads an http(s) address (through the disk cache) or a local
// file (path or file:// address) off the main thread and reports to its ImageLoadHandler.
public class ImageLoader {
    private static final String TAG = "cube-image";
    private static final int ERROR_LOAD = 1;
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, TAG);
        t.setDaemon(true);
        return t;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context mContext;
    private final LruCache<String, BitmapDrawable> mMemoryCache;
    private final SimpleDiskLruCache mDiskCache;
    private ImageLoadHandler mHandler;

    ImageLoader(Context context, LruCache<String, BitmapDrawable> memoryCache, SimpleDiskLruCache diskCache, ImageLoadHandler handler) {
        mContext = context;
        mMemoryCache = memoryCache;
        mDiskCache = diskCache;
        mHandler = handler;
    }

    public void setImageLoadHandler(ImageLoadHandler handler) {
        mHandler = handler;
    }

    void load(CubeImageView view, String url) {
        final ImageTask task = new ImageTask();
        task.setOriginUrl(url);
        task.renewForRequest(new ImageLoadRequest(url, 0, 0, -1, null));
        final ImageLoadHandler handler = mHandler;
        view.mTask = task;
        if (url == null || url.isEmpty()) {
            handler.onLoadError(task, view, ERROR_LOAD);
            return;
        }
        final String key = task.getFileCacheKey();
        BitmapDrawable cached = mMemoryCache.get(key);
        if (cached != null) {
            handler.onLoadFinish(task, view, cached);
            return;
        }
        handler.onLoading(task, view);
        EXECUTOR.execute(() -> {
            Bitmap bitmap = null;
            try {
                bitmap = decode(fetch(url, key));
            } catch (IOException e) {
                Log.w(TAG, "load " + url + ": " + e);
            }
            final Bitmap result = bitmap;
            MAIN.post(() -> {
                // A load whose view has since started another is dropped only here, after it has
                // fully run; this stub has no pause, resume or stop of queued work, which the
                // library's loader offers.
                if (view.mTask != task) return;
                if (result == null) {
                    handler.onLoadError(task, view, ERROR_LOAD);
                    return;
                }
                BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), result);
                mMemoryCache.put(key, drawable);
                if (CubeDebug.DEBUG_IMAGE) Log.d(TAG, "loaded " + url);
                handler.onLoadFinish(task, view, drawable);
            });
        });
    }

    private File fetch(String url, String key) throws IOException {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return new File(url.startsWith("file://") ? url.substring(7) : url);
        }
        File file = mDiskCache.get(key);
        if (file != null) return file;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        try {
            if (conn.getResponseCode() / 100 != 2) throw new IOException("HTTP " + conn.getResponseCode());
            try (InputStream in = conn.getInputStream()) {
                return mDiskCache.put(key, in);
            }
        } finally {
            conn.disconnect();
        }
    }

    /** Decodes the file, scaled down by powers of two to about the screen size. */
    private Bitmap decode(File file) {
        if (!file.isFile()) return null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) return null;
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int max = Math.max(dm.widthPixels, dm.heightPixels);
        int sample = 1;
        while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= max) sample *= 2;
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getPath(), opts);
    }
}
