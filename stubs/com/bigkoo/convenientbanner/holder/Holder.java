package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

// Stand-in for convenientbanner's Holder: makes one page's view and fills it with its data.
public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
