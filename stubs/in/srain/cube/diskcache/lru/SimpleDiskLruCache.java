package in.srain.cube.diskcache.lru;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// Stand-in for cube-sdk's SimpleDiskLruCache: files named by key in one folder, oldest used dropped
// first once the folder passes its size limit.
public class SimpleDiskLruCache {
    public static boolean DEBUG = false;
    private static final String TAG = "SimpleDiskLruCache";

    private final File mDir;
    private final long mMaxBytes;

    public SimpleDiskLruCache(File dir, long maxBytes) {
        mDir = dir;
        mMaxBytes = maxBytes;
        mDir.mkdirs();
    }

    /** The cached file for key, or null. */
    public File get(String key) {
        File f = new File(mDir, key);
        if (!f.isFile()) return null;
        // Last use lives only in the file's modification time with no journal, unlike the
        // library's cache, which tracks entries in a journal file.
        f.setLastModified(System.currentTimeMillis());
        return f;
    }

    public synchronized File put(String key, InputStream in) throws IOException {
        mDir.mkdirs();
        File tmp = new File(mDir, key + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        }
        File f = new File(mDir, key);
        if (!tmp.renameTo(f)) {
            tmp.delete();
            throw new IOException("cannot store " + f);
        }
        if (DEBUG) Log.d(TAG, "put " + f + " " + f.length());
        trim();
        return f;
    }

    private void trim() {
        File[] files = mDir.listFiles();
        if (files == null) return;
        long total = 0;
        for (File f : files) total += f.length();
        while (total > mMaxBytes) {
            File oldest = null;
            for (File f : files) {
                if (f.exists() && (oldest == null || f.lastModified() < oldest.lastModified())) oldest = f;
            }
            if (oldest == null) return;
            total -= oldest.length();
            oldest.delete();
            if (DEBUG) Log.d(TAG, "evict " + oldest);
        }
    }
}
