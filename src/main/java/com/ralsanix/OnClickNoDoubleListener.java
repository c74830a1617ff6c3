/*
 * Drops repeat clicks: a click reaches onNoDoubleClick only if more than 1000 ms passed since the
 * last accepted one, or it comes from a view with a different id.
 */
package com.ralsanix;

import android.view.View;

import java.util.Calendar;

public abstract class OnClickNoDoubleListener implements View.OnClickListener {

    public static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;
    private int lastId = 0;

    @Override
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if ((currentTime - lastClickTime) > MIN_CLICK_DELAY_TIME || lastId != v.getId()) {
            lastClickTime = currentTime;
            lastId = v.getId();
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
