package com.dradavex.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.dradavex.data.EnumEvent;
import com.dradavex.data.ShareMeInfo;
import com.dradavex.helper.Lg;
import com.dradavex.http.HttpUtil;
import com.dradavex.widget.MySampleDate;
import com.dradavex.widget.SysApp;

import java.util.HashMap;

/** 
 * 分享给我对话框，按键监听
 * 		按下相应建发送相应的消息，并关闭对话框
 */
public class DialogOnClickListener implements DialogInterface.OnClickListener {
	private String TAG=getClass().getSimpleName();
	
	private ShareMeInfo nShareMeInfo;
	private HttpUtil.OnHttpCallback callback;
	/**
	 * shareMeInfo supplies the id used in the request path. callback is installed on the HttpUtil
	 * instance from getI() before each request.
	 */
	public DialogOnClickListener(ShareMeInfo shareMeInfo,HttpUtil.OnHttpCallback callback){
		nShareMeInfo = shareMeInfo;
		this.callback = callback;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Lg.i(TAG, "分享给我对话框，which :"+which);
		
		
		String url;
		HttpUtil util;
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE://同意
			util = HttpUtil.getI();
			util.setEntireCallback(callback);
			// Path example: a shared-state id of 42 gives devices/share/check/42/accept. The
			// reject path differs only in its last segment.
			url = "devices/share/check/"+nShareMeInfo.getSharedStateId()+"/accept";
			util.Put(url, new HashMap<String, String>(), EnumEvent.AcceptShareMe.getEventCode(), MySampleDate.get().getToKen());
			
			//关闭对话框
			if(dialog!=null)
				dialog.dismiss();
			break;

		case DialogInterface.BUTTON_NEGATIVE://拒绝
			util = HttpUtil.getI();
			util.setEntireCallback(callback);
			//请求服务器拒绝分享
			url = "devices/share/check/"+nShareMeInfo.getSharedStateId()+"/reject";
			util.Put(url, new HashMap<String, String>(), EnumEvent.RefuseShareMe.getEventCode(), MySampleDate.get().getToKen());
			
			//关闭对话框
			if(dialog!=null)
				dialog.dismiss();
			break;
		}
		// This runs for any which value, so the one-second wait and the refresh broadcast also
		// happen when neither case matched. The broadcast is posted to the main thread one second
		// later, so the thread that delivered the click is not blocked.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				//通知主activity处理界面（发送 RefreshBroadcastReceiver）
				Intent i = new Intent("com.dradavex.sub_activity.myshare.ShareActivity.RefreshBroadcastReceiver.refresh");//处理界面
				SysApp.context.sendBroadcast(i);
			}
		}, 1000);
	}
}
