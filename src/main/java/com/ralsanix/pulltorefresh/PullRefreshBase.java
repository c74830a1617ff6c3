package com.ralsanix.pulltorefresh;

import android.content.Context;
import android.view.View;

/**
 * Base type of the pull-to-refresh views; only the type is used (the live lists use in.srain ptr).
 */
public abstract class PullRefreshBase<T extends View> implements IRefresh<T> {

	public static abstract class LoadingLayoutCreator {
		public abstract LoadingLayout create(Context context, LoadingLayout.PageState state);
	}
}
