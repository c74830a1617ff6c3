/*
 * Runs a three-step wizard that builds an Interconnected link from a trigger device to a response
 * device and submits it. Public fields, grouped by step, hold the choices; onActivityResult fills
 * them from picker results tagged by intent action. SimpleChange drives step changes, and its
 * changeOther callback swaps the step fragments and recolours the step indicator. Picking a
 * trigger device may fetch its fittings through T1Manage, and that reply lands in
 * onManageListener, which builds fittingArrayList. On the last step attemptAdd packs the choices
 * into an Interconnected and sends it through InterconnectedManage, whose reply closes the screen
 * on success.
 */
package com.norrolor.sub_activity.interconnected;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.control.InterconnectedManage;
import com.norrolor.control.T1Manage;
import com.norrolor.data.SingleDevice;
import com.norrolor.frames.InterconnectedAddStep1Fragment;
import com.norrolor.frames.InterconnectedAddStep2Fragment;
import com.norrolor.frames.InterconnectedAddStep3Fragment;
import com.norrolor.helper.PreDeviceHelper;
import com.norrolor.http.HttpUtil;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.myClass.SimpleChange;
import com.ralsanix.ComBase;
import com.ralsanix.Device;
import com.ralsanix.Interconnected;
import com.ralsanix.OnClickNoDoubleListener;
import com.ralsanix.T1Fitting;
import com.ralsanix.Tt;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddActivity extends MyBaseActivity implements HttpUtil.OnManageCallBack {
    private static String TAG = AddActivity.class.getSimpleName();

    {
        // This instance initializer runs at construction, so these base-class fields are set
        // before onCreate runs.
        layoutResID = R.layout.activity_interconnected_add;
        onCreateFlag = true;
    }

    private TextView mConfirm;
    private TextView mTitle;
    /**
     * Tracks the step shown, from 0 to 2, alongside stepChange's own position: Next raises it and
     * goBack lowers it.
     */
    private int currentPos = 0;

    private InterconnectedAddStep1Fragment step1Fragment;
    private InterconnectedAddStep2Fragment step2Fragment;
    private InterconnectedAddStep3Fragment step3Fragment;
    private Fragment currentFragment;
    private FragmentManager fragmentManager;
    private SimpleChange stepChange;
    private T1Manage t1Manage;

    //步骤1
    public ArrayList<SingleDevice> triggerDevices;
    /**
     * Array copy of the device list as it stands at creation; it is filled once in initDate.
     */
    public SingleDevice[] singleDevices;
    public int selectTriggerPosition = 0;//从设备列表中选择的触发设备位置
    public int selectT1FittingPosition = 0;//从T1配件列表中选择的触发配件位置
    public ArrayList<T1Fitting> fittingArrayList;//既可做为下拉列表数据源，也用于取出对应T1Fitting
    public int selectT1FittingAction = 0;//上面对应的触发条件
    /**
     * Starts at the epoch. Only the time of day is sent later, as seconds modulo one day.
     */
    public Date startTime = new Date(0);
    public Date endTime = new Date(0);
    public int selectStart = 0;

    //步骤2
    public ArrayList<SingleDevice> responseDevices;
    public int selectResponsePosition = 0;//从设备列表中选择的响应位置
    public int selectResponseAction = 0;//上面对应的响应条件

    //步骤3
    public String name;

    int step1Legal = 0;//位0：已选触发设备，位1：已选时间；两者都选(=3)才显示下一步

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The device lists are built first. executeChange needs stepChange, which is created only
        // in initView.
        initDate();
        super.initActivity();
        stepChange.executeChange(0);//主动去刷新那个界面，显示哪个fragment
    }

    private void initDate() {
        triggerDevices = new ArrayList<>();
        responseDevices = new ArrayList<>();
        singleDevices = new SingleDevice[PreDeviceHelper.getI().getDeviceList().size()];
        PreDeviceHelper.getI().getDeviceList().toArray(singleDevices);
        for (SingleDevice s : singleDevices) {
            // Virtual devices are never offered as a trigger or as a response.
            if (s.getIsVirtual()) continue;
            int type = s.getType();
            // Types 1001, 1002 and 1101 to 1104 are response-only. Type 4 goes in both lists. Any
            // other type is looked up as a Device, and only t1_2 and f1 become triggers. Types
            // with no Device, and other Device values, are left out. For example, a type 1103
            // light only joins responseDevices.
            if (type == 1001
                    || type == 1002
                    || type == 1101
                    || type == 1102
                    || type == 1103
                    || type == 1104) {
                responseDevices.add(s);
            } else if (type == 4) {
                responseDevices.add(s);
                triggerDevices.add(s);//4A既可做响应设备，也可做触发设备
            } else {
                Device device = Device.getInstance(type);
                if (device == null) continue;
                switch (device) {
                    case t1_2:
                    case f1:
                        triggerDevices.add(s);//如果有新的可做触发的按钮的设备，继续增加到这
                        break;
                }
            }
        }
    }

    @Override
    public void initView() {
        mTitle = (TextView) findViewById(R.id.title_string);
        fragmentManager = getSupportFragmentManager();

        final List<TextView> textViewSet = new ArrayList<>();
        textViewSet.add((TextView) findViewById(R.id.interconnected_step_text_1));
        textViewSet.add((TextView) findViewById(R.id.interconnected_step_text_2));
        textViewSet.add((TextView) findViewById(R.id.interconnected_step_text_3));
        final List<ImageView> imageViewSet = new ArrayList<>();
        imageViewSet.add((ImageView) findViewById(R.id.interconnected_step_1));
        imageViewSet.add((ImageView) findViewById(R.id.interconnected_step_2));
        imageViewSet.add((ImageView) findViewById(R.id.interconnected_step_3));

        // SimpleChange receives the three step labels and two colours. changeOther runs on every
        // step change, including the first call in onCreate.
        stepChange = new SimpleChange(this, textViewSet, R.color.encode_view, R.color.main_color) {
            @Override
            public void changeOther(int position) {
                AddActivity.this.switchFragment(position);
                //步骤进度条变化
                for (int i = 1; i < imageViewSet.size(); i++) {
                    //已经到了的均设置为用户进度，否则为不可用进度
                    if (i <= position) {
                        // Image 0 is never touched, because the loop starts at 1. At position 1,
                        // image 1 gets the reached icon and image 2 the unreached one.
                        imageViewSet.get(i).setImageResource(R.mipmap.interconnected_step_1);
                    } else {
                        imageViewSet.get(i).setImageResource(R.mipmap.interconnected_step_2);
                    }
                }
                //更改步骤文字颜色
                for (int i = 0; i < this.textViewSet.size(); i++) {
                    if (i <= position) {
                        this.textViewSet.get(i).setTextColor(getResources().getColor(R.color.main_color));
                    } else {
                        this.textViewSet.get(i).setTextColor(getResources().getColor(R.color.encode_view));
                    }
                }

                // On the last step (position 2) the button reads as finish. On other steps it
                // reads as next.
                TextView nextText = (TextView) findViewById(R.id.confirm);
                if (position == 2)
                    nextText.setText(R.string.add_input_btn_finish);
                else nextText.setText(R.string.sys_next);
            }
        };
    }

    @Override
    public void initButton() {
        mConfirm = (TextView) findViewById(R.id.confirm);
        OnClickNoDoubleListener listener = new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (v == mConfirm) {
                    // Next moves on without checking the current step. Only the last step checks
                    // its input, through checkInput, before attemptAdd runs.
                    if (currentPos != 2) {
                        currentPos++;
                        stepChange.executeChange(currentPos);
                    } else {
                        //先检查，再添加
                        if (step3Fragment.checkInput()) {
                            attemptAdd();
                        }
                    }
                } else if (v.getId() == R.id.back) {
                    goBack();
                }
            }
        };
        mConfirm.setOnClickListener(listener);

        findViewById(R.id.back).setOnClickListener(listener);
    }

    /**
     * Shared by the on-screen back button and the hardware back key. It steps back one page, or
     * closes the wizard from step 0.
     */
    private void goBack() {
        if (stepChange.getCurrentPosition() != 0) {
            stepChange.executeChange(stepChange.getCurrentPosition() - 1);
            currentPos--;
        } else finish();
    }

    @Override
    public void initListView() {
        // T1Manage is a shared instance. Setting the callback here routes the fitting replies to
        // onManageListener.
        t1Manage = T1Manage.getInstance(this);
        t1Manage.setmCallBack(this);
    }

    @SuppressWarnings("ConstantConditions")
    private void switchFragment(int position) {
        // Each step fragment is created once and then only hidden or shown, so it keeps its state
        // when the user moves between steps. Only step 1 is added to the back stack.
        if (currentFragment != null)
            fragmentManager.beginTransaction().hide(currentFragment).commit();
        switch (position) {
            case 0:
                if (step1Fragment == null) {
                    step1Fragment = new InterconnectedAddStep1Fragment();
                    fragmentManager.beginTransaction().add(R.id.fragment_layout, step1Fragment)
                            .addToBackStack("step1Fragment").commit();
                } else {
                    fragmentManager.beginTransaction().show(step1Fragment).commit();
                }
                currentFragment = step1Fragment;
                break;
            case 1:
                if (step2Fragment == null) {
                    step2Fragment = new InterconnectedAddStep2Fragment();
                    fragmentManager.beginTransaction().add(R.id.fragment_layout, step2Fragment).commit();
                } else {
                    if (step3Fragment != null)
                        step3Fragment.setName();
                    fragmentManager.beginTransaction().show(step2Fragment).commit();
                }
                currentFragment = step2Fragment;
                break;
            case 2:
                if (step3Fragment == null) {
                    step3Fragment = new InterconnectedAddStep3Fragment();
                    fragmentManager.beginTransaction().add(R.id.fragment_layout, step3Fragment).commit();
                } else {
                    fragmentManager.beginTransaction().show(step3Fragment).commit();
                }
                currentFragment = step3Fragment;
                break;
        }
    }

    private void attemptAdd() {
        showProgressDialog(getString(R.string.t1_operation_sending), true);

        int triggerDeviceId = triggerDevices.get(selectTriggerPosition).getDeviceId();
        // These defaults, part id -1 and the alarm trigger, are kept when the last entry in
        // fittingArrayList is chosen. That entry is the device itself.
        int triggerPartId = -1;
        InterconnectedManage.TRIGGER trigger = InterconnectedManage.TRIGGER.alarm;
        //最后一个为设备本身的按钮，此时为默认参数
        if (selectT1FittingPosition != fittingArrayList.size() - 1) {
            T1Fitting t1Fitting = fittingArrayList.get(selectT1FittingPosition);
            // parseInt throws if the part id is not a decimal integer.
            triggerPartId = Integer.parseInt(t1Fitting.getDevicePartId());
            // The trigger comes from the action chosen for the fitting together with that
            // fitting's type.
            trigger = InterconnectedManage.getFittingConditionEnum(selectT1FittingAction, t1Fitting.getType());
        }

        int responseDeviceId = responseDevices.get(selectResponsePosition).getDeviceId();
        InterconnectedManage.RESPONSE response = InterconnectedManage.getResponseActionEnum(
                selectResponseAction, responseDevices.get(selectResponsePosition));

        Interconnected interconnected = new Interconnected();
        interconnected.setName(name);
        interconnected.setTriggerDeviceId(triggerDeviceId);
        interconnected.setTriggerPartId(triggerPartId);
        interconnected.setTrigger(trigger);
        interconnected.setResponseDeviceId(responseDeviceId);
        interconnected.setResponse(response);
        // getTime is in milliseconds since the UTC epoch, so this gives seconds past UTC midnight.
        // For example, 30600000 ms becomes 30600 s, which is 08:30.
        interconnected.setLinkStart((int) (startTime.getTime() / 1000 % (24 * 3600)));
        interconnected.setLinkEnd((int) (endTime.getTime() / 1000 % (24 * 3600)));
        interconnected.setLinkStartRepeat(selectStart);

        // The callback is set just before the request so that the add reply reaches this activity.
        InterconnectedManage manage = InterconnectedManage.getInstance(this);
        manage.setmCallBack(this);
        manage.add(interconnected);
    }

    @Override
    public void onManageListener(int resultCond, int eventCode, Object obj) {
        // Every reply closes the progress dialog, whatever its result.
        dismissProgressDialog();

        if (resultCond == -4) {
            Tt.show(this, getString(ComBase.NET_FAIL_REMIND_RES));
            return;
        }

        // eventCode 4 is handled as the fittings reply started in getDeviceInfo. Only when it
        // arrives are the list built and bit 0 of step1Legal set.
        if (eventCode == 4) {
            //已获取到设备信息，整理配件列表
            filterFitting();
            step1Fragment.selectDeviceComplete();
            step1Legal |= 0x01;
            checkStepLegal();
            return;
        }

        if (eventCode == InterconnectedManage.ACTION.add.ordinal()) {
            // An add reply carries a Boolean in obj. A failure keeps the wizard open with a
            // warning.
            boolean success = (Boolean) obj;
            if (success) {
                Tt.show(this, getString(R.string.add_success));
                finish();
            } else {
                showWarningMessage(getString(R.string.t1_operation_failed));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK are ignored entirely, so step1Legal and the Next button
        // stay unchanged.
        if (resultCode == Activity.RESULT_OK) {
            String action = data.getAction();
            switch (action) {
                case "step1Fragment.selectT1":
                    int position = data.getIntExtra("select", 0);
                    selectTriggerPosition = position;
                    //判断结果中选择的设备类型，然后决定是否获取配件信息
                    //重置
                    T1Manage.t1Fittings = null;
                    // Clearing the shared fittings first keeps filterFitting from reusing the
                    // previously chosen device's fittings.
                    Device device = Device.getInstance(triggerDevices.get(position).getType());
                    // t1_2, t1_3 and lht201 fetch their fittings, and the list is built when the
                    // reply arrives. f1 builds it at once, holding only the device's own entry.
                    switch (device) {
                        case t1_2:
                        case t1_3:
                        case lht201:
                            getDeviceInfo(position);
                            break;
                        case f1:
                            //不需要获取配件信息，直接整理数据
                            filterFitting();
                            step1Fragment.selectDeviceComplete();
                            break;
                    }
                    // A device that needs its fittings counts as chosen only once they have loaded.
                    if (device == Device.f1)
                        step1Legal |= 0x01;
                    else
                        step1Legal &= ~0x01;
                    break;
                case "step1Fragment.selectCondition":
                    position = data.getIntExtra("select", 0);
                    selectT1FittingAction = position;
                    step1Fragment.refreshAction();
                    break;
                case "step1Fragment.selectTime":
                    startTime.setTime(data.getLongExtra("startTime", startTime.getTime()));
                    endTime.setTime(data.getLongExtra("endTime", endTime.getTime()));
                    selectStart = data.getIntExtra("selectStart", selectStart);
                    step1Legal |= 0x02;
                    break;
                case "step2Fragment.selectCondition":
                    position = data.getIntExtra("select", 0);
                    selectResponseAction = position;
                    step2Fragment.refreshAction();
                    break;
            }

            // Runs after every OK result, so the Next button tracks step1Legal at once.
            checkStepLegal();
        }
    }

    private void checkStepLegal() {
        // 0x03 means both bits are set: a device is chosen and its fittings are ready, and a time
        // range is chosen.
        if (step1Legal == 0x03) {
            mConfirm.setVisibility(View.VISIBLE);
        } else {
            mConfirm.setVisibility(View.GONE);
        }
    }

    private void getDeviceInfo(int position) {
        showProgressDialog(getString(R.string.t1_info_obtaining), true);
        t1Manage.setmCallBack(AddActivity.this);
        t1Manage.getT1Info(String.valueOf(triggerDevices.get(position).getDeviceId()));
    }

    private void filterFitting() {
        // The fetched fittings are copied, then the device itself is added last, which is what
        // attemptAdd's last-index test relies on. Its type ORs 0x100 with the device value, so a
        // device value of 5 gives 0x105.
        SingleDevice singleDevice = triggerDevices.get(selectTriggerPosition);
        Device device = Device.getInstance(singleDevice.getType());
        ArrayList<T1Fitting> list = new ArrayList<>();
        if (T1Manage.t1Fittings != null) {
            list.addAll(T1Manage.t1Fittings);
        }
        //最后追加设备本身作为一项
        T1Fitting t1Fitting = new T1Fitting();
        t1Fitting.setName(singleDevice.getName());
        t1Fitting.setType(0x100 | device.getValue());
        list.add(t1Fitting);
        fittingArrayList = list;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key steps back through the wizard instead of closing it at once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The managers are shared instances, so the callbacks are cleared to stop results from
        // reaching this finished activity.
        InterconnectedManage.getInstance(this).setmCallBack(null);
        if (t1Manage != null)
            t1Manage.setmCallBack(null);
    }
}
