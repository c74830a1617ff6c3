/*
 * Image view that shows a picture from one of three sources. A url string that parses as an int is
 * used as a drawable resource id. Any other url goes through a local cache lookup and then an HTTP
 * download via the HttpUtil instance. Local album files are decoded on a Timer thread after a 500
 * ms delay. The measured width and height, kept current by a global layout listener, are passed to
 * the cache tool as the target size, so a load before the first layout pass passes zeros. A random
 * light background shows until setImageBitmap clears it, and an album load cancelled on detach is
 * rerun on reattach.
 */
package com.norrolor.myClass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import com.norrolor.gallery.LoadCacheImageTool;
import com.norrolor.http.HttpUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class URLImageView extends android.support.v7.widget.AppCompatImageView
    implements HttpUtil.onObtainBitMapListener

{

    private Context context;
    private LoadCacheImageTool imageTool;
    private ILoadFinish iLoadFinish;
    private String regular;
    private int mWidth;
    private int mHeight;
    /**
     * Set from the first capture group when regular matches the url and has exactly one group;
     * otherwise it keeps its previous value.
     */
    public String SAVE_FILE_NAME;
    private String url;
    private TimerTask task;
    private Bitmap bitmap;
    private Timer timer;
    private String albumPath;
    private String albumType;
    /**
     * True only when detach cancelled an album task that had not yet run; onAttachedToWindow then
     * reloads albumPath and albumType.
     */
    private boolean albumPending;
    private ScaleType scaleType;
    private ViewTreeObserver treeObserver;
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
    public static final int LOAD_LOCAL_PIC = 0;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the view, so the album
     * bitmap decoded on the Timer thread is applied there. The message carries no data; the image
     * is read from the bitmap field.
     */
    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            setScaleType(ScaleType.FIT_XY);
            setImageBitmap(bitmap);
        }
    };

    public URLImageView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public URLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public URLImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init(){
        setLoadRandomBgcolor();

        imageTool = new LoadCacheImageTool();
        treeObserver = getViewTreeObserver();
        // Runs on every layout pass, so mHeight and mWidth follow the latest measured size.
        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mHeight = getMeasuredHeight();
                mWidth = getMeasuredWidth();

            }
        };
        treeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener);

    }

    @Override
    protected void onDetachedFromWindow() {

        if(treeObserver!=null){
            // The observer is fetched again because the saved one may no longer be alive, and
            // removing a listener through a dead observer throws.
            treeObserver = getViewTreeObserver();
            treeObserver.removeGlobalOnLayoutListener(onGlobalLayoutListener);
        }

        if(timer!=null){
            // TimerTask.cancel returns true only if it stopped a run that had not happened, so an
            // album load that already finished is not repeated on reattach.
            albumPending = task != null && task.cancel();
            timer.cancel();
            timer = null;
        }

        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        treeObserver = getViewTreeObserver();
        // Removing before adding keeps the listener registered once, even if this observer already
        // holds it.
        treeObserver.removeGlobalOnLayoutListener(onGlobalLayoutListener);
        treeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener);
        if(albumPending){
            albumPending = false;
            loadLocalAlbumPic(albumPath, albumType);
        }
    }

    // 数字地址按资源id加载，否则先读本地缓存，没有再下载
    public void loadURLPic(String url, String regular, ScaleType scaleType, ILoadFinish iLoadFinish){

        this.url = url;
        this.regular = regular;
        this.scaleType = scaleType;
        this.iLoadFinish = iLoadFinish;

        // A value such as "2131230800" is treated as a resource id and 0 sets nothing. Any
        // non-numeric string throws, takes the catch branch and returns before the resource
        // branch.
        int uri = 0;
        try {
            uri = Integer.parseInt(url);
        }catch (NumberFormatException e){
            HttpUtil i = HttpUtil.getI();

            // Registers this view as the callback on the HttpUtil.getI() instance before any
            // request, so a download result arrives in onBitMapSuccess or onBitMapError.
            i.setBitMapCallback(this);

            bitmap = null;
            if(!TextUtils.isEmpty(regular)){
                Pattern pattern = Pattern.compile(regular);
                Matcher matcher = pattern.matcher(url);
                if(matcher.find()){// 查找字符串中是否有匹配正则表达式的字符/字符串
                    if(matcher.groupCount() == 1){// 返回分组的组数
                        SAVE_FILE_NAME = matcher.group(1);// 返回和组相匹配的内容(字符/字符串)
                    }
                }
                // The cache is looked up by url and pattern, and the size is passed as height then
                // width.
                BitmapDrawable bitmapTemp = (BitmapDrawable) imageTool.getADSFromLocal(context, url, regular, mHeight, mWidth);

                if(bitmapTemp!=null){
                    bitmap = bitmapTemp.getBitmap();
                }
            }
            // bitmap is cleared above, so only a cache hit skips the download; with an empty
            // pattern no cache read happens.
            if(bitmap!= null){
                setImageBitmap(bitmap);
                setScaleType(this.scaleType);
            }else {
                i.GetBitMap(url);
            }
            return;
        }

        if(uri != 0){
            setImageResource(uri);
            setScaleType(this.scaleType);
        }

    }

    // 加载图片本地相册
    public void loadLocalAlbumPic(final String path, final String type){

        albumPath = path;
        albumType = type;
        // The timer is created lazily because detach cancels it and sets it to null, so a fresh
        // timer is needed after reattach.
        if(timer == null){
            timer = new Timer();
        }

        // If calls come within 500 ms of each other, the earlier waiting task is cancelled and
        // purged, so only the latest path is decoded.
        if(task != null){
            task.cancel();
            timer.purge();
        }

        task = new TimerTask(){

            @Override
            public void run() {
                // Runs on the Timer thread. A null decode leaves the view as it was and sends no
                // message.
                bitmap = imageTool.loadCacheImage(path, type, mHeight, mWidth);
                if(bitmap!= null){
                    Message.obtain(handler).sendToTarget();
                }
            }
        };
        timer.schedule(task , 500);
    }

    /**
     * method desc：设置加载网络图片时的背景颜色,产生随机的浅色
     *
     */
    private void setLoadRandomBgcolor() {

        getDrawable();
        // Math.random() is in [0,1), so each channel is 160 plus 0..94, giving 160..254. For
        // example, 0.5 gives 160 + 47 = 207.
        int minValue = 160;// 最小
        int maxValue = 160 + 95;
        int red = minValue + (int) (Math.random() * (maxValue - minValue));
        int green = minValue + (int) (Math.random() * (maxValue - minValue));
        int blue = minValue + (int) (Math.random() * (maxValue - minValue));
        // The alpha is forced to 0xff so the colour is opaque, and each channel is shifted into
        // its RGB byte.
        int randomColor = 0xff000000 | (red << 16) | (green << 8) | blue;
        setBackgroundColor(randomColor);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Clears the random placeholder colour so it does not show through transparent parts of
        // the bitmap.
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onBitMapSuccess(int requestCode, Bitmap data, int eventCode) {

        // The listener gets the bitmap before it may be recycled below, so it must finish using it
        // inside success.
        if(iLoadFinish!=null){
            iLoadFinish.success(data);
        }

        // With an empty pattern, the downloaded bitmap is shown directly. Otherwise it is recycled
        // and loadURLPic runs again with the stored arguments to read the cache; if that read
        // misses, a new download is requested.
        if(TextUtils.isEmpty(regular)){
            bitmap = data;
            setImageBitmap(bitmap);
            setScaleType(scaleType);
            return;
        }

        if(!data.isRecycled()){ // 判断Bitmap是否被回收
            data.recycle(); // 回收Bitmap分配的内存空间
            System.gc(); // 在适当的时候调用GC回收(手动调用GC)
        }
        loadURLPic(url, regular, scaleType, iLoadFinish);
    }

    @Override
    public void onBitMapError(int requestCode, String data, int eventCode) {
        // Only the listener is told; the view keeps its placeholder background.
        if(iLoadFinish!=null){
            iLoadFinish.error();
        }
    }

    /**
     * Callback for load results; success receives the bitmap and error receives no detail.
     */
    public interface ILoadFinish{
        void success(Bitmap bitmap);
        void error();
    }

    public Bitmap getBitmap(){
        return bitmap;
    }


    /**
     * 下载图片
     * @param url
     * @param iLoadFinish
     */
    public static void downLoadPicOutOfMain(String url, final ILoadFinish iLoadFinish){
        // Static download not tied to any view. iLoadFinish is called without a null check, so it
        // must be non-null.
        HttpUtil i = HttpUtil.getI();
        i.setBitMapCallback(new HttpUtil.onObtainBitMapListener() {
            @Override
            public void onBitMapSuccess(int requestCode, Bitmap data, int eventCode) {
                iLoadFinish.success(data);
            }

            @Override
            public void onBitMapError(int requestCode, String data, int eventCode) {
                iLoadFinish.error();
            }
        });
        i.GetBitMap(url);
    }

}
