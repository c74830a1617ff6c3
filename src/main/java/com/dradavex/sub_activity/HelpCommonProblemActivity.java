/*
 * Lists common help questions built from two string-array resources and, when launched with a
 * "position" extra, opens that entry through the adapter.
 */
package com.dradavex.sub_activity;

import android.os.Bundle;
import android.widget.ListView;

import com.dradavex.R;
import com.dradavex.adapter.HelpMessageAdapter;
import com.dradavex.myClass.MyBaseActivity;
import com.ralsanix.HelpMessage;

import java.util.ArrayList;

public class HelpCommonProblemActivity extends MyBaseActivity {

	private ArrayList<HelpMessage> mDatas;
	private ListView mHelpInfoListView;
	private HelpMessageAdapter mhHelpMessageAdapter;


	public HelpCommonProblemActivity() {
		layoutResID = R.layout.activity_help_common_problem;
		onCreateFlag = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initActivity();
		// -1 means no entry was requested; this relies on mhHelpMessageAdapter having already been
		// created in initListView.
		int position = getIntent().getIntExtra("position",-1);
		if(position != -1) {
			mhHelpMessageAdapter.showCurrentContent(position,true);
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
		mDatas = new ArrayList<HelpMessage>();
		String[] title_set = getResources().getStringArray(R.array.help_common_problem_title);
		String[] content_set = getResources().getStringArray(R.array.help_common_problem_content);
		// Titles and contents are paired by index, so the content array must be at least as long
		// as the title array or this throws ArrayIndexOutOfBoundsException.
		for(int i = 0 ;i < title_set.length;i++) {
			HelpMessage helpMessage = new HelpMessage();
			helpMessage.setTitle(title_set[i]);
			helpMessage.setContent(content_set[i]);
			mDatas.add(helpMessage);
		}

		mHelpInfoListView = (ListView) findViewById(R.id.message_list);
		mhHelpMessageAdapter = new HelpMessageAdapter(this, mDatas);
		mHelpInfoListView.setAdapter(mhHelpMessageAdapter);
	}
}
