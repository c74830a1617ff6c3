/*
 * Popup for voice talk with a talk button, a close button and a title whose text follows the talk
 * state read from EzVideoControl. Clicks are acted on only when EzVideoControl reports preview
 * state 3; the talk button flips the state locally, updates the title and hands the new state to
 * the registered listener, while the close button reports CLOSE and dismisses. The popup does not
 * write the state back to EzVideoControl itself, and it reads the state again at each click.
 */
package com.ralsanix;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.control.EzVideoControl;
import com.norrolor.helper.Lg;

public class PopupWindowsTalk extends PopupWindow implements View.OnClickListener {

    private String TAG = PopupWindowsTalk.class.getSimpleName();
    /* 依附的view */
    private View view;
    /* 用于初始化按鈕動作 */
    private OnTalkClickListener listener;
    /* 顯示title */
    private TextView tvTitle;
    //talk狀態
    private EzVideoControl.State mTalkState;

    /**
     * Spans the full display width at a fixed height of 400 pixels and is focusable, so it takes
     * input while shown.
     */
    public PopupWindowsTalk(Activity context) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.voice_talk, null);
        int h = context.getWindowManager().getDefaultDisplay().getHeight();
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        this.setContentView(view);
        this.setWidth(w);
        this.setHeight(400);

        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0);
        this.update();
        // 設置外部可點擊
        this.setOutsideTouchable(true);
        this.setAnimationStyle(R.style.Animation_AppCompat_Dialog);
        // Must follow the inflate and setContentView calls: it wires both buttons and sets
        // tvTitle, which setTitle relies on.
        initialActivity();
    }

    private void initialActivity() {
        tvTitle = (TextView) view.findViewById(R.id.voidTalk_tvTalkText);
        view.findViewById(R.id.voidTalk_ivCloseBt).setOnClickListener(this);
        view.findViewById(R.id.voidTalk_ivTalkBt).setOnClickListener(this);
        mTalkState = EzVideoControl.getI().getVoiceTalkState();
        Lg.i(TAG, " initial Activity talk state :" + mTalkState.name());
        // Only OPEN and CLOSE set a title; any other state keeps the text from the voice_talk
        // layout.
        switch (mTalkState) {
            case OPEN:
                tvTitle.setText(view.getResources().getString(R.string.Talking));
                break;
            case CLOSE:
                tvTitle.setText(view.getResources().getString(R.string.StartTalk));
                break;
            default:
                break;
        }

    }

    /**
     * Simulates a talk-button press, so it goes through the same preview-state check and listener
     * requirement as a real tap.
     */
    public void doClick() {
        onClick(view.findViewById(R.id.voidTalk_ivTalkBt));
    }

    @Override
    public void onClick(View v) {
        mTalkState = EzVideoControl.getI().getVoiceTalkState();
        // clicks only act while the preview state is 3
        if (EzVideoControl.getI().getPreviewState() != 3) {
            return;
        }
        Lg.i(TAG, "当前对讲状态 :" + mTalkState.name());
        switch (v.getId()) {
            case R.id.voidTalk_ivTalkBt:
                // Without a listener the press does nothing, not even the title change.
                if (listener != null) {
                    //切换bt显示状态
                    switch (mTalkState) {
                        case OPEN:
                            //開的狀態
                            tvTitle.setText(view.getResources().getString(R.string.OverTalk));
                            mTalkState = EzVideoControl.State.CLOSE;
                            break;
                        case CLOSE:
                            //關的狀態
                            tvTitle.setText(view.getResources().getString(R.string.Talking));
                            mTalkState = EzVideoControl.State.OPEN;
                            break;
                        // START is handled like CLOSE, both moving to OPEN; a state not listed
                        // here is passed to the listener unchanged.
                        case START:
                            // 開始的狀態
                            tvTitle.setText(view.getResources().getString(R.string.Talking));
                            mTalkState = EzVideoControl.State.OPEN;
                            break;
                    }
                    listener.onTalkClickListener(mTalkState);
                }
                break;
            // Because of the preview-state check above, this button neither notifies nor dismisses
            // while the preview state is not 3.
            case R.id.voidTalk_ivCloseBt:
                //关闭
                if (listener != null) {
                    listener.onTalkClickListener(EzVideoControl.State.CLOSE);
                }
                dismiss();
                break;
        }
    }

    public interface OnTalkClickListener {
        void onTalkClickListener(EzVideoControl.State state);
    }

    public void setTitle(String text) {
        tvTitle.setText(text);
    }

    public void setOnTalkClickListener(OnTalkClickListener onTalkClickListener) {
        this.listener = onTalkClickListener;
    }
}
