/*
 * Runs a three-step wizard that builds one interconnection and sends it through
 * InterconnectedManage. The interconnection links a trigger device (or one of its fittings) and a
 * condition to a response device and action. initDate sorts the non-virtual devices into trigger
 * and response lists. stepChange and switchFragment move between three lazily added fragments, and
 * onActivityResult stores the choices made in picker screens into the public selection fields. A
 * T1 device needs a T1Manage info reply to fill its fitting list, and the confirm button is only
 * made visible once both step1Legal bits are set.
 */
package com.dradavex.sub_activity.interconnected;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.control.InterconnectedManage;
import com.dradavex.control.T1Manage;
import com.dradavex.data.SingleDevice;
import com.dradavex.frames.InterconnectedAddStep1Fragment;
import com.dradavex.frames.InterconnectedAddStep2Fragment;
import com.dradavex.frames.InterconnectedAddStep3Fragment;
import com.dradavex.helper.PreDeviceHelper;
import com.dradavex.http.HttpUtil;
import com.dradavex.myClass.MyBaseActivity;
import com.dradavex.myClass.SimpleChange;
import com.ralsanix.ComBase;
import com.ralsanix.Device;
import com.ralsanix.Interconnected;
import com.ralsanix.T1Fitting;
import com.ralsanix.Tt;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddActivity extends MyBaseActivity implements HttpUtil.OnManageCallBack {
  private static String TAG = AddActivity.class.getSimpleName();//log

  /**
   * Wizard step, 0 to 2; the click handler and goBack change it together with stepChange's own
   * position so the two agree.
   */
  private int currentPos = 0;
  private FragmentManager fragmentManager;
  private SimpleChange stepChange;
  private TextView mTitle;
  private TextView mConfirm;
  private InterconnectedAddStep1Fragment step1Fragment;
  private InterconnectedAddStep2Fragment step2Fragment;
  private InterconnectedAddStep3Fragment step3Fragment;
  private Fragment currentFragment;

  /**
   * The public fields below hold the user's choices, which attemptAdd reads. Each select*Position
   * value indexes triggerDevices, responseDevices or fittingArrayList.
   */
  public ArrayList<SingleDevice> triggerDevices;//trigger devices (T1, F1)
  public int selectTriggerPosition = 0;//selected trigger device
  public ArrayList<SingleDevice> responseDevices;
  public int selectResponsePosition = 0;
  public SingleDevice[] singleDevices;
  /**
   * Rebuilt by filterFitting: fittings from the last T1 info reply, followed by one final entry
   * that stands for the trigger device itself.
   */
  public ArrayList<T1Fitting> fittingArrayList;//fittings of the trigger device
  public int selectT1FittingPosition = 0;
  public int selectT1FittingAction = 0;
  public int selectResponseAction = 0;
  private T1Manage t1Manage;//sub-device manager

  public String name;//name
  //start time
  public Date startTime = new Date(0);
  //end time
  public Date endTime = new Date(0);
  //repeat time
  public int selectStart = 0;

  /**
   * Bit mask of finished step-1 choices: 0x01 once a trigger device is ready, 0x02 once a time
   * range is chosen. checkStepLegal needs both bits, so the value must be 3.
   */
  int step1Legal = 0;

  public AddActivity() {
    layoutResID = R.layout.activity_interconnected_add;//layout
    onCreateFlag = true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The device lists are filled before the activity is set up; stepChange is null until initView
    // assigns it, so showing step 0 has to come after that.
    initDate();
    super.initActivity();
    stepChange.executeChange(0);
  }

  /**
   * Copies the helper's device list into singleDevices and skips virtual devices. Types 1001 and
   * 1002 go to responseDevices; other types go to triggerDevices only when Device maps them to
   * t1_2 or f1, and the rest are dropped.
   */
  private void initDate() {
    triggerDevices = new ArrayList<>();
    responseDevices = new ArrayList<>();
    singleDevices = new SingleDevice[PreDeviceHelper.getI().getDeviceList().size()];
    PreDeviceHelper.getI().getDeviceList().toArray(singleDevices);
    Device device;
    for (SingleDevice s : singleDevices) {
      if (s.getIsVirtual()) continue;
      if (s.getType() != 1001 && s.getType() != 1002) {
        device = Device.getInstance(s.getType());
        if (device != null)
          switch (device) {
            case t1_2:
            case f1:
              triggerDevices.add(s);
              break;
          }
      } else {
        responseDevices.add(s);
      }
    }
  }

  @Override
  public void initView() {
    mTitle = (TextView) findViewById(R.id.title_string);

    fragmentManager = getSupportFragmentManager();
    List<TextView> textViewSet = new ArrayList<>();
    textViewSet.add((TextView) findViewById(R.id.interconnected_step_text_1));
    textViewSet.add((TextView) findViewById(R.id.interconnected_step_text_2));
    textViewSet.add((TextView) findViewById(R.id.interconnected_step_text_3));

    final List<ImageView> imageViewSet = new ArrayList<>();
    imageViewSet.add((ImageView) findViewById(R.id.interconnected_step_1));
    imageViewSet.add((ImageView) findViewById(R.id.interconnected_step_2));
    imageViewSet.add((ImageView) findViewById(R.id.interconnected_step_3));

    // changeOther runs on every step change: it swaps the fragment, marks the icons and labels up
    // to position as reached, and relabels the confirm button.
    stepChange = new SimpleChange(this, textViewSet, R.color.white_text, R.color.main_color) {
      @Override
      public void changeOther(int position) {
        switchFragment(position);
        // Starts at 1, so the first icon is never changed; at position 1, icon 1 gets the step_1
        // image and icon 2 the step_2 image.
        for (int i = 1; i < imageViewSet.size(); i++) {
          if (i <= position)
            imageViewSet.get(i).setImageResource(R.mipmap.interconnected_step_1);
          else
            imageViewSet.get(i).setImageResource(R.mipmap.interconnected_step_2);
        }
        for (int i = 0; i < this.textViewSet.size(); i++) {
          if (i <= position)
            this.textViewSet.get(i).setTextColor(getResources().getColor(R.color.main_color));
          else
            this.textViewSet.get(i).setTextColor(getResources().getColor(R.color.white_text));
        }
        //modify next to finish
        TextView nextText = (TextView) findViewById(R.id.confirm);
        // Position 2 is the last step, where confirm submits instead of advancing.
        if (position == 2)
          nextText.setText(R.string.add_input_btn_finish);
        else
          nextText.setText(R.string.sys_next);
      }
    };
  }

  @Override
  public void initButton() {
    mConfirm = (TextView) findViewById(R.id.confirm);
    View.OnClickListener listener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (v == mConfirm) {
          //next
          if (currentPos != 2) {
            // Below step 2, confirm only advances; on step 2 it submits only once
            // step3Fragment.checkInput passes, so an invalid form stays on the page.
            currentPos++;
            stepChange.executeChange(currentPos);
          } else {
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
   * Moves back one step, or closes the activity from step 0; both the back view and the hardware
   * back key use it.
   */
  private void goBack() {
    if (stepChange.getCurrentPosition() != 0) {
      stepChange.executeChange(stepChange.getCurrentPosition() - 1);
      currentPos--;
    } else
      finish();
  }

  @Override
  public void initListView() {
    // Registering here makes T1 info replies arrive in onManageListener.
    t1Manage = T1Manage.getInstance(this);
    t1Manage.setmCallBack(this);
  }

  /**
   * Hides the visible fragment, then shows the one for position, creating and adding it only on
   * first use, so each step keeps its fragment when the user moves back and forth. Only the step 1
   * fragment is put on the back stack.
   */
  private void switchFragment(int position) {
    if (currentFragment != null) {
      fragmentManager.beginTransaction().hide(currentFragment).commit();
    }
    switch (position) {
      case 0: {
        if (step1Fragment == null) {
          step1Fragment = new InterconnectedAddStep1Fragment();
          fragmentManager.beginTransaction().add(R.id.fragment_layout, step1Fragment).addToBackStack("step1Fragment").commit();
        } else {
          fragmentManager.beginTransaction().show(step1Fragment).commit();
        }
        currentFragment = step1Fragment;
        break;
      }
      case 1: {
        if (step2Fragment == null) {
          step2Fragment = new InterconnectedAddStep2Fragment();
          fragmentManager.beginTransaction().add(R.id.fragment_layout, step2Fragment).commit();
        } else {
          // Going from step 3 back to step 2 calls setName on the step 3 fragment before step 2 is
          // shown again.
          if (step3Fragment != null) {
            step3Fragment.setName();
          }
          fragmentManager.beginTransaction().show(step2Fragment).commit();
        }
        currentFragment = step2Fragment;
        break;
      }
      case 2: {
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
  }

  /**
   * builds the interconnection from the current selections and sends it to the server
   */
  private void attemptAdd() {
    showProgressDialog(getString(R.string.t1_operation_sending), true);

    // triggerPartId stays -1 and the trigger stays alarm when the chosen entry is the device
    // itself rather than a fitting.
    int triggerDeviceId;
    int triggerPartId = -1;
    InterconnectedManage.TRIGGER trigger = InterconnectedManage.TRIGGER.alarm;
    int responseDeviceId;
    InterconnectedManage.RESPONSE response;
    InterconnectedManage manage;//manager of interconnected
    Interconnected interconnected;//interconnected set
    //set triggerDeviceId;
    triggerDeviceId = triggerDevices.get(selectTriggerPosition).getDeviceId();
    //the last entry is the trigger device itself, not a fitting
    if (selectT1FittingPosition != fittingArrayList.size() -1 ) {
      // For an f1 device, filterFitting leaves a single entry, so index 0 equals size - 1 and this
      // branch is skipped.
      T1Fitting t1Fitting = fittingArrayList.get(selectT1FittingPosition);
      //set triggerPartId;
      triggerPartId = Integer.parseInt(t1Fitting.getDevicePartId());
      //set trigger;
      trigger = InterconnectedManage.getFittingConditionEnum(selectT1FittingAction, t1Fitting.getType());
    }
    //set responseDeviceId;
    responseDeviceId = responseDevices.get(selectResponsePosition).getDeviceId();
    //set response;
    response = InterconnectedManage.getResponseActionEnum(selectResponseAction, responseDevices.get(selectResponsePosition));

    // Start and end become seconds into the UTC day, because getTime is epoch milliseconds. For
    // example, 90,000,000 ms gives 90,000 s, and 90,000 % 86,400 = 3,600, one hour past midnight;
    // the default Date(0) gives 0.
    interconnected = new Interconnected();
    //set name
    interconnected.setName(name);
    //set trigger_device_id
    interconnected.setTriggerDeviceId(triggerDeviceId);
    //set trigger_part_id
    interconnected.setTriggerPartId(triggerPartId);
    //set trigger
    interconnected.setTrigger(trigger);
    //set response_device_id
    interconnected.setResponseDeviceId(responseDeviceId);
    //set response
    interconnected.setResponse(response);
    //set start_time
    interconnected.setLinkStart((int) ((startTime.getTime() / 1000) % (60 * 60 * 24)));
    //set end_time
    interconnected.setLinkEnd((int) ((endTime.getTime() / 1000) % (60 * 60 * 24)));
    //set repeat
    interconnected.setLinkStartRepeat(selectStart);
    /** Add to server */
    manage = InterconnectedManage.getInstance(this);
    // The add reply comes back to onManageListener with the add action's ordinal as eventCode.
    manage.setmCallBack(this);
    manage.add(interconnected);
  }

  @Override
  public void onManageListener(int resultCond, int eventCode, Object obj) {
    // Dismissed on every reply, whether it came from T1Manage or InterconnectedManage.
    dismissProgressDialog();
    if (resultCond == -4) {
      //net fail, please retry later
      Tt.show(this, getString(ComBase.NET_FAIL_REMIND_RES));
    } else {
      // Event code 4 is the T1 info reply that getDeviceInfo requested. Its fittings are merged
      // into fittingArrayList before step 1 is told the device is ready and bit 0x01 is set.
      if (eventCode == 4) {
          //get t1 detail info
          filterFitting();
          step1Fragment.selectDeviceComplete();
          step1Legal |= 0x01;
          checkStepLegal();
      } else if (eventCode == InterconnectedManage.ACTION.add.ordinal()) {
        //set
        boolean success = (boolean) obj;
        // For add, obj carries a boolean; on success the wizard closes, otherwise it stays open
        // with a warning.
        if (success) {
          Tt.show(this, getString(R.string.add_success));
          finish();
        } else {
          showWarningMessage(getString(R.string.t1_operation_failed));
        }
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Picker screens report back with an intent action naming the choice that was made; any result
    // other than RESULT_OK changes nothing.
    if (resultCode == RESULT_OK) {
      switch (data.getAction()) {
        case "step1Fragment.selectT1": {
          int i = data.getIntExtra("select", 0);
          selectTriggerPosition = i;//it returns list pos
          // Clearing the shared fittings keeps the previous device's fittings out of
          // filterFitting.
          T1Manage.t1Fittings = null;
          Device device = Device.getInstance(triggerDevices.get(i).getType());
          switch (device) {
            case t1_2:
            case t1_3:
              // A t1 device loads its fittings asynchronously; the reply handled in
              // onManageListener finishes the selection.
              getDeviceInfo(i);
              break;
            case f1:
              filterFitting();
              step1Fragment.selectDeviceComplete();
              break;
          }
          // A t1 device counts as chosen only once its info reply has loaded the fittings.
          if (device == Device.f1)
            step1Legal |= 0x01;
          else
            step1Legal &= ~0x01;
          break;
        }
        case "step1Fragment.selectCondition": {
          int i = data.getIntExtra("select", 0);
          selectT1FittingAction = i;
          step1Fragment.refreshAction();
          break;
        }
        case "step1Fragment.selectTime": {
          // Missing extras keep the current values.
          startTime.setTime(data.getLongExtra("startTime", startTime.getTime()));
          endTime.setTime(data.getLongExtra("endTime", endTime.getTime()));
          selectStart = data.getIntExtra("selectStart", selectStart);
          step1Legal |= 0x02;
          break;
        }
        case "step2Fragment.selectCondition": {
          int i = data.getIntExtra("select", 0);
          selectResponseAction = i;
          step2Fragment.refreshAction();
          break;
        }
      }
      // Rechecked after every result, so choosing a new t1 device hides confirm until its fittings
      // arrive.
      checkStepLegal();
    }
  }

  private void checkStepLegal() {
    if (step1Legal == 3) {
      mConfirm.setVisibility(View.VISIBLE);
    } else {
      mConfirm.setVisibility(View.GONE);
    }
  }

  private void getDeviceInfo(int select) {
    // onManageListener dismisses this dialog when the info reply arrives.
    showProgressDialog(getString(R.string.t1_info_obtaining), true);
    t1Manage.setmCallBack(this);
    t1Manage.getT1Info(String.valueOf(triggerDevices.get(select).getDeviceId()));
  }

  /**
   * Builds the chosen trigger's list from T1Manage.t1Fittings, if any, plus a last entry named
   * after the device. That entry's type is the device value OR 0x0100, and attemptAdd treats it as
   * the device itself.
   */
  private void filterFitting() {
    SingleDevice singleDevice = triggerDevices.get(selectTriggerPosition);
    Device device = Device.getInstance(singleDevice.getType());
    ArrayList<T1Fitting> list = new ArrayList<>();
    if (T1Manage.t1Fittings != null)
      list.addAll(T1Manage.t1Fittings);
    T1Fitting t1Fitting = new T1Fitting();
    t1Fitting.setName(singleDevice.getName());
    t1Fitting.setType(device.getValue() | 0x0100);
    list.add(t1Fitting);
    fittingArrayList = list;
    // Walks backwards so a removal doesn't shift entries not yet checked. An entry whose type
    // shifted right by 8 isn't 1 is removed when bits 4 to 7 equal 9, except type 146. For
    // example, 146 is 0x92, whose nibble is 9, yet it is kept, while 0x95 would be removed.
    for (int i = fittingArrayList.size() - 1; i >= 0; i--) {
      if (fittingArrayList.get(i).getType() >> 8 != 0x01) {
        byte type = (byte) ((fittingArrayList.get(i).getType() >> 4) & 0x0F);
        int t = fittingArrayList.get(i).getType();
        if (type == 0x09 && t != 146)
          fittingArrayList.remove(i);
      }
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back key steps back through goBack instead of closing; other keys keep their default
    // handling.
    boolean result = true;
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        goBack();
        break;
      default:
        result = super.onKeyDown(keyCode, event);
        break;
    }
    return result;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // InterconnectedManage and T1Manage are shared instances, so the callbacks are cleared to stop
    // replies reaching a destroyed activity.
    InterconnectedManage.getInstance(this).setmCallBack(null);
    if (t1Manage != null)
      t1Manage.setmCallBack(null);
  }
}
