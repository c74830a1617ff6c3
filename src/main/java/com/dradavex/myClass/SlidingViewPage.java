/*
 * ViewPager subclass with the two standard constructors and a setter that keeps a list of
 * ImageViews.
 */
package com.dradavex.myClass;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 图片滑动ViewPager
 */
public class SlidingViewPage extends ViewPager {

    private ArrayList<ImageView> imageViews;

    public SlidingViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingViewPage(Context context) {
        super(context);
    }

    /**
     * 设置滚动图片
     */
    public void setImageList(ArrayList<ImageView> imageList) {
        // Stores the caller's list itself, so later changes to that list are seen here.
        this.imageViews = imageList;
    }

}
