/*
 * Final step of creating a linkage: shows a summary of the trigger fitting and condition on the
 * left and the response device and action on the right, all read from the indexes stored on
 * AddActivity, and takes a name for the linkage. The summary is rebuilt whenever the fragment is
 * shown again. checkInput validates the name and, through setName, saves it to the activity.
 */
package com.dradavex.frames;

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

import com.dradavex.R;
import com.dradavex.control.InterconnectedManage;
import com.dradavex.data.SingleDevice;
import com.dradavex.sub_activity.interconnected.AddActivity;
import com.ralsanix.Device;
import com.ralsanix.T1Fitting;

public class InterconnectedAddStep3Fragment extends Fragment {

    private AddActivity activity;

    private View view;

    private EditText nameInput;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.activity = (AddActivity)getActivity();
        this.view = inflater.inflate(R.layout.fragment_interconnected_add_3, null);
        initView();
        return view;
    }

    private void initView() {
        ImageView left_img = (ImageView)this.view.findViewById(R.id.left_img);
        TextView left_name = (TextView)this.view.findViewById(R.id.left_name);
        TextView left_action = (TextView)this.view.findViewById(R.id.left_action);
        ImageView right_img = (ImageView)this.view.findViewById(R.id.right_img);
        TextView right_name = (TextView)this.view.findViewById(R.id.right_name);
        TextView right_action = (TextView)this.view.findViewById(R.id.right_action);


        // Reads the fitting chosen in step 1; uses its standard picture rather than the HD one,
        // falling back by trigger device type when its id is 0.
        T1Fitting t1 = this.activity.fittingArrayList.get(this.activity.selectT1FittingPosition);
        int leftImageRes = t1.getFittingImageRes();
        if(leftImageRes == 0 ) {
            Device device = Device.getInstance(activity.triggerDevices.get(activity.selectTriggerPosition).getType());
            switch (device) {
                case t1_2:
                case t1_3:
                    leftImageRes = R.mipmap.t1_ico;
                    break;
                case f1:
                    leftImageRes = R.mipmap.f1_ico;
                    break;
            }
        }
        left_img.setImageResource(leftImageRes);

        left_name.setText(t1.getName(this.activity));

        // selectT1FittingAction must index into this fitting type's condition list.
        String action = (String)InterconnectedManage.getFittingCondition(this.activity, t1.getType()).get(this.activity.selectT1FittingAction);


        left_action.setText(action);


        SingleDevice s = this.activity.responseDevices.get(this.activity.selectResponsePosition);
        // The right side is filled only when a response device exists at the stored position;
        // otherwise those views keep their layout defaults.
        if(s != null){
            switch (s.getType()){
                case 1002:
                    right_img.setImageResource(R.mipmap.interconnected_c2c);
                    break;
                case 1001:
                    right_img.setImageResource(R.mipmap.interconnected_c6);
                    break;
            }
            right_name.setText(s.getName());

            String responseAction = (String)InterconnectedManage.getResponseAction(this.activity, s).get(this.activity.selectResponseAction);


            right_action.setText(responseAction);
        }

        this.nameInput = (EditText)this.view.findViewById(R.id.input);
        // Prefills only a non-empty saved name, so text typed but not yet saved stays in the field
        // when the summary is rebuilt.
        if(!TextUtils.isEmpty(this.activity.name))
            this.nameInput.setText(this.activity.name);
    }



    public boolean checkInput() {
        // Clears any earlier error before validating again.
        this.nameInput.setError(null);

        boolean cancel = false;
        View focusView = null;

        // setName also stores the text on the activity; e.g. an empty field sets the error,
        // focuses the field and returns false, while "Hall" becomes activity.name and returns
        // true.
        if (!setName()) {
            nameInput.setError(getString(R.string.error_field_required));
            focusView = nameInput;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        }

        return !cancel;
    }



    public boolean setName(){
        String name = this.nameInput.getText().toString();
        if(!TextUtils.isEmpty(name)){
            this.activity.name = name;
            return true;
        }
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Rebuilds the summary each time the fragment is shown again, so changes made in the
        // earlier steps appear here.
        if(!hidden){
            initView();
        }
    }
}
