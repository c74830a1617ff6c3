/*
 * Shows the screen reached when wireless setup of a device has failed and offers three ways on:
 * back to the connection-type choice, another try at wifi setup, or a reminder screen about
 * resetting the device. One listener dispatches every click by view id, and each route starts the
 * next activity and then finishes this one, so the failure screen is not left on the back stack.
 * The hardware back key takes the same route as the confirm button. The two hint texts are redrawn
 * red and underlined through a span.
 */
package com.norrolor.p2p.foscam.wirelesssetting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.norrolor.R;
import com.ralsanix.OnClickNoDoubleListener;

public class FoscamConfigWifiFailedActivity extends Activity {

    private static final String TAG = "FoscamConfigWifiFailedActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every id looked up in initViews must exist in this layout, or findViewById returns null
        // and the following setOnClickListener call throws.
        setContentView(R.layout.activity_guide_add_p2p);
        initViews();
    }

    private void initViews(){

        // One listener instance serves all four clickable views; the up-back arrow and the confirm
        // button share a target, and clicks from ids not listed fall through the switch and do
        // nothing.
        OnClickNoDoubleListener onClickNoDoubleListener = new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.customizedActionbarUpback:
                    case R.id.p2p_foscam_guide_confirm:
                        goBeginningUI();
                        break;
                    case R.id.guide_btn6:
                        goWifiConfigureUI();
                        break;
                    case R.id.guide_btn7:
                        goResetRemindUI();
                        break;
                }
            }
        };

        findViewById(R.id.customizedActionbarUpback).setOnClickListener(onClickNoDoubleListener);
        TextView mTvTitle = (TextView) findViewById(R.id.customizedActionbarTitle);
        mTvTitle.setText(getResources().getString(R.string.Foscam_WiFi_Configuration_Failure));

        findViewById(R.id.p2p_foscam_guide_confirm).setOnClickListener(onClickNoDoubleListener);

        TextView mTvWifiErrorRemind = (TextView) findViewById(R.id.guide_btn6);
        mTvWifiErrorRemind.setOnClickListener(onClickNoDoubleListener);
        // The span only restyles the text; its own onClick is empty, so navigation for this view
        // comes from the listener set on the line above.
        setTextViewUnderLine(mTvWifiErrorRemind);

        TextView mTvResetErrorRemind = (TextView) findViewById(R.id.guide_btn7);
        mTvResetErrorRemind.setOnClickListener(onClickNoDoubleListener);
        setTextViewUnderLine(mTvResetErrorRemind);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is turned into the same navigation as the confirm button, which finishes this
        // activity; any other key gets the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            goBeginningUI();
            return false;
        }else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * The intent carries no flags, so a new instance of the connection-type screen is started on
     * top of whatever remains on the stack.
     */
    private void goBeginningUI() {
        Intent mIntent = new Intent(FoscamConfigWifiFailedActivity.this, FoscamConnectionTypeActivity.class);
        startActivity(mIntent);
        finish();
    }

    private void goWifiConfigureUI(){
        Intent mIntent = new Intent(FoscamConfigWifiFailedActivity.this, FoscamConfigWifiActivity.class);
        startActivity(mIntent);
        finish();
    }

    private void goResetRemindUI(){
        Intent mIntent = new Intent(FoscamConfigWifiFailedActivity.this, FoscamResetDeviceRemindActivity.class);
        startActivity(mIntent);
        finish();
    }

    /**
     * 文本添加下划线
     * @param textView
     */
    private void setTextViewUnderLine(TextView textView) {
        if (textView != null) {
            // The trimmed text replaces the original, so whitespace at either end of the layout
            // text is dropped. The span covers [0, length): for "Retry", length is 5 and the span
            // runs over characters 0 to 4. Empty text gives a zero-length span. With
            // SPAN_EXCLUSIVE_EXCLUSIVE, text later inserted at either edge is not covered.
            String tempString = textView.getText().toString().trim();
            int length = tempString.length();
            SpannableString spStr = new SpannableString(tempString);
            ClickableSpan clickSpan = new ClickableSpan() {

                // 在这个方法可以做重点效果
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.RED);
                    ds.setUnderlineText(true);// 下划线
                }

                @Override
                public void onClick(View widget) {

                }
            };
            spStr.setSpan(clickSpan, 0, length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The highlight is transparent, so pressing the span shows no coloured background
            // behind it.
            textView.setHighlightColor(Color.TRANSPARENT); // 设置点击后的颜色为透明
            textView.setText(spStr);
            // A ClickableSpan reacts to touches only when the TextView uses LinkMovementMethod.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

}
