/*
 * Abstract frame used as the header or footer of a pull-to-refresh list. It records which one it
 * is and inflates its content into itself. Subclasses react to the pull states through the
 * abstract callbacks.
 */
package com.ralsanix.pulltorefresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * Header or footer view of a pull-to-refresh list.
 */
public abstract class LoadingLayout extends FrameLayout {

	public static enum PageState {
		Header, Footer
	}

	protected PageState mPageState;

	public LoadingLayout(Context context, PageState state) {
		super(context);
		mPageState = state;
	}

	/**
	 * Inflates with attach true, so the layout's root becomes a child of this frame and gets its
	 * layout params from FrameLayout.
	 */
	public void setContentView(int layoutRes) {
		LayoutInflater.from(getContext()).inflate(layoutRes, this, true);
	}

	public abstract void pullToRefresh();

	public abstract void refreshing();

	public abstract void releaseToRefresh();

	public abstract void onPull(float scaleOfLayout);

	public abstract void reset();

	public abstract void disableRefresh();
}
