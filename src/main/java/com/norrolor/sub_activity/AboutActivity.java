package com.norrolor.sub_activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prirodex.commbase.ComBase;
import com.norrolor.R;
import com.norrolor.activity.IndexActivity;
import com.norrolor.control.UserManage;
import com.norrolor.http.HttpUtil;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.myClass.SecretClick;
import com.norrolor.widget.UpdateVersions;
import com.ralsanix.OnClickNoDoubleListener;

//关于界面
public class AboutActivity extends MyBaseActivity implements
		HttpUtil.OnManageCallBack, View.OnClickListener {
	private UserManage userManage;

	/**
	 * The layout and onCreateFlag are set here so they are already in place when onCreate runs.
	 */
	public AboutActivity() {
		layoutResID = R.layout.activity_about;
		onCreateFlag = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userManage = UserManage.getInstance();
		super.initActivity();
	}

	@Override
	public void initView() {
		findViewById(R.id.about_check_new).setOnClickListener(this);
		String version = getString(R.string.set_version)+ComBase.SOFT_VERSION ;
		TextView versionText = (TextView) findViewById(R.id.about_version);
		versionText.setText(version);

		SecretClick.set(findViewById(R.id.icon),13,()->{
			showWarningMessage("wtft:gyt dq dgv");
		},false);
	}

	@Override
	public void initButton() {
		OnClickNoDoubleListener listener = new OnClickNoDoubleListener() {
			@Override
			public void onNoDoubleClick(View v) {
				goToaWelcome();
			}
		};
		findViewById(R.id.about_welcome).setOnClickListener(listener);
	}

	@Override
	public void initListView() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// This is registered again on every resume, so this screen is the UserManage callback
		// while it is visible. onPause clears it.
		userManage.setmCallBack(this);
	}

	@Override
	public void onManageListener(int resultCond, int eventCode, Object obj) {

	}

	// 跳转到欢迎页面
	private void goToaWelcome() {
		Intent intent = new Intent(AboutActivity.this, IndexActivity.class);
		// IndexActivity receives "show" = true.
		intent.putExtra("show", true);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.about_check_new:
				// 软件版本
				UpdateVersions update = UpdateVersions.getI(AboutActivity.this);
				update.checkVersionProactive();
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This clears the callback set in onResume before the screen below resumes and sets its
		// own, so the shared UserManage instance no longer refers to this activity.
		UserManage.getInstance().setmCallBack(null);
	}
}
