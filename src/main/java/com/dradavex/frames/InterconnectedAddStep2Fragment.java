/*
 * Second step of creating a linkage: a carousel of the host activity's response devices lets the
 * user pick the device to act, and a button opens a chooser for that device's action. The selected
 * device and action indexes are stored on AddActivity, and every page change resets the action to
 * the first entry. refreshAction redraws the label from those stored indexes, so it is public for
 * use after the chooser returns.
 */
package com.dradavex.frames;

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
import com.dradavex.R;
import com.dradavex.control.InterconnectedManage;
import com.dradavex.data.SingleDevice;
import com.dradavex.sub_activity.interconnected.AddActivity;
import com.dradavex.widget.SelectPageUtils;

import java.util.ArrayList;

// 新建联动页面2 点击查看执行设备图片并选择设备
public class InterconnectedAddStep2Fragment extends Fragment {

    private AddActivity activity;

    private View view;

    /**
     * Same list object as activity.responseDevices, assigned in initView; indexes in
     * selectResponsePosition refer to it.
     */
    ArrayList<SingleDevice> devices;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.activity = (AddActivity)getActivity();
        this.view = inflater.inflate(R.layout.fragment_interconnected_add_2, null);
        initView();
        initButton();
        return this.view;
    }

    private void initView() {
        this.devices = this.activity.responseDevices;
        final ConvenientBanner convenientBanner = (ConvenientBanner)this.view.findViewById(R.id.select);
        convenientBanner.setPages(new CBViewHolderCreator<MyResponseHolderView>() {
            @Override
            public MyResponseHolderView createHolder() {
                return new MyResponseHolderView();
            }
        }, this.devices);// 设置存放集合
        convenientBanner.setPageIndicator(new int[]{R.mipmap.viewpage_point_blue, R.mipmap.viewpage_point_select_blue}); // 设置指示器
        // With looping off, page positions are direct indexes into devices.
        convenientBanner.setCanLoop(false);
        convenientBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                // Changing device resets the action to its first entry, since each device has its
                // own action list; e.g. swiping to page 1 stores position 1 and action 0.
                activity.selectResponsePosition = position;
                activity.selectResponseAction = 0;
                refreshAction();
            }

            //正在滑动效果
            @Override
            public void onPageScrollStateChanged(int state) {
                //正在滑动的状态回调,0是空闲状态,1是正在拖动,2是自动滚动中
            }
        });
        // Setting page 0 and the stored indexes here keeps selection and display in step even when
        // no page-change callback fires.
        convenientBanner.setcurrentitem(0);
        this.activity.selectResponsePosition = 0;
        this.activity.selectResponseAction = 0;
        refreshAction();
    }

    private void initButton(){
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.action:
                        jumpToSelectCondition();
                        break;
                }
            }
        };
        this.view.findViewById(R.id.action).setOnClickListener(click);
    }


    /**
     * 弹出动作选择窗口
     */
    private void jumpToSelectCondition() {
        // Actions come from the device at the current carousel position, so devices must be
        // non-empty.
        ArrayList<String> nameSet = InterconnectedManage.getResponseAction(this.activity, this.devices.get(this.activity.selectResponsePosition));
        boolean[] select = new boolean[nameSet.size()];
        // Preselects the current action; selectResponseAction must be below nameSet.size() or this
        // throws.
        select[this.activity.selectResponseAction] = true;
        // Opens the chooser with this step's tag, title and preselection, plus a fixed
        // three-element flag array.
        new SelectPageUtils(this.activity, "step2Fragment.selectCondition", R.string.interconnected_step_2, nameSet, select, new boolean[]{true, false, true}, true);
    }


    /**
     * 刷新动作显示
     */
    public void refreshAction(){
        TextView action = (TextView)this.view.findViewById(R.id.action0);

        // Fetches the action list again for the current device and takes the entry at
        // selectResponseAction.
        String actionString = (String)InterconnectedManage.getResponseAction(this.activity, this.devices.get(this.activity.selectResponsePosition)).get(this.activity.selectResponseAction);

        action.setText(actionString);
    }



    private class MyResponseHolderView implements Holder<SingleDevice> {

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
        public void UpdateUI(Context context, int position, SingleDevice data) {
            // Type codes 1002 and 1001 each pick a carousel image; any other type leaves the image
            // as it was.
            switch (data.getType()){
                case 1002:
                    this.imageView.setImageResource(R.mipmap.interconnected_c2c);
                    break;
                case 1001:
                    this.imageView.setImageResource(R.mipmap.interconnected_c6);
                    break;
            }
            this.textView.setText(data.getName());
        }
    }
}
