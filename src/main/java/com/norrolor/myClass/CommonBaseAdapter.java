package com.norrolor.myClass;

import android.content.Context;
import android.os.SystemClock;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter base: holds the context, the rows and the row layout id; subclasses write getView.
 */
public abstract class CommonBaseAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> datas;
    protected int resourceId;
    private long createdAt = SystemClock.uptimeMillis();

    public CommonBaseAdapter(Context context, List<T> datas, int resourceId) {
        this.context = context;
        this.datas = datas;
        this.resourceId = resourceId;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * True 10 s after the adapter was made, so the "no next page" hint is not shown while the
     * first pages are still loading.
     */
    public boolean isLoadComplete() {
        return SystemClock.uptimeMillis() - createdAt > 10 * 1000;
    }

    public interface OnLastListener {
        void doQueryNext();
    }
}
