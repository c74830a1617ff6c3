/*
 * Shows a set of choice buttons whose layout and count depend on the numeric intent action, and
 * returns the picked choice to the caller as a number string in the result intent's action.
 * onCreate must choose the layout and the button IDs before it calls initActivity. For action 2, a
 * two-tab SimpleChange switches between scan and match modes. The current tab changes which code a
 * button click returns. The last chosen tab is kept in a static field, so it comes back the next
 * time this screen opens in the same process.
 */
package com.norrolor.sub_activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.myClass.SimpleChange;

import java.util.ArrayList;
import java.util.List;

//设备添加选择界面
public class AddDeviceCommonActivity extends MyBaseActivity {
    /**
     * Static, so the chosen tab outlives each instance for the life of the process; changeOther
     * writes it and initView reads it to restore the tab.
     */
    private static int action_select=0;//选中的序列
    /**
     * Created only when action is 2; stays null otherwise, and the click handler then treats the
     * screen as scan mode.
     */
    private SimpleChange change;
    private int action=0;
    private int [] buttonRes;
    /**
     * layoutResID is not set here as in other screens because it depends on the intent, which is
     * only read in onCreate.
     */
    public AddDeviceCommonActivity() {
        onCreateFlag=true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent action must be a decimal integer string; a null or non-numeric action makes
        // Integer.valueOf throw.
        action =Integer.valueOf(getIntent().getAction());
        if(action==0) {
            layoutResID = R.layout.activity_scan_device;
            buttonRes=new int[]{
                R.id.button1,
                R.id.button2,
                R.id.button3,
                R.id.button4,
                R.id.button5,
                R.id.button6,
                R.id.button7,
            };
        }else {
            if(action==1){
                layoutResID=R.layout.activity_scan_t1_fitting;
            }else if(action==2){
                layoutResID=R.layout.activity_scan_t1_fitting_match;
            }
            // Actions 1 and 2 share these ten button IDs, and only their layouts differ.
            buttonRes=new int[]{
                    R.id.button1,
                    R.id.button2,
                    R.id.button3,
                    R.id.button4,
                    R.id.button5,
                    R.id.button6,
                    R.id.button7,
                    R.id.button8,
                    R.id.button9,
                    R.id.button10
            };
        }
        // Must run after layoutResID and buttonRes are set above.
        super.initActivity();
    }

    @Override
    public void initView() {
        if(action==2){
            List<TextView> textViewSet=new ArrayList<TextView>();
            textViewSet.add((TextView)findViewById(R.id.scan_text));
            textViewSet.add((TextView)findViewById(R.id.match_text));
            int defaultColor=android.R.color.black;
            int changeColor=android.R.color.white;

            List<ImageView> imageViewSet=new ArrayList<ImageView>();
            imageViewSet.add((ImageView)findViewById(R.id.scan));
            imageViewSet.add((ImageView)findViewById(R.id.match));
            List<Integer> defaultPic=new ArrayList<Integer>();
            defaultPic.add(R.mipmap.scan_disable);
            defaultPic.add(R.mipmap.scan_match_disable);

            List<Integer> changePic=new ArrayList<Integer>();
            changePic.add(R.mipmap.scan);
            changePic.add(R.mipmap.scan_match);

            // changeOther records the tab in action_select, gives every other label the disabled
            // background and gives the chosen label the stroked one.
            change=new SimpleChange(this,textViewSet,defaultColor,changeColor,imageViewSet,defaultPic,changePic){
                @Override
                public void changeOther(int position) {
                    action_select=position;
                    if(this.textViewSet.size()!=0){
                        for(int i=0;i<this.textViewSet.size();i++){
                            if(i!=position){
                                this.textViewSet.get(i).setBackgroundResource(R.drawable.register_btn_diable);
                            }
                        }
                        this.textViewSet.get(position).setBackgroundResource(R.drawable.btn_white_stroke);
                    }
                }
            };
            // Restores the tab chosen on the previous visit, or 0 the first time.
            change.executeChange(action_select);
        }
    }

    @Override
    public void initButton() {
        View.OnClickListener onClickListener=(View v)->{
            int id=v.getId();
            for(int i=0;i<buttonRes.length;i++){
                if(id==buttonRes[i]){
                    // In match mode the index is shifted and flagged, so button3 (i = 2) returns
                    // (2 + 1) | 1024 = 1027, while in scan mode it returns plain 2; the shift
                    // means a button never yields exactly 1024.
                    if(change!=null&&change.getCurrentPosition()==1) {
                        i = (i + 1) | 1024;
                    }
                    doSelect(i);
                    break;
                }
            }
            // Each icon acts only when it matches the current tab: scan returns 1023 and match
            // returns 1024, and with no tab control scan always returns 1023.
            if(id==R.id.scan){
                if(change==null||change.getCurrentPosition()==0) {
                    doSelect(1023);
                }
            }else if(id==R.id.match){
                if(change==null||change.getCurrentPosition()==1){
                    doSelect(1024);
                }
            }else if(id==R.id.scan_text){
                change.executeChange(0);
            }else if(id==R.id.match_text){
                change.executeChange(1);
            }else if(id==R.id.back){
                onBackPressed();
            }
        };
        findViewById(R.id.back).setOnClickListener(onClickListener);
        for(int i:buttonRes){
            findViewById(i).setOnClickListener(onClickListener);
        }
        // Looked up for every action, so each layout used must contain a view with this ID.
        findViewById(R.id.scan).setOnClickListener(onClickListener);

        if(action==2){
            findViewById(R.id.scan_text).setOnClickListener(onClickListener);
            findViewById(R.id.match_text).setOnClickListener(onClickListener);
            findViewById(R.id.match).setOnClickListener(onClickListener);
        }
    }

    @Override
    public void initListView() {

    }

    /**
     * Replies with result code 1 rather than RESULT_OK and puts the choice in the intent action,
     * then closes.
     */
    private void doSelect(int code){
        Intent intent=new Intent();
        intent.setAction(String.valueOf(code));
        setResult(1,intent);
        finish();
    }

    @Override
    public void onBackPressed(){
        setResult(RESULT_CANCELED);
        finish();
    }
}
