package in.srain.cube.cache;

import android.content.Context;

import java.io.File;

import in.srain.cube.diskcache.lru.SimpleDiskLruCache;

// Stand-in for cube-sdk's CacheManagerFactory: sets up the default data cache folder.
public class CacheManagerFactory {
    private static SimpleDiskLruCache sDefaultCache;

    /** A null path or a negative size takes the defaults ("cube-default-cache", 10 MB). */
    public static void initDefaultCache(Context context, String path, int memoryCacheSizeInKB, int fileCacheSizeInKB) {
        File dir = new File(context.getCacheDir(), path == null ? "cube-default-cache" : path);
        sDefaultCache = new SimpleDiskLruCache(dir, (fileCacheSizeInKB < 0 ? 10 * 1024 : fileCacheSizeInKB) * 1024L);
    }
}
