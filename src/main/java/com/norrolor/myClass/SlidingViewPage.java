/*
 * ViewPager subclass that keeps the two standard constructors and holds a reference to the
 * ImageView list given to setImageList, replacing any earlier list.
 */
package com.norrolor.myClass;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;

public class SlidingViewPage extends ViewPager {


    public SlidingViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingViewPage(Context context) {
        super(context);
    }

    private ArrayList<ImageView> imageViews;

    public void setImageList(ArrayList<ImageView> imageList) {
        imageViews = imageList;
    }
}
