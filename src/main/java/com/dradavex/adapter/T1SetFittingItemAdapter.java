/*
 * Binds each fitting to a list row showing its name, its position and an arm switch for the one
 * defence mode fixed at construction. A row gets a live switch only when the high nibble of the
 * fitting's type is 1, 2 or 3; any other type shows a disabled image in its place. The mode picks
 * which of the fitting's three master flags sets the switch. Each toggle reports the fitting's
 * part id, that same mode and the new state to the listener.
 */
package com.dradavex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.myClass.CommonBaseAdapter;
import com.dradavex.myClass.CommonViewHolder;
import com.ralsanix.SwitchView;
import com.ralsanix.T1Fitting;

import java.util.List;

public class T1SetFittingItemAdapter extends CommonBaseAdapter<T1Fitting> {
    private OnChangeArmListener listener;
    /**
     * Selects the flag shown by the switch: 0 uses the away flag, 1 the home flag and 2 the
     * undefend flag. Any other value makes getView skip toggleSwitch, so the switch keeps whatever
     * state the row already had.
     */
    private int mode = 0;

    public interface OnChangeArmListener {
        void change(String fittingId, int mode, boolean isOn);
    }

    public T1SetFittingItemAdapter(Context context, List<T1Fitting> datas, int mode, OnChangeArmListener listener) {
        super(context, datas, R.layout.item_t1_fitting_set);
        this.mode = mode;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final T1Fitting item = datas.get(position);
        if (getCount() == 0) {
            return null;
        }
        CommonViewHolder commonViewHolder = CommonViewHolder.getInstance(context, convertView, parent, resourceId);
        TextView nameText = (TextView) commonViewHolder.getView(R.id.t1_fitting_name);
        TextView positionText = (TextView) commonViewHolder.getView(R.id.t1_fitting_position);
        SwitchView switchView = (SwitchView) commonViewHolder.getView(R.id.t1_fitting_set);
        ImageView switchViewDisableView = (ImageView) commonViewHolder.getView(R.id.t1_fitting_set_disable);
        String nameString = item.getName(context);
        nameText.setText(nameString);
        nameText.setSelected(true);

        String positionName = item.getPosition(context);
        positionText.setText(positionName);
        positionText.setSelected(true);
        boolean isOpen = false;
        // Takes bits 4 to 7 of the type. For example, type 0x23 gives (0x23 >> 4) & 0xf = 2, so
        // the switch is enabled, while 0x43 gives 4, so the row gets the disabled image.
        byte deskType = (byte) ((item.getType() >> 4) & 0xf);
        if (deskType == 1 || deskType == 2 || deskType == 3) {
            isOpen = true;
        }
        if (isOpen) {
            switchViewDisableView.setVisibility(View.GONE);
            switchView.setVisibility(View.VISIBLE);
            //布防模式开关状态
            if (mode == 0) {
                switchView.toggleSwitch(item.isMasterAwayDefend());
            } else if (mode == 1) {
                switchView.toggleSwitch(item.isMasterHomeDefend());
            } else if (mode == 2) {
                switchView.toggleSwitch(item.isMasterUnDefend());
            }
            // The listener is set again on every bind, so a recycled row reports the item captured
            // for its current position and not an earlier one.
            switchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
                @Override
                public void toggleToOn(SwitchView switchView) {
                    listener.change(item.getDevicePartId(), mode, true);
                }

                @Override
                public void toggleToOff(SwitchView switchView) {
                    listener.change(item.getDevicePartId(), mode, false);
                }
            });
        } else {
            // Both visibilities are set in each branch because rows are reused, so an earlier
            // enabled state cannot carry over.
            switchViewDisableView.setVisibility(View.VISIBLE);
            switchView.setVisibility(View.GONE);
        }
        return commonViewHolder.getConvertView();
    }
}
