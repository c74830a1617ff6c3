/*
 * Lists linkage rules, each pairing a trigger on the left (accessory or device icon, name and
 * condition text) with a response device on the right (icon, name and action text), plus an on/off
 * switch. The adapter changes no data itself. Switch toggles and taps on the select view are
 * passed to the Iinterconnected callback with the row position. Condition and action texts come
 * from InterconnectedManage, and accessory images and names come from T1Fitting.
 */
package com.dradavex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.control.InterconnectedManage;
import com.dradavex.myClass.CommonBaseAdapter;
import com.dradavex.myClass.CommonViewHolder;
import com.ralsanix.Device;
import com.ralsanix.Interconnected;
import com.ralsanix.SwitchView;
import com.ralsanix.T1Fitting;

import java.util.List;

/**
 * Function：互联Adapter
 */
public class InterconnectedAdapter extends CommonBaseAdapter<Interconnected> {
    /**
     * Callback from the owner, called without a null check from the switch and select listeners,
     * so the constructor must receive a non-null one.
     */
    private Iinterconnected iinterconnected;

    public InterconnectedAdapter(Context context, List<Interconnected> datas, Iinterconnected iinterconnected) {
        super(context, datas, R.layout.item_interconnected);
        this.iinterconnected = iinterconnected;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //View Holder
        final CommonViewHolder holder = CommonViewHolder.getInstance(context, convertView, parent, resourceId);
        TextView name = holder.getView(R.id.name);
        SwitchView button = holder.getView(R.id.button);
        ImageView leftImage = holder.getView(R.id.left_img);
        TextView leftName = holder.getView(R.id.left_name);
        TextView leftAction = holder.getView(R.id.left_action);
        ImageView rightImage = holder.getView(R.id.right_img);
        TextView rightName = holder.getView(R.id.right_name);
        TextView rightAction = holder.getView(R.id.right_action);

        Interconnected interconnected = datas.get(position);
        name.setText(interconnected.getName());
        // The switch starts from the stored linkEnable value. Each toggle first tells the callback
        // the new state for this position, then calls toggleSwitch on the view with the same
        // state.
        button.setOpened(interconnected.isLinkEnable());
        button.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                iinterconnected.enable(true, position);
                view.toggleSwitch(true);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                iinterconnected.enable(false, position);
                view.toggleSwitch(false);
            }
        });
        // A result of 0 means there is no accessory image for the trigger part type, so the icon
        // falls back to the trigger device type. t1_2 and t1_3 share the t1 icon, f1 has its own,
        // and other device types set no image.
        int leftRes = T1Fitting.getFittingImageRes(interconnected.getTriggerPartType());
        if (leftRes != 0) {
            leftImage.setImageResource(leftRes);
        } else {
            Device device = Device.getInstance(interconnected.getTriggerDeviceType());
            switch (device) {
                case t1_2:
                case t1_3:
                    leftImage.setImageResource(R.mipmap.t1_ico);
                    break;
                case f1:
                    leftImage.setImageResource(R.mipmap.f1_ico);
                    break;
            }
        }
        // The condition text depends on both the part type and the trigger value.
        String actionString = InterconnectedManage.getFittingConditionString(context, interconnected.getTriggerPartType(), interconnected.getTrigger());
        leftAction.setText(actionString);
        leftName.setText(interconnected.getTriggerDeviceName());
        // Name precedence: a non-empty part name, then the product name for the part type when an
        // accessory icon was found, then the device name set just above. Example: an empty part
        // name with leftRes 0 keeps the device name.
        if (!TextUtils.isEmpty(interconnected.getTriggerPartName())) {
            leftName.setText(interconnected.getTriggerPartName());
        } else if (leftRes != 0) {
            leftName.setText(T1Fitting.getProduceNameByType(context, interconnected.getTriggerPartType()));
        }

        rightName.setText(interconnected.getResponseDeviceName());
        // Only response device types 1001 and 1002 pick an image. Other types set none.
        switch (interconnected.getResponseDeviceType()) {
            case 1001:
                rightImage.setImageResource(R.mipmap.interconnected_c6);
                break;
            case 1002:
                rightImage.setImageResource(R.mipmap.interconnected_c2c);
                break;
        }
        // The action text is built from the response value alone, with null as the second
        // argument.
        actionString = InterconnectedManage.getResponseActionString(context, null, interconnected.getResponse());
        rightAction.setText(actionString);

        // Tapping the select view passes this row's position to jumpToSet.
        holder.getView(R.id.select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iinterconnected.jumpToSet(position);
            }
        });
        return holder.getConvertView();
    }

    /**
     * Function: Adapter监听接口，进行打开、关闭互联设备
     */
    public interface Iinterconnected {
        /**
         * isChecked is the switch's new state, and position is the row index in the adapter's
         * data.
         */
        void enable(boolean isChecked, int position);

        void jumpToSet(int position);
    }
}
