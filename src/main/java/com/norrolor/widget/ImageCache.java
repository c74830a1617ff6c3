/*
 * Singleton in-memory bitmap cache keyed by string and bounded by total byte size. The map keeps
 * insertion order. When putImg pushes the running total over the limit, checkCache evicts the
 * oldest-inserted entries first until the total fits. The total stays in step with the map because
 * a replaced bitmap's bytes are subtracted before the new ones are added.
 */
package com.norrolor.widget;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 图片缓存处理类
 */
@Deprecated
public class ImageCache {
    private static ImageCache instance;

    private long size = 0;// 当前cache的大小
    private long limtSize;// 限制cache的大小

    private Map<String, Bitmap> imgs;

    private ImageCache() {
        imgs = Collections
                .synchronizedMap(new LinkedHashMap<String, Bitmap>());
        // The default limit is a third of the VM's maximum heap; for example, a 192 MB heap gives
        // a 64 MB limit.
        setLimit(Runtime.getRuntime().maxMemory() / 3);
    }

    public static ImageCache getI() {
        if (instance == null)
            instance = new ImageCache();
        return instance;
    }

    public void setLimit(long new_limit) {
        limtSize = new_limit;
    }

    public Bitmap getImg(String key) {
        if (key != null && imgs.containsKey(key))
            return imgs.get(key);
        return null;
    }

    public void putImg(String key, Bitmap b) {
        try {
            // Replacing a key keeps that key's original position in the insertion order. Its old
            // bytes are removed first so they are not counted twice.
            if (imgs.containsKey(key))
                size -= getImgSize(imgs.get(key));
            imgs.put(key, b);
            size += getImgSize(b);
            checkCache();
        } catch (Throwable th) {
            th.printStackTrace();
        }

    }

    private long getImgSize(Bitmap img) {
        if (img == null)
            return 0;
        // Bytes per row times height; for example, a 100x100 ARGB_8888 bitmap is 400 * 100 = 40000
        // bytes.
        return img.getRowBytes() * img.getHeight();
    }

    private void checkCache() {
        // A single bitmap larger than the limit makes this loop evict every entry, including the
        // one just added.
        while (size > limtSize) {
            Iterator<Map.Entry<String, Bitmap>> iter = imgs.entrySet().iterator(); // 先将第一个装入iter
            Map.Entry<String, Bitmap> entry = iter.next(); // 获得第一对映射
            size -= getImgSize(entry.getValue());
            iter.remove();
        }
    }

    public void clear() {
        if (imgs != null) {
            imgs.clear();
            // Resets the total together with the map so later puts count from zero.
            size = 0;
        }
    }

}
