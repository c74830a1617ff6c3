package in.srain.cube.image;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import java.io.File;

import in.srain.cube.diskcache.lru.SimpleDiskLruCache;
import in.srain.cube.image.iface.ImageLoadHandler;
import in.srain.cube.image.impl.DefaultImageLoadHandler;

// Stand-in for cube-sdk's ImageLoaderFactory: makes ImageLoaders sharing one memory cache and one
// disk cache folder.
public class ImageLoaderFactory {
    public static final int DEFAULT_FILE_CACHE_SIZE_IN_KB = 10 * 1024;

    private static LruCache<String, BitmapDrawable> sMemoryCache;
    private static SimpleDiskLruCache sDiskCache;
    private static ImageLoadHandler sDefaultHandler;

    public static void customizeCache(Context context, int memoryCacheSizeInKB, String fileCachePath, int fileCacheSizeInKB) {
        sMemoryCache = new LruCache<String, BitmapDrawable>(memoryCacheSizeInKB) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                return Math.max(1, value.getBitmap().getByteCount() / 1024);
            }
        };
        sDiskCache = new SimpleDiskLruCache(new File(fileCachePath), fileCacheSizeInKB * 1024L);
    }

    public static void setDefaultImageLoadHandler(ImageLoadHandler handler) {
        sDefaultHandler = handler;
    }

    public static ImageLoader create(Context context) {
        if (sDiskCache == null) {
            customizeCache(context, (int) (Runtime.getRuntime().maxMemory() / 8 / 1024),
                    new File(context.getCacheDir(), "cube-image").getPath(), DEFAULT_FILE_CACHE_SIZE_IN_KB);
        }
        ImageLoadHandler handler = sDefaultHandler != null ? sDefaultHandler : new DefaultImageLoadHandler(context);
        return new ImageLoader(context, sMemoryCache, sDiskCache, handler);
    }
}
