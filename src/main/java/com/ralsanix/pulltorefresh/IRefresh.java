/*
 * Declares what a pull-to-refresh view around a refreshable view T offers. That covers the modes
 * choosing which ends may be pulled, the states one refresh passes through, listener callbacks,
 * and accessors for the view's options. Mode and State each carry an int code and can be rebuilt
 * from it.
 */
package com.ralsanix.pulltorefresh;

import android.view.View;
import android.view.animation.Interpolator;

/**
 * 自定义刷新功能
 */
public interface IRefresh<T extends View> {

	/**
	 * The codes act as bits: PullFromStart 0x1 OR PullFromEnd 0x2 gives Both 0x3, and
	 * ManualRefreshOnly 0x4 stands apart.
	 */
	public static enum Mode {
		Disabled(0x0),
		PullFromStart(0x1),
		PullFromEnd(0x2),
		Both(0x3),
		ManualRefreshOnly(0x4);

		static Mode getDefault() {
			return Disabled;
		}

		/**
		 * Scans every constant for a matching code; an unmatched int such as 5 falls back to
		 * Disabled.
		 */
		static Mode intMapValue(int modeInt) {
			for (Mode value : Mode.values()) {
				if (modeInt == value.getIntValue())
					return value;
			}
			return getDefault();
		}

		private int mIntValue;

		Mode(int modeInt) {
			mIntValue = modeInt;
		}

		int getIntValue() {
			return mIntValue;
		}

		public boolean isPermitsPullToRefresh() {
			return !(this == Disabled || this == ManualRefreshOnly);
		}

		public boolean isShowHeaderLoadingLayout() {
			return this == PullFromStart || this == Both;
		}

		/**
		 * ManualRefreshOnly shows the footer even though isPermitsPullToRefresh is false for it.
		 */
		public boolean isShowFooterLoadingLayout() {
			return this == PullFromEnd || this == Both || this == ManualRefreshOnly;
		}
	}

	/**
	 * The gesture stages use 0x0 to 0x2, the two refreshing states 0x8 and 0x9, and OverScrolling
	 * 0x10.
	 */
	public static enum State {
		Reset(0x0),
		PullToRefresh(0x1),
		ReleaseToRefresh(0x2),
		Refreshing(0x8),
		ManualRefreshing(0x9),
		OverScrolling(0x10);

		/**
		 * An unmatched int maps to Reset.
		 */
		static State intMapValue(int modeInt) {
			for (State value : State.values()) {
				if (modeInt == value.getIntValue()) {
					return value;
				}
			}
			return Reset;
		}

		private int mIntValue;

		State(int intValue) {
			mIntValue = intValue;
		}

		int getIntValue() {
			return mIntValue;
		}

	}

	public static interface OnPullEventListener<V extends View> {

		public void onPullEvent(PullRefreshBase<V> refreshView, State state, Mode direction);
	}

	public static interface OnRefreshListener<V extends View> {
		/**
		 * The PageState tells which loading layout triggered the refresh; HeaderLayout, for
		 * example, passes Header to its base.
		 */
		public void onRefresh(PullRefreshBase<V> refreshView, LoadingLayout.PageState state);
	}

	public Mode getCurrentMode();

	public boolean getFilterTouchEvents();

	public Mode getMode();

	public T getRefreshableView();

	public boolean getShowViewWhileRefreshing();

	public State getState();

	public boolean isPullToRefreshEnabled();

	public boolean isPullToRefreshOverScrollEnable();

	public boolean isRefreshing();

	public boolean isScrollingWhileRefreshingEnabled();

	public void onRefreshComplete();

	public void setFilterTouchEvents(boolean filterEvents);

	public void setMode(Mode mode);

	public void setOnPullEventListener(OnPullEventListener<T> listener);

	public void setOnRefreshListener(OnRefreshListener<T> listener);

	public void setPullToRefreshOverScrollEnabled(boolean enabled);

	public void setRefreshing();

	public void setRefreshing(boolean doScroll);

	public void setScrollAnimationInterpolator(Interpolator interpolator);

	public void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing);

	public void setShowViewWhileRefreshing(boolean showView);
}
