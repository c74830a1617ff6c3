/*
 * First step of creating a linkage: the user picks a trigger device, swipes a carousel of that
 * device's fittings to pick one and its condition, and can open a time-range screen. Every choice
 * is read from and written to fields of the host AddActivity rather than kept here, so the later
 * step fragments see the same state. Pickers are opened through SelectPageUtils and
 * TimingActivity. selectDeviceComplete and refreshAction are public so the caller can fill the
 * carousel and redraw the condition label once a choice comes back.
 */
package com.dradavex.frames;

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
import com.dradavex.R;
import com.dradavex.control.InterconnectedManage;
import com.dradavex.data.SingleDevice;
import com.dradavex.sub_activity.interconnected.AddActivity;
import com.dradavex.sub_activity.interconnected.TimingActivity;
import com.dradavex.widget.SelectPageUtils;
import com.ralsanix.Device;
import com.ralsanix.T1Fitting;

import java.util.ArrayList;

// 新建联动界面1 点击查看联动设备图片并选择设备
public class InterconnectedAddStep1Fragment extends Fragment {

    /**
     * Host activity, cast on creation; the device lists, fitting list, selected indexes and time
     * range all live on it, and both fragments read and write them there.
     */
    private AddActivity activity;

    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.activity = (AddActivity)getActivity();
        // Inflated without a parent, so the root's XML layout parameters are not applied; the view
        // is kept because the public methods look up children on it later.
        this.view = inflater.inflate(R.layout.fragment_interconnected_add_1, null);
        initView();
        initButton();
        return view;
    }

    private void initView() {
        // The fitting carousel and condition row stay hidden until selectDeviceComplete makes them
        // visible after a trigger device is chosen.
        this.view.findViewById(R.id.select_layout).setVisibility(View.GONE);
    }

    private void initButton(){
        // One listener serves all three buttons by switching on the clicked view's id.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.interconnected_trigger:
                        jumpToSelectT1();
                        break;
                    case R.id.action:
                        jumpToSelectCondition();
                        break;
                    case R.id.time:
                        jumpToSelectTime();
                        break;
                }
            }
        };
        view.findViewById(R.id.interconnected_trigger).setOnClickListener(click);
        view.findViewById(R.id.action).setOnClickListener(click);
        view.findViewById(R.id.time).setOnClickListener(click);
    }

    /**
     * 选择联动触发设备
     */
    private void jumpToSelectT1() {
        // Builds parallel name and picture lists, one name per trigger device; a picture is added
        // only for the t1_2, t1_3 and f1 types.
        ArrayList<String> nameSet = new ArrayList<>();
        ArrayList<Integer> picSet = new ArrayList<>();
        for (int i = 0; i < this.activity.triggerDevices.size(); i++) {
            nameSet.add(this.activity.triggerDevices.get(i).getName());
            Device device = Device.getInstance(activity.triggerDevices.get(i).getType());
            switch (device) {
                case t1_2:
                case t1_3:
                    picSet.add(R.mipmap.t1_ico);
                    break;
                case f1:
                    picSet.add(R.mipmap.f1_ico);
                    break;
            }
        }
        // Opens the chooser with this request's tag, the title string and both lists; the chosen
        // index is not read here.
        new SelectPageUtils(activity, "step1Fragment.selectT1", R.string.interconnected_step_1_label_2, nameSet, picSet, null, true);
    }


    /**
     * 选择联动条件
     */
    private void jumpToSelectCondition() {
        // The condition list depends on the type of the fitting shown in the carousel, so
        // fittingArrayList must be non-empty and selectT1FittingPosition in range.
        ArrayList<String> nameSet = InterconnectedManage.getFittingCondition(this.activity, this.activity.fittingArrayList.get(this.activity.selectT1FittingPosition).getType());
        boolean[] select = new boolean[nameSet.size()];
        // Preselects the current condition; selectT1FittingAction must be below nameSet.size() or
        // this throws.
        select[activity.selectT1FittingAction] = true;
        new SelectPageUtils(activity, "step1Fragment.selectCondition", R.string.interconnected_step_1_label_4, nameSet, select, true);
    }

    /**
     * 选择定时时间
     */
    private void jumpToSelectTime() {
        Intent intent = new Intent(activity, TimingActivity.class);
        intent.setAction("step1Fragment.selectTime");
        // Both bounds go as the values from getTime(), together with selectStart, so the timing
        // screen can open on the current range.
        intent.putExtra("startTime", activity.startTime.getTime());
        intent.putExtra("endTime", activity.endTime.getTime());
        intent.putExtra("selectStart", activity.selectStart);
        // Started from the activity rather than the fragment, so the result for request code 0 is
        // delivered to the activity's onActivityResult.
        activity.startActivityForResult(intent, 0);
    }



    /**
     * 选择联动触发设备成功
     */
    public void selectDeviceComplete(){
        // selectTriggerPosition must already hold a valid index into triggerDevices.
        SingleDevice singleDevices = this.activity.triggerDevices.get(this.activity.selectTriggerPosition);
        this.view.findViewById(R.id.select_layout).setVisibility(View.VISIBLE);
        TextView textView = (TextView)this.view.findViewById(R.id.interconnected_trigger_name);
        ConvenientBanner convenientBanner = (ConvenientBanner)this.view.findViewById(R.id.select);

        textView.setText(singleDevices.getName());
        convenientBanner.setPages(new CBViewHolderCreator<MyFittingHolderView>() {
            @Override
            public MyFittingHolderView createHolder() {
                return new MyFittingHolderView();
            }
        }, this.activity.fittingArrayList);// 设置存放集合
        convenientBanner.setPageIndicator(new int[]{R.mipmap.viewpage_point_blue, R.mipmap.viewpage_point_select_blue}); // 设置指示器
        // With looping off, page positions map directly to indexes in fittingArrayList.
        convenientBanner.setCanLoop(false);
        convenientBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                // Changing fitting resets the condition to the first entry, since the list depends
                // on the fitting type; e.g. swiping to page 2 stores position 2 and action 0, and
                // the label shows condition 0 for that fitting's type.
                activity.selectT1FittingPosition = position;
                activity.selectT1FittingAction = 0;
                refreshAction();
            }

            //正在滑动效果
            @Override
            public void onPageScrollStateChanged(int state) {
                //正在滑动的状态回调,0是空闲状态,1是正在拖动,2是自动滚动中
            }
        });
        // Returning to page 0 and resetting both indexes here keeps the stored selection matching
        // the display even if no page-change callback fires, as when page 0 is already current.
        convenientBanner.setcurrentitem(0);
        this.activity.selectT1FittingPosition = 0;
        this.activity.selectT1FittingAction = 0;
        refreshAction();
    }

    /**
     * 刷新条件
     */
    public void refreshAction(){
        TextView action_0 = (TextView)this.view.findViewById(R.id.action0);
        // Fetches the condition list again on each call and takes the entry at
        // selectT1FittingAction; both stored indexes must be in range.
        String actionString = (String)InterconnectedManage.getFittingCondition(this.activity, this.activity.fittingArrayList.get(this.activity.selectT1FittingPosition).getType()).get(this.activity.selectT1FittingAction);


        action_0.setText(actionString);
    }



    /**
     * Builds each carousel page for a fitting; every holder keeps its own inflated view and child
     * references for UpdateUI.
     */
    private class MyFittingHolderView implements Holder<T1Fitting> {

        private View v;
        private ImageView imageView;
        private TextView textView;

        @Override
        public View createView(Context context) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.v = inflater.inflate(R.layout.item_interconnected_select, null);
            this.imageView = (ImageView)this.v.findViewById(R.id.pic);
            this.textView = (TextView)this.v.findViewById(R.id.name);
            return this.v;
        }

        @Override
        public void UpdateUI(Context context, int position, T1Fitting data) {
            // Prefers the fitting's HD picture; an id of 0 means none, and then the picture falls
            // back by the selected trigger device's type, while other types leave the image
            // unchanged.
            int picRes = data.getFittingImageResHD();
            if(picRes != 0)
                this.imageView.setImageResource(picRes);
            else{
                Device device = Device.getInstance(activity.triggerDevices.get(activity.selectTriggerPosition).getType());
                switch (device) {
                    case t1_2:
                    case t1_3:
                        this.imageView.setImageResource(R.mipmap.interconnected_t1);
                        break;
                    case f1:
                        this.imageView.setImageResource(R.mipmap.interconnected_f1);
                        break;
                }
            }
            this.textView.setText(data.getName(context));
        }
    }


    /**
     * 检查是否合法。
     */
    private boolean checkLegal(){
        return true;
    }
}
