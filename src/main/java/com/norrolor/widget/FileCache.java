/*
 * Singleton that owns one cache directory. On the first Maker call it picks a folder under
 * external storage when that is mounted, and otherwise the app's cache directory. If creating the
 * folder fails, it also falls back to the app's cache directory. getFile, getFilePath and
 * getSavePath build paths under the chosen directory, and clear empties it while keeping the
 * directory itself.
 */
package com.norrolor.widget;

import android.content.Context;
import android.os.Environment;

import com.norrolor.helper.FileHelper;

import java.io.File;

/**
 * 缓存类
 * 优先缓存到SDcard上，否则使用应用的缓存目录
 */
public class FileCache {
    private static FileCache instance;
    private File cacheDir;


    private FileCache(Context context) {
        //SDcard是否加载
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED))
            cacheDir = new File(FileHelper.getExternalSdCardPath() + "/hn/dataCache");
        else
            cacheDir = context.getCacheDir();
        // mkdirs runs only when the directory is absent. The fallback directory chosen on failure
        // is not checked again.
        if (!cacheDir.exists())
            if (!cacheDir.mkdirs()) {
                //目录创建失败了就只能用getCacheDir了。
                cacheDir = context.getCacheDir();
            }

    }

    /**
     * The context matters only on the first call; later calls return the same instance with its
     * directory already fixed.
     */
    public static FileCache Maker(Context context) {
        if (instance == null) {
            instance = new FileCache(context);
        }
        return instance;
    }

    /**
     * Files are removed now, including the contents of subdirectories.
     * listFiles returns null when the directory is unreadable.
     */
    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files == null)
            return;
        for (File f : files)
            deleteRecursive(f);

    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory. listFiles returns
     * null for a plain file, which ends the recursion. The result of delete is ignored, so a file
     * that cannot be removed is left without notice.
     */
    private static void deleteRecursive(File f) {
        File[] children = f.listFiles();
        if (children != null)
            for (File c : children)
                deleteRecursive(c);
        f.delete();
    }

    public File getFile(String url) {
        // The url is used as a relative name, so "a/b.png" points into a subfolder a; parent
        // folders are not created here.
        return new File(cacheDir, url);

    }

    public String getSavePath() {
        return cacheDir.getAbsolutePath();
    }

    public String getFilePath(String url) {
        return cacheDir.getAbsolutePath() + "/" + url;
    }

}
