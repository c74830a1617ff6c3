/*
 * Shows an image from an Android resource id, a local cache, a network download or a local album
 * file, painting a random light background colour until a bitmap arrives. Network loads go through
 * the shared HttpUtil instance and come back through onBitMapSuccess or onBitMapError, which also
 * notify the caller's ILoadFinish. Local album loads run on a Timer thread after a delay and hand
 * the result to a Handler that sets it on the view. The measured size, kept current by a layout
 * listener, sizes both cache lookups and downloaded thumbnails. Detaching cancels a pending local
 * load and attaching replays it.
 */
package com.dradavex.myClass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.dradavex.gallery.LoadCacheImageTool;
import com.dradavex.http.HttpUtil;
import com.dradavex.widget.SysApp;
import com.ralsanix.ComBase;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class URLImageView extends AppCompatImageView implements HttpUtil.onObtainBitMapListener {

    public final static int LOAD_LOCAL_PIC = 0;
    //load URL pic and get pic Name
    public String SAVE_FILE_NAME;
    private String url;
    private ImageView.ScaleType scaleType;
    private LoadCacheImageTool imageTool;
    /**
     * Both stay 0 until the first global layout pass, so a load started before layout passes 0 x 0
     * to the cache tool and shows downloaded bitmaps unscaled.
     */
    private int mHeight, mWidth;
    private ViewTreeObserver treeObserver;
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
    private Bitmap bitmap;

    private Context context;

    /**
     * A Handler made with no arguments binds to the looper of the thread that builds the view; the
     * timer task sends it an empty message, and it then shows whatever the bitmap field holds at
     * that moment on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            URLImageView.this.setScaleType(ScaleType.FIT_XY);
            URLImageView.this.setImageBitmap((Bitmap) bitmap);
        }
    };
    private Timer timer;
    private TimerTask task;
    private String localPath, localType;
    /**
     * Set on detach only when cancelling the task stopped a run that had not yet happened; attach
     * then calls loadLocalAlbumPic again with localPath and localType.
     */
    private boolean localPending;
    private ILoadFinish iLoadFinish;

    // ===========================================================
    // Constructors
    // ===========================================================

    public URLImageView(Context context) {
        super(context);

        this.context = context;

        init();
    }

    public URLImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        init();
    }

    public URLImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        init();

    }

    private void init() {
        // The random colour is a placeholder until setImageBitmap clears it.
        setLoadRandomBgcolor();
        imageTool = new LoadCacheImageTool();
        treeObserver = getViewTreeObserver();
        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mHeight = getMeasuredHeight();
                mWidth = getMeasuredWidth();
            }
        };
        treeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener);// getTreeObserver().addOnGlobalLayoutListener()方法，这个方法当一个View树的状态或则View树内部View的可见性发生改变时，就会调用ViewTreeObserver.OnGlobalLayoutListener接口函数的onGlobalLayout()方法。
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The observer is fetched again because the one taken in init may no longer be live after
        // attaching; removing first keeps the listener from being registered twice.
        treeObserver = this.getViewTreeObserver();
        treeObserver.removeGlobalOnLayoutListener(onGlobalLayoutListener);
        treeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener);
        if (localPending) {
            loadLocalAlbumPic(localPath, localType);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (treeObserver != null) {
            treeObserver = this.getViewTreeObserver();
            treeObserver.removeGlobalOnLayoutListener(onGlobalLayoutListener);
        }
        if (timer != null) {
            // TimerTask.cancel returns true only if it prevented a run, so a task that already
            // finished leaves localPending false and nothing is replayed.
            localPending = task != null && task.cancel();
            timer.cancel();
            timer = null;
            task = null;
        }

        super.onDetachedFromWindow();
    }

    // try cache img,if img exist do not reload,or download net pic
    public void loadURLPic(final String url, final String regular, ImageView.ScaleType scaleType, ILoadFinish iLoadFinish) {

        this.url = url;
        this.scaleType = scaleType;
        this.iLoadFinish = iLoadFinish;

        try { // if get int success ,str is ResSource,else
            // A numeric string is treated as a resource id; a null or non-numeric url throws
            // NumberFormatException and takes the cache or network path.
            int urlInt = Integer.parseInt(url);
            // An id of 0 displays nothing and leaves the bitmap field and the listener untouched.
            if (urlInt != 0) {
                setImageResource(urlInt);
                setScaleType(this.scaleType);
            }
        } catch (final NumberFormatException e) {
            final HttpUtil util = HttpUtil.getI();
            util.setBitMapCallback(this);
            bitmap = null;

            if (!TextUtils.isEmpty(regular)) {
                Pattern p = Pattern.compile(regular);//把正则表达式编译成一个模式
                Matcher m = p.matcher(url);//通过模式创建匹配对象
                // The name is taken only when the pattern has exactly one capture group, e.g.
                // "([^/]+)\.jpg$" on ".../a12.jpg" gives "a12"; otherwise SAVE_FILE_NAME keeps its
                // previous value.
                if (m.find() && m.groupCount() == 1) {
                    this.SAVE_FILE_NAME = m.group(1);
                }
                final BitmapDrawable bitmapT = (BitmapDrawable) this.imageTool.getADSFromLocal(context, url, regular, mHeight, mWidth);
                if (bitmapT != null) {
                    bitmap = bitmapT.getBitmap();
                }
            }

            // bitmap is the field; it was cleared above, so it only holds a bitmap found in the
            // cache.
            if (bitmap != null) {
                setImageBitmap(bitmap);
                setScaleType(this.scaleType);
            } else {
                // The result arrives later in onBitMapSuccess or onBitMapError, which read
                // scaleType and iLoadFinish as set at the top of this call.
                util.GetBitMap(url);
            }
        }

    }

    // try cache img,if img exist do not reload,or reload local pic
    public void loadLocalAlbumPic(final String path, final String type) {
        // Purging drops the cancelled task from the timer queue so only the newest request is
        // pending.
        if (task != null) {
            task.cancel();
            timer.purge();
        }
        localPath = path;
        localType = type;
        localPending = false;
        task = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer thread, so it only stores the result and leaves display
                // to the handler; a null result shows nothing and keeps the placeholder.
                bitmap = imageTool.loadCacheImage(path, type, mHeight, mWidth);
                if (bitmap != null) {
                    Message.obtain(handler).sendToTarget();
                }
            }
        };
        if (timer == null) {
            timer = new Timer();
        }
        // The 500 ms delay lets a first layout pass fill mHeight and mWidth before the cache tool
        // sizes the image.
        timer.schedule(task, 500);
    }

    private void setLoadRandomBgcolor() {
        getDrawable();
        int bk = 0;
        int l1 = 160, range = 95;
        // Each channel is 160 plus a whole number from 0 to 94, so 160 to 254; a random value of
        // 0.5 gives 47 + 160 = 207.
        bk |= ((int) (Math.random() * range) + l1) << 16;
        bk |= ((int) (Math.random() * range) + l1) << 8;
        bk |= (int) (Math.random() * range) + l1;
        // Setting the top byte makes the colour fully opaque.
        bk |= 0xff000000;
        this.setBackgroundColor(bk);
    }

    // this method to clear background color,reset other operation
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        setBackgroundColor(Color.TRANSPARENT);
    }


    @Override
    public void onBitMapSuccess(int actionCode, Bitmap bitmap, int connTag) {
        if (iLoadFinish != null) {
            // The listener gets the full downloaded bitmap before any scaling; with a known size,
            // OPTIONS_RECYCLE_INPUT may recycle that bitmap once the thumbnail is made, so a
            // listener keeping it should copy it inside success.
            iLoadFinish.success(bitmap);
        }

        // extractThumbnail centre-crops to the view size, e.g. an 800 x 800 download in a 200 x
        // 100 view becomes a 200 x 100 crop from the middle.
        Bitmap b = mWidth > 0 && mHeight > 0 ? ThumbnailUtils.extractThumbnail(bitmap, mWidth,
                mHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT) : bitmap;

        setScaleType(scaleType);
        setImageBitmap(b);
        this.bitmap = b;
    }

    @Override
    public void onBitMapError(int errorCode, String errorMsg, int connTag) {
        if (iLoadFinish != null) {
            // On error nothing is drawn, so the random placeholder colour stays.
            iLoadFinish.error();
        }
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public interface ILoadFinish {
        void success(Bitmap bitmap);

        void error();
    }



    /**
     * Needs no view instance; iLoadFinish is called without a null check, so it must not be null.
     */
    public static void downLoadPicOutOfMain(String url, final ILoadFinish iLoadFinish) {
        HttpUtil util = HttpUtil.getI();
        util.setBitMapCallback(new HttpUtil.onObtainBitMapListener() {
            @Override
            public void onBitMapSuccess(int actionCode, Bitmap bitmap, int connTag) {
                iLoadFinish.success(bitmap);
            }

            @Override
            public void onBitMapError(int errorCode, String errorMsg, int connTag) {
                iLoadFinish.error();
            }
        });
        util.GetBitMap(url);
    }


}
