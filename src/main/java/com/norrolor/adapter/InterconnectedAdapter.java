/*
 * Renders each Interconnected rule as a list row, with a trigger side on the left, a response side
 * on the right, an on/off switch and a settings target. Row data comes from the datas list held by
 * CommonBaseAdapter. User actions go back through the Iinterconnected callback with the row
 * position, so the owner decides what enabling a rule or opening its settings does. Images and
 * captions are picked from type codes, with T1Fitting and InterconnectedManage supplying fitting
 * images, product names and condition or action text.
 */
package com.norrolor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.control.InterconnectedManage;
import com.norrolor.myClass.CommonBaseAdapter;
import com.norrolor.myClass.CommonViewHolder;
import com.ralsanix.Interconnected;
import com.ralsanix.SwitchView;
import com.ralsanix.T1Fitting;

import java.util.List;

public class InterconnectedAdapter extends CommonBaseAdapter<Interconnected> {
    /**
     * Receives switch changes and settings clicks; getView calls it without a null check, so the
     * constructor needs a non-null instance.
     */
    private Iinterconnected iinterconnected;

    public InterconnectedAdapter(Context context, List<Interconnected> datas,Iinterconnected iinterconnected) {
        super(context, datas, R.layout.item_interconnected);
        this.iinterconnected=iinterconnected;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommonViewHolder commonViewHolder = CommonViewHolder.getInstance(context,convertView,parent,resourceId);
        TextView name = (TextView) commonViewHolder.getView(R.id.name);
        final SwitchView button = (SwitchView) commonViewHolder.getView(R.id.button);
        ImageView leftImg = (ImageView) commonViewHolder.getView(R.id.left_img);
        TextView leftname = (TextView) commonViewHolder.getView(R.id.left_name);
        TextView leftAction = (TextView) commonViewHolder.getView(R.id.left_action);
        ImageView rightImg = (ImageView) commonViewHolder.getView(R.id.right_img);
        TextView rightName = (TextView) commonViewHolder.getView(R.id.right_name);
        TextView rightAction = (TextView) commonViewHolder.getView(R.id.right_action);

        Interconnected interconnected = datas.get(position);
        name.setText(interconnected.getName());
        // The switch is set from the model before the new listener is attached, so a recycled
        // switch shows this rule's state.
        button.setOpened(interconnected.isLinkEnable());
        button.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                // The owner is told of the new state first, and only then is the switch moved to
                // match it.
                iinterconnected.enable(true,position);
                view.toggleSwitch(true);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                iinterconnected.enable(false,position);
                view.toggleSwitch(false);
            }
        });
        // A non-zero resource means the trigger part type is a known fitting, and its image takes
        // priority over the device-type picture below.
        int resId = T1Fitting.getFittingImageRes(interconnected.getTriggerPartType());
        if (resId !=0){
            leftImg.setImageResource(resId);
        }else {
            // Device types 1 to 4 each have their own picture; any other type leaves the image as
            // it is.
            switch (interconnected.getTriggerDeviceType()) {
                case 1 :
                    leftImg.setImageResource(R.mipmap.interconnected_t1);
                    break;
                case 2:
                    leftImg.setImageResource(R.mipmap.interconnected_cat);
                    break;
                case 3:
                    leftImg.setImageResource(R.mipmap.interconnected_f1);
                    break;
                case 4:
                    leftImg.setImageResource(R.mipmap.interconnected_lht201);
                    break;
                default:
                    break;
            }
        }
        String leftActionStr = InterconnectedManage.getFittingConditionString(context,interconnected.getTriggerPartType(),interconnected.getTrigger());
        leftAction.setText(leftActionStr);
        // Caption priority is a non-empty part name, else the fitting's product name when a
        // fitting image was found, else the device name set here. For example, an empty part name
        // with resId 0 leaves the device name showing.
        leftname.setText(interconnected.getTriggerDeviceName());
        if (!TextUtils.isEmpty(interconnected.getTriggerPartName()))
            leftname.setText(interconnected.getTriggerPartName());
        else if (resId!=0){
            leftname.setText(T1Fitting.getProduceNameByType(context,interconnected.getTriggerPartType()));
        }
        rightName.setText(interconnected.getResponseDeviceName());
        // Types 1101 and 1102 share one picture; an unlisted type keeps the current image.
        switch (interconnected.getResponseDeviceType()) {
            case 2:
                rightImg.setImageResource(R.mipmap.interconnected_cat);
                break;
            case 4:
                rightImg.setImageResource(R.mipmap.interconnected_lht201);
                break;
            case 1001 :
                rightImg.setImageResource(R.mipmap.interconnected_c6);
                break;
            case 1002 :
                rightImg.setImageResource(R.mipmap.interconnected_c2c);
                break;
            case 1101 :
            case 1102:
                rightImg.setImageResource(R.mipmap.interconnected_foscam1608pv2);
                break;
            case 1104 :
                rightImg.setImageResource(R.mipmap.interconnected_foscam2607);
                break;
            case 1103:
                rightImg.setImageResource(R.mipmap.interconnected_foscam2403);
                break;
            default:
                break;
        }
        // Only the response value decides this text; the second argument is passed as null.
        String  rightActionStr = InterconnectedManage.getResponseActionString(context,null,interconnected.getResponse());
        rightAction.setText(rightActionStr);
        // A click hands the row position to jumpToSet, and the owner maps it back to its list.
        commonViewHolder.getView(R.id.select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iinterconnected.jumpToSet(position);
            }
        });
        return commonViewHolder.getConvertView();
    }

    /**
     * Callbacks from the rows, keyed by position in the adapter's data list.
     */
    public interface Iinterconnected {
        void enable(boolean isEnable,int position);
        void jumpToSet(int postion);
    }
}
