/*
 * Shows a list of options passed in the launching Intent and returns the user's choice as the
 * activity result. initListView reads the option, selection and visibility extras and drops hidden
 * entries so the adapter sees only visible rows. It keeps the filtered select array that the
 * adapter works on. On confirm, checkSelect requires at least one checked row. setSelect then
 * writes, under "select" with the caller's action, either the whole boolean array for multi-select
 * or the original index of the first checked row for single-select.
 */
package com.dradavex.sub_activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.adapter.SelectAdapter;
import com.dradavex.myClass.MyBaseActivity;

import java.util.ArrayList;

public class GetSelectActivity extends MyBaseActivity {

	private ListView mSelectList;
	private SelectAdapter adapter;

	private boolean isSingleSelect;
	private boolean[] select;
	private boolean[] visible;

	public GetSelectActivity() {
		layoutResID = R.layout.activity_get_select;
		onCreateFlag = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initActivity();
	}

	@Override
	public void initView() {
		//标题
		final int titleResource = getIntent().getIntExtra("title", 0);
		if(titleResource != 0){
			TextView titleStringView = (TextView) findViewById(R.id.title_string);
			titleStringView.setText(titleResource);
		}
	}

	@Override
	public void initButton() {
		final String action = getIntent().getAction();

		findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkSelect()){
					Intent intent = new Intent();
					intent.setAction(action);
					intent = setSelect(intent);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	@Override
	public void initListView() {
		Intent intent = getIntent();
		isSingleSelect = intent.getBooleanExtra("isSingleSelect", false);
		select = intent.getBooleanArrayExtra("select");
		visible = intent.getBooleanArrayExtra("visible");
		ArrayList<String> textRes = intent.getStringArrayListExtra("textRes");
		ArrayList<Integer> picRes = intent.getIntegerArrayListExtra("picRes");

		//如果select为null，我们将选择第一项
		if(select == null){
			select = new boolean[textRes.size()];
			select[0] = true;
		}

		//如果visible不为null，我们将剔除不可见数据
		if(visible != null){
			//先去除Text,pic内的数据
			int size = 0;
			int j = 0;
			// Each removal shifts later items down, so the current item always sits at index size,
			// the count of visible items kept so far; e.g. visible {true,false,true} removes index
			// 1 only. picRes is trimmed the same way unless it is null or empty.
			for(int i = 0; i < visible.length; i++){
				if(visible[i]) size++;
				else{
					//已删除的项使下标前移，当前项的下标为size
					textRes.remove(size);
					if(picRes == null || picRes.size() == 0) continue;
					picRes.remove(size);
				}
			}
			//去除select内的数据。
			boolean[] newSelect = new boolean[size];
			// Compacts select to the visible rows in order, so newSelect[k] matches the k-th
			// remaining text item.
			for(int i = 0; i < visible.length; i++){
				if(visible[i])
					newSelect[j++] = select[i];
			}
			select = newSelect;
		}

		mSelectList = (ListView) findViewById(R.id.select_list);
		adapter = new SelectAdapter(this, isSingleSelect, select, textRes, picRes);
		mSelectList.setAdapter(adapter);
	}

	private boolean checkSelect(){
		boolean flag = false;
		for(int i = 0; i < select.length; i++){
			if(select[i] == true){
				flag = true;
				break;
			}
		}

		if(flag == false){
			showWarningMessage(R.string.select_fail);
		}

		return flag;
	}

	private Intent setSelect(Intent intent){
		// In multi-select mode the returned array is the filtered one, indexed by visible rows
		// rather than the caller's full list.
		if(isSingleSelect == false){
			intent.putExtra("select", select);
			return intent;
		}

		//如果visible数组为空，没有映射。
		if(visible == null || visible.length == 0){
			for(int i = 0; i < select.length; i++){
				if(select[i]){
					intent.putExtra("select", i);
					break;
				}
			}
			return intent;
		}

		// Maps the first checked visible row back to its index in the caller's full list; e.g.
		// visible {false,true,true} with filtered select {false,true} puts 2.
		int j = 0;
		for(int i = 0; i < visible.length; i++){
			if(visible[i]){
				if(select[j++] == true){
					intent.putExtra("select", i);
					break;
				}
			}
		}

		return intent;
	}
}
