/*
 * Runs the first step of adding an interconnection rule: picking a trigger device, one of its
 * fittings with a trigger condition, and an active time window. Button taps open pickers built
 * from AddActivity's lists. The chosen values live in AddActivity fields such as
 * selectTriggerPosition, selectT1FittingPosition, selectT1FittingAction, startTime, endTime and
 * selectStart, not in this fragment. selectDeviceComplete must run after a trigger has been
 * chosen. It fills the fitting carousel and resets the fitting and condition indices that
 * refreshAction and the condition picker later read.
 */
package com.norrolor.frames;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.norrolor.R;
import com.norrolor.control.InterconnectedManage;
import com.norrolor.data.SingleDevice;
import com.norrolor.sub_activity.interconnected.AddActivity;
import com.norrolor.sub_activity.interconnected.TimingActivity;
import com.norrolor.widget.SelectPageUtils;
import com.ralsanix.OnClickNoDoubleListener;
import com.ralsanix.T1Fitting;

import java.util.ArrayList;

public class InterconnectedAddStep1Fragment extends Fragment{

    /**
     * Host activity, cast once in onCreateView; all selection state is read from and written to
     * its public fields.
     */
    private AddActivity activity;


    private View view;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        activity = (AddActivity) getActivity();
        // Inflated without a parent, so the root's XML layout parameters are not applied; the view
        // is kept so later callbacks can look up its children.
        view = inflater.inflate(R.layout.fragment_interconnected_add_1,null);
        initView();
        initButton();

