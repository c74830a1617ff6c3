package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;

import java.util.List;

// Stand-in for convenientbanner's ConvenientBanner: a ViewPager of the pages the holders make,
// with a dot indicator, optional looping and timed turning.
public class ConvenientBanner<T> extends FrameLayout {
    private static final int LOOP_FACTOR = 1000;

    private final ViewPager pager;
    private final LinearLayout indicator;
    private CBViewHolderCreator creator;
    private List<T> datas;
    private int[] indicatorIds;
    private boolean canLoop = true;
    private long turningTime;
    private ViewPager.OnPageChangeListener pageListener;

    private final Runnable turning = new Runnable() {
        @Override
        public void run() {
            int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
            if (count > 1) pager.setCurrentItem((pager.getCurrentItem() + 1) % count);
            // Here turning goes on while the user touches the pager. The library's banner stops
            // turning on touch down and starts it again on release.
            postDelayed(this, turningTime);
        }
    };

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (pageListener != null) pageListener.onPageScrolled(real(position), offset, offsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator();
                if (pageListener != null) pageListener.onPageSelected(real(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageListener != null) pageListener.onPageScrollStateChanged(state);
            }
        });
    }

    public ConvenientBanner setPages(CBViewHolderCreator holderCreator, List<T> datas) {
        this.creator = holderCreator;
        this.datas = datas;
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                int size = ConvenientBanner.this.datas.size();
                return canLoop && size > 1 ? size * LOOP_FACTOR : size;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            @SuppressWarnings("unchecked")
            public Object instantiateItem(ViewGroup container, int position) {
                Holder<T> holder = creator.createHolder();
                View view = holder.createView(getContext());
                container.addView(view);
                holder.UpdateUI(getContext(), real(position), ConvenientBanner.this.datas.get(real(position)));
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });
        setcurrentitem(0);
        buildIndicator();
        return this;
    }

    public ConvenientBanner setPageIndicator(int[] pageIndicatorIds) {
        indicatorIds = pageIndicatorIds;
        buildIndicator();
        return this;
    }

    public ConvenientBanner setCanLoop(boolean canLoop) {
        int current = real(pager.getCurrentItem());
        this.canLoop = canLoop;
        if (pager.getAdapter() != null) {
            pager.getAdapter().notifyDataSetChanged();
            setcurrentitem(current);
        }
        return this;
    }

    public ConvenientBanner setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
        return this;
    }

    public void setcurrentitem(int index) {
        int size = datas == null ? 0 : datas.size();
        pager.setCurrentItem(canLoop && size > 1 ? size * (LOOP_FACTOR / 2) + index : index, false);
        updateIndicator();
    }

    public ConvenientBanner startTurning(long autoTurningTime) {
        stopTurning();
        turningTime = autoTurningTime;
        postDelayed(turning, autoTurningTime);
        return this;
    }

    public void stopTurning() {
        removeCallbacks(turning);
    }

    public void notifyDataSetChanged() {
        pager.getAdapter().notifyDataSetChanged();
        buildIndicator();
    }

    private int real(int position) {
        int size = datas == null ? 0 : datas.size();
        return size == 0 ? 0 : position % size;
    }

    private void buildIndicator() {
        indicator.removeAllViews();
        if (indicatorIds == null || datas == null) return;
        for (int i = 0; i < datas.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(5, 0, 5, 0);
            indicator.addView(dot);
        }
        updateIndicator();
    }

    private void updateIndicator() {
        if (indicatorIds == null) return;
        int current = real(pager.getCurrentItem());
        for (int i = 0; i < indicator.getChildCount(); i++) {
            ((ImageView) indicator.getChildAt(i)).setImageResource(indicatorIds[i == current ? 1 : 0]);
        }
    }
}
