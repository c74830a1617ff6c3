/*
 * Shows the last step's summary of the rule and collects its name. The left side holds the chosen
 * trigger fitting and its condition, and the right side holds the response device and its action.
 * All values come from AddActivity's selection fields filled in the earlier steps. onHiddenChanged
 * rebuilds the summary each time the fragment is shown again, so later changes appear. checkInput
 * stores a non-empty name in activity.name and then validates it through TextHelper.
 */
package com.norrolor.frames;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.control.InterconnectedManage;
import com.norrolor.data.SingleDevice;
import com.norrolor.helper.TextHelper;
import com.norrolor.sub_activity.interconnected.AddActivity;
import com.ralsanix.T1Fitting;
import com.ralsanix.Tt;

public class InterconnectedAddStep3Fragment extends Fragment{

    private AddActivity activity;


    private View view;


    private EditText nameInput;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        activity = (AddActivity) getActivity();
        // Inflated without a parent, so the root's XML layout parameters are not applied.
        view = inflater.inflate(R.layout.fragment_interconnected_add_3,null);
        initView();

        return view;
    }

    private void initView(){
        ImageView leftImg = (ImageView) view.findViewById(R.id.left_img);
        TextView leftName = (TextView) view.findViewById(R.id.left_name);
        TextView leftAction = (TextView) view.findViewById(R.id.left_action);
        ImageView rightImg = (ImageView) view.findViewById(R.id.right_img);
        TextView rightName = (TextView) view.findViewById(R.id.right_name);
        TextView rightAction = (TextView) view.findViewById(R.id.right_action);


        T1Fitting fitting = activity.fittingArrayList.get(activity.selectT1FittingPosition);
        // Uses the standard fitting image, not the HD one used in the step-1 carousel; 0 means
        // there is none.
        int fittingRes = fitting.getFittingImageRes();

        if(fittingRes == 0){ // 配件没有图片时, 使用触发设备作为默认图片
            int type = activity.triggerDevices.get(activity.selectTriggerPosition).getType();
            switch (type){
                case 1:
                    fittingRes = R.mipmap.t1_ico;
                    break;
                case 2:
                    fittingRes = R.mipmap.device_peephole_brivaro_itemlogo;
                    break;
                case 3:
                    fittingRes = R.mipmap.f1_ico;
                    break;
                case 4:
                    fittingRes = R.mipmap.lht201_ico;
                    break;
            }

        }
        leftImg.setImageResource(fittingRes);
        leftName.setText(fitting.getName(activity));
        // Condition text for the fitting's type, indexed by selectT1FittingAction from step 1.
        String leftActionStr = InterconnectedManage.getFittingCondition(activity, fitting.getType()).get(activity.selectT1FittingAction);
        leftAction.setText(leftActionStr);



        SingleDevice device = activity.responseDevices.get(activity.selectResponsePosition);
        // A null entry in the response list leaves the right side unchanged.
        if(device != null){
            switch (device.getType()){
                case 2:
                    rightImg.setImageResource(R.mipmap.interconnected_cat);
                    break;
                case 1001:
                    rightImg.setImageResource(R.mipmap.interconnected_c6);
                    break;
                case 1002:
                    rightImg.setImageResource(R.mipmap.interconnected_c2c);
                    break;
                case 1101:
                case 1102:
                    rightImg.setImageResource(R.mipmap.interconnected_foscam1608pv2);
                    break;
                case 1103:
                    rightImg.setImageResource(R.mipmap.interconnected_foscam2403);
                    break;
                case 1104:
                    rightImg.setImageResource(R.mipmap.interconnected_foscam2607);
                    break;
                case 4:
                    rightImg.setImageResource(R.mipmap.interconnected_lht201);
                    break;
            }
            rightName.setText(device.getName());
            String actionStr = InterconnectedManage.getResponseAction(activity, device).get(activity.selectResponseAction);
            rightAction.setText(actionStr);
        }

        nameInput = (EditText) view.findViewById(R.id.input);
        // Restores a stored name. With none stored, the field keeps whatever it holds, since
        // re-running initView finds the same EditText.
        if (!TextUtils.isEmpty(activity.name)) {

            nameInput.setText(activity.name);
        }


    }

    /**
     * Returns true only when the name is non-empty and checkNameLegal returns 0. Empty input sets
     * the required-field error and focuses the field. A non-zero result is a string resource whose
     * text is passed to Tt.show.
     */
    public boolean checkInput(){
        // Clears any error left over from an earlier check.
        nameInput.setError(null);
        if(setName()){
            int failRes = TextHelper.checkNameLegal(nameInput.getText().toString());
            if(failRes == 0){
                return true;
            }
            else{
                Tt.show(activity, getString(failRes));
            }
        }
        else{
            nameInput.setError(getString(R.string.error_field_required));
            nameInput.requestFocus();
        }


        return false;
    }

    /**
     * Copies the field into activity.name only when it is non-empty, so an empty field keeps the
     * name stored earlier. The name is stored before checkInput runs the legality check.
     */
    public boolean setName() {
        String _name = nameInput.getText().toString();
        if (!TextUtils.isEmpty(_name)) {
            activity.name = _name;
            return true;
        }
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Rebuilds the summary on becoming visible, because selections may have changed in the
        // earlier steps while this fragment was hidden.
        if(!hidden){
            initView();
        }
    }

}
