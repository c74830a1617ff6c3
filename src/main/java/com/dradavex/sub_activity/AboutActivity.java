/*
 * Shows an About screen with the app version, a button that starts a proactive update check and a
 * button that opens IndexActivity with a "show" extra set to true. A hidden counter on the icon
 * shows a fixed warning message after 13 taps. The activity registers itself as UserManage's
 * callback while resumed and clears it on pause, but its callback body is empty.
 */
package com.dradavex.sub_activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prirodex.commbase.ComBase;
import com.dradavex.R;
import com.dradavex.activity.IndexActivity;
import com.dradavex.control.UserManage;
import com.dradavex.http.HttpUtil;
import com.dradavex.myClass.MyBaseActivity;
import com.dradavex.myClass.SecretClick;
import com.dradavex.widget.UpdateVersions;

/**
 * 关于界面
 */
public class AboutActivity extends MyBaseActivity implements HttpUtil.OnManageCallBack,View.OnClickListener
{
    private UserManage userManage;

    /**
     * The layout and onCreate flag are set in the constructor, so they are already in place when
     * onCreate runs.
     */
    public AboutActivity()
    {
	layoutResID = R.layout.activity_about;
	onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);

	// Kept in a field because onResume, which runs after onCreate, registers this activity on it.
	userManage = UserManage.getInstance();

	super.initActivity();
    }

    @Override
    public void initView()
    {
	findViewById(R.id.about_check_new).setOnClickListener(this);

	// The shown text is the set_version string followed by ComBase.SOFT_VERSION.
	final String version = getString(R.string.set_version) + ComBase.SOFT_VERSION;

	final TextView tv = (TextView) this.findViewById(R.id.about_version);
	tv.setText(version);
	//隐藏点击：点击图标触发提示
	SecretClick.set(findViewById(R.id.icon), 13, new com.dradavex.myClass.SecretClick.ClickCompleteListener()
	{

	    @Override
	    public void onCompleteClick()
	    {
		showWarningMessage("wtft:gyt dq dgv");
	    }

	}, false);
    }

    @Override
    public void initButton()
    {
	final View.OnClickListener listener = new View.OnClickListener()
	{
	    @Override
	    public void onClick(View paramView)
	    {
		goToaWelcome();
	    }
	};

	findViewById(R.id.about_welcome).setOnClickListener(listener);
    }

    @Override
    public void initListView()
    {

    }

    @Override
    protected void onResume()
    {
	super.onResume();

	// Paired with onPause, so UserManage holds this activity as its callback only while it is in
	// the foreground.
	userManage.setmCallBack(this);
    }

    /**
     * Results delivered by UserManage are ignored on this screen.
     */
    @Override
    public void onManageListener(int resultCond, int eventCode, Object object)
    {
    }

    /**
     * 打开欢迎页
     */
    private void goToaWelcome()
    {
	final Intent intent = new Intent(this, IndexActivity.class);
	intent.putExtra("show", true);
	startActivity(intent);
    }

    @Override
    public void onClick(View view)
    {
	// Only about_check_new is wired to this listener; any other id falls through and does nothing.
	switch (view.getId())
	{
	case R.id.about_check_new:
	   UpdateVersions.getI(this).checkVersionProactive();
	    break;
	}
    }

    @Override
    protected void onPause()
    {
	super.onPause();

	UserManage.getInstance().setmCallBack(null);
    }

    @Override
    public void onDestroy()
    {
	super.onDestroy();
    }
}
