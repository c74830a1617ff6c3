/*
 * Shows a popup with a talk button and a close button. The close button dismisses it. Each talk
 * press advances a three-state cycle from Start to Ing to End and back to Start, updates the label
 * and reports the new state to the registered OnTalkClickListener. Without a listener the talk
 * button does nothing, so the state stays where it is.
 */
package com.norrolor.sub_activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrolor.R;

/***
 * 语音通讯工具
 */
public class PopupWindowsTalk extends PopupWindow implements
		View.OnClickListener {
	private OnTalkClickListener listener;
	private View view;
	private TextView tvTitle;
	/**
	 * Current step of the talk cycle; it starts at Start and initialActivity sets it there again.
	 */
	private StateType mCurrentState = StateType.Start;

	public enum StateType {
		Start, Ing, End,
	}

	@SuppressWarnings("ResourceType")
	public PopupWindowsTalk(Activity activity) {
		super(activity);
		LayoutInflater mLayoutInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = mLayoutInflater.inflate(R.layout.voice_talk, null);
		@SuppressWarnings("deprecation")
		int h = activity.getWindowManager().getDefaultDisplay().getHeight();
		@SuppressWarnings("deprecation")
		int w = activity.getWindowManager().getDefaultDisplay().getWidth();
		setContentView(view);
		// The popup spans the full display width with a fixed height of 250 pixels.
		setWidth(w);
		setHeight(250);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		this.update();
		setOutsideTouchable(true);
		setAnimationStyle(R.style.Animation_AppCompat_Dialog);
		initialActivity();
	}

	private void initialActivity() {
		tvTitle = (TextView) view.findViewById(R.id.voidTalk_tvTalkText);
		view.findViewById(R.id.voidTalk_ivCloseBt).setOnClickListener(this);
		view.findViewById(R.id.voidTalk_ivTalkBt).setOnClickListener(this);
		tvTitle.setText(view.getResources().getString(R.string.StartTalk));
		mCurrentState = StateType.Start;
	}

	/**
	 * 按钮监听
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.voidTalk_ivCloseBt:
			dismiss();
			break;

		case R.id.voidTalk_ivTalkBt:
			if (listener != null) {
				switch (mCurrentState) {
				case Start:
					// On the first press Start becomes Ing and the listener receives Ing; the
					// third press returns to Start.
					mCurrentState = StateType.Ing;
					tvTitle.setText(view.getResources().getString(
							R.string.Talking));
					break;
				case Ing:
					mCurrentState = StateType.End;
					tvTitle.setText(view.getResources().getString(
							R.string.OverTalk));
					break;
				case End:
					mCurrentState = StateType.Start;
					tvTitle.setText(view.getResources().getString(
							R.string.StartTalk));
					break;
				}
				listener.onTalkClickListener(mCurrentState);
			}
			break;
		}
	}

	private void setTitle(String title) {
		tvTitle.setText(title);
	}

	/**
	 * 点击接口
	 * 
	 */
	public interface OnTalkClickListener {
		/**
		 * Receives the state after the transition, not the one before it.
		 */
		void onTalkClickListener(StateType mStateType);
	}

	/**
	 * 设置点击接口
	 */
	public void setOnTalkClickListener(OnTalkClickListener clickListener) {
		this.listener = clickListener;
	}
}
