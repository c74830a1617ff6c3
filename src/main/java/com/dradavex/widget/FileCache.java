/*
 * Singleton that owns one cache directory and maps names under it to files and paths. The
 * directory is the ht/dataCache folder on external storage when that is mounted, otherwise the
 * app's internal cache; only the Context of the first Maker call is used.
 */
package com.dradavex.widget;

import android.content.Context;
import android.os.Environment;

import com.dradavex.helper.FileHelper;

import java.io.File;

public class FileCache {
    private static FileCache instance;
    private File cacheDir;

    private FileCache(Context context) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED))
            cacheDir = new File(FileHelper.getExternalSdCardPath() + "/ht/dataCache");
        else
            cacheDir = context.getCacheDir();
        // If the chosen directory cannot be created, falls back to the internal cache directory.
        if (!cacheDir.exists()) {
            if (!cacheDir.mkdirs()) {
                cacheDir = context.getCacheDir();
            }
        }
    }

    public static FileCache Maker(Context c){
        if (instance == null)
            instance =  new FileCache(c);
        return instance;
    }

    /**
     * Deletes everything inside cacheDir depth-first but keeps cacheDir itself; returns quietly
     * when it cannot be listed.
     */
    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            deleteRecursive(f);
        }
    }

    private static void deleteRecursive(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteRecursive(c);
            }
        }
        f.delete();
    }

    public File getFile(String url) {
        File f = new File(cacheDir, url);
        return f;
    }

    public String getSavePath(){
        return cacheDir.getAbsolutePath();
    }

    public String getFilePath(String url) {
        url = cacheDir.getAbsolutePath()+ "/" +url;
        return url;
    }
}
