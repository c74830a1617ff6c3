/*
 * Footer loading layout that hands PageState.Footer to LoadingLayout and gives the pull callbacks
 * no behaviour.
 */
package com.ralsanix.pulltorefresh;

import android.content.Context;

/**
 * Footer variant of LoadingLayout; EmptyNoMore shows nothing.
 */
public class FooterLayout extends LoadingLayout {

	public static enum Style {
		EmptyNoMore
	}

	public FooterLayout(Context context, Style style) {
		super(context, PageState.Footer);
	}

	/**
	 * Each of these callbacks is empty, so the footer shows only what setContentView inflates and
	 * never changes with pulling or refreshing.
	 */
	@Override
	public void pullToRefresh() {
	}

	@Override
	public void refreshing() {
	}

	@Override
	public void releaseToRefresh() {
	}

	@Override
	public void onPull(float scaleOfLayout) {
	}

	@Override
	public void reset() {
	}

	@Override
	public void disableRefresh() {
	}
}
