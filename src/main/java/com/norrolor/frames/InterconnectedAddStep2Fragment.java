/*
 * Runs the second step of adding an interconnection: a non-looping carousel over
 * activity.responseDevices picks the response device, and the action button opens a picker of that
 * device's actions. The choice is stored in AddActivity's selectResponsePosition and
 * selectResponseAction. refreshAction reads both to show the current action text, and
 * jumpToSelectCondition reads them to pre-mark the picker. Every page change, and the initial
 * setup, resets the action index to 0, so that index is valid for the device shown.
 */
package com.norrolor.frames;

import android.content.Context;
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
import com.norrolor.widget.SelectPageUtils;
import com.ralsanix.OnClickNoDoubleListener;

import java.util.ArrayList;

public class InterconnectedAddStep2Fragment extends Fragment{

    private AddActivity activity;


    private View view;
    /**
     * The same list object as activity.responseDevices, assigned in initView; carousel positions
     * index into it.
     */
    ArrayList<SingleDevice> devices;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        activity = (AddActivity) getActivity();
        view = inflater.inflate(R.layout.fragment_interconnected_add_2,null);
        initView();
        initButton();
        return view;
    }

    private void initView(){
        devices = activity.responseDevices;

        ConvenientBanner banner = (ConvenientBanner) view.findViewById(R.id.select);
        banner.setPages(
                new CBViewHolderCreator<MyResponseHolderView>(){
                    @Override
                    public MyResponseHolderView createHolder() {
                        return new MyResponseHolderView();
                    }
                }, devices);
        banner.setPageIndicator(new int[]{R.mipmap.viewpage_point_blue, R.mipmap.viewpage_point_select_blue});

        // With looping off, the page position equals the index into devices.
        banner.setCanLoop(false);
        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                activity.selectResponsePosition = position;
                // The previous action index may be out of range for the newly shown device, so it
                // restarts at the first action.
                activity.selectResponseAction = 0;

                refreshAction();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The fields are set explicitly because jumping to the page already shown may not fire
        // onPageSelected; this keeps the action label in step with page 0.
        banner.setcurrentitem(0);
        activity.selectResponsePosition = 0;
        activity.selectResponseAction = 0;
        refreshAction();
    }

    private void initButton() {
        final OnClickNoDoubleListener listener = new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if(v.getId() == R.id.action){
                    jumpToSelectCondition();
                }
            }
        };
        view.findViewById(R.id.action).setOnClickListener(listener);
    }

    private void jumpToSelectCondition(){
        // Action names are built from the device object itself, not only from its type.
        ArrayList<String> nameSet = InterconnectedManage.getResponseAction(activity, devices.get(activity.selectResponsePosition));
        boolean[] select = new boolean[nameSet.size()];
        // Pre-marks the current action; selectResponseAction must be below the list size or the
        // array store throws.
        select[activity.selectResponseAction] = true;
        // Three fixed visibility flags for the picker; the second option starts hidden.
        boolean[] visibility = new boolean[]{true, false, true};
        if(devices.get(activity.selectResponsePosition).getType() == 4){ //类型为4时, 第二项也可见
            visibility[1] = true;
        }
        // Opens the picker tagged "step2Fragment.selectCondition"; nothing comes back to this
        // method.
        new SelectPageUtils(activity, "step2Fragment.selectCondition", R.string.interconnected_step_2, nameSet, select, visibility, true);
    }

    public void refreshAction(){
        TextView action = (TextView) view.findViewById(R.id.action0);
        // Looks up the action list for the current device and shows the entry at
        // selectResponseAction.
        ArrayList<String> actionSet = InterconnectedManage.getResponseAction(activity,devices.get(activity.selectResponsePosition));
        String actionString = actionSet.get(activity.selectResponseAction);
        action.setText(actionString);
    }




    /**
     * Renders one response device page, choosing the picture by device type; types 1101 and 1102
     * share one image, and unlisted types leave the view's previous image.
     */
    private class MyResponseHolderView implements Holder<SingleDevice>{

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
        public void UpdateUI(Context context, int position, SingleDevice data) {
            switch (data.getType()){
                case 2:
                    imageView.setImageResource(R.mipmap.interconnected_cat);
                    break;
                case 1001:
                    imageView.setImageResource(R.mipmap.interconnected_c6);
                    break;
                case 1002:
                    imageView.setImageResource(R.mipmap.interconnected_c2c);
                    break;
                case 1101:
                case 1102:
                    imageView.setImageResource(R.mipmap.interconnected_foscam1608pv2);
                    break;
                case 1103:
                    imageView.setImageResource(R.mipmap.interconnected_foscam2403);
                    break;
                case 1104:
                    imageView.setImageResource(R.mipmap.interconnected_foscam2607);
                    break;
                case 4:
                    imageView.setImageResource(R.mipmap.interconnected_lht201);
                    break;
            }
            textView.setText(data.getName());
        }
    }
}
