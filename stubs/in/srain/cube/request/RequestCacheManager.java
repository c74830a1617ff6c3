package in.srain.cube.request;

import android.content.Context;

import java.io.File;

import in.srain.cube.diskcache.lru.SimpleDiskLruCache;

// Stand-in for cube-sdk's RequestCacheManager: sets up the request cache folder.
public class RequestCacheManager {
    private static SimpleDiskLruCache sCache;

    public static void init(Context context, String path, int memoryCacheSizeInKB, int fileCacheSizeInKB) {
        sCache = new SimpleDiskLruCache(new File(context.getCacheDir(), path), fileCacheSizeInKB * 1024L);
    }
}
