/*
 * Compound view that inflates number_selector into itself and lets the user step an integer up or
 * down with two image buttons, showing it in a text view. Every change goes through updateNumber,
 * which clamps the value to the range min to max, disables the button that would pass a bound and
 * refreshes the text; the click handler then reports the clamped value to the listener.
 */
package com.ralsanix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrolor.R;

public class NumberSelector extends FrameLayout {

    private TextView numberTextView;
    private ImageView decreaseButton;
    private ImageView increaseButton;

    private OnNumberListener numberListener;

    private int min, max, step;
    private int currentValue;

    public NumberSelector(Context context) {
        this(context, null);
    }

    public NumberSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Defaults give a range of 0 to 1 with step 1; init must run after inflate because it looks up
     * the inflated child views.
     */
    public NumberSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.number_selector, this);

        min = 0;
        max = 1;
        currentValue = 0;
        step = 1;

        init();
    }

    private void init() {

        numberTextView = (TextView) findViewById(R.id.number);
        decreaseButton = (ImageView) findViewById(R.id.decrease);
        increaseButton = (ImageView) findViewById(R.id.increase);

        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Steps by the raw amount, possibly past a bound; updateNumber clamps it before
                // the listener sees it, so with min 0, max 10, step 3 and value 9, increase gives
                // 12, then 10 with the increase button disabled.
                if (v == decreaseButton) {
                    currentValue -= step;
                } else if (v == increaseButton) {
                    currentValue += step;
                }
                updateNumber();
                if (numberListener != null) {
                    numberListener.onNumberChange(currentValue);
                }
            }
        };
        decreaseButton.setOnClickListener(listener);
        increaseButton.setOnClickListener(listener);

        updateNumber();
    }

    private void updateNumber() {
        // Both buttons are re-enabled first so a value that moves off a bound frees the button
        // disabled earlier.
        decreaseButton.setEnabled(true);
        increaseButton.setEnabled(true);
        if (currentValue <= min) {
            decreaseButton.setEnabled(false);
            currentValue = min;
        }
        if (currentValue >= max) {
            increaseButton.setEnabled(false);
            currentValue = max;
        }
        numberTextView.setText(String.valueOf(currentValue));
    }

    /**
     * Only stores the bounds and step; the current value and button states are not rechecked, so
     * call setCurrentValue afterwards to apply them.
     */
    public void setValues(int min, int max, int step) {
        this.min = min;
        this.max = max;
        this.step = step;
    }

    public void setCurrentValue(int currentValue) {
        this.currentValue = currentValue;
        updateNumber();
    }

    public int getCurrentValue() {
        return currentValue;
    }

    public void setNumberListener(OnNumberListener numberListener) {
        this.numberListener = numberListener;
    }

    public interface OnNumberListener {
        void onNumberChange(int value);
    }
}
