/*
 * Caches an inflated list-item view and lookups of its child views for adapter reuse. getInstance
 * inflates a new holder when no recycled view is given, otherwise takes the holder stored in that
 * view's tag and sets SETED to mark it as reused. getView then finds each child once and serves
 * later calls from the SparseArray.
 */
package com.dradavex.myClass;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 描述：通用布局管理者
 */
public class CommonViewHolder {
    private View convertView;
    private SparseArray<View> views;
    /**
     * False on a newly inflated holder, set to true each time the holder is taken from a recycled
     * view.
     */
    public boolean SETED =false;
    /**
     * 构造
     *
     * @param context
     * @param parent
     * @param resource
     */
    public CommonViewHolder(Context context, ViewGroup parent, int resource) {
        this.views = new SparseArray<>();
        convertView = LayoutInflater.from(context).inflate(resource, parent, false);
        // Storing the holder in the tag is what lets getInstance recover it from a recycled view.
        convertView.setTag(this);
    }

    /**
     * Get
     * @param context
     * @param convertView
     * @param parent
     * @param resource
     * @return
     */
    public static CommonViewHolder getInstance(Context context, View convertView,ViewGroup parent,int resource){
        CommonViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new CommonViewHolder(context, parent, resource);
        } else {
            // The recycled view must have been inflated by this class; any other tag makes this
            // cast throw ClassCastException.
            viewHolder = (CommonViewHolder) convertView.getTag();
            viewHolder.SETED=true;
        }
        return  viewHolder;
    }

    /**
     * 获取View
     *
     * @return
     */
    public View getConvertView() {
        return convertView;
    }

    /**
     * 检索Item View的Id
     *
     * @param viewId 要检索的ViewId
     * @return
     */
    public <T extends View> T getView(int viewId) {
        View view = (View) this.views.get(viewId);
        if (view == null) {
            view = this.convertView.findViewById(viewId);
            // A failed lookup stores null, so later calls for that id search the layout again.
            this.views.put(viewId, view);
        }

        // Unchecked cast: asking for the wrong view type fails with ClassCastException at the
        // caller's assignment.
        return (T) view;
    }
}
