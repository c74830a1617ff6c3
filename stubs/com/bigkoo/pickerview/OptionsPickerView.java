package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.view.BasePickerView;

import java.util.ArrayList;

// Stand-in for pickerview's OptionsPickerView: one or two option wheels; confirm reports the
// chosen indexes.
public class OptionsPickerView<T> extends BasePickerView {
    private final NumberPicker wheel1;
    private final NumberPicker wheel2;
    private final TextView label1;
    private ArrayList<T> options1;
    private ArrayList<ArrayList<T>> options2;
    private boolean linkage;
    private boolean cyclic = true;
    private OnOptionsSelectListener listener;

    public OptionsPickerView(Context context) {
        super(context);
        wheel1 = new NumberPicker(context);
        wheel2 = new NumberPicker(context);
        label1 = new TextView(context);
        wheels.addView(wheel1);
        wheels.addView(label1);
        wheels.addView(wheel2);
        wheel2.setVisibility(View.GONE);
        wheel1.setOnValueChangedListener((p, oldVal, newVal) -> {
            if (linkage) fill(wheel2, options2.get(newVal), cyclic);
        });
    }

    public void setPicker(ArrayList<T> options1Items) {
        setPicker(options1Items, null, false);
    }

    /** Without linkage the second wheel always shows options2Items.get(0). */
    public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items, boolean linkage) {
        options1 = options1Items;
        options2 = options2Items;
        this.linkage = linkage;
        fill(wheel1, options1, cyclic);
        wheel2.setVisibility(options2 == null || options2.isEmpty() ? View.GONE : View.VISIBLE);
        if (options2 != null && !options2.isEmpty()) fill(wheel2, options2.get(linkage ? wheel1.getValue() : 0), cyclic);
    }

    /**
     * Only one label is shown, after the first wheel; the library also takes labels for the other
     * wheels.
     */
    public void setLabels(String label) {
        label1.setText(label);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        wheel1.setWrapSelectorWheel(cyclic);
        wheel2.setWrapSelectorWheel(cyclic);
    }

    public void setSelectOptions(int option1) {
        wheel1.setValue(option1);
        if (linkage) fill(wheel2, options2.get(wheel1.getValue()), cyclic);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onConfirm() {
        if (listener != null && options1 != null && !options1.isEmpty()) {
            // This stub has no third wheel, so options3 is always 0. The library's picker can show
            // a third wheel and report its index there.
            listener.onOptionsSelect(wheel1.getValue(), wheel2.getVisibility() == View.VISIBLE ? wheel2.getValue() : 0, 0);
        }
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }
}
