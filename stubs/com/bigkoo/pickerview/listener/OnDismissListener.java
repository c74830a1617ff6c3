package com.bigkoo.pickerview.listener;

// Stand-in for pickerview's OnDismissListener: told when a picker closes; o is the picker.
public interface OnDismissListener {
    void onDismiss(Object o);
}
