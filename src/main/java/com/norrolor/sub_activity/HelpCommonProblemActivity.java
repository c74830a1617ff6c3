/*
 * Lists frequently asked questions from two string arrays and can open with one entry expanded.
 * initListView pairs titles and answers by index into HelpMessage items for HelpMessageAdapter;
 * onCreate then reads the position extra and asks the adapter to show that entry's content.
 */
package com.norrolor.sub_activity;

import android.os.Bundle;
import android.widget.ListView;

import com.norrolor.R;
import com.norrolor.adapter.HelpMessageAdapter;
import com.norrolor.myClass.MyBaseActivity;
import com.ralsanix.HelpMessage;

import java.util.ArrayList;

/**
 * 常见问题
 */
public class HelpCommonProblemActivity extends MyBaseActivity {

    private ListView mHelpInfoListView;
    private HelpMessageAdapter mhHelpMessageAdapter;
    private ArrayList<HelpMessage> mDatas;


    public HelpCommonProblemActivity() {
        layoutResID = R.layout.activity_help_common_problem;
        onCreateFlag = true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initActivity();
        // -1 means no entry is expanded, and GuideAddActivity passes 6. The adapter is created in
        // initListView, so this must run after initActivity.
        int position = getIntent().getIntExtra("position", -1);
        if (position != -1) {
            mhHelpMessageAdapter.showCurrentContent(position, true);
        }
    }


    @Override
    public void initView() {

    }


    @Override
    public void initButton() {

    }


    @Override
    public void initListView() {
        mDatas = new ArrayList<>();
        String[] titleSet = getResources().getStringArray(R.array.help_common_problem_title);
        String[] contentSet = getResources().getStringArray(R.array.help_common_problem_content);
        // The title array sets the count, so the content array must be at least as long for the
        // index pairing to hold.
        for (int i = 0; i < titleSet.length; i++) {
            HelpMessage helpMessage = new HelpMessage();
            helpMessage.setTitle(titleSet[i]);
            helpMessage.setContent(contentSet[i]);
            mDatas.add(helpMessage);
        }
        mHelpInfoListView = (ListView) findViewById(R.id.message_list);
        mhHelpMessageAdapter = new HelpMessageAdapter(this, mDatas);
        mHelpInfoListView.setAdapter(mhHelpMessageAdapter);
    }

}
