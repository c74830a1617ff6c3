/*
 * Builds the header that a pull-to-refresh view shows at its top edge, and switches its hint text,
 * arrow and progress spinner as the gesture moves through its stages. The owner calls the
 * overridden callbacks; they coordinate only through the arrow's current animation.
 * releaseToRefresh flips the arrow up, pullToRefresh flips it back only when that up rotation is
 * current, and refreshing and reset clear it. The More style swaps in other hint strings and lets
 * disableRefresh show a "no more" line. Both NoTime and More hide the time row.
 */
package com.ralsanix.pulltorefresh;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrolor.R;

public class HeaderLayout extends LoadingLayout {

	/**
	 * Normal shows the last-refresh time row, NoTime hides it, and More hides it too while using
	 * the load-more hint strings.
	 */
	public static enum Style {
		Normal,
		NoTime,
		More,
	}

	private ImageView mArrowImage;
	private ProgressBar mProgressBar;
	private TextView mHintText, mTimeText, mMoreText;
	private Style mStyle;

	private ViewGroup mHeaderTimeLayout;

	private Animation mRotateUpAnim, mRotateDownAnim;

	public HeaderLayout(Context context) {
		this(context, Style.Normal);
	}

	public HeaderLayout(Context context, Style style) {
		super(context, PageState.Header);
		setContentView(R.layout.header_layout);
		mArrowImage = (ImageView) findViewById(R.id.header_arrowImage);
		mProgressBar = (ProgressBar) findViewById(R.id.header_progress);
		mHintText = (TextView) findViewById(R.id.header_hintText);
		mTimeText = (TextView) findViewById(R.id.header_timeText);
		mMoreText = (TextView) findViewById(R.id.header_hintMoreText);
		mHeaderTimeLayout = (ViewGroup) findViewById(R.id.header_time_layout);

		// Both arrow flips last 180 ms.
		final int rotateAniTime = 180;

		// Turns the arrow about its own centre from 0 to -180 degrees; fill-after keeps it
		// pointing up once the animation ends.
		mRotateUpAnim = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateUpAnim.setDuration(rotateAniTime);
		mRotateUpAnim.setFillAfter(true);
		mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateDownAnim.setDuration(rotateAniTime);
		mRotateDownAnim.setFillAfter(true);
		if (style == Style.NoTime || style == Style.More)
			mHeaderTimeLayout.setVisibility(View.GONE);
		mStyle = style;
	}

	@Override
	public void pullToRefresh() {
		if (mStyle == Style.More)
			mHintText.setText(R.string.header_hint_more);
		else
			mHintText.setText(R.string.header_hint_normal);
		// Plays the down rotation only if the arrow is currently flipped up. Entering this state
		// straight from reset therefore does not spin an arrow that already points down.
		if (mRotateUpAnim == mArrowImage.getAnimation())
			mArrowImage.startAnimation(mRotateDownAnim);
	}

	@Override
	public void refreshing() {
		mHintText.setText(R.string.header_hint_loading);
		// Clearing first drops the kept fill-after rotation, so the arrow is not left flipped
		// while hidden.
		mArrowImage.clearAnimation();
		mArrowImage.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void releaseToRefresh() {
		// In More style the ready hint comes from the footer's string.
		if (mStyle == Style.More)
			mHintText.setText(R.string.footer_hint_ready);
		else
			mHintText.setText(R.string.header_hint_ready);
		mArrowImage.startAnimation(mRotateUpAnim);
	}

	@Override
	public void onPull(float scaleOfLayout) {
	}

	@Override
	public void reset() {
		if (mStyle == Style.More)
			mHintText.setText(R.string.header_hint_more);
		else
			mHintText.setText(R.string.header_hint_normal);
		mArrowImage.clearAnimation();
		mArrowImage.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		// Hides the line that disableRefresh may have shown.
		mMoreText.setVisibility(View.GONE);
	}

	@Override
	public void disableRefresh() {
		// In any other style this does nothing.
		if (mStyle == Style.More) {
			mMoreText.setVisibility(View.VISIBLE);
			mHintText.setText(R.string.footer_no_more);
		}
	}

	/**
	 * The text is set even when the time row is hidden, as it is for NoTime and More.
	 */
	public void setLastRefreshTime(CharSequence label) {
		mTimeText.setText(label);
	}

}