        return view;
    }

    private void initView(){
        // The fitting carousel stays hidden until a trigger device is chosen; selectDeviceComplete
        // makes it visible.
        view.findViewById(R.id.select_layout).setVisibility(View.GONE);
    }

    private void initButton(){
        // One listener serves all three buttons and branches on the tapped view's id.
        final OnClickNoDoubleListener listener = new OnClickNoDoubleListener(){
            @Override
            public void onNoDoubleClick(View v) {
                int id = v.getId();
                if (id == R.id.interconnected_trigger) {
                    jumpToSelectT1();

                } else if (id == R.id.action) {
                    jumpToSelectCondition();
                } else if (id == R.id.time) {
                    jumpToSelectTime();

                }
            }
        };

        view.findViewById(R.id.interconnected_trigger).setOnClickListener(listener);
        view.findViewById(R.id.action).setOnClickListener(listener);
        view.findViewById(R.id.time).setOnClickListener(listener);
    }



    private void jumpToSelectT1(){
        ArrayList<String> nameSet = new ArrayList<>();
        ArrayList<Integer> picSet = new ArrayList<>();
        // Builds parallel name and icon lists from the trigger devices, picking the icon by device
        // type 1 to 4.
        for(int i = 0; i < activity.triggerDevices.size(); i++){
            nameSet.add(activity.triggerDevices.get(i).getName());
            switch (activity.triggerDevices.get(i).getType()){
                case 1:
                    picSet.add(R.mipmap.t1_ico);
                    break;
                case 2:
                    picSet.add(R.mipmap.device_peephole_brivaro_itemlogo);
                    break;
                case 3:
                    picSet.add(R.mipmap.f1_ico);
                    break;
                case 4:
                    picSet.add(R.mipmap.lht201_ico);
                    break;
            }

        }
        // Opens the device picker tagged "step1Fragment.selectT1"; nothing is returned to this
        // method.
        new SelectPageUtils(activity, "step1Fragment.selectT1", R.string.interconnected_step_1_label_2, nameSet, picSet,null,true);

    }


    private void jumpToSelectCondition(){
        // Conditions depend on the type of the fitting currently shown, so fittingArrayList must
        // be non-empty and selectT1FittingPosition in range.
        ArrayList<String> nameSet = InterconnectedManage.getFittingCondition(activity, activity.fittingArrayList.get(activity.selectT1FittingPosition).getType());
        boolean[] select = new boolean[nameSet.size()];
        // Pre-marks the current condition; selectT1FittingAction must be below the list size or
        // the array store throws.
        select[activity.selectT1FittingAction] = true;
        new SelectPageUtils(activity, "step1Fragment.selectCondition", R.string.interconnected_step_1_label_4, nameSet, select, true);
    }




    private void jumpToSelectTime(){
        Intent intent = new Intent(activity, TimingActivity.class);
        intent.setAction("step1Fragment.selectTime");
        intent.putExtra("startTime", activity.startTime.getTime());
        intent.putExtra("endTime", activity.endTime.getTime());
        intent.putExtra("selectStart", activity.selectStart);
        // Started from the activity, so the result with request code 0 reaches the activity's
        // onActivityResult, not this fragment's.
        activity.startActivityForResult(intent,0);
    }

    public void selectDeviceComplete(){
        // Reads the chosen trigger through activity.selectTriggerPosition, which must already be
        // set when this is called.
        SingleDevice singleDevices = activity.triggerDevices.get(activity.selectTriggerPosition);

        view.findViewById(R.id.select_layout).setVisibility(View.VISIBLE);


        TextView textView = (TextView) view.findViewById(R.id.interconnected_trigger_name);
        ConvenientBanner banner = (ConvenientBanner) view.findViewById(R.id.select);
        textView.setText(singleDevices.getName());
        // One carousel page per entry of activity.fittingArrayList.
        banner.setPages(
                new CBViewHolderCreator<MyFittingHolderView>(){
                    @Override
                    public MyFittingHolderView createHolder() {
                        return new MyFittingHolderView();
                    }
                },activity.fittingArrayList);
        banner.setPageIndicator(new int[]{R.mipmap.viewpage_point_blue, R.mipmap.viewpage_point_select_blue});

        // With looping off, page positions map directly to fittingArrayList indices.
        banner.setCanLoop(false);
        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                activity.selectT1FittingPosition = position;
                // Switching fitting resets the condition to 0, because the old index may not exist
                // in the new fitting's condition list.
                activity.selectT1FittingAction = 0;
                refreshAction();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The fields are reset explicitly because returning to the page already shown may fire no
        // page-selected callback; re-choosing a trigger while on page 0 still clears a stale
        // condition index.
        banner.setcurrentitem(0);
        activity.selectT1FittingPosition = 0;
        activity.selectT1FittingAction = 0;
        refreshAction();
    }

    /**
     * Shows the condition text at selectT1FittingAction for the current fitting's type; both
     * indices must be in range.
     */
    public void refreshAction(){
        TextView action = (TextView) view.findViewById(R.id.action0);
        ArrayList<String> actionSet = InterconnectedManage.getFittingCondition(activity, activity.fittingArrayList.get(activity.selectT1FittingPosition).getType());
        String actionString = actionSet.get(activity.selectT1FittingAction);
        action.setText(actionString);
    }


    private boolean checkLegal(){
        return true;
    }


    /**
     * Renders one fitting page: the fitting's HD image, or else an image chosen by the selected
     * trigger device's type.
     */
    private class MyFittingHolderView implements Holder<T1Fitting>{

        private View itemView;
        private ImageView imageView;
        private TextView textView;

        @Override
        public View createView(Context context) {
            itemView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.item_interconnected_select, null);
            imageView = (ImageView) itemView.findViewById(R.id.pic);
            textView = (TextView) itemView.findViewById(R.id.name);

            return itemView;
        }

        @Override
        public void UpdateUI(Context context, int position, T1Fitting data) {
            int picRes = data.getFittingImageResHD();
            // A resource id of 0 means the fitting has no image; trigger types outside 1 to 4 then
            // leave the view's previous image in place.
            if (picRes != 0) {
                imageView.setImageResource(picRes);
            }
            else{
                int t1Type = activity.triggerDevices.get(activity.selectTriggerPosition).getType();
                switch (t1Type){
                    case 1:
                        imageView.setImageResource(R.mipmap.interconnected_t1);
                        break;
                    case 2:
                        imageView.setImageResource(R.mipmap.interconnected_cat);
                        break;
                    case 3:
                        imageView.setImageResource(R.mipmap.interconnected_f1);
                        break;
                    case 4:
                        imageView.setImageResource(R.mipmap.interconnected_lht201);
                        break;
                }

            }
            textView.setText(data.getName(context));
        }
    }
}
