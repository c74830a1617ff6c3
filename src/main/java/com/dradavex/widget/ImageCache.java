/*
 * Holds bitmaps by id in memory, keeping a running byte total against a limit of one third of the
 * maximum heap. Entries sit in a LinkedHashMap in insertion order, so when putImg pushes the total
 * over the limit, checkCache evicts from the oldest end until it fits again.
 */
package com.dradavex.widget;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 自定义图片缓存器，弱瑕疵，无法准确控制缓存大小。
 */
@Deprecated
public class ImageCache {
    private static ImageCache instance;
    private long size = 0;// 当前cache的总大小
    private long limtSize = 0;// cache的限制大小
    private Map<String, Bitmap> imgs;

    private ImageCache() {
        imgs = Collections.synchronizedMap(new LinkedHashMap<String ,Bitmap>());
        long cacheSize = Runtime.getRuntime().maxMemory() / 3;
        setLimit(cacheSize);
    }

    public static ImageCache getI() {
        if (instance == null)
            instance = new ImageCache();
        return instance;
    }

    public void setLimit(long newLimit) {
        limtSize = newLimit;
    }

    public Bitmap getImg(String id) {
        if (id == null)
            return null;
        return (!imgs.containsKey(id) ? null : imgs.get(id));
    }

    /**
     * Replacing an id first subtracts the old bitmap's size; re-putting an existing key keeps its
     * original position, so it is not moved to the newest end. Any error is printed and swallowed.
     */
    public void putImg(String id, Bitmap bp){
        try {
            if (imgs.containsKey(id))
                size -= getImgSize(imgs.get(id));
            imgs.put(id, bp);
            size += getImgSize(bp);
            checkCache();
        }catch (Throwable th){
            th.printStackTrace();
        }
    }

    private long getImgSize(Bitmap bitmap) {
        if (bitmap == null)
            return 0;
        // Byte estimate, e.g. 400 bytes per row times 100 rows gives 40000.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    private void checkCache() {
        while (size > limtSize) {// 判断缓存，是否超过了限制大小。
            Iterator<Map.Entry<String ,Bitmap>> iterator = imgs.entrySet().iterator();// 取得图片cache中的所有条目
            Map.Entry<String ,Bitmap> entry = iterator.next();// 得到第一个值。（最早进入缓存的图片）
            size -= getImgSize(entry.getValue());// 在cache统计大小上，减去欲删除图片的大小
            iterator.remove();// 从图片cache中，除名。
        }
    }

    public void clear() {
        if (imgs != null) {
            imgs.clear();
            size = 0;
        }
    }
}
