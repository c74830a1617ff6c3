/*
 * Shows a full-width popup, 250 pixels tall, with a close button and a talk button that cycles a
 * three-step state and reports each new state to a listener. The state starts at Start with the
 * StartTalk text; each tap on the talk button moves Start to Ing to End and back to Start, updates
 * the label to match, and then calls the listener with the new state. Taps on the talk button do
 * nothing while no listener is set.
 */
package com.dradavex.sub_activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dradavex.R;

public class PopupWindowsTalk extends PopupWindow implements View.OnClickListener {

    private View view;
    private StateType mCurrentState = StateType.Start;
    private TextView tvTitle;
    private OnTalkClickListener listener;

    public PopupWindowsTalk(Activity context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.voice_talk, null);

        context.getWindowManager().getDefaultDisplay().getHeight();
        // Popup width is the display width in pixels, read from the deprecated Display getWidth.
        int w = context.getWindowManager().getDefaultDisplay().getWidth();

        this.setContentView(view);

        this.setWidth(w);
        this.setHeight(250);
        // Focusable so the popup can receive touches and key input while shown.
        this.setFocusable(true);
        new ColorDrawable(0xb0000000);

        this.update();

        this.setOutsideTouchable(true);

        this.setAnimationStyle(R.style.Animation_AppCompat_Dialog);
        initialActivity();
    }

    private void initialActivity() {
        tvTitle = (TextView) view.findViewById(R.id.voidTalk_tvTalkText);

        view.findViewById(R.id.voidTalk_ivCloseBt).setOnClickListener(this);
        view.findViewById(R.id.voidTalk_ivTalkBt).setOnClickListener(this);

        tvTitle.setText(view.getResources().getString(R.string.StartTalk));
        // Each popup starts in Start, matching the label set just above.
        mCurrentState = StateType.Start;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.voidTalk_ivCloseBt:
            dismiss();
            break;
        case R.id.voidTalk_ivTalkBt:
            // With no listener the state and label stay unchanged, so setOnTalkClickListener must
            // be called before taps take effect.
            if (listener != null) {
                switch (mCurrentState) {
                case Start:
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
                // The listener gets the state after the transition, e.g. the first tap reports
                // Ing.
                listener.onTalkClickListener(mCurrentState);
            }
            break;
        }
    }
    private void setTitle(String str){
    	tvTitle.setText(str);
    }
    
    public void setOnTalkClickListener(OnTalkClickListener clickListener) {
        listener = clickListener;
    }

    /**
     * Called once per talk tap with the new state.
     */
    public interface OnTalkClickListener {
        public void onTalkClickListener(StateType state);
    }

    /**
     * Cycle order Start, Ing, End, then back to Start.
     */
    public enum StateType {
        Start, Ing, End
    }

}
