/*
 * Inflates a list row layout once, stores the holder in the row's tag so a recycled row gives back
 * the same holder, and caches child views by id.
 */
package com.norrolor.myClass;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自定义viewholder类
 */

public class CommonViewHolder {
    private View convertView;
    /**
     * False for a freshly inflated row and true once the holder is returned for a recycled row.
     */
    public boolean SETED = false;
    public CommonViewHolder(Context context, ViewGroup parent, int layoutId){
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    private SparseArray<View> views = new SparseArray<>();
    //convertView复用
    public static CommonViewHolder getInstance(Context context, View convertView, ViewGroup parent, int layoutId){
        if(convertView == null){
            return new CommonViewHolder(context,parent,layoutId);
        }
        // The recycled view must have been inflated by this class, or the tag is not a holder.
        CommonViewHolder holder = (CommonViewHolder) convertView.getTag();
        holder.SETED = true;
        return holder;
    }
    public View getConvertView(){
        return convertView;
    }
    /**
     * The first call for an id runs findViewById and caches the view; later calls read the
     * SparseArray. A missing id caches null, so the lookup repeats on each call.
     */
    public <T extends View> T getView(int id){
        View view =views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }
}
